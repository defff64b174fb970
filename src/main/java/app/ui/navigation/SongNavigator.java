/*
 * Forwards two paged chorus-list fetches to ChorusRepository and a delete call to SocialApi, and
 * opens the details and online player screens. It adds no logic of its own, so network and data
 * errors pass straight to the caller.
 */
package app.ui.navigation;

import android.app.Activity;

import com.app.hero.ui.chorus.ChorusDetailsActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import java.util.ArrayList;

import api.ChorusRepository;
import api.SocialApi;

import app.error.DataFetchException;
import app.error.NetworkException;

import app.model.RankedItem;

public class SongNavigator
{
    /**
     * Pages through the given user's chorus entries; getSongListB instead queries by track through
     * getFriendPartChorusList.
     */
    public ArrayList<RankedItem> getSongListA(String userId, int pageNumber, int pageSize) throws NetworkException, DataFetchException {
        return ChorusRepository.getInstance().getUserChorusList(userId, pageNumber, pageSize);
    }

    public ArrayList<RankedItem> getSongListB(String trackId, int pageNumber, int pageSize) throws NetworkException, DataFetchException {
        return ChorusRepository.getInstance().getFriendPartChorusList(trackId, pageNumber, pageSize);
    }

    public void openChorusDetails(Activity activity, String sessionId, String trackId, String tag) {
        ChorusDetailsActivity.start(activity, sessionId, trackId, tag);
    }

    public void openOnlinePlayer(Activity activity, String chorusId) {
        OnlinePlayerActivity.start(activity, chorusId, false);
    }

    /**
     * The int returned is whatever SocialApi.deleteRec gives for this chorus and track, not a
     * count computed here.
     */
    public int getSongCount(String chorusId, String trackId) throws NetworkException {
        return SocialApi.getInstance().deleteRec(chorusId, trackId);
    }
}
