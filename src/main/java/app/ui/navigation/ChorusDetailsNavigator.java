/*
 * Forwards a paged friend-chorus fetch for one track to ChorusRepository and opens
 * ChorusDetailsActivity, keeping no state of its own.
 */
package app.ui.navigation;

import android.app.Activity;

import com.app.hero.ui.chorus.ChorusDetailsActivity;

import api.ChorusRepository;

import app.error.DataFetchException;
import app.error.NetworkException;

import app.model.Record;

import java.util.ArrayList;

public class ChorusDetailsNavigator
{
    public ArrayList<Record> getChorusDetails(String trackId,
                                                     int pageNumber,
                                                     int pageSize) throws NetworkException, DataFetchException {
        // NetworkException and DataFetchException pass to the caller unchanged, and the list is
        // returned as the repository gives it.
        return ChorusRepository.getInstance().getFriendChorusList(trackId, pageNumber, pageSize);
    }

    public void openChorusDetails(Activity activity, String sessionId, String trackId, String tag) {
        ChorusDetailsActivity.start(activity, sessionId, trackId, tag);
    }
}
