/*
 * Thin wrapper around screen navigation and one search call. Two methods start activities through
 * their static starters, one finishes the given activity, and search forwards to
 * SocialApi.getSongBang.
 */
package app.navigation;

import android.app.Activity;

import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import java.util.ArrayList;

import api.SocialApi;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.order.Summary;

public class ActivityNavigator {

	public void openOnlinePlayer(Activity context, String url, String title) {
		OnlinePlayerActivity.start(context, title, false);
	}

	public void openUserSpace(Activity context, Summary user, String phone) {
		UserSpaceInfoActivity.launch(context, user.getPhone());
	}

	public void closeActivity(Activity context) {
		context.finish();
	}

	public ArrayList<Summary> search(String keyword, int type, int start, int count) throws NetworkException, DataFetchException {
		// type is passed as its decimal string, so 3 becomes "3". Network and data exceptions from
		// the API reach the caller unchanged.
		return SocialApi.getInstance().getSongBang(keyword, type+"", start, count);
	}

}
