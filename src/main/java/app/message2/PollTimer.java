/*
 * Counts down timeouts on a list of Preferences once per second on the main thread, and wraps
 * several WelfareApi fetches. setTargets must supply a non-empty list before startPolling, because
 * both startPolling and each tick do nothing on a null or empty list. Each tick decrements every
 * target whose schema version is 1, marks it expired by moving it to version 5 once its timeout
 * reaches zero, then calls the listener. The fetch methods create the API client lazily on first
 * use.
 */
package app.message2;

import android.os.Handler;
import android.os.Looper;

import app.download2.AccountDbManager;
import app.emoji.bean.EntryList;
import app.emoji.bean.PagedItems;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.model3.Offset;
import app.model3.Preferences;
import app.order.SongListResult;

import api.WelfareApi;

import java.util.ArrayList;

public class PollTimer {

    private WelfareApi apiClient = null;
    private PollListener listener = null;
    private boolean paused = false;
    private Preferences target = null;
    private ArrayList<Preferences> targets = null;
    private Handler handler = null;
    public static boolean enabled = false;

    public interface PollListener{
        public void onPoll();
    }

    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            // A null or empty list skips the reschedule, so polling ends until startPolling is
            // called again.
            if (targets != null && targets.size() > 0){
                for (int i = 0; i < targets.size(); i++){
                    if (targets.get(i) instanceof Preferences) {
                        Preferences tmp = targets.get(i);
                        if (tmp != null && tmp.getSchemaVersion() == 1) {
                            tmp.setTimeout(tmp.getTimeout() - 1);
                        }

                        // For example, a version-1 target with timeout 3 reaches 0 on the third
                        // tick and is expired; version 5 then excludes it from later decrements.
                        if (tmp.getTimeout() <= 0 && tmp.getSchemaVersion() == 1) {
                            expireTarget(tmp);
                        }
                    }
                }
                if (listener != null){
                    listener.onPoll();
                }
                // stopPolling nulls the handler, so a tick already running does not repost itself.
                if (handler != null){
                    handler.postDelayed(tickTask, 1000);
                }
            }

        }
    };

    public void stopPolling() {
        if (this.handler != null){
            this.handler.removeCallbacks(this.tickTask);
            this.handler = null;
        }
    }

    public ArrayList<Offset> fetchList(String songId)
            throws NetworkException, DataFetchException {
        if (apiClient == null){
            apiClient = new WelfareApi();
        }
        return apiClient.receiveAllStarReward(songId);
    }

    public ArrayList<Offset> fetchListPaged(String songId, String offset)
            throws NetworkException, DataFetchException {
        if (apiClient == null){
            apiClient = new WelfareApi();
        }
        return apiClient.getStarRecordReward(songId, offset);
    }

    public SongListResult fetchDetail(String listID,int offset){
        SongListResult result = null;
        if (apiClient == null){
            apiClient = new WelfareApi();
        }
        // Any failure here is swallowed and null is returned, whereas the other fetch methods
        // throw.
        try {
            result = apiClient.getStarSongDetail(listID, offset);
        } catch (Exception ex) {
        }

        return result;
    }

    public PagedItems fetchItem(int page)
            throws DataFetchException, NetworkException {
        if (apiClient == null){
            apiClient = new WelfareApi();
        }
        return this.apiClient.getFootMarkList(
                AccountDbManager.getInstance().getCurrentUserId(), page);
    }

    public EntryList fetchByKey(String songId)
            throws DataFetchException, NetworkException {
        if (apiClient == null){
            apiClient = new WelfareApi();
        }
        return this.apiClient.getUserStarSongList(AccountDbManager.getInstance().getCurrentUserId(), songId);
    }

    public void expireTarget(Preferences user) {
        user.setSchemaVersion(5);
    }

    public void startPolling() {
        if (targets != null && targets.size() > 0){
            if(handler == null){
                handler = new Handler(Looper.getMainLooper());
            }
            // Removing the pending tick before posting keeps a repeated startPolling from running
            // two loops.
            handler.removeCallbacks(tickTask);
            handler.post(tickTask);
        }
    }

    public void setTargets(ArrayList<Preferences> users) {
        targets = users;
    }

    public void setListener(PollListener listener){
        this.listener = listener;
    }
}
