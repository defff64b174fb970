/*
 * Keeps a local SQLite table that marks which songs have up-to-date resources, and gates song use
 * on it. checkUpdate calls the callback at once when the song has a row; otherwise it asks the
 * user. On confirmation it shows a loading dialog, fetches the song detail on a new thread and
 * handles it on the activity's UI thread. A detail with backupFlag 1 is queued again for download;
 * any other detail gets a row with versions 1 and 1, and the stored callback runs. Every read and
 * write opens the helper and closes it afterwards.
 */
package app.config;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ActivityStackManager;

import api.NotifyManager;

import app.emoji.bean.SongItem2;

import app.download2.SongDownloadManager;
import app.download2.SongListManager;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

public class YoutubeInfoDbHelper extends SQLiteOpenHelper {

    private String tableName = "YoutubeInfoTab";
    private String songIdColumn = "songId";
    private String lrcVerColumn = "lrcVer";
    private String songVerColumn = "songVer";

    /**
     * Holds the callback from the latest checkUpdate call; the async result uses whichever
     * callback was stored last.
     */
    private DownloadCallback callback = null;

    public interface DownloadCallback {
        void onComplete();
    }

    /**
     * Database file "YoutubeInfo" at version 1; the listener string matches the name of the
     * downloadStateNotification method below.
     */
    public YoutubeInfoDbHelper() {
        super(HeroApplication.getInstance(), "YoutubeInfo", null, 1);
        NotifyManager.getInstance().addListener(this, "downloadStateNotification:", SongDownloadManager.DOWNLOAD_STATE_KEY);
    }

    /**
     * Both getters run onCreate so the table exists even in a database file made without it;
     * CREATE TABLE IF NOT EXISTS changes nothing when the table is already there.
     */
    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase sd = super.getReadableDatabase();
        onCreate(sd);
        return sd;
    }

    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase sd = super.getWritableDatabase();
        onCreate(sd);
        return sd;
    }

    @Override
    public void onCreate(SQLiteDatabase sd) {
        sd.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + songIdColumn +
                " text," + lrcVerColumn + " integer," + songVerColumn + " integer)");
    }

    /**
     * No migration is done; an upgrade only makes sure the table exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * The song id alone identifies the row; the song name is used only in the prompt text.
     */
    public void checkUpdate(String songId, String songName, DownloadCallback cb) {
        callback = cb;
        String version = songId;
        if (hasSongRecord(version)) {
            if (cb != null) {
                cb.onComplete();
            }
        } else {
            Activity activity = ActivityStackManager.getInstance().getTopActivity();
            ToastDialogHelper.showMessageDialog(activity, "温馨提示",
                    "《" + songName + "》的资源需要更新，是否立即更新使用？", "取消", "确定",
                    which -> onDialogClosed(version, activity, which));
        }
    }

    private void onDialogClosed(String version, Activity activity, int dialogID) {
        AppLog.logKlog("dialogClosed:" + dialogID);
        // Only dialog id 3 starts the download; any other id closes the dialog without action.
        if (dialogID == 3) {
            startDownload(version, activity);
        }
    }

    public void unregister() {
        NotifyManager.getInstance().removeListener(SongDownloadManager.DOWNLOAD_STATE_KEY, this);
    }

    public void downloadStateNotification(Object obj) {
        if (obj instanceof Number) {
            AppLog.logKlog("downloadStateNotification:" + obj);
        }
    }

    private void startDownload(String songId, Activity activity) {
        ToastDialogHelper.showLoadingDialog(activity, null);
        new Thread(() -> fetchSongInfo(songId, activity)).start();
    }

    private void onDownloadResult(SongItem2 info) {
        ToastDialogHelper.dismissProgressDialog();
        if (info == null) {
            ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
            return;
        }
        // backupFlag 1 replaces any queued task for the song with a fresh one of source type 1 and
        // starts it; the callback does not run on this path.
        if (info.backupFlag == 1) {
            info.setSourceType(1);
            SongDownloadManager.getInstance().removeTask(info.getSongId());
            SongDownloadManager.getInstance().addUndownTask(info.toInfo());
            SongDownloadManager.getInstance().startTask(info);
        } else {
            saveDownloadState(info.getSongId(), 1, 1);
            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    private void fetchSongInfo(String songId, Activity activity) {
        SongItem2 info = null;
        try {
            info = SongListManager.getInstance().fetchSongDetail(songId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The result goes back on the activity's UI thread even when the fetch failed, so
            // onDownloadResult then sees null and shows the failure toast.
            if (activity != null) {
                SongItem2 result = info;
                activity.runOnUiThread(() -> onDownloadResult(result));
            }
        }
    }

    /**
     * Updates when a row exists, otherwise inserts, so each song keeps a single row from this
     * path; a null id writes nothing.
     */
    private void saveDownloadState(String songId, int lrcVer, int songVer) {
        if (songId != null) {
            if (hasSongRecord(songId)) {
                try {
                    String sql = "update " + tableName + " set " + lrcVerColumn + "=?," +
                            songVerColumn + "=? where " + songIdColumn + "=?";
                    this.getWritableDatabase().execSQL(sql, new Object[] { lrcVer, songVer, songId });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    this.close();
                }
            } else {
                try {
                    String sql = "insert into " + tableName + " (" + songIdColumn + "," +
                            lrcVerColumn + "," + songVerColumn + ") values (?,?,?)";
                    this.getWritableDatabase().execSQL(sql, new Object[] { songId, lrcVer, songVer });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    this.close();
                }
            }
        }
    }

    /**
     * Any row with the id counts as present; a query error is treated as no row.
     */
    private boolean hasSongRecord(String songId) {
        if (songId != null) {
            String sql = "select * from " + tableName + " where " + songIdColumn + "=?";
            Cursor cursor = null;
            try {
                cursor = this.getReadableDatabase().rawQuery(sql, new String[] { songId });
                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                }
            } catch (Exception e) {
                // fall through
            } finally {
                this.close();
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }
}
