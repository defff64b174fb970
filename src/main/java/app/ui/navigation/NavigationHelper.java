/*
 * Passes chorus detail and recommendation calls through to ChorusRepository and SocialApi, and
 * opens the user space and online player screens; NetworkException and DataFetchException reach
 * the caller unchanged.
 */
package app.ui.navigation;

import android.app.Activity;

import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import api.ChorusRepository;
import api.SocialApi;

import app.error.DataFetchException;
import app.error.NetworkException;

public class NavigationHelper
{
    public int getSongScore(String chorusId, String trackId) throws NetworkException {
        return SocialApi.getInstance().setRecommendChorusDefault(chorusId, trackId);
    }

    /**
     * Returns the repository's untyped array as is; callers must know its element layout.
     */
    public Object[] fetchSongPage(String chorusId, String trackId, int pageNumber, int pageSize) throws NetworkException, DataFetchException {
        return ChorusRepository.getInstance().getChorusDetail(chorusId, trackId, pageNumber, pageSize);
    }

    /**
     * Only userId reaches UserSpaceInfoActivity; trackId and tag are not passed on.
     */
    public void openUserSpace(Activity activity, String userId, String trackId, String tag) {
        UserSpaceInfoActivity.launch(activity, userId);
    }

    public void openOnlinePlayer(Activity activity, String chorusId) {
        OnlinePlayerActivity.start(activity, chorusId, false);
    }

    public int getSongStatus(String chorusId, int mode) throws NetworkException {
        // The last argument is always 2 here; chorusId and mode pass through unchanged.
        return SocialApi.getInstance().setRecWeightByType(chorusId, mode, 2);
    }
}
