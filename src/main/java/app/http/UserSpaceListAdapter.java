/*
 * Implements BlackListRepository. It fetches pages of the user's blacklist from SocialApi and
 * opens the user space screen for a chosen alias id.
 */
package app.http;

import android.app.Activity;

import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import java.util.ArrayList;

import api.SocialApi;

import app.error.DataFetchException;
import app.error.NetworkException;
import app.talent.model.SongRecord;

import repository.BlackListRepository;

public class UserSpaceListAdapter implements BlackListRepository {

    @Override
    public ArrayList<SongRecord> fetchItems(int pageIndex, int pages) throws NetworkException, DataFetchException {
        return SocialApi.getInstance().getUserBlacklist(pageIndex, pages);
    }

    @Override
    public void openUserSpace(Activity list, String aliasId) {
        UserSpaceInfoActivity.launch(list, aliasId);
    }
}
