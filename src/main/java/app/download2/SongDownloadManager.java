package app.download2;

import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.emoji.bean.SongItem2;
import app.emoji.bean.TrackDetail;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;

import app.database.BaseDbHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.live2.LiveRoomManager;

import app.model.MediaItem;

import app.net.UrlConfig;

import api.NotifyManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.report.OptionType;
import app.report.SongLogManager;
import app.report.SongSingPlayLogItem;

import app.gift2.RoomDetail;

import app.download.FileDownloader;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.FileCrypter;
import app.util2.PrefsHelper;
import app.util2.SongFileUtils;
import app.util2.ToastDialogHelper;

/**
 * Acts as the DownloadListener of each FileDownloader it creates. The callbacks below apply to
 * whatever currentTask is when they arrive, and onSongStateChanged is the only one that compares
 * the id it is given. In SongItem2, getBitrate holds the mp3 size, getYear the lyric size,
 * getChannels the kr file size and getBpm the mirror file size, matching the songSize, lrcSize,
 * krSize and orgSongSize columns that the callbacks update.
 */
public class SongDownloadManager implements DownloadListener {
    private static final Log LOG = LogFactory.getLog(SongDownloadManager.class);
    /**
     * Key under which each handled main-handler code, such as -101 for a new percent, is also
     * posted to NotifyManager. It is public and not final, so other classes read it directly.
     */
    public static String DOWNLOAD_STATE_KEY = "DownLoadStateNotification";
    /**
     * Singleton that getInstance creates on first call and resetInstance drops.
     */
    private static SongDownloadManager instance = null;
    /**
     * Zero-length array used only as a monitor. Java monitors are reentrant, so locked helpers can
     * call one another, as updateGuageAndState does when it calls deleteUndownRecord and
     * insertDownedTask.
     */
    private final byte[] dbLock = new byte[0];
    /**
     * Public flag. runDownloadCheck sets it true; finishing, failing and stopping set it false,
     * and taskQueue's listener can also write it.
     */
    public boolean downloading = false;
    /**
     * Percent last sent as a -101 message. onSongStateChanged sends only when the new whole
     * percent differs from this, and runDownloadCheck resets it to 0.
     */
    private int lastPercent = 0;
    /**
     * Bytes of the current task already covered by earlier files, added to the running count of
     * the file now downloading. It is 0 for the mirror and mp3 files, the mp3 size for the lyric
     * file, and mp3 plus lyric size for the kr file, so the percent keeps rising across files
     * instead of restarting at zero.
     */
    private int baseOffset = 0;
    /**
     * Expected bytes of all files of the current task. refreshProgressEstimate recomputes it after
     * each size change, and it is the divisor in onSongStateChanged.
     */
    private int totalSize = 0;
    /**
     * Task being downloaded. switchTask and taskQueue's listener replace it, the -102 handler
     * clears it, and most steps and callbacks read it.
     */
    private SongItem2 currentTask = null;
    /**
     * Handler on the worker HandlerThread that runs pollRunnable; postDownloadRunnable creates it
     * on first use.
     */
    private Handler workerHandler = null;
    /**
     * Main-looper handler that turns message codes into listener and NotifyManager calls. It stays
     * null until getHandler2 builds it, so use that method rather than the field.
     */
    private Handler mainHandler = null;
    private BaseDbHelper dbHelper = null;
    /**
     * Downloader whose callbacks come back to this class. Both stop methods cancel it and set it
     * to null, and dispatchDownloadStep builds a new one before the next step.
     */
    private FileDownloader fileDownloader = null;
    /**
     * Weak reference, so registering a listener does not keep it alive. Each read checks both the
     * reference and the listener it returns for null.
     */
    private WeakReference<SongStateListener> listenerRef = null;
    /**
     * Waiting tasks followed by finished tasks, rebuilt by refreshTaskList. A null value means the
     * tables have not been loaded yet, and getAllSongs and searchSongs use that to trigger the
     * first load.
     */
    private ArrayList<TrackDetail> allTasks = null;
    /**
     * Tasks not yet finished, in table order, with new ones appended. The -102 handler starts
     * element 0 next.
     */
    private ArrayList<TrackDetail> undownTasks = null;
    /**
     * Finished tasks, newest first. loadDownedTasks reads them ordered by id descending, and
     * insertDownedTask adds new ones at index 0.
     */
    private ArrayList<TrackDetail> downedTasks = null;
    /**
     * Queue used by the silent path of onTaskReady. Its listener writes currentTask and
     * downloading back into this manager and borrows the main handler, so downloads started by the
     * queue share this state and these message codes.
     */
    private final DownloadManager taskQueue = new DownloadManager(new DownloadManager.Listener() {
        @Override
        public void setCurrentSong(SongItem2 song) {
            SongDownloadManager.this.currentTask = song;
        }

        @Override
        public void setDownloading(boolean value) {
            SongDownloadManager.this.downloading = value;
        }

        @Override
        public Handler getHandler() {
            return SongDownloadManager.this.getHandler2();
        }
    });
    /**
     * A single Runnable instance, so postDownloadRunnable can remove a pending copy before posting
     * it again.
     */
    private Runnable pollRunnable;

    /**
     * Opens the database helper and creates empty lists for waiting and finished tasks. allTasks
     * stays null until refreshTaskList runs, and the first FileDownloader reports to this
     * instance.
     */
    private SongDownloadManager() {
        final SongDownloadManager self = this;
        this.pollRunnable = () -> self.runDownloadCheck();
        this.dbHelper = new BaseDbHelper(HeroApplication.getInstance());
        this.dbHelper.init();
        this.undownTasks = new ArrayList();
        this.downedTasks = new ArrayList();
        this.fileDownloader = new FileDownloader(this);
    }

