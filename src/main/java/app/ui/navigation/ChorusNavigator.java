package app.ui.navigation;

import android.app.Activity;

import com.app.hero.ui.chorus.ChorusDetailsActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import api.ChorusRepository;

import app.http.UserSpaceService;

import app.error.DataFetchException;
import app.error.NetworkException;

import app.model.Record;

import java.util.ArrayList;

/**
 * Forwards listing and navigation calls to ChorusRepository and the activity launchers, and the
 * player's group and favourite calls to UserSpaceService. The fetch method passes
 * NetworkException and DataFetchException to the caller.
 */
public class ChorusNavigator
{
    public ArrayList<Record> getChorusList(int index, int offset) throws NetworkException, DataFetchException {
        return ChorusRepository.getInstance().getChorusHomeList(index, offset);
    }

    public void openChorusDetails(Activity activity, String sessionId, String trackId, String tag) {
        ChorusDetailsActivity.start(activity, sessionId, trackId, tag);
    }

    public void openOnlinePlayer(Activity activity, String chorusId) {
        // The false flag is passed unchanged to OnlinePlayerActivity.start, the same as in the
        // other helpers.
        OnlinePlayerActivity.start(activity, chorusId, false);
    }

    public void openUserSpace(Activity activity, String userId) {
        UserSpaceInfoActivity.launch(activity, userId);
    }

    /** Puts the user targetId into the groups given by name; true when the server took it. */
    public boolean submit(ArrayList<String> groupIds, String targetId) throws NetworkException {
        return new UserSpaceService().setGroups(groupIds, targetId);
    }

    /** Takes the song out of the user's favourites; the server's status as text, "0" when done. */
    public String query(String userId, String songId) {
        return new UserSpaceService().deleteFavoriteSongs(userId, songId);
    }
}