    /**
     * Mirrors a state change into the first allTasks entry with this id, where fileSize holds the
     * state code and year holds the gauge. When the state is already the same, nothing is written,
     * so a gauge-only change is dropped here.
     */
    private void updateListItemState(String songId, int guage, int state) {
        int i;
        if (this.allTasks != null && this.allTasks.size() > 0) {
            int size = this.allTasks.size();
            for (i = 0; i < size; i++) {
                if (this.allTasks.get(i).title != null && this.allTasks.get(i).title.equals(songId)) {
                    if (state != this.allTasks.get(i).fileSize) {
                        this.allTasks.get(i).fileSize = state;
                        this.allTasks.get(i).year = guage;
                        return;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Overwrites the info string for a song in the key/value table DB_DOWN_SONG_ICON_INFO (field1
     * holds the song id, field2 the value). saveIconInfo chooses between this and the insert.
     * Errors are ignored, so a failed write leaves the old value in place.
     */
    private void updateSongIconInfo(String songId, String songInfo) {
        synchronized (this.dbLock) {
            Object[] args = new Object[]{songInfo, songId};
            try {
                this.dbHelper.getWritableDatabase().execSQL("UPDATE DB_DOWN_SONG_ICON_INFO set field2=? where field1=?", args);
                this.dbHelper.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets totalSize from the sizes the task holds, by status and state. A state of 4 counts only
     * the mp3. Status 0 with state 0 counts mp3, lyric and kr files, plus the mirror file when the
     * channel id is 109103. Status 5 counts the backup mp3 only when backupFlag is 1, and adds the
     * lyric for state 0. Other cases count mp3 and lyric. Each size callback runs this after
     * storing its value, so the percent uses the current totals.
     */
    private void refreshProgressEstimate() {
        if (this.currentTask == null) {
            return;
        }
        if (this.currentTask.getStatus() == 0) {
            if (this.currentTask.getState() == 4) {
                this.totalSize = this.currentTask.getBitrate();
            } else if (this.currentTask.getState() == 0) {
                // Example: an mp3 of 4,000,000 bytes, a lyric of 20,000 and a kr file of 30,000
                // give a totalSize of 4,050,000.
                this.totalSize = (this.currentTask.getBitrate() + this.currentTask.getYear()) + this.currentTask.getChannels();
                if (DeviceInfo.getChannelId() == 109103) {
                    this.totalSize += this.currentTask.getBpm();
                }
            } else {
                this.totalSize = this.currentTask.getBitrate() + this.currentTask.getYear();
            }
        } else if (this.currentTask.getStatus() == 5) {
            if (this.currentTask.backupFlag == 1) {
                this.totalSize = this.currentTask.backupSize;
            } else {
                this.totalSize = 0;
            }
            if (this.currentTask.getState() == 0) {
                this.totalSize += this.currentTask.getYear();
            }
        } else if (this.currentTask.getState() == 4) {
            this.totalSize = this.currentTask.getBitrate();
        } else {
            this.totalSize = this.currentTask.getBitrate() + this.currentTask.getYear();
        }
    }

    /**
     * Same key/value pattern, for the download time. A null value becomes the current time in
     * whole seconds as text; for example, 1,234,567 ms gives "1234".
     */
    private void updateSongDownloadTime(String songId, String songInfo) {
        synchronized (this.dbLock) {
            if (songInfo == null) {
                songInfo = "" + (System.currentTimeMillis() / 1000);
            }
            Object[] args = new Object[]{songInfo, songId};
            try {
                this.dbHelper.getWritableDatabase().execSQL("UPDATE DB_SONG_DOWNLOAD_TIME set field2=? where field1=?", args);
                this.dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles failure codes on the main thread. If a downloader exists, the current task is
     * cancelled and stored with state 2. Then either a toast shows the message or the listener
     * hears onSongRemoved. If the reference exists but its listener was collected, neither
     * happens. The -100 notification is sent in each case.
     */
    private void onDownloadError(String message) {
        if (this.currentTask != null) {
            stopDownloaderAndNotify(this.currentTask.getSongId(), this.currentTask.getStatus());
        }
        this.downloading = false;
        SongStateListener listener;
        // A warning toast is shown when no listener is registered or there is no current task.
        if (this.listenerRef == null || this.currentTask == null) {
            ToastDialogHelper.showWarningToast(message);
        } else {
            listener = this.listenerRef.get();
            if (listener != null) {
                listener.onSongRemoved(this.currentTask);
            }
        }
        NotifyManager.getInstance().notifyKey(DOWNLOAD_STATE_KEY, Integer.valueOf(-100));
    }

    /**
     * Rebuilds downedTasks from DB_DOWNED_TABLE_V3, newest first, and returns it. Cursor indexes 1
     * to 22 follow the column order of insertDownedTask.
     */
    private ArrayList<TrackDetail> loadDownedTasks() {
        synchronized (this.dbLock) {
            String sql = "select * from DB_DOWNED_TABLE_V3 order by id desc";
            Cursor cursor = this.dbHelper.getReadableDatabase().rawQuery(sql, null);
            try {
                // An empty table returns null before the list is replaced, leaving the old list in
                // place. The finally block still closes the cursor and the helper.
                if (cursor == null || cursor.getCount() < 1) {
                    return null;
                }
                // A new list replaces the old one. Rows read before an exception stay in it,
                // because the catch block is empty.
                this.downedTasks = new ArrayList();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    TrackDetail taskToAdd = new TrackDetail();
                    taskToAdd.title = cursor.getString(1);
                    taskToAdd.album = cursor.getString(2);
                    taskToAdd.artist = cursor.getString(3);
                    taskToAdd.path = cursor.getString(4);
                    taskToAdd.fileName = cursor.getString(5);
                    taskToAdd.bitrateValue = cursor.getInt(6);
                    taskToAdd.sampleRate = cursor.getInt(7);
                    taskToAdd.genre = cursor.getInt(8);
                    taskToAdd.mimeType = cursor.getInt(9);
                    taskToAdd.year = cursor.getInt(10);
                    // Every row read from the finished table gets state 3 in memory, whatever is
                    // stored. getAllSongs and searchSongs test this value to recognize finished
                    // songs.
                    taskToAdd.fileSize = 3;
                    taskToAdd.albumId = cursor.getString(12);
                    taskToAdd.lyricist = cursor.getString(13);
                    taskToAdd.composer = cursor.getString(14);
                    taskToAdd.subtitle = cursor.getString(15);
                    taskToAdd.sourceId = cursor.getString(16);
                    taskToAdd.sourceName = cursor.getString(17);
                    taskToAdd.format = cursor.getString(18);
                    taskToAdd.bitrate = cursor.getString(19);
                    taskToAdd.rating = cursor.getInt(20);
                    taskToAdd.state = cursor.getInt(21);
                    taskToAdd.url = cursor.getString(22);
                    // Passing false keeps the helper open; this method closes it in its own
                    // finally block.
                    taskToAdd = loadRelation(taskToAdd, false);
                    // Duration and availability come from SongInfoDb, not from this table. A
                    // result with fewer than two entries leaves the defaults.
                    int[] songInfo2 = SongInfoDb.getInstance().getSongDimensions(taskToAdd.title, taskToAdd.rating);
                    if (songInfo2 != null && songInfo2.length >= 2) {
                        taskToAdd.duration = songInfo2[0];
                        taskToAdd.available = songInfo2[1] == 1;
                    }
                    // Newer table layouts carry the extra columns
                    if (cursor.getColumnCount() >= 29) {
                        taskToAdd.coverUrl = cursor.getString(24);
                        taskToAdd.sourceKey = cursor.getString(25);
                        taskToAdd.score = cursor.getFloat(26);
                        taskToAdd.bitDepth = cursor.getInt(27);
                        taskToAdd.trackType = cursor.getInt(28);
                    }
                    AppLog.logKlog("ytb--->>> getDownloadedTaskDB song:" + taskToAdd.album + ",ytbId:" + taskToAdd.sourceKey + ",ss:" + taskToAdd.available);
                    this.downedTasks.add(taskToAdd);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
                this.dbHelper.close();
            }
            return this.downedTasks;
        }
    }

    /**
     * Stores the current time, in whole seconds, for the song in DB_SONG_ACC_TIME. saveAccTime
     * calls this when a row already exists.
     */
    private void updateSongAccTime(String songId) {
        synchronized (this.dbLock) {
            long newTime = System.currentTimeMillis() / 1000;
            Object[] args = new Object[]{"" + newTime, songId};
            try {
                this.dbHelper.getWritableDatabase().execSQL("UPDATE DB_SONG_ACC_TIME set field2=? where field1=?", args);
                this.dbHelper.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the main-looper handler on first call; messages sent through getHandler2 are handled
     * here. The codes are: -105 error with text, -104 list changed, -103 state changed, -102 task
     * finished, -101 new percent, -100 failure. Any other code is ignored.
     */
    private Handler getHandler2() {
        if (this.mainHandler == null) {
            // Binding to the main looper lets code on any thread obtain and send to this handler,
            // while handleMessage runs on the main thread.
            this.mainHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    String errMsg;
                    switch (msg.what) {
                        // -105 comes from sendErrorMessage with the exception text in obj. A null
                        // or blank text falls back to the net_error string. -105 is notified
                        // first, and onDownloadError then notifies -100 as well.
                        case -105:
                            NotifyManager.getInstance().notifyKey(SongDownloadManager.DOWNLOAD_STATE_KEY, Integer.valueOf(-105));
                            errMsg = null;
                            if (msg.obj != null) {
                                errMsg = (String) msg.obj;
                            }
                            if (errMsg == null || errMsg.trim().length() <= 0) {
                                SongDownloadManager.this.onDownloadError(AppUtils.getStringRes(R.string.net_error));
                                return;
                            } else {
                                SongDownloadManager.this.onDownloadError(errMsg);
                                return;
                            }
                        // -104 only notifies. It is sent after tasks are added, removed or moved
                        // between the two tables.
                        case -104:
                            NotifyManager.getInstance().notifyKey(SongDownloadManager.DOWNLOAD_STATE_KEY, Integer.valueOf(-104));
                            return;
                        // -103 carries the song id in obj and the new state in arg1, as built in
                        // updateGuageAndState.
                        case -103:
                            if (SongDownloadManager.this.listenerRef != null) {
                                SongStateListener listener = SongDownloadManager.this.listenerRef.get();
                                if (listener != null) {
                                    listener.onSongProgress((String) msg.obj, msg.arg1);
                                }
                            }
                            NotifyManager.getInstance().notifyKey(SongDownloadManager.DOWNLOAD_STATE_KEY, Integer.valueOf(-103));
                            return;
                        // -102 is sent once all files of a task are present and
                        // updateGuageAndState has been asked to store gauge 100 with state 3.
                        case -102:
                            // The -102 senders shown use sendEmptyMessage, which leaves arg2 at 0,
                            // so they pass this test: the access time is saved and the
                            // new-download counter is raised.
                            if (msg.arg2 != -4) {
                                if (SongDownloadManager.this.currentTask != null) {
                                    SongDownloadManager.this.saveAccTime(SongDownloadManager.this.currentTask.getSongId());
                                }
                                SongDownloadManager.this.increaseNewDownCount();
                            }
                            if (SongDownloadManager.this.listenerRef != null) {
                                SongStateListener listener = SongDownloadManager.this.listenerRef.get();
                                if (listener != null) {
                                    listener.onSongAdded(SongDownloadManager.this.currentTask);
                                }
                            }
                            NotifyManager.getInstance().notifyKey(SongDownloadManager.DOWNLOAD_STATE_KEY, Integer.valueOf(-102));
                            // Cleared before chaining, so that switchTask sees no previous task
                            // and onTaskReady stops nothing.
                            SongDownloadManager.this.currentTask = null;
                            // updateGuageAndState already removed the finished task from
                            // undownTasks, so element 0 is the next waiting task. With none left,
                            // the chain stops.
                            if (SongDownloadManager.this.undownTasks.size() > 0) {
                                SongDownloadManager.this.startSongById(SongDownloadManager.this.undownTasks.get(0).title);
                                return;
                            }
                            return;
                        // -101 holds the percent as an Integer in obj; toString and parseInt turn
                        // it back into an int for onSongUpdate.
                        case -101:
                            int guage = Integer.parseInt(msg.obj.toString());
                            if (SongDownloadManager.this.listenerRef != null) {
                                SongStateListener listener = SongDownloadManager.this.listenerRef.get();
                                if (listener != null) {
                                    listener.onSongUpdate(SongDownloadManager.this.currentTask, guage);
                                }
                            }
                            NotifyManager.getInstance().notifyKey(SongDownloadManager.DOWNLOAD_STATE_KEY, Integer.valueOf(-101));
                            return;
                        // -100 comes from onDownloadCancel and reports the generic song_down_fail
                        // text.
                        case -100:
                            SongDownloadManager.this.onDownloadError(AppUtils.getStringRes(R.string.song_down_fail));
                            return;
                        default:
                            return;
                    }
                }
            };
        }
        return this.mainHandler;
    }

    /**
     * Writes gauge and state together. Unlike the other update helpers it has no catch, so an SQL
     * error reaches updateGuageAndState, which rethrows it wrapped in a new Exception.
     */
    private void updateUndownGuageAndState(String songId, int guage, int state) {
        synchronized (this.dbLock) {
            Object[] args = new Object[]{guage, state, songId};
            this.dbHelper.getWritableDatabase().execSQL("UPDATE DB_UNDOWN_TABLE_V3 set guage=?, state=? WHERE songId=?", args);
            this.dbHelper.close();
        }
    }

    /**
     * Stores the kr file size reported by onDownloadStart. Errors are ignored.
     */
    private void updateKrSize(String songId, int krSize) {
        synchronized (this.dbLock) {
            Object[] args = new Object[]{krSize, songId};
            try {
                this.dbHelper.getWritableDatabase().execSQL("UPDATE DB_UNDOWN_TABLE_V3 set krSize=? WHERE songId=?", args);
                this.dbHelper.close();
            } catch (Exception e) {
            }
        }
    }

    public static SongDownloadManager getInstance() {
        if (instance == null) {
            instance = new SongDownloadManager();
        }
        return instance;
    }

    /**
     * Stores the lyric size reported by onDownloadProgress.
     */
    private void updateLrcSize(String songId, int lrcSize) {
        synchronized (this.dbLock) {
            Object[] args = new Object[]{lrcSize, songId};
            try {
                this.dbHelper.getWritableDatabase().execSQL("UPDATE DB_UNDOWN_TABLE_V3 set lrcSize=? WHERE songId=?", args);
                this.dbHelper.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stores the mp3 size reported by onSongUpdated.
     */
    private void updateSongSize(String songId, int songSize) {
        synchronized (this.dbLock) {
            Object[] args = new Object[]{songSize, songId};
            try {
                this.dbHelper.getWritableDatabase().execSQL("UPDATE DB_UNDOWN_TABLE_V3 set songSize=? WHERE songId=?", args);
                this.dbHelper.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stores the size reported by onDownloadComplete in the orgSongSize column.
     */
    private void updateOrgSongSize(String songId, int orgSize) {
        synchronized (this.dbLock) {
            Object[] args = new Object[]{orgSize, songId};
            try {
                this.dbHelper.getWritableDatabase().execSQL("UPDATE DB_UNDOWN_TABLE_V3 set orgSongSize=? WHERE songId=?", args);
                this.dbHelper.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Keeps the kr size of the first waiting item with this id in step with the table, because
     * mimeType maps to the krSize column.
     */
    private void setUndownItemIndex(String songId, int index) {
        int i;
        if (this.undownTasks != null && this.undownTasks.size() > 0) {
            int size = this.undownTasks.size();
            for (i = 0; i < size; i++) {
                if (this.undownTasks.get(i).title != null && this.undownTasks.get(i).title.equals(songId)) {
                    this.undownTasks.get(i).mimeType = index;
                    return;
                }
            }
        }
    }

    /**
     * In waiting items, sampleRate maps to the lrcSize column.
     */
    private void setUndownItemHeight(String songId, int height) {
        int i;
        if (this.undownTasks != null && this.undownTasks.size() > 0) {
            int size = this.undownTasks.size();
            for (i = 0; i < size; i++) {
                if (this.undownTasks.get(i).title != null && this.undownTasks.get(i).title.equals(songId)) {
                    this.undownTasks.get(i).sampleRate = height;
                    return;
                }
            }
        }
    }

    /**
     * In waiting items, bitrateValue maps to the songSize column, the mp3 size.
     */
    private void setUndownItemGroup(String songId, int group) {
        int i;
        if (this.undownTasks != null && this.undownTasks.size() > 0) {
            int size = this.undownTasks.size();
            for (i = 0; i < size; i++) {
                if (this.undownTasks.get(i).title != null && this.undownTasks.get(i).title.equals(songId)) {
                    this.undownTasks.get(i).bitrateValue = group;
                    return;
                }
            }
        }
    }

    /**
     * In waiting items, genre maps to the orgSongSize column.
     */
    private void setUndownItemKind(String songId, int kind) {
        int i;
        if (this.undownTasks != null && this.undownTasks.size() > 0) {
            int size = this.undownTasks.size();
            for (i = 0; i < size; i++) {
                if (this.undownTasks.get(i).title != null && this.undownTasks.get(i).title.equals(songId)) {
                    this.undownTasks.get(i).genre = kind;
                    return;
                }
            }
        }
    }

    /**
     * Builds a SongItem2 for a waiting task from undownTasks, without reading the database. The
     * sizes carry over: bitrateValue becomes bitrate (mp3), sampleRate becomes year (lyric), genre
     * becomes bpm and mimeType becomes channels (kr). rating becomes the status that picks the
     * download branch, and state drives the lyric and kr rules. Returns null when the id is not
     * waiting.
     */
    private SongItem2 createTaskFromList(String songId) {
        if (this.undownTasks.size() > 0) {
            int size = this.undownTasks.size();
            for (int i = 0; i < size; i++) {
                TrackDetail checkSong = this.undownTasks.get(i);
                if (checkSong != null && checkSong.title != null && checkSong.title.equals(songId)) {
                    SongItem2 task = new SongItem2();
                    task.setSongId(songId);
                    task.setSinger(checkSong.album);
                    task.setSongHash(checkSong.albumId);
                    task.setSourceName(checkSong.sourceId);
                    task.setSourcePath(checkSong.lyricist);
                    task.setCodec(checkSong.sourceName);
                    task.setBitrate(checkSong.bitrateValue);
                    task.setYear(checkSong.sampleRate);
                    task.setBpm(checkSong.genre);
                    task.setChannels(checkSong.mimeType);
                    task.setStatus(checkSong.rating);
                    task.setState(checkSong.state);
                    task.setCoverUrl(checkSong.url);
                    task.sourceId = checkSong.extra;
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * Appends every row of DB_UNDOWN_TABLE_V3 to undownTasks without clearing the list first, so
     * it relies on being called once, from the first refreshTaskList. Cursor indexes 1 to 23
     * follow the INSERT column order of insertUndownTask, and index 23, the userId column, goes
     * into extra before loadRelation may replace it.
     */
    private void loadUndownTasks() {
        synchronized (this.dbLock) {
            Cursor cursor = this.dbHelper.getReadableDatabase().rawQuery("select * from DB_UNDOWN_TABLE_V3", null);
            try {
                if (cursor != null && cursor.getCount() >= 1) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        TrackDetail taskToAdd = new TrackDetail();
                        taskToAdd.title = cursor.getString(1);
                        taskToAdd.album = cursor.getString(2);
                        taskToAdd.artist = cursor.getString(3);
                        taskToAdd.path = cursor.getString(4);
                        taskToAdd.fileName = cursor.getString(5);
                        taskToAdd.bitrateValue = cursor.getInt(6);
                        taskToAdd.sampleRate = cursor.getInt(7);
                        taskToAdd.genre = cursor.getInt(8);
                        taskToAdd.mimeType = cursor.getInt(9);
                        taskToAdd.year = cursor.getInt(10);
                        taskToAdd.fileSize = cursor.getInt(11);
                        taskToAdd.albumId = cursor.getString(12);
                        taskToAdd.lyricist = cursor.getString(13);
                        taskToAdd.composer = cursor.getString(14);
                        taskToAdd.subtitle = cursor.getString(15);
                        taskToAdd.sourceId = cursor.getString(16);
                        taskToAdd.sourceName = cursor.getString(17);
                        taskToAdd.format = cursor.getString(18);
                        taskToAdd.bitrate = cursor.getString(19);
                        taskToAdd.rating = cursor.getInt(20);
                        taskToAdd.state = cursor.getInt(21);
                        taskToAdd.url = cursor.getString(22);
                        taskToAdd.extra = cursor.getString(23);
                        taskToAdd = loadRelation(taskToAdd, false);
                        // Older tables lack the seven trailing columns, and then these fields keep
                        // their defaults. checksum receives the backup path column and trackNo the
                        // backup size column.
                        if (cursor.getColumnCount() >= 31) {
                            taskToAdd.coverUrl = cursor.getString(24);
                            taskToAdd.sourceKey = cursor.getString(25);
                            taskToAdd.score = cursor.getFloat(26);
                            taskToAdd.bitDepth = cursor.getInt(27);
                            taskToAdd.checksum = cursor.getString(28);
                            taskToAdd.trackNo = cursor.getInt(29);
                            taskToAdd.trackType = cursor.getInt(30);
                        }
                        this.undownTasks.add(taskToAdd);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
                this.dbHelper.close();
            }
        }
    }

    /**
     * Inserts a new key/value row. saveIconInfo calls this only after hasSongIconInfo found no
     * row, which keeps one row per song.
     */
    private void insertSongIconInfo(String songId, String songInfo) {
        synchronized (this.dbLock) {
            Object[] args = new Object[]{songId, songInfo};
            try {
                this.dbHelper.getWritableDatabase().execSQL("insert into DB_DOWN_SONG_ICON_INFO(field1,field2) values (?,?)", args);
                this.dbHelper.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Inserts the download-time row; a null value becomes the current time in seconds.
     */
    private void insertSongDownloadTime(String songId, String songInfo) {
        synchronized (this.dbLock) {
            if (songInfo == null) {
                songInfo = "" + (System.currentTimeMillis() / 1000);
            }
            Object[] args = new Object[]{songId, songInfo};
            try {
                this.dbHelper.getWritableDatabase().execSQL("insert into DB_SONG_DOWNLOAD_TIME(field1,field2) values (?,?)", args);
                this.dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts the access-time row with the current time in seconds.
     */
    private void insertSongAccTime(String songId) {
        synchronized (this.dbLock) {
            long newTime = System.currentTimeMillis() / 1000;
            Object[] args = new Object[]{songId, "" + newTime};
            try {
                this.dbHelper.getWritableDatabase().execSQL("insert into DB_SONG_ACC_TIME(field1,field2) values (?,?)", args);
                this.dbHelper.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reports whether DB_DOWN_SONG_ICON_INFO has a row for the song. A query failure returns
     * false, which makes saveIconInfo insert. The finally block closes the cursor on both return
     * paths.
     */
    private boolean hasSongIconInfo(String songId) {
        synchronized (this.dbLock) {
            boolean result = false;
            Cursor cursor = null;
            String[] sArr = new String[1];
            // Concatenation turns a null id into the text "null" rather than a null bind argument.
            sArr[0] = "" + songId;
            try {
                try {
                    cursor = this.dbHelper.getReadableDatabase().rawQuery("select * from DB_DOWN_SONG_ICON_INFO where field1=?", sArr);
                    if (cursor == null || cursor.getCount() < 1 || !cursor.moveToFirst()) {
                        result = false;
                    } else {
                        result = true;
                    }
                } catch (Exception e) {
                    return false;
                }
                try {
                    this.dbHelper.close();
                } catch (Exception e) {
                }
                return result;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Same existence check for the download-time table; saveDownloadTime uses it to choose between
     * update and insert.
     */
    private boolean hasSongDownloadTime(String songId) {
        synchronized (this.dbLock) {
            boolean result = false;
            Cursor cursor = null;
            String[] sArr = new String[1];
            sArr[0] = "" + songId;
            try {
                try {
                    cursor = this.dbHelper.getReadableDatabase().rawQuery("select * from DB_SONG_DOWNLOAD_TIME where field1=?", sArr);
                    if (cursor == null || cursor.getCount() < 1 || !cursor.moveToFirst()) {
                        result = false;
                    } else {
                        result = true;
                    }
                } catch (Exception e) {
                    return false;
                }
                try {
                    this.dbHelper.close();
                } catch (Exception e) {
                }
                return result;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Same existence check for the access-time table, used by saveAccTime.
     */
    private boolean hasSongAccTime(String songId) {
        synchronized (this.dbLock) {
            boolean result = false;
            Cursor cursor = null;
            String[] sArr = new String[1];
            sArr[0] = "" + songId;
            try {
                try {
                    cursor = this.dbHelper.getReadableDatabase().rawQuery("select * from DB_SONG_ACC_TIME where field1=?", sArr);
                    if (cursor == null || cursor.getCount() < 1 || !cursor.moveToFirst()) {
                        result = false;
                    } else {
                        result = true;
                    }
                } catch (Exception e) {
                    return false;
                }
                try {
                    this.dbHelper.close();
                } catch (Exception e) {
                }
                return result;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Cancels the downloader for a task being removed and stores state 0 with its current gauge.
     * The state is written when a downloader was cancelled, or during live singing even without
     * one. A null id skips the cancel.
     */
    private void stopDownloader(String songId, int status) {
        boolean hasCancel = false;
        try {
            if (this.fileDownloader != null && songId != null) {
                hasCancel = true;
                this.downloading = false;
                this.fileDownloader.cancel();
                this.fileDownloader = null;
            }
            if (hasCancel || LiveRoomManager.isLiveSinging()) {
                updateGuageAndState(songId, status, getUndownGuage(songId), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread for each start. It reports the download with a type taken from
     * status (0 for status 0; 1 for statuses 1 and -1; otherwise the status itself; -100 when
     * there is no task), runs one dispatch step and times it.
     */
    private void runDownloadCheck() {
        int downType = 0;
        // Counters are reset before the step sets baseOffset, so a lastPercent left over from the
        // previous task cannot suppress the first -101 of this one.
        this.lastPercent = 0;
        this.baseOffset = 0;
        this.downloading = true;
        if (this.currentTask != null) {
            if (this.currentTask.getStatus() == 0) {
                downType = 0;
                AppUtils.reportDownloadSong(this.currentTask.getSongId(), 0);
            } else if (this.currentTask.getStatus() == 1 || this.currentTask.getStatus() == -1) {
                downType = 1;
                AppUtils.reportDownloadSong(this.currentTask.getSongId(), 1);
            } else {
                downType = this.currentTask.getStatus();
                AppUtils.reportDownloadSong(this.currentTask.getSongId(), this.currentTask.getStatus());
            }
        } else {
            downType = -100;
        }
        long beginTime = System.currentTimeMillis();
        // Threshold in milliseconds, read from the SP_KEY_SONG_DOWN_OVERTIME_TIME preference in
        // seconds with a default of 3, which gives 3000 ms. A slower dispatch is reported together
        // with the mp3 URL.
        long overTime = ((long) (PrefsHelper.getIntPref(AppUtils.getStringRes(R.string.SP_KEY_SONG_DOWN_OVERTIME_TIME), 3) * 1000));
        dispatchDownloadStep();
        // currentTask is checked again because the -102 handler on the main thread may have
        // cleared it in the meantime.
        if (System.currentTimeMillis() - beginTime > overTime && this.currentTask != null) {
            AppUtils.reportSongDownloadOvertime(this.currentTask.getSongId(), downType, UrlConfig.getInstance().bgmusicBase + this.currentTask.getSongHash());
        }
    }

    /**
     * Runs on the main thread after switchTask. Outside live singing, the previous task's
     * downloader is stopped and that task is stored as state 2. With silent set, the task goes to
     * taskQueue; otherwise it is stored as state 1 and the worker is woken. A null current task
     * ends the method after the stop.
     */
    private void onTaskReady(SongItem2 previousTask, boolean silent) {
        try {
            if (previousTask != null && !LiveRoomManager.isLiveSinging()) {
                stopDownloaderAndNotify(previousTask.getSongId(), previousTask.getStatus());
            }
            if (this.currentTask == null) {
                return;
            }
            if (silent) {
                this.taskQueue.startDownload(this.currentTask);
                return;
            }
            // Passing the stored gauge keeps the gauge in memory and in the table from dropping to
            // 0 when the state becomes 1.
            updateGuageAndState(this.currentTask.getSongId(), this.currentTask.getStatus(), getUndownGuage(this.currentTask.getSongId()), 1);
            postDownloadRunnable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the singleton, so the next getInstance builds a new one with new lists and a new
     * database helper.
     */
    public static void resetInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Deletes the songId/userId row that insertRelation wrote.
     */
    private void deleteRelationRecord(String songId) {
        synchronized (this.dbLock) {
            this.dbHelper.getWritableDatabase().execSQL("DELETE FROM DB_RELATION_TABLE_V3 WHERE songId=?", new Object[]{songId});
            this.dbHelper.close();
        }
    }

    /**
     * Posts -105 with the exception text, so onDownloadError runs on the main thread.
     */
    private void sendErrorMessage(String errMsg) {
        Message msg = Message.obtain();
        msg.what = -105;
        msg.obj = errMsg;
        getHandler2().sendMessage(msg);
    }

    /**
     * Removing a waiting record also drops its relation row; insertDownedTask writes a new one
     * when the task finishes.
     */
    private void deleteUndownRecord(String songId) {
        synchronized (this.dbLock) {
            this.dbHelper.getWritableDatabase().execSQL("DELETE FROM DB_UNDOWN_TABLE_V3 WHERE songId=?", new Object[]{songId});
            this.dbHelper.close();
        }
        deleteRelationRecord(songId);
    }

    /**
     * Same as above for a finished record and its relation row.
     */
    private void deleteDownedRecord(String songId) {
        synchronized (this.dbLock) {
            this.dbHelper.getWritableDatabase().execSQL("DELETE FROM DB_DOWNED_TABLE_V3 WHERE songId=?", new Object[]{songId});
            this.dbHelper.close();
        }
        deleteRelationRecord(songId);
    }

    /**
     * Cancels the running downloader and stores state 2 with the current gauge. When no downloader
     * exists, for example after an earlier stop, nothing is written. onDownloadError,
     * retryCurrentTask and onTaskReady use this.
     */
    private void stopDownloaderAndNotify(String songId, int status) {
        try {
            if (this.fileDownloader != null && songId != null) {
                this.downloading = false;
                this.fileDownloader.cancel();
                this.fileDownloader = null;
                updateGuageAndState(songId, status, getUndownGuage(songId), 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers pass the song id as the first argument, the full source URL second, the target path
     * third and the expected byte count last. When a stop has set the downloader to null, the call
     * does nothing and no callback follows.
     */
    private void startFileDownload(String url, String path, String destPath, int expectedSize) throws Exception {
        if (this.fileDownloader != null) {
            this.fileDownloader.startDownload(url, path, destPath, expectedSize);
        }
    }

    /**
     * Creates the worker thread named myThread on first use. A pending pollRunnable is removed
     * before posting, so repeated starts queue at most one run; a run already executing is not
     * interrupted.
     */
    private void postDownloadRunnable() {
        if (this.workerHandler == null) {
            HandlerThread ht = new HandlerThread("myThread");
            ht.start();
            this.workerHandler = new Handler(ht.getLooper());
        } else {
            this.workerHandler.removeCallbacks(this.pollRunnable);
        }
        this.workerHandler.post(this.pollRunnable);
    }

    /**
     * Branch for status 1 and -1: the mp3 from getSongHash used as a full URL, then the lyric from
     * getSourceName, then finishing, with no kr file. Each call starts at most one file and
     * returns. A file counts as present by its size, so an mp3 shorter than getBitrate is
     * requested again. Requires a non-null currentTask, which dispatchDownloadStep checks.
     */
    private void checkMp3Download() {
        CacheKeys.PathResolver resolver = CacheKeys.FileStorage.pathResolver;
        String mp3File = resolver.resolveCachePath(this.currentTask.getSongId());
        String lrcFile = resolver.resolveLrcPath(this.currentTask.getSongId());
        String tempLrc = lrcFile + ".templrc";
        refreshProgressEstimate();
        DataCacheUtil cache = DataCacheUtil.INSTANCE;
        cache.createFileDir(mp3File);
        cache.createFileDir(tempLrc);
        try {
            if (!cache.isFileAtLeast(mp3File, this.currentTask.getBitrate())) {
                this.baseOffset = 0;
                startFileDownload(this.currentTask.getSongId(), this.currentTask.getSongHash(), mp3File, this.currentTask.getBitrate());
            } else if (this.currentTask.getState() != 4
                    && !cache.fileExists(lrcFile)
                    && !cache.isFileAtLeast(tempLrc, this.currentTask.getYear())) {
                // The lyric is fetched only when state is not 4, the final lyric file is absent
                // and the temp file is shorter than the lyric size. baseOffset moves to the mp3
                // size so the percent continues from there.
                this.baseOffset = this.currentTask.getBitrate();
                startFileDownload(this.currentTask.getSongId(), this.currentTask.getSourceName(), tempLrc, this.currentTask.getYear());
            } else {
                // All files are present: the temp lyric is written to its final path through
                // readDecryptedBytes and then deleted, the mp3 goes through
                // FileCrypter.decryptFileInPlace, and gauge 100 with state 3 goes to
                // updateGuageAndState before -102 is sent.
                if (cache.fileExists(tempLrc)) {
                    cache.writeFile(lrcFile, cache.readDecryptedBytes(tempLrc), true);
                    cache.deleteFile(tempLrc);
                }
                FileCrypter.decryptFileInPlace(mp3File);
                this.baseOffset = 0;
                this.downloading = false;
                updateGuageAndState(this.currentTask.getSongId(), this.currentTask.getStatus(), 100, 3);
                getHandler2().sendEmptyMessage(-102);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures here go through onDownloadCancel, which sends -100 without the exception
            // text. checkDownloadSteps instead sends -105 with the text.
            if (this.currentTask != null) {
                onDownloadCancel(this.currentTask.getSongId());
            }
        }
    }

    /**
     * Picks the branch by status: 0 for the full set of files, 1 and -1 for mp3 and lyric, 5 for
     * the backup source. Any other status, or a null task, starts no file.
     */
    private void dispatchDownloadStep() {
        if (this.currentTask != null) {
            // The stop methods set fileDownloader to null, so a restarted task needs a new
            // downloader here.
            if (this.fileDownloader == null) {
                this.fileDownloader = new FileDownloader(this);
            }
            if (this.currentTask.getStatus() == 0) {
                checkDownloadSteps();
            } else if (this.currentTask.getStatus() == 1 || this.currentTask.getStatus() == -1) {
                checkMp3Download();
            } else if (this.currentTask.getStatus() == 5) {
                downloadYoutubeSong();
            }
        }
    }

    /**
     * Branch for status 0. Files are fetched in this order: mirror (only when the channel id is
     * 109103), mp3, lyric (skipped for state 4), kr file (only for states 0 and 6), then
     * finishing. Each call starts the first file that is still short and returns. Nothing happens
     * when bgmusicBase is null.
     */
    private void checkDownloadSteps() {
        String backupBaseUrl = UrlConfig.getInstance().backupBase;
        String mp3BaseUrl = UrlConfig.getInstance().bgmusicBase;
        SongItem2 task = this.currentTask;
        if (task != null && mp3BaseUrl != null) {
            CacheKeys.PathResolver resolver = CacheKeys.FileStorage.pathResolver;
            String mirror = resolver.getBackupMp3Path(task.getSongId());
            String mp3File = resolver.resolveCachePath(task.getSongId());
            String lrcFile = resolver.resolveLrcPath(task.getSongId());
            String tempLrc = lrcFile + ".templrc";
            String krFile = resolver.resolveToneFile(task.getSongId());
            String tempKr = krFile + ".tempkr";
            refreshProgressEstimate();
            DataCacheUtil cache = DataCacheUtil.INSTANCE;
            cache.createFileDir(mirror);
            cache.createFileDir(mp3File);
            cache.createFileDir(tempLrc);
            cache.createFileDir(tempKr);
            try {
                if (DeviceInfo.getChannelId() == 109103) {
                    File mirrorFile = new File(mirror);
                    // A missing mirror file, or one shorter than getBpm bytes, is fetched from
                    // backupBase plus backupPath with baseOffset 0.
                    if (!mirrorFile.exists() || (mirrorFile.exists() && mirrorFile.length() < task.getBpm())) {
                        this.baseOffset = 0;
                        startFileDownload(task.getSongId(), backupBaseUrl + task.backupPath, mirror, task.getBpm());
                        return;
                    }
                }
                AppLog.getInstance().logDebug("currSong.getMp3Size():" + task.getBitrate() + " mp3Url:" + task.getSongHash());
                if (!cache.isFileAtLeast(mp3File, task.getBitrate())) {
                    this.baseOffset = 0;
                    startFileDownload(task.getSongId(), mp3BaseUrl + task.getSongHash(), mp3File, task.getBitrate());
                } else if (task.getState() != 4 && !cache.fileExists(lrcFile) && !cache.isFileAtLeast(tempLrc, task.getYear())) {
                    AppLog.getInstance().logDebug("lrcUrl:" + task.getSourceName());
                    // Lyric step. baseOffset becomes the mp3 size; for example, with 4,000,000
                    // here and 10,000 lyric bytes received, onSongStateChanged computes 4,010,000
                    // × 100 / 4,050,000 = 99.
                    this.baseOffset = task.getBitrate();
                    // The lyric URL depends on state. State 6 uses getNotoneLrcUrl; a
                    // getSourceName that contains "http" is used as it is; anything else is
                    // appended to lyricBase.
                    if (task.getState() == 6) {
                        this.fileDownloader.startDownload(task.getSongId(),
                                AppUtils.getNotoneLrcUrl() + task.getSourceName(), tempLrc, task.getYear());
                    } else if (task.getSourceName().contains("http")) {
                        startFileDownload(task.getSongId(), task.getSourceName(), tempLrc, task.getYear());
                    } else {
                        startFileDownload(task.getSongId(), UrlConfig.getInstance().lyricBase + task.getSourceName(), tempLrc, task.getYear());
                    }
                } else if (task.getState() != 0 && task.getState() != 6 || cache.fileExists(krFile)
                        || cache.isFileAtLeast(tempKr, task.getChannels())) {
                    // Finishing is reached when the state needs no kr file (neither 0 nor 6), or
                    // when the kr file or a full temp kr file exists. && binds tighter than ||, so
                    // the two state tests form one group.
                    if (task.getState() != 4 && cache.fileExists(tempLrc)) {
                        cache.writeFile(lrcFile, cache.readDecryptedBytes(tempLrc), true);
                        cache.deleteFile(tempLrc);
                    }
                    // For state 0 the temp kr file is moved only if it exists; for state 6 it is
                    // moved without that check.
                    if (task.getState() == 0 && cache.fileExists(tempKr) || task.getState() == 6) {
                        cache.writeFile(krFile, cache.readDecryptedBytes(tempKr), true);
                        cache.deleteFile(tempKr);
                    }
                    FileCrypter.decryptFileInPlace(mp3File);
                    this.baseOffset = 0;
                    this.downloading = false;
                    updateGuageAndState(task.getSongId(), task.getStatus(), 100, 3);
                    getHandler2().sendEmptyMessage(-102);
                } else {
                    // kr step. The offset is mp3 plus lyric size, and the URL is krBase plus
                    // getCodec.
                    this.baseOffset = task.getBitrate() + task.getYear();
                    startFileDownload(task.getSongId(), UrlConfig.getInstance().krBase + task.getCodec(), tempKr, task.getChannels());
                }
            } catch (Exception e) {
                // Any exception in these steps posts -105 with its message. An exception without a
                // message ends up showing the net_error text.
                e.printStackTrace();
                sendErrorMessage(e.getMessage());
            }
        }
    }

    /**
     * Branch for status 5. When backupFlag is 1, a short mp3 is fetched from backupPath with
     * backupSize as its expected length; otherwise no mp3 is fetched here. For state 0 a missing
     * lyric is fetched from getSourceName as a full URL. Once neither fetch applies, the remaining
     * steps finish the task.
     */
    private void downloadYoutubeSong() {
        // encode only names the charset in the log line below; it does not affect the files that
        // are written.
        String encode = "GB2312";
        AppLog.logKlog("ytb--->>> downYoutubeSongFile:" + this.currentTask.getSinger() + ",lrcSize:" + this.currentTask.getYear());
        CacheKeys.PathResolver resolver = CacheKeys.FileStorage.pathResolver;
        String mp3File = resolver.resolveCachePath(this.currentTask.getSongId());
        String lrcFile = resolver.resolveLrcPath(this.currentTask.getSongId());
        String tempLrc = lrcFile + ".templrc";
        refreshProgressEstimate();
        DataCacheUtil cache = DataCacheUtil.INSTANCE;
        cache.createFileDir(mp3File);
        cache.createFileDir(tempLrc);
        try {
            if (!cache.isFileAtLeast(mp3File, this.currentTask.getBitrate()) && this.currentTask.backupFlag == 1) {
                this.baseOffset = 0;
                AppLog.logKlog("ytb--->>> downYoutubeSongFile:" + this.currentTask.getSinger() + ", 备源歌曲，下载mp3");
                startFileDownload(this.currentTask.getSongId(), this.currentTask.backupPath, mp3File, this.currentTask.backupSize);
                return;
            }
            if (this.currentTask.getState() == 0 && !cache.fileExists(lrcFile) && !cache.isFileAtLeast(tempLrc, this.currentTask.getYear())) {
                if (this.currentTask.backupFlag == 1) {
                    // With a backup mp3, the lyric bytes are counted after backupSize. Otherwise
                    // baseOffset keeps its previous value.
                    this.baseOffset = this.currentTask.backupSize;
                }
                AppLog.logKlog("ytb--->>> downYoutubeSongFile:" + this.currentTask.getSinger() + ", 下载 lrc");
                startFileDownload(this.currentTask.getSongId(), this.currentTask.getSourceName(), tempLrc, this.currentTask.getYear());
                return;
            }
            // Try the usual lyric encodings in turn
            try {
                // Each further charset is tried only when the previous read gave null or an empty
                // string. The text is only logged, so a failure inside this block does not stop
                // the task.
                String lrc = cache.readLrcText(tempLrc, "GB2312");
                if (lrc == null || lrc.isEmpty()) {
                    lrc = cache.readLrcText(tempLrc, "GB18030");
                    encode = "GB18030";
                }
                if (lrc == null || lrc.isEmpty()) {
                    lrc = cache.readLrcText(tempLrc, "UTF-8");
                    encode = "UTF-8";
                }
                AppLog.logKlog("ytb--->>> downYoutubeSongFile code:" + encode + ",lrc:" + lrc);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both moves check that the file exists first, so the task still reaches state 3 when
            // a lyric or mp3 file is absent.
            if (cache.fileExists(tempLrc)) {
                AppLog.logKlog("ytb--->>> downYoutubeSongFile:" + this.currentTask.getSinger() + ", 加密 lrc");
                cache.writeFile(lrcFile, cache.readDecryptedBytes(tempLrc), true);
                cache.deleteFile(tempLrc);
            }
            if (cache.fileExists(mp3File)) {
                AppLog.logKlog("ytb--->>> downYoutubeSongFile:" + this.currentTask.getSinger() + ", 加密 mp3");
                FileCrypter.decryptFileInPlace(mp3File);
            }
            this.baseOffset = 0;
            this.downloading = false;
            AppLog.logKlog("ytb--->>> downYoutubeSongFile:" + this.currentTask.getSinger() + " 下载完成");
            updateGuageAndState(this.currentTask.getSongId(), this.currentTask.getStatus(), 100, 3);
            getHandler2().sendEmptyMessage(-102);
        } catch (Exception e2) {
            e2.printStackTrace();
            AppLog.logKlog("ytb--->>> downYoutubeSongFile:" + this.currentTask.getSinger() + " 下载出错：" + e2.getLocalizedMessage());
            if (this.currentTask != null) {
                onDownloadCancel(this.currentTask.getSongId());
            }
        }
    }

    /**
     * Returns a new list: waiting and finished TrackDetail items, then the chorus songs from
     * ChorusDownloader, loading the tables on first use. Finished tracks (fileSize 3) get
     * lastPlayed from the access-time table, and each MediaItem gets the access time as its share
     * text.
     */
    public ArrayList<Object> getAllSongs() {
        if (this.allTasks == null) {
            refreshTaskList();
        }
        ArrayList<Object> alltasksList = new ArrayList();
        ArrayList<MediaItem> chorusSongs = ChorusDownloader.getInstance().getAllSongs();
        if (this.allTasks != null && this.allTasks.size() > 0) {
            alltasksList.addAll(this.allTasks);
        }
        if (chorusSongs != null && chorusSongs.size() > 0) {
            alltasksList.addAll(chorusSongs);
        }
        if (alltasksList.size() > 0) {
            for (int i = 0; i < alltasksList.size(); i++) {
                if (alltasksList.get(i) instanceof TrackDetail) {
                    if (((TrackDetail) alltasksList.get(i)).fileSize == 3) {
                        ((TrackDetail) alltasksList.get(i)).lastPlayed = getSongAccTime(((TrackDetail) alltasksList.get(i)).title);
                    }
                } else if (alltasksList.get(i) instanceof MediaItem) {
                    ((MediaItem) alltasksList.get(i)).setShareText(getSongAccTime(((MediaItem) alltasksList.get(i)).getTitle()));
                }
            }
        }
        // A second pass fills the download time. When none is stored, getSongDownloadTime first
        // copies the access time into its table, so reading this list can write rows.
        if (alltasksList.size() > 0) {
            for (int ii = 0; ii < alltasksList.size(); ii++) {
                if (alltasksList.get(ii) instanceof TrackDetail) {
                    if (((TrackDetail) alltasksList.get(ii)).fileSize == 3) {
                        ((TrackDetail) alltasksList.get(ii)).lastModified = getSongDownloadTime(((TrackDetail) alltasksList.get(ii)).title);
                    }
                } else if (alltasksList.get(ii) instanceof MediaItem) {
                    ((MediaItem) alltasksList.get(ii)).setShareUrl(getSongDownloadTime(((MediaItem) alltasksList.get(ii)).getTitle()));
                }
            }
        }
        return alltasksList;
    }

    /**
     * Same merge as getAllSongs, then filtered. A null or blank keyword keeps everything.
     * Otherwise a TrackDetail must contain the keyword in album or artist, and a MediaItem in its
     * lyric URL or server URL, matched case-sensitively. Finished tracks get both times filled
     * before filtering.
     */
    public ArrayList<Object> searchSongs(String ktext) {
        if (this.allTasks == null) {
            refreshTaskList();
        }
        ArrayList<Object> alltasksList = new ArrayList();
        ArrayList<MediaItem> chorusSongs = ChorusDownloader.getInstance().getAllSongs();
        if (this.allTasks != null && this.allTasks.size() > 0) {
            alltasksList.addAll(this.allTasks);
        }
        if (chorusSongs != null && chorusSongs.size() > 0) {
            alltasksList.addAll(chorusSongs);
        }
        RoomDetail roomDetail;
        boolean isAuditing = false;
        // isAuditing is true only inside a live activity whose current room detail has blocked
        // set; only then are tracks with rating 5 kept.
        if (ActivityStackManager.getInstance().hasLiveActivity()) {
            roomDetail = LiveRoomManager.getInstance().getCurrentRoomDetail();
            if (roomDetail != null && roomDetail.blocked) {
                isAuditing = true;
            }
        }
        ArrayList<Object> newSongList = new ArrayList();
        if (alltasksList.size() > 0) {
            for (int i = 0; i < alltasksList.size(); i++) {
                if (alltasksList.get(i) instanceof TrackDetail) {
                    TrackDetail track = (TrackDetail) alltasksList.get(i);
                    if (track.fileSize == 3) {
                        track.lastPlayed = getSongAccTime(track.title);
                        track.lastModified = getSongDownloadTime(track.title);
                    }
                    if (ktext == null || ktext.trim().length() <= 0) {
                        if (track.rating != 5) {
                            newSongList.add(track);
                        } else if (isAuditing) {
                            newSongList.add(track);
                        }
                    } else if ((track.album != null && track.album.contains(ktext)) || (track.artist != null && track.artist.contains(ktext))) {
                        if (track.rating != 5) {
                            newSongList.add(track);
                        } else if (isAuditing) {
                            newSongList.add(track);
                        }
                    }
                } else if (alltasksList.get(i) instanceof MediaItem) {
                    // Each MediaItem gets both times filled whether or not it matches the keyword.
                    MediaItem item = (MediaItem) alltasksList.get(i);
                    item.setShareText(getSongAccTime(item.getTitle()));
                    item.setShareUrl(getSongDownloadTime(item.getTitle()));
                    if (ktext == null || ktext.trim().length() <= 0) {
                        newSongList.add(item);
                    } else if ((item.getLyricUrl() != null && item.getLyricUrl().contains(ktext)) || (item.getServerUrl() != null && item.getServerUrl().contains(ktext))) {
                        newSongList.add(item);
                    }
                }
            }
        }
        return newSongList;
    }

    public String getCurrentSongId() {
        return this.currentTask == null ? null : this.currentTask.getSongId();
    }

    /**
     * Stores a new gauge in the first matching waiting item, and writes it to the table only for
     * multiples of 10. Example: updates of 37, 38 and 40 write only 40, so after a restart the
     * stored gauge can trail the last one shown by up to 9. The write happens even when no item
     * matched, and nothing happens when undownTasks is empty.
     */
    public void updateUndownGuage(String songId, int guage) {
        int i;
        synchronized (this.dbLock) {
            if (this.undownTasks.size() > 0) {
                int size = this.undownTasks.size();
                for (i = 0; i < size; i++) {
                    if (this.undownTasks.get(i).title != null && this.undownTasks.get(i).title.equals(songId)) {
                        this.undownTasks.get(i).year = guage;
                        break;
                    }
                }
                // Only persist every tenth percent
                if (guage % 10 == 0) {
                    try {
                        Object[] args = new Object[]{guage, songId};
                        this.dbHelper.getWritableDatabase().execSQL("UPDATE DB_UNDOWN_TABLE_V3 set guage=? WHERE songId=?", args);
                        this.dbHelper.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the stored info string for a song, or null when there is no row or the query fails.
     */
    public String getSongIconInfo(String songId) {
        synchronized (this.dbLock) {
            String strResult = null;
            Cursor cursor = null;
            String[] sArr = new String[1];
            sArr[0] = songId;
            try {
                cursor = this.dbHelper.getReadableDatabase().rawQuery("select field2 from DB_DOWN_SONG_ICON_INFO where field1=?", sArr);
                if (cursor != null && cursor.getCount() >= 1) {
                    if (cursor.moveToFirst()) {
                        strResult = cursor.getString(0);
                    }
                }
                this.dbHelper.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return strResult;
        }
    }

    /**
     * Central state change. It finds the waiting item with the same id and with rating equal to
     * songType. If that item's state differs, the new state and gauge go into memory and then
     * either into the finished move or a plain table update. The -103 message is sent afterwards
     * whether or not an item matched. Any failure is rethrown as a plain Exception with a fixed
     * message.
     */
    public void updateGuageAndState(String songId, int songType, int guage, int fileSize) throws Exception {
        Message msg;
        try {
            synchronized (this.dbLock) {
                if (this.undownTasks != null && this.undownTasks.size() > 0) {
                    int size = this.undownTasks.size();
                    for (int i = 0; i < size; i++) {
                        TrackDetail element = this.undownTasks.get(i);
                        // The rating test means the same id under another rating is left
                        // untouched.
                        if (element.title != null && element.title.equals(songId) && element.rating == songType) {
                            // An unchanged state leaves here without storing the new gauge.
                            if (fileSize != element.fileSize) {
                                element.fileSize = fileSize;
                                element.year = guage;
                                // Finished: move the task from the undone table to the done table
                                if (guage == 100 && fileSize == 3) {
                                    // Deletes the waiting row and its relation row first.
                                    // insertDownedTask then writes the finished row and a new
                                    // relation row, and saveDownloadTime stamps the current time.
                                    deleteUndownRecord(songId);
                                    AppLog.logKlog("ytb--->>> ");
                                    AppLog.logKlog("ytb--->>> updateGuageAndState song:" + element.album + ",ytbId:" + element.sourceKey + ",ss:" + element.available);
                                    insertDownedTask(element);
                                    saveDownloadTime(songId, null);
                                    // The removal is followed by break, so the index shift cannot
                                    // skip items. Then -104 and refreshTaskList rebuild allTasks
                                    // from the lists in memory.
                                    this.undownTasks.remove(i);
                                    getHandler2().sendEmptyMessage(-104);
                                    refreshTaskList();
                                    break;
                                }
                                // For any other state, gauge and state are stored in the table and
                                // mirrored into allTasks.
                                updateUndownGuageAndState(songId, guage, fileSize);
                                updateListItemState(songId, guage, fileSize);
                            }
                            break;
                        }
                    }
                }
            }
            // arg1 and arg2 both carry the state; the handler reads arg1.
            msg = getHandler2().obtainMessage(-103, fileSize, fileSize, songId);
            getHandler2().sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            // The original exception is printed before this wrapper is thrown to the caller.
            throw new Exception("updateGuageAndState exception");
        }
    }

    /**
     * Returns the state of a waiting task, searching undownTasks only. Unknown, null or blank ids
     * give 0, the same value stopDownloader stores.
     */
    public int getStateById(String songId) {
        int i;
        int state = 0;
        if (!(songId == null || songId.trim().length() <= 0 || this.undownTasks == null || this.undownTasks.size() <= 0)) {
            int b = this.undownTasks.size();
            for (i = 0; i < b; i++) {
                if (this.undownTasks.get(i).title != null && this.undownTasks.get(i).title.equals(songId)) {
                    return this.undownTasks.get(i).fileSize;
                }
            }
        }
        return state;
    }

    /**
     * Copies the relation row's value into extra when the row's song id equals the track's title;
     * without a matching row, extra keeps its old value. flag decides whether the helper is
     * closed, and callers that close it themselves pass false. A null title is queried as the text
     * "null".
     */
    public TrackDetail loadRelation(TrackDetail track, boolean flag) {
        synchronized (this.dbLock) {
            String sql = "select * from DB_RELATION_TABLE_V3 WHERE songId=?";
            Cursor cursor = this.dbHelper.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(track.title)});
            try {
                if (cursor != null) {
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        String songId = cursor.getString(1);
                        if (!(track.title == null || songId == null || !track.title.equals(songId))) {
                            track.extra = cursor.getString(2);
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
                if (flag) {
                    this.dbHelper.close();
                }
            }
        }
        AppLog.logChunked("DownloadManager", "getDownTaskByDownUserIdList");
        return track;
    }

    /**
     * Loads one finished task by id with the same column mapping as loadDownedTasks. Returns null
     * for a null or blank id or when no row exists.
     */
    public TrackDetail getDownedTask(String songId) {
        TrackDetail track = null;
        if (songId == null || songId.trim().length() <= 0) {
            return null;
        }
        synchronized (this.dbLock) {
            Cursor cursor = this.dbHelper.getReadableDatabase().rawQuery("select * from DB_DOWNED_TABLE_V3 where songId =?", new String[]{songId});
            try {
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        track = new TrackDetail();
                        track.title = cursor.getString(1);
                        track.album = cursor.getString(2);
                        track.artist = cursor.getString(3);
                        track.path = cursor.getString(4);
                        track.fileName = cursor.getString(5);
                        track.bitrateValue = cursor.getInt(6);
                        track.sampleRate = cursor.getInt(7);
                        track.genre = cursor.getInt(8);
                        track.mimeType = cursor.getInt(9);
                        track.year = cursor.getInt(10);
                        track.fileSize = 3;
                        track.albumId = cursor.getString(12);
                        track.lyricist = cursor.getString(13);
                        track.composer = cursor.getString(14);
                        track.subtitle = cursor.getString(15);
                        track.sourceId = cursor.getString(16);
                        track.sourceName = cursor.getString(17);
                        track.format = cursor.getString(18);
                        track.bitrate = cursor.getString(19);
                        track.rating = cursor.getInt(20);
                        track.state = cursor.getInt(21);
                        track.url = cursor.getString(22);
                        track = loadRelation(track, false);
                        int[] songInfo2 = SongInfoDb.getInstance().getSongDimensions(track.title, track.rating);
                        if (songInfo2 != null && songInfo2.length >= 2) {
                            track.duration = songInfo2[0];
                            track.available = songInfo2[1] == 1;
                        }
                        if (cursor.getColumnCount() >= 29) {
                            track.coverUrl = cursor.getString(24);
                            track.sourceKey = cursor.getString(25);
                            track.score = cursor.getFloat(26);
                            track.bitDepth = cursor.getInt(27);
                            track.trackType = cursor.getInt(28);
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
                this.dbHelper.close();
            }
        }
        return track;
    }

    /**
     * Sets state 2 on every row of the waiting table. The in-memory lists keep their old states.
     */
    public void markUndownSongsPaused() {
        synchronized (this.dbLock) {
            Cursor cursor = null;
            try {
                cursor = this.dbHelper.getReadableDatabase().rawQuery("SELECT songId FROM DB_UNDOWN_TABLE_V3", null);
                if (cursor != null && cursor.getCount() >= 1) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String sql = "UPDATE DB_UNDOWN_TABLE_V3 set state=2 WHERE songId=?";
                        this.dbHelper.getWritableDatabase().execSQL(sql, new Object[]{String.valueOf(cursor.getString(0))});
                        cursor.moveToNext();
                    }
                }
                this.dbHelper.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Returns the state of the allTasks item with this id and rating 1 or -1, or 0 when there is
     * none.
     */
    public int getStateInList(String songId) {
        int i;
        int state = 0;
        if (!(songId == null || songId.trim().length() <= 0 || this.allTasks == null || this.allTasks.size() <= 0)) {
            int b = this.allTasks.size();
            for (i = 0; i < b; i++) {
                if ((this.allTasks.get(i).rating == 1 || this.allTasks.get(i).rating == -1) && this.allTasks.get(i).title != null && this.allTasks.get(i).title.equals(songId)) {
                    return this.allTasks.get(i).fileSize;
                }
            }
        }
        return state;
    }

    /**
     * Stores the reported value as the task's lyric size (year), recomputes totalSize, and writes
     * it to the waiting item and the lrcSize column. The id argument is not compared with the
     * current task.
     */
    @Override
    public void onDownloadProgress(String id, int result) {
        if (this.currentTask != null) {
            this.currentTask.setYear(result);
            refreshProgressEstimate();
            setUndownItemHeight(this.currentTask.getSongId(), result);
            updateLrcSize(this.currentTask.getSongId(), result);
        }
    }

    /**
     * Returns the gauge of a waiting task, or 0 when the id is not waiting; the catch also returns
     * 0.
     */
    public int getUndownGuage(String songId) {
        int size = 0;
        try {
            if (this.undownTasks.size() <= 0) {
                return 0;
            }
            int s = this.undownTasks.size();
            for (int i = 0; i < s; i++) {
                if (this.undownTasks.get(i).title != null && this.undownTasks.get(i).title.equals(songId)) {
                    return this.undownTasks.get(i).year;
                }
            }
            return size;
        } catch (Exception e) {
            e.printStackTrace();
            return size;
        }
    }

    /**
     * Stores the reported value in the bpm slot, which checkDownloadSteps uses as the mirror file
     * size, and in the waiting item and the orgSongSize column.
     */
    @Override
    public void onDownloadComplete(String id, int result) {
        if (this.currentTask != null) {
            this.currentTask.setBpm(result);
            refreshProgressEstimate();
            setUndownItemKind(this.currentTask.getSongId(), result);
            updateOrgSongSize(this.currentTask.getSongId(), result);
        }
    }

    /**
     * Returns composer, which was read from the icon column, for an allTasks item with this id and
     * rating 0 or -1; otherwise null.
     */
    public String getSongImage(String songId) {
        int i;
        String img = null;
        if (!(songId == null || songId.trim().length() <= 0 || this.allTasks == null || this.allTasks.size() <= 0)) {
            int b = this.allTasks.size();
            for (i = 0; i < b; i++) {
                if ((this.allTasks.get(i).rating == 0 || this.allTasks.get(i).rating == -1) && this.allTasks.get(i).title != null && this.allTasks.get(i).title.equals(songId)) {
                    return this.allTasks.get(i).composer;
                }
            }
        }
        return img;
    }

    /**
     * Returns the state of the first allTasks item with this id and rating, or 0.
     */
    public int getStateByType(String songId, int type) {
        int i;
        int state = 0;
        if (!(songId == null || songId.trim().length() <= 0 || this.allTasks == null || this.allTasks.size() <= 0)) {
            int b = this.allTasks.size();
            for (i = 0; i < b; i++) {
                if (this.allTasks.get(i).rating == type && this.allTasks.get(i).title != null && this.allTasks.get(i).title.equals(songId)) {
                    return this.allTasks.get(i).fileSize;
                }
            }
        }
        return state;
    }

    /**
     * Like loadRelation, but for a SongItem2: the relation value goes into sourceId, and the
     * helper is closed in the finally block.
     */
    public SongItem2 loadRelationForTask(SongItem2 task) {
        synchronized (this.dbLock) {
            String sql = "select * from DB_RELATION_TABLE_V3 WHERE songId=?";
            Cursor cursor = this.dbHelper.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(task.getSongId())});
            try {
                if (cursor != null) {
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        String songId = cursor.getString(1);
                        if (!(task.getSongId() == null || songId == null || !task.getSongId().equals(songId))) {
                            task.sourceId = cursor.getString(2);
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
                this.dbHelper.close();
            }
        }
        return task;
    }

    /**
     * Looks in the finished table first and falls back to the waiting table, then fills quality
     * and availability from SongInfoDb. The trailing columns differ: a finished row needs at least
     * 29 columns for the extras, and a waiting row needs 31 and also carries backupPath and
     * backupSize. Returns null when neither table has the id.
     */
    public SongItem2 getTaskById(String songId) {
        SongItem2 track = null;
        synchronized (this.dbLock) {
            String sql = "select * from DB_DOWNED_TABLE_V3 WHERE songId=?";
            Cursor cursor = this.dbHelper.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(songId)});
            try {
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    track = new SongItem2();
                    track.setSongId(cursor.getString(1));
                    track.setSinger(cursor.getString(2));
                    track.setPath(cursor.getString(3));
                    track.setAlbum(cursor.getString(4));
                    track.setArtist(cursor.getString(5));
                    track.setBitrate(cursor.getInt(6));
                    track.setYear(cursor.getInt(7));
                    track.setBpm(cursor.getInt(8));
                    track.setChannels(cursor.getInt(9));
                    track.setPlayCount(cursor.getInt(10));
                    track.setSourceType(cursor.getInt(11));
                    track.setSongHash(cursor.getString(12));
                    track.setSourcePath(cursor.getString(13));
                    track.setLyricsUrl(cursor.getString(14));
                    track.setFileName(cursor.getString(15));
                    track.setSourceName(cursor.getString(16));
                    track.setCodec(cursor.getString(17));
                    track.setDownloadUrl(cursor.getString(18));
                    track.setLyricsUrl(cursor.getString(19));
                    track.setStatus(cursor.getInt(20));
                    track.setState(cursor.getInt(21));
                    track.setCoverUrl(cursor.getString(22));
                    if (cursor.getColumnCount() >= 29) {
                        track.twSongId = cursor.getString(24);
                        track.videoId = cursor.getString(25);
                        track.timeDifference = cursor.getFloat(26);
                        track.backupFlag = cursor.getInt(27);
                        track.trackType = cursor.getInt(28);
                    }
                    track = loadRelationForTask(track);
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
                this.dbHelper.close();
            }
        }
        if (track == null) {
            synchronized (this.dbLock) {
                String sql = "select * from DB_UNDOWN_TABLE_V3 WHERE songId=?";
                Cursor cursor = this.dbHelper.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(songId)});
                try {
                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        SongItem2 tr = new SongItem2();
                        track = tr;
                        tr.setSongId(cursor.getString(1));
                        tr.setSinger(cursor.getString(2));
                        tr.setPath(cursor.getString(3));
                        tr.setAlbum(cursor.getString(4));
                        tr.setArtist(cursor.getString(5));
                        tr.setBitrate(cursor.getInt(6));
                        tr.setYear(cursor.getInt(7));
                        tr.setBpm(cursor.getInt(8));
                        tr.setChannels(cursor.getInt(9));
                        tr.setPlayCount(cursor.getInt(10));
                        tr.setSourceType(cursor.getInt(11));
                        tr.setSongHash(cursor.getString(12));
                        tr.setSourcePath(cursor.getString(13));
                        tr.setLyricsUrl(cursor.getString(14));
                        tr.setFileName(cursor.getString(15));
                        tr.setSourceName(cursor.getString(16));
                        tr.setCodec(cursor.getString(17));
                        tr.setDownloadUrl(cursor.getString(18));
                        tr.setLyricsUrl(cursor.getString(19));
                        tr.setStatus(cursor.getInt(20));
                        tr.setState(cursor.getInt(21));
                        tr.setCoverUrl(cursor.getString(22));
                        if (cursor.getColumnCount() >= 31) {
                            tr.twSongId = cursor.getString(24);
                            tr.videoId = cursor.getString(25);
                            tr.timeDifference = cursor.getFloat(26);
                            tr.backupFlag = cursor.getInt(27);
                            tr.backupPath = cursor.getString(28);
                            tr.backupSize = cursor.getInt(29);
                            tr.trackType = cursor.getInt(30);
                        }
                        tr = loadRelationForTask(tr);
                        track = tr;
                    }
                } catch (Exception e2) {
                } finally {
                    cursor.close();
                    this.dbHelper.close();
                }
            }
        }
        // Only a found task with a non-blank id is looked up in SongInfoDb.
        if (!(track == null || track.getSongId() == null || track.getSongId().trim().length() <= 0)) {
            int[] songInfo = SongInfoDb.getInstance().getSongDimensions(track.getSongId(), track.getStatus());
            if (songInfo != null && songInfo.length >= 2) {
                track.setQuality(songInfo[0]);
                track.setAvailable(songInfo[1] == 1);
            }
        }
        return track;
    }

    /**
     * Returns 2 when the finished table has the id and 1 otherwise, including for null or blank
     * ids.
     */
    public int getDownloadedStatus(String songId) {
        int status = 1;
        if (songId == null || songId.trim().length() <= 0) {
            return 1;
        }
        synchronized (this.dbLock) {
            Cursor cursor = this.dbHelper.getReadableDatabase().rawQuery("select * from DB_DOWNED_TABLE_V3 where songId =?", new String[]{songId});
            try {
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        status = 2;
                    }
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
                this.dbHelper.close();
            }
        }
        return status;
    }

    /**
     * Returns the stored download-time string. A song without a row gets its access time as the
     * download time, and that value is stored, so later access-time updates do not change it. When
     * the access time is also missing, null is returned but the current time is stored, so the
     * next call returns that time.
     */
    public String getSongDownloadTime(String songId) {
        synchronized (this.dbLock) {
            String strResult = null;
            Cursor cursor = null;
            String[] sArr = new String[1];
            sArr[0] = songId;
            try {
                cursor = this.dbHelper.getReadableDatabase().rawQuery("select field2 from DB_SONG_DOWNLOAD_TIME where field1=?", sArr);
                // Without a stored download time, fall back to the acc time and store it
                if (cursor == null || cursor.getCount() < 1) {
                    strResult = getSongAccTime(songId);
                    saveDownloadTime(songId, strResult);
                } else if (cursor.moveToFirst()) {
                    strResult = cursor.getString(0);
                }
                this.dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return strResult;
        }
    }

    /**
     * Searches finished tasks with rating 0, 1 or -1 by album or artist, ignoring case. Returns
     * null when there are no finished tasks or the keyword is null, and an empty list when nothing
     * matches.
     */
    public ArrayList<TrackDetail> searchDownloadingTasks(String ktext) {
        if (this.downedTasks == null || this.downedTasks.size() <= 0 || ktext == null) {
            return null;
        }
        ArrayList<TrackDetail> tempDownedSongs = new ArrayList();
        for (int i = 0; i < this.downedTasks.size(); i++) {
            if ((this.downedTasks.get(i).rating == 0 || this.downedTasks.get(i).rating == 1 || this.downedTasks.get(i).rating == -1) && (this.downedTasks.get(i).album.toLowerCase().contains(ktext.toLowerCase()) || this.downedTasks.get(i).artist.toLowerCase().contains(ktext.toLowerCase()))) {
                tempDownedSongs.add(this.downedTasks.get(i));
            }
        }
        return tempDownedSongs;
    }

    /**
     * Returns the stored access-time string, or null when there is no row or the query fails.
     */
    public String getSongAccTime(String songId) {
        synchronized (this.dbLock) {
            String strResult = null;
            Cursor cursor = null;
            String[] sArr = new String[1];
            sArr[0] = songId;
            try {
                cursor = this.dbHelper.getReadableDatabase().rawQuery("select field2 from DB_SONG_ACC_TIME where field1=?", sArr);
                if (cursor != null && cursor.getCount() >= 1) {
                    if (cursor.moveToFirst()) {
                        strResult = cursor.getString(0);
                    }
                }
                this.dbHelper.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return strResult;
        }
    }

    /**
     * Writes the relation row that pairs a song id with a userId value. It does not take dbLock
     * itself; insertDownedTask calls it while holding the lock.
     */
    public void insertRelation(String data_id, String user_id) {
        try {
            Object[] args = new Object[]{data_id, user_id};
            this.dbHelper.getWritableDatabase().execSQL("INSERT INTO DB_RELATION_TABLE_V3(songId, userId) VALUES (?,?)", args);
            this.dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the kr file size, but only for status 0 tasks, the only branch that fetches a kr
     * file.
     */
    @Override
    public void onDownloadStart(String id, int result) {
        // For other statuses the value is ignored and totalSize is not recomputed.
        if (this.currentTask != null && this.currentTask.getStatus() == 0) {
            this.currentTask.setChannels(result);
            refreshProgressEstimate();
            setUndownItemIndex(this.currentTask.getSongId(), result);
            updateKrSize(this.currentTask.getSongId(), result);
        }
    }

    /**
     * Adds a waiting task unless flag is true, in which case nothing at all happens. A download
     * entry is logged first. Then, under dbLock, the item is skipped when allTasks already holds
     * that id; otherwise it goes into undownTasks and allTasks, -104 is sent, and the row is
     * inserted. The 30 values match the column list one to one.
     */
    public void insertUndownTask(TrackDetail item, boolean flag) {
        if (!flag) {
            int i;
            AppLog.logKlog("ytb--->>> insertItemToUndownDB song:" + item.album + ",ytbId:" + item.sourceKey + ",ss:" + item.available);
            SongLogManager mgr = SongLogManager.INSTANCE;
            SongSingPlayLogItem item2 = mgr.obtainCurrentItem();
            // For song type 2 the id is logged as a record id; for any other type it is the song's
            // id (the room id stays "0": a download is no room's).
            if (item.rating == 2) {
                item2.setRecordId(item.title);
            } else {
                item2.setSongId(item.title);
            }
            item2.setSongType(item.rating);
            item2.setOptionType(OptionType.DOWNLOAD);
            mgr.flushCurrentItem();
            synchronized (this.dbLock) {
                try {
                    // When allTasks has not been loaded yet, the duplicate check is skipped.
                    if (this.allTasks != null && this.allTasks.size() >= 0) {
                        for (i = 0; i < this.allTasks.size(); i++) {
                            if (this.allTasks.get(i).title != null && this.allTasks.get(i).title.equals(item.title)) {
                                return;
                            }
                        }
                    }
                    // The lists change before the database write, so listeners receive -104 and
                    // see the item even if the insert then throws.
                    this.undownTasks.add(item);
                    getHandler2().sendEmptyMessage(-104);
                    refreshTaskList();
                    Object[] args = new Object[]{item.title, item.album, item.artist, item.path, item.fileName, item.bitrateValue, item.sampleRate, item.genre, item.mimeType, item.year, item.fileSize, item.albumId, item.lyricist, item.composer, item.subtitle, item.sourceId, item.sourceName, item.format, item.bitrate, item.rating, item.state, item.url, item.extra, item.coverUrl, item.sourceKey, item.score, item.bitDepth, item.checksum, item.trackNo, item.trackType};
                    this.dbHelper.getWritableDatabase().execSQL("INSERT INTO DB_UNDOWN_TABLE_V3(songId, songName, singer, album, songIndex, songSize, lrcSize, orgSongSize, krSize, guage, state, song, orgSong, icon, coverflow, lrc, backgroundImage, artistIndex, songInitialIndex, songType, lrcType, songSrc, userId,twSongIdStr,videoIdStr,timeDifference,isBackUpsSong,backUpsSongPath,backUpsSongSize,songTrackType) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?,?)", args);
                    this.dbHelper.close();
                    SongInfoDb.getInstance().insertSongInfo(item.title, item.duration, item.available, item.rating);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Records a finished task: the item goes into downedTasks, then its row, its SongInfoDb entry
     * and its relation row are written.
     */
    public void insertDownedTask(TrackDetail item) {
        AppLog.logKlog("ytb--->>> insertItemTodownedDB song:" + item.album + ",ytbId:" + item.sourceKey + ",ss:" + item.available);
        synchronized (this.dbLock) {
            try {
                // Index 0 keeps downedTasks newest first, the same order loadDownedTasks reads.
                this.downedTasks.add(0, item);
                // The 27 values follow the column order. This insert leaves the userId column
                // empty, so extra is kept in DB_RELATION_TABLE_V3 through insertRelation.
                Object[] args = new Object[]{item.title, item.album, item.artist, item.path, item.fileName, item.bitrateValue, item.sampleRate, item.genre, item.mimeType, item.year, item.fileSize, item.albumId, item.lyricist, item.composer, item.subtitle, item.sourceId, item.sourceName, item.format, item.bitrate, item.rating, item.state, item.url, item.coverUrl, item.sourceKey, item.score, item.bitDepth, item.trackType};
                this.dbHelper.getWritableDatabase().execSQL("INSERT INTO DB_DOWNED_TABLE_V3(songId, songName, singer, album, songIndex, songSize, lrcSize,orgSongSize, krSize, guage,state,song,orgSong,icon,coverflow,lrc,backgroundImage,artistIndex,songInitialIndex,songType,lrcType,songSrc,twSongIdStr,videoIdStr,timeDifference,isBackUpsSong,songTrackType) VALUES (?, ?, ?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?)", args);
                this.dbHelper.close();
                SongInfoDb.getInstance().insertSongInfo(item.title, item.duration, item.available, item.rating);
                insertRelation(item.title, item.extra);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs the id and sends -100, so onDownloadError runs on the main thread for the current task.
     */
    @Override
    public void onDownloadCancel(String id) {
        AppLog.logKlog("ytb--->>> onDownFail:" + id);
        getHandler2().sendEmptyMessage(-100);
    }

    /**
     * Returns true only when the id is among the finished tasks in memory and taskQueue is not
     * working on it. The queue check comes first and returns false.
     */
    public boolean isDownloading(String id) {
        if (this.taskQueue.isDownloading(id)) {
            return false;
        }
        int i;
        if (this.downedTasks != null && this.downedTasks.size() > 0) {
            int b = this.downedTasks.size();
            for (i = 0; i < b; i++) {
                if (this.downedTasks.get(i).title != null && this.downedTasks.get(i).title.equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts finished rows for the id. Returns false when the count is 0 or the query fails.
     */
    public boolean isSongDowned(String id) {
        synchronized (this.dbLock) {
            boolean r = true;
            String sql = "select count(*) from DB_DOWNED_TABLE_V3 WHERE songId=?";
            Cursor cursor = this.dbHelper.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(id)});
            try {
                if (cursor == null || cursor.getCount() < 1 || !cursor.moveToFirst() || cursor.getInt(0) == 0) {
                    r = false;
                }
            } catch (Exception e) {
                r = false;
            } finally {
                cursor.close();
                this.dbHelper.close();
            }
            return r;
        }
    }

    /**
     * Raises the stored new-download counter by one, unless the song list page is showing.
     */
    public void increaseNewDownCount() {
        if (!ActivityStackManager.getInstance().isOnSongListPage()) {
            PrefsHelper.putIntPref("KURO_OK_NEW_DOWN_COUNT", getNewDownCount() + 1);
        }
    }

    /**
     * True when isDownloading holds for the name and the cached mp3 exists; for songType 0 the
     * lyric file must exist too.
     */
    public boolean isSongReadyLocal(String destName, int songType) {
        if (isDownloading(destName)) {
            CacheKeys.PathResolver resolver = CacheKeys.FileStorage.pathResolver;
            String mp3File = resolver.resolveCachePath(destName);
            DataCacheUtil cache = DataCacheUtil.INSTANCE;
            if (!cache.fileExists(mp3File)) {
                return false;
            }
            if (songType != 0 || cache.fileExists(resolver.resolveLrcPath(destName))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: baseOffset 0, value 2,000,000 and totalSize 4,050,000 give 200,000,000 / 4,050,000
     * = 49. The cast to long before multiplying keeps sums above about 21,474,836 bytes from
     * overflowing int when multiplied by 100.
     */
    @Override
    public void onSongStateChanged(String id, int value) {
        // Progress is ignored for any id other than the current task, and once getState()
        // is 3.
        if (this.currentTask != null && this.currentTask.getSongId() != null && this.currentTask.getState() != 3 && this.currentTask.getSongId().equals(id)) {
            // Percent of the whole task, held below 100 until all files are finished
            int result = (int) ((((long) this.baseOffset + value) * 100) / this.totalSize);
            if (result > 99) {
                result = 99;
            }
            // Only a changed percent is stored and sent, so repeated callbacks within the same
            // percent do nothing.
            if (result != this.lastPercent) {
                this.lastPercent = result;
                updateUndownGuage(this.currentTask.getSongId(), result);
                Message msg = getHandler2().obtainMessage();
                msg.what = -101;
                msg.obj = Integer.valueOf(result);
                getHandler2().sendMessage(msg);
            }
        }
    }

    /**
     * Logs the id and runs dispatchDownloadStep again on the calling thread. That step skips files
     * that are already long enough, then starts the next file or finishes the task.
     */
    @Override
    public void onSongRemoved(String id) {
        AppLog.logKlog("ytb--->>> onDownOver:" + id);
        dispatchDownloadStep();
    }

    /**
     * Removes a task and its cached files. During live singing, a task that taskQueue is working
     * on or that isDownloading reports is left alone, and true is returned; otherwise the result
     * is false. For the current task the downloader is stopped with state 0, and during live
     * singing currentTask is also cleared.
     */
    public boolean cancelDownload(String id) {
        if (LiveRoomManager.isLiveSinging() && (this.taskQueue.isDownloading(id) || isDownloading(id))) {
            return true;
        }
        if (this.currentTask != null && this.currentTask.getSongId() != null && this.currentTask.getSongId().equals(id)) {
            stopDownloader(id, this.currentTask.getStatus());
            if (LiveRoomManager.isLiveSinging()) {
                this.currentTask = null;
            }
        }
        removeTask(id);
        DataCacheUtil cache = DataCacheUtil.INSTANCE;
        CacheKeys.PathResolver resolver = CacheKeys.FileStorage.pathResolver;
        // Deletes the mp3 (path passed through fixMp3Path), the lyric and kr files, and both temp
        // files.
        cache.deleteFile(AppUtils.fixMp3Path(resolver.resolveCachePath(id)));
        String lrcCache = resolver.resolveLrcPath(id);
        cache.deleteFile(lrcCache);
        String krCache = resolver.resolveToneFile(id);
        cache.deleteFile(krCache);
        cache.deleteFile(krCache + ".tempkr");
        cache.deleteFile(lrcCache + ".templrc");
        return false;
    }

    /**
     * Clears the listener only when the caller passes the one currently registered, so an older
     * screen cannot unregister a newer one.
     */
    public void removeListener(SongStateListener the_listener) {
        if (this.listenerRef != null && the_listener == this.listenerRef.get()) {
            this.listenerRef.clear();
            this.listenerRef = null;
        }
    }

    /**
     * Rebuilds allTasks as waiting tasks followed by finished ones. The first call loads both
     * tables; later calls only copy the lists already in memory, so rows written to the tables by
     * other code are not picked up.
     */
    public void refreshTaskList() {
        synchronized (this.dbLock) {
            if (this.allTasks == null) {
                this.allTasks = new ArrayList();
                loadUndownTasks();
                if (this.undownTasks != null && this.undownTasks.size() > 0) {
                    this.allTasks.addAll(this.undownTasks);
                }
                loadDownedTasks();
            } else {
                this.allTasks.clear();
                if (this.undownTasks != null && this.undownTasks.size() > 0) {
                    this.allTasks.addAll(this.undownTasks);
                }
            }
            if (this.downedTasks != null && this.downedTasks.size() > 0) {
                // Inserting at size() appends the finished tasks after the waiting ones.
                this.allTasks.addAll(this.allTasks.size(), this.downedTasks);
            }
        }
    }

    /**
     * Deletes the info row for the song; errors are ignored.
     */
    public void deleteIconInfo(String songId) {
        synchronized (this.dbLock) {
            Object[] args = new Object[]{songId};
            try {
                this.dbHelper.getWritableDatabase().execSQL("delete from DB_DOWN_SONG_ICON_INFO where field1=?", args);
                this.dbHelper.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Drops the listener regardless of which one is registered.
     */
    public void clearListener() {
        if (this.listenerRef != null) {
            this.listenerRef.clear();
            this.listenerRef = null;
        }
    }

    /**
     * Stops the current download and stores it with state 2; the task is not started again here.
     * Nothing is written when no downloader exists.
     */
    public void retryCurrentTask() {
        if (this.currentTask != null) {
            stopDownloaderAndNotify(this.currentTask.getSongId(), this.currentTask.getStatus());
        }
    }

    /**
     * Deletes the download-time row, so the next getSongDownloadTime falls back to the access time
     * again.
     */
    public void deleteDownloadTime(String songId) {
        synchronized (this.dbLock) {
            Object[] args = new Object[]{songId};
            try {
                this.dbHelper.getWritableDatabase().execSQL("delete from DB_SONG_DOWNLOAD_TIME where field1=?", args);
                this.dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Update when a row for the song exists, insert otherwise.
     */
    public void saveIconInfo(String songId, String songInfo) {
        if (hasSongIconInfo(songId)) {
            updateSongIconInfo(songId, songInfo);
        } else {
            insertSongIconInfo(songId, songInfo);
        }
    }

    /**
     * Deletes the access-time row; errors are ignored.
     */
    public void deleteAccTime(String songId) {
        synchronized (this.dbLock) {
            Object[] args = new Object[]{songId};
            try {
                this.dbHelper.getWritableDatabase().execSQL("delete from DB_SONG_ACC_TIME where field1=?", args);
                this.dbHelper.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Update or insert the download time; a null value stores the current time in seconds.
     */
    public void saveDownloadTime(String songId, String songInfo) {
        if (hasSongDownloadTime(songId)) {
            updateSongDownloadTime(songId, songInfo);
        } else {
            insertSongDownloadTime(songId, songInfo);
        }
    }

    /**
     * Removes the first match from each list, deletes the matching waiting and finished rows
     * together with their relation rows, removes the SongInfoDb entries and sends -104. Each
     * removal is followed by break, so the index shift does no harm.
     */
    public void removeTask(String id) {
        try {
            int i;
            if (this.undownTasks != null && this.undownTasks.size() > 0) {
                int size = this.undownTasks.size();
                for (i = 0; i < size; i++) {
                    // A null id matches a waiting item with a null title; other comparisons need a
                    // non-null title.
                    if (this.undownTasks.get(i).title == null && id == null) {
                        this.undownTasks.remove(i);
                        deleteUndownRecord(id);
                        break;
                    } else if (this.undownTasks.get(i).title != null && this.undownTasks.get(i).title.equals(id)) {
                        this.undownTasks.remove(i);
                        deleteUndownRecord(id);
                        break;
                    }
                }
            }
            if (this.downedTasks != null && this.downedTasks.size() > 0) {
                int b = this.downedTasks.size();
                for (i = 0; i < b; i++) {
                    if (this.downedTasks.get(i).title != null && this.downedTasks.get(i).title.equals(id)) {
                        this.downedTasks.remove(i);
                        deleteDownedRecord(id);
                        break;
                    }
                }
            }
            if (this.allTasks != null && this.allTasks.size() > 0) {
                int c = this.allTasks.size();
                for (i = 0; i < c; i++) {
                    if (this.allTasks.get(i).title != null && this.allTasks.get(i).title.equals(id)) {
                        this.allTasks.remove(i);
                        break;
                    }
                }
            }
            // The SongInfoDb entries are removed even when the id was in none of the lists.
            SongInfoDb.getInstance().deleteSongInfo(id);
            SongInfoDb.getInstance().deleteGuideInfo(id);
            getHandler2().sendEmptyMessage(-104);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Update or insert the access time with the current time in seconds.
     */
    public void saveAccTime(String songId) {
        if (hasSongAccTime(songId)) {
            updateSongAccTime(songId);
        } else {
            insertSongAccTime(songId);
        }
    }

    /**
     * Full delete: list entries and rows, cached files, and both time rows.
     */
    public void deleteSongAll(String songId) {
        removeTask(songId);
        SongFileUtils.deleteCachedFiles(songId);
        deleteAccTime(songId);
        deleteDownloadTime(songId);
    }

    /**
     * Starts a task when storage is available; otherwise nothing happens. During live singing the
     * current task is cancelled first.
     */
    public void switchTask(SongItem2 task, boolean flag) {
        if (DataCacheUtil.INSTANCE.checkStorageAvailable()) {
            if (LiveRoomManager.isLiveSinging() && this.currentTask != null) {
                cancelDownload(this.currentTask.getSongId());
            }
            // Captured after any cancel, so during live singing it may already be null.
            SongItem2 last = this.currentTask;
            this.currentTask = task;
            final SongDownloadManager self = this;
            // The previous task and flag are captured for the main thread, where onTaskReady runs
            // after messages already queued there, such as a pending -102.
            getHandler2().post(() -> self.onTaskReady(last, flag));
        }
    }

    /**
     * A null result from createTaskFromList makes the current task null through switchTask.
     */
    public void startTaskById(String songId, boolean flag) {
        switchTask(createTaskFromList(songId), flag);
    }

    /**
     * Stores the mp3 size in the task, in the waiting item and in the songSize column, then
     * recomputes totalSize.
     */
    @Override
    public void onSongUpdated(String id, int result) {
        if (this.currentTask != null) {
            this.currentTask.setBitrate(result);
            refreshProgressEstimate();
            setUndownItemGroup(this.currentTask.getSongId(), result);
            updateSongSize(this.currentTask.getSongId(), result);
        }
    }

    /**
     * A negative stored count reads as 0.
     */
    public int getNewDownCount() {
        int down_count = PrefsHelper.getIntPref("KURO_OK_NEW_DOWN_COUNT", 0);
        return down_count >= 0 ? down_count : 0;
    }

    @Override
    public void onDownloadFailed(String id, int code) {
    }

    /**
     * Passes false, so insertUndownTask does its full work.
     */
    public void addUndownTask(TrackDetail item) {
        insertUndownTask(item, false);
    }

    /**
     * Replaces any earlier listener. Only a weak reference is kept, so the caller must hold its
     * own reference.
     */
    public void setListener(SongStateListener the_listener) {
        this.listenerRef = new WeakReference(the_listener);
    }

    /**
     * Non-silent start: the task is stored as state 1 and runs on the worker thread.
     */
    public void startTask(SongItem2 item) {
        switchTask(item, false);
    }

    /**
     * Starts a waiting task by id on the non-silent path; the -102 handler uses it to chain tasks.
     */
    public void startSongById(String id) {
        startTaskById(id, false);
    }
}
