/*
 * Keeps saved recordings in a local SQLite database through RecordDbHelper and mirrors the record
 * table in an in-memory list. It also runs a queue that hands queued recordings one at a time to a
 * ShareController. Database methods take the _lock monitor, open the helper, run their SQL and
 * close the helper again; cache-only helpers such as updateRecordFields and findRecord take no
 * lock. A run goes from onRecordSelected to a main-looper post in postPlayRecord, then to a worker
 * thread in schedulePlay, then to startAudio. The controller reports back through onAlbumSelected
 * or onCameraSelected, which either start the next queued record or end the run. The same store
 * also keeps per-song and per-record tuning values, share edit info, upload types, play URLs and a
 * delay value that is exchanged with a server endpoint.
 */
package app.download2;

import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.app.hero.ui.context.HeroApplication;
import com.welrafen.kcrypt.KCryptor;

import app.emoji.bean.CacheRecInfo;
import app.emoji.bean.MagicValue;
import app.emoji.bean.PlaylistFolder;
import app.emoji.bean.StringPair;
import app.database.RecordDbHelper;
import app.download.ShareController;
import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.report.OptionType;
import app.report.SongLogManager;
import app.report.SongSingPlayLogItem;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.ByteUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.JsonUtil;
import app.util2.SongFileUtils;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * startAudio registers this object as the ShareController's listener, and onAlbumSelected and
 * onCameraSelected are the overridden callbacks through which a run item ends.
 */
public class RecordStore implements PickOptionListener {
    /**
     * Singleton reference that getInstance creates lazily and releaseInstance drops.
     */
    private static RecordStore instance;
    private final int STATE_IDLE = 0;
    private final int STATE_BUSY = 1;
    /**
     * Zero-length array used only as a monitor. Java monitors are reentrant, so locked methods
     * that call other locked ones (syncShareStates calling queryQueueItem, queryRecords calling
     * queryIconUrl, saveRecord calling hasSingId) do not block themselves.
     */
    private final byte[] _lock = new byte[0];
    /**
     * Set to true in startAudio and back to false by stopPlayingRecord, finishShare and both
     * controller callbacks; isPlaying reports it.
     */
    private boolean started = false;
    /**
     * Worker-thread handler, created on the first schedulePlay call. mHandlerHdp below is the
     * main-looper handler returned by getHandler.
     */
    private Handler mHandler = null;
    private Handler mHandlerHdp = null;
    private UpdateStateListener mShareListener;
    /**
     * Path given through setPendingPath. startAudio hands it to the controller, and it is cleared
     * when a run item finishes through either callback.
     */
    private String wavPath = null;
    private AppActionListener mUpdateRecordListener = null;
    private ShareController shareController = null;

    /**
     * Cache of record_v3. loadRecords orders it newest id first and saveRecord prepends to it. It
     * stays null until one of those runs, which is why every cache helper checks for null. Lookups
     * compare getFileKey against the record name.
     */
    private ArrayList<CacheRecInfo> _recordList = null;
    /**
     * Names waiting in the share queue; the head is the next item getNextQueued starts.
     * insertQueueItem and removeFromQueue keep it in step with record_queue_v2, and
     * syncShareStates rebuilds it.
     */
    private ArrayList<String> _recNameList = null;
    private RecordDbHelper mDbHelper = null;
    /**
     * recordInfo is set by setCurrentRecord and saveRecord. recordInfoNow is the record the share
     * run is working on: postPlayRecord sets it and clearCurRecord nulls it.
     */
    private CacheRecInfo recordInfo = null, recordInfoNow = null;

    /**
     * A "yyyy-MM-dd HH:mm:ss" stamp taken when a run item with trackNo other than 3 and fileType 6
     * is about to start. startAudio passes it to prepareShare once and then nulls it, so it never
     * carries over to the next item.
     */
    private String nowtime;

    /**
     * Removes every sing_play_url row for the id. Errors are swallowed, so a failure just leaves
     * the table unchanged.
     */
    public void deleteSingPlayUrl(String singId) {
        try {
            synchronized(_lock) {
                mDbHelper.getWritableDatabase().execSQL("DELETE FROM sing_play_url WHERE singId=?", new Object[] {
                        singId
                });
                // The helper is closed after each statement here and throughout the class; the
                // next getWritableDatabase or getReadableDatabase call reopens it.
                mDbHelper.close();
            }
        }
        catch (Exception localException) {
        }
    }

    /**
     * Inserts without checking for an existing row, so repeated calls for one singId leave several
     * rows, and queryPlayUrl returns whichever one the cursor yields first.
     */
    public void insertSingPlayUrl(String singId, String playUrl) {
        try {
            synchronized(_lock) {
                mDbHelper.getWritableDatabase().execSQL("INSERT INTO sing_play_url(singId,playUrl) VALUES (?,?)", new Object[] {
                        singId, playUrl
                });
                mDbHelper.close();
            }
        }
        catch (Exception localException) {
        }
    }

    /**
     * Null or empty ids return before the lock is taken.
     */
    public void deleteMagicEditInfo(String recordId) {
        if ((recordId == null) || (recordId.length() <= 0)) {
            return;
        }
        try {
            synchronized(_lock) {
                mDbHelper.getWritableDatabase().execSQL("DELETE FROM TABLE_MAGIC_EDIT_INFO WHERE field1=?", new Object[] {
                        recordId
                });
                mDbHelper.close();
            }
        }
        catch (Exception localException) {
        }
    }

    public void insertSingUploadType(String singId, int uploadType) {
        try {
            synchronized(_lock) {
                // Converts the caller's type into the stored code: 4 becomes 3, 3 becomes 2, and
                // any other value becomes 1. For example, uploadType 3 is stored as 2, and
                // queryUploadType later returns 2, not 3.
                int type = uploadType != 4 ? (uploadType == 3 ? 2 : 1) : 3;
                mDbHelper.getWritableDatabase().execSQL("INSERT INTO sing_upload_type(singId,uploadType) VALUES (?,?)", new Object[] {
                        singId, type
                });
                mDbHelper.close();
            }
        }
        catch (Exception localException) {
        }
    }

    /**
     * Drops the record_relation_v3 rows that insertRelation wrote for a song.
     * deleteRecordAndRelation calls it only once no record_v3 row still carries the song id.
     */
    private void deleteRelationBySong(String songId) {
        synchronized(_lock) {
            try {
                mDbHelper.getWritableDatabase().execSQL("DELETE FROM record_relation_v3 WHERE songId=?", new Object[] {
                        songId
                });
                mDbHelper.close();
                return;
            } catch (Exception localException) {
            }
        }
    }

    /**
     * Each delete has its own try, so a failure on music_magic_data still lets the matching tone
     * row be removed. Both failures are logged.
     */
    public void deleteMusicMagic(String songId) {
        if (songId == null) {
            return;
        }
        synchronized(_lock) {
            try {
                mDbHelper.getWritableDatabase().execSQL("DELETE FROM music_magic_data WHERE songId=?", new Object[] {
                        songId
                });
                mDbHelper.close();
            }
            catch (Exception e) {
                AppLog.getInstance().logDebug(e.getLocalizedMessage());
            }
            try {
                mDbHelper.getWritableDatabase().execSQL("DELETE FROM TABLE_MUSICE_TONE_INFO WHERE songId=?", new Object[] {
                        songId
                });
                mDbHelper.close();
            }
            catch (Exception e) {
                AppLog.getInstance().logDebug(e.getLocalizedMessage());
            }
        }
    }

    public ArrayList<String> queryMagicEditInfoList() {
        ArrayList<String> recordIdList = null;
        synchronized(_lock) {
            Cursor cursor = null;
            try {
                cursor = mDbHelper.getReadableDatabase().rawQuery("select * from TABLE_MAGIC_EDIT_INFO", null);

                // Returns null rather than an empty list when the table has no rows. Otherwise it
                // collects column index 0 of each row; after an exception it returns whatever was
                // gathered before the failure.
                if ((cursor == null) || (cursor.getCount() < 1)) {
                    return null;
                }
                recordIdList = new ArrayList<String>();

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    recordIdList.add(cursor.getString(0));
                    cursor.moveToNext();
                }

                mDbHelper.close();
                return recordIdList;
            }
            catch (Exception localException) {
                return recordIdList;
            }finally{

                if (cursor != null) {
                    cursor.close();
                }

            }
        }
    }

    /**
     * Removes the tuning row that insertRecordMagic wrote for this record name.
     */
    public void deleteRecordMagic(String recordName) {
        if (recordName == null) {
            return;
        }
        synchronized(_lock) {
            try {
                mDbHelper.getWritableDatabase().execSQL("DELETE FROM record_magic_data WHERE recordName=?", new Object[] {
                        recordName
                });
                mDbHelper.close();
            }
            catch (Exception localException) {
            }
        }
    }

    /**
     * Returns columns 0 and 1 of the first matching row as the pair's first and second values. It
     * returns null for a blank id, for no row, or when the query fails before a row is read.
     */
    public StringPair queryRecordShareEditInfo(String recordName) {
        if ((recordName == null) || (recordName.length() <= 0)) {

            return null;
        }
        synchronized(_lock) {
            Cursor cursor = null;
            StringPair pair= null;
            try {
                cursor = mDbHelper.getReadableDatabase().rawQuery("select * from record_share_edit_info where record_id=?", new String[] {
                        recordName
                });
                if ((cursor == null) || (cursor.getCount() < 1)) {
                    return null;
                }

                if (cursor.moveToFirst()) {
                    pair = new StringPair();
                    pair.setFirst(cursor.getString(0));
                    pair.setSecond(cursor.getString(1));
                }

                mDbHelper.close();
                return pair;
            }
            catch (Exception localException) {
                return pair;
            }finally{
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Stores the record's format value under its song id. queryRecords reads this back into
     * lyricsKey for every cached record with that song. Failures are logged, not thrown.
     */
    private void insertRelation(CacheRecInfo cacheRecInfo) {
        synchronized(_lock) {
            try {
                mDbHelper.getWritableDatabase().execSQL("INSERT INTO record_relation_v3(songId,iconUrl) VALUES (?, ?)", new Object[] {
                        cacheRecInfo.getSongId(), cacheRecInfo.getFormat()
                });
                mDbHelper.close();

            }
            catch (Exception e) {
                AppLog.getInstance().logDebug(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Splits on '&' into the folder's item names; for example "a&b" gives [a, b]. A null or empty
     * string, or "&" (which split turns into zero parts), leaves the items untouched.
     */
    private void fillStringList(String paramString, PlaylistFolder playlistFolder) {
        String[] arrayOfString;
        if ((paramString != null) && (paramString.length() > 0)) {
            arrayOfString = paramString.split("&");
            if ((arrayOfString != null) && (arrayOfString.length > 0)) {
                ArrayList<String> playlistNameList = new ArrayList<String>();
                for (int i = 0; i < arrayOfString.length; i++) {
                    playlistNameList.add(arrayOfString[i]);
                }
                playlistFolder.setItems(playlistNameList);
            }
        }
    }

    /**
     * Same split, but each part becomes an Integer index: "1&3" gives [1, 3]. A part that is not a
     * number, such as the empty middle part of "1&&3", throws NumberFormatException to the caller.
     */
    private void fillIntList(String paramString, PlaylistFolder playlistFolder) {
        String[] arrayOfString;
        if ((paramString != null) && (paramString.length() > 0)) {
            arrayOfString = paramString.split("&");
            if ((arrayOfString != null) && (arrayOfString.length > 0)) {
                ArrayList<Integer> songIdList = new ArrayList<Integer>();
                for (int i = 0; i < arrayOfString.length; i++) {
                    songIdList.add(Integer.parseInt(arrayOfString[i]));
                }
                playlistFolder.setIndices(songIdList);
            }
        }
    }


    /**
     * Same parsing as fillIntList, but it returns a new list and returns null when there is
     * nothing to parse.
     */
    private ArrayList<Integer> parseIntIds(String paramString) {
        String[] arrayOfString;
        if ((paramString != null) && (paramString.length() > 0)) {
            arrayOfString = paramString.split("&");
            if ((arrayOfString != null) && (arrayOfString.length > 0)) {
                ArrayList<Integer> ids = new ArrayList<Integer>();
                for (int i = 0; i < arrayOfString.length; i++) {
                    ids.add(Integer.parseInt(arrayOfString[i]));
                }
                return ids;
            }
        }
        return null;
    }

    /**
     * Queues a record name once: null names and names already in _recNameList are ignored. The
     * name joins the list before the SQL runs, and execSQL has no catch here, so a database error
     * reaches the caller after the list has already changed. The int goes to shareType and the
     * last string to weiboType.
     */
    private void insertQueueItem(String paramString1, int paramInt, String paramString2, String paramString3, String paramString4, String paramString5) {
        synchronized(_lock) {
            if (paramString1 == null) {
                return;
            }
            if (_recNameList.contains(paramString1)) {
                return;
            }
            _recNameList.add(paramString1);
            mDbHelper.getWritableDatabase().execSQL("INSERT INTO record_queue_v2(recordName,shareType,gameId,optionType,weiboType) VALUES (?,?,?,?,?)", new Object[] {
                    paramString1, paramInt, paramString2, paramString3, paramString5
            });
            mDbHelper.close();
        }
    }

    /**
     * Notes that a record was shared to this target; handleShareResult calls it for shareType 2,
     * and deleteRecord removes it through deleteRenren.
     */
    private void insertRenren(String paramString) {
        synchronized(_lock) {
            try {
                mDbHelper.getWritableDatabase().execSQL("INSERT INTO renren(recordName) VALUES (?)", new Object[] {
                        paramString
                });
                mDbHelper.close();
            }
            catch (Exception localException) {
            }
        }
    }

    /**
     * Binds the six arguments in order as songId, recordName, userid, access_token,
     * access_token_scorket and shareState. updateWeiboSina later marks the row done, and
     * deleteWeiboSina drops it while its state is not 3.
     */
    private void insertWeiboSina(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, int paramInt) {
        synchronized(_lock) {
            try {
                mDbHelper.getWritableDatabase().execSQL("INSERT INTO weibo_sina(songId,recordName,userid,access_token,access_token_scorket,shareState) VALUES (?,?,?,?,?,?)", new Object[] {
                        paramString1, paramString2, paramString3, paramString4, paramString5, Integer.valueOf(paramInt)
                });
                mDbHelper.close();
            }
            catch (Exception localException) {
            }
        }
    }

    /**
     * The first argument is the record name and the second the content; the bind array lists them
     * in placeholder order, content first.
     */
    private void updateShareContent(String paramString1, String paramString2) {
        synchronized(_lock) {
            try {
                mDbHelper.getWritableDatabase().execSQL("UPDATE record_v3 set shareContent=? WHERE recordName=?", new Object[] {
                        paramString2, paramString1
                });
                mDbHelper.close();
            }
            catch (Exception localException) {
            }
        }
    }

    /**
     * Database half of setRecordShareInfo. The cached trackNo mirrors this column, since
     * saveRecord writes trackNo into shareState.
     */
    private void updateShareState(String paramString, int paramInt) {
        synchronized(_lock) {
            try {
                mDbHelper.getWritableDatabase().execSQL("UPDATE record_v3 set shareState=? WHERE recordName=?", new Object[] {
                        Integer.valueOf(paramInt), paramString
                });
                mDbHelper.close();
            }
            catch (Exception localException) {
            }
        }
    }

    /**
     * Sets shareState 3, the value handleShareResult uses for a finished share and that
     * deleteWeiboSina spares on the weibo rows.
     */
    private void markShareDone(String recordName) {
        synchronized(_lock) {
            try {
                mDbHelper.getWritableDatabase().execSQL("UPDATE record_v3 set shareState=? WHERE recordName=?", new Object[] {
                        Integer.valueOf(3), recordName
                });
                mDbHelper.close();
            }
            catch (Exception localException) {
            }
        }
    }

    /**
     * Database half of a failed share: shareContent becomes SQL NULL and shareState and shareType
     * become 0. clearRecordShare makes the matching cache change.
     */
    private void resetShareInfo(String recordName) {
        synchronized(_lock) {
            try {
                mDbHelper.getWritableDatabase().execSQL("UPDATE record_v3 set shareContent=?,shareState=?,shareType=? WHERE recordName=?", new Object[] {
                        null, Integer.valueOf(0), Integer.valueOf(0), recordName
                });
                mDbHelper.close();
            }
            catch (Exception localException) {
            }
        }
    }

    /**
     * Arguments are the weibo id, the URL and then the record name. Every weibo row of that record
     * is set to state 3.
     */
    private void updateWeiboSina(String paramString1, String paramString2, String paramString3) {
        synchronized(_lock) {
            try {
                mDbHelper.getWritableDatabase().execSQL("UPDATE weibo_sina set weiboId=?, weiboUrl=?,shareState=? WHERE recordName=?", new Object[] {
                        paramString1, paramString2, Integer.valueOf(3), paramString3
                });
                mDbHelper.close();
            }
            catch (Exception localException) {
            }
        }
    }

    /**
     * Binds shareState, shareContent and shareType in placeholder order, so callers pass (record,
     * content, type, state).
     */
    private void updateShareInfo(String recordName, String shareContent, int shareType, int shareState) {
        synchronized(_lock) {
            try {
                mDbHelper.getWritableDatabase().execSQL("UPDATE record_v3 set shareState=?,shareContent=?,shareType=? WHERE recordName=?", new Object[] {
                        Integer.valueOf(shareState), shareContent, shareType, recordName
                });
                mDbHelper.close();
            }
            catch (Exception localException) {
            }
        }
    }

    /**
     * Database half of updateRecordSongInfo; updateRecordState copies the same value into the
     * cached record's year.
     */
    private void updateBackStatus(String paramString, int paramInt) {
        synchronized(_lock) {
            try {
                mDbHelper.getWritableDatabase().execSQL("UPDATE record_v3 set backStatus=? WHERE recordName=?", new Object[] {
                        Integer.valueOf(paramInt), paramString
                });
                mDbHelper.close();
            }
            catch (Exception localException) {
            }
        }
    }

    /**
     * The cached fileType mirrors this column; updateShareStateAndNotify changes both.
     */
    private void updateShareType(String recordName, int shareType) {
        synchronized(_lock) {
            try {
                mDbHelper.getWritableDatabase().execSQL("UPDATE record_v3 set shareType=? WHERE recordName=?", new Object[] {
                        Integer.valueOf(shareType), recordName
                });
                mDbHelper.close();
            }
            catch (Exception localException) {
            }
        }
    }

    /**
     * Changes only the database row. updateSingIdInList also patches the cached url, which
     * saveRecord writes into the singId column.
     */
    private void updateSingId(String recordName, String singId) {
        synchronized(_lock) {
            try {
                mDbHelper.getWritableDatabase().execSQL("UPDATE record_v3 set singId=? WHERE recordName=?", new Object[] {
                        singId, recordName
                });
                mDbHelper.close();
            }
            catch (Exception localException) {
            }
        }
    }

    /**
     * Returns the shareType of the first matching row, or 0 when there is no row or the query
     * fails. String.valueOf turns a null name into the text "null".
     */
    private int querySharedType(String recordName) {
        Cursor localCursor = null;
        int shareType = 0;
        synchronized(_lock) {
            try {
                localCursor = mDbHelper.getReadableDatabase().rawQuery("select shareType from record_v3 where recordName=?", new String[] {
                        String.valueOf(recordName)
                });
                if ((localCursor == null) || (localCursor.getCount() < 1)) {
                    return 0;
                }
                if (localCursor.moveToFirst()) {
                    shareType = localCursor.getInt(0);
                }
                mDbHelper.close();
            }
            catch (Exception localException) {
                return shareType;
            } finally {
                if (localCursor != null) {
                    localCursor.close();
                }
            }
            return shareType;
        }
    }

    /**
     * Patches the first cached match only. trackNo comes from the fourth argument, sourceType from
     * the third and extra from the second. It takes no lock, unlike the database helpers.
     */
    private void updateRecordFields(String recordName, String trackName, int author, int year) {

        if ((_recordList != null) && (_recordList.size() > 0)) {
            for (int i = 0; i < _recordList.size(); i++) {
                if (_recordList.get(i).getFileKey().equals(recordName)) {
                    _recordList.get(i).setTrackNo(year);
                    _recordList.get(i).setSourceType(author);
                    _recordList.get(i).setExtra(trackName);
                    return;
                }
            }
        }
    }

    /**
     * Removes only the first in-memory occurrence of the name, but deletes every queue row with
     * that name.
     */
    private void removeFromQueue(String recordName) {
        synchronized(_lock) {
            if (recordName == null) {
                return;
            }
            if ((_recNameList != null) && (_recNameList.size() > 0)) {
                int qSize = _recNameList.size();
                for (int i = 0; i < qSize; i++) {
                    if (_recNameList.get(i).equals(recordName)) {
                        _recNameList.remove(i);
                        break;
                    }
                }
            }
            try {
                mDbHelper.getWritableDatabase().execSQL("DELETE FROM record_queue_v2 WHERE recordName=?", new Object[] {
                        recordName
                });
                mDbHelper.close();
            }
            catch (Exception localException) {
            }
        }
    }

    /**
     * Drops only the first cached match, without taking the lock.
     */
    private void removeFromRecords(String paramString) {
        if ((_recordList != null) && (_recordList.size() > 0))
            for (int i = 0; i < _recordList.size(); i++)
                if (_recordList.get(i).getFileKey().equals(paramString)) {
                    _recordList.remove(i);
                    break;
                }
    }

    /**
     * Puts a record into the share queue. The database row gets shareContent=format,
     * shareType=trackNo and shareState=sourceType. The cache gets extra=format, sourceType=trackNo
     * and trackNo=sourceType. The method then writes the queue row, adds a weibo row for each 3 in
     * scorePath, and notifies the share listener.
     */
    public void updateShareRecord(String songId, String fileKey, String lyricsUrl, String recordName, String spectrum, int trackNo, int sourceType, String format, int shareType, String shareContainNote, String tags, String weiboName, String scorePath) {
        this.updateShareInfo(fileKey, format, trackNo, sourceType);
        this.updateRecordFields(fileKey, format, trackNo, sourceType);
        if (this.mUpdateRecordListener != null) {
            this.mUpdateRecordListener.onDismiss();
        }

        // Skipped when fileKey is already queued in memory. A database error here propagates and
        // stops the rest of the method.
        this.insertQueueItem(fileKey, shareType, shareContainNote, tags, weiboName, scorePath);

        // Example: scorePath "1&3" parses to [1, 3], so insertWeiboSina runs once. "3&3" would run
        // it twice, once per occurrence.
        ArrayList<Integer> shareList = this.parseIntIds(scorePath);
        if ((shareList != null) && (shareList.size() > 0)) {
            for (int i = 0; i < shareList.size(); i++) {
                if (shareList.get(i).intValue() == 3) {
                    this.insertWeiboSina(songId, fileKey, spectrum, lyricsUrl, recordName, sourceType);
                }
            }
        }
        this.notifyDataChanged();
    }

    //删除数据
    private void deleteRecordAndRelation(String recordName, String songId) {
        // The record row goes first. Then every relation row for the song id is deleted, but only
        // once no other record has that song id. That second step is skipped for a null or empty
        // song id.
        synchronized(_lock) {
            try {
                mDbHelper.getWritableDatabase().execSQL("DELETE FROM record_v3 WHERE recordName=?", new Object[] {
                        recordName
                });
                mDbHelper.close();
            }
            catch (Exception localException) {
            }
        }
        // hasRecordSongId reads the database, so it has to run after the record row is deleted.
        // Otherwise the record would count itself and the relation rows would stay.
        if (songId != null && !songId.isEmpty() && !hasRecordSongId(songId)){
            deleteRelationBySong(songId);
        }
    }

    /**
     * Weibo rows already in shareState 3 survive; any other rows for the record are dropped.
     */
    private void deleteWeiboSina(String recordName) {
        synchronized(_lock) {
            try {
                mDbHelper.getWritableDatabase().execSQL("DELETE FROM weibo_sina WHERE recordName=? and shareState!=3", new Object[] {
                        recordName
                });
                mDbHelper.close();
            }
            catch (Exception localException) {
            }
        }
    }

    private void deleteRenren(String recordName) {
        synchronized(_lock) {
            try {
                mDbHelper.getWritableDatabase().execSQL("DELETE FROM renren WHERE recordName=?", new Object[] {
                        recordName
                });
                mDbHelper.close();
            }
            catch (Exception localException) {
            }
        }
    }

    /**
     * Removes a recording's files from disk by naming convention. The folder and file set depend
     * on the stored state.
     */
    private void deleteRecordFiles(String recordName, int recordState) {
        String recordFileKey = null;
        // States 2 and 3 resolve under resolveTempDir and other states under resolveBasePath.
        // Example for key K: fixWavPath(K), K_mp3, K_temptone, fixWavPath(K_r), the mix path
        // fixWavPath(K_mix), and that mix path plus _mp3.
        if ((recordState == 2) || (recordState == 3)) {
            recordFileKey = CacheKeys.FileStorage.pathResolver.resolveTempDir(recordName);
            DataCacheUtil.INSTANCE
                    .deleteFile(AppUtils.fixWavPath(recordFileKey));
            DataCacheUtil.INSTANCE.deleteFile(recordFileKey + "_mp3");
            DataCacheUtil.INSTANCE.deleteFile(recordFileKey + "_temptone");
            DataCacheUtil.INSTANCE.deleteFile(
                    AppUtils.fixWavPath(recordFileKey + "_r"));
            String recMix = AppUtils.fixWavPath(
                    recordFileKey + "_mix");
            DataCacheUtil.INSTANCE.deleteFile(recMix);
            DataCacheUtil.INSTANCE.deleteFile(recMix+ "_mp3");
        } else {
            recordFileKey = CacheKeys.FileStorage.pathResolver.resolveBasePath(recordName);
            DataCacheUtil.INSTANCE.deleteFile(
                    AppUtils.fixWavPath(recordFileKey));
            DataCacheUtil.INSTANCE.deleteFile(recordFileKey + "_mp3");
            DataCacheUtil.INSTANCE.deleteFile(recordFileKey + "_temptone");
            // Only base-path records also have the word-score and total-score temp files removed.
            DataCacheUtil.INSTANCE.deleteFile(recordFileKey + "_tempwordscore");
            DataCacheUtil.INSTANCE.deleteFile(recordFileKey + "_temptotalscore");
            DataCacheUtil.INSTANCE.deleteFile(
                    AppUtils.fixWavPath(recordFileKey + "_r"));
            String recMix = AppUtils.fixWavPath(
                    recordFileKey + "_mix");
            DataCacheUtil.INSTANCE.deleteFile(recMix);
            DataCacheUtil.INSTANCE.deleteFile(recMix + "_mp3");
        }
    }

    /**
     * Cache half of updateBackStatus: the value goes into the year field of the first match.
     */
    private void updateRecordState(String recordName, int state) {
        if ((_recordList != null) && (_recordList.size() > 0)) {
            for (int i = 0; i < _recordList.size(); i++) {
                if (_recordList.get(i).getFileKey().equals(recordName)) {
                    _recordList.get(i).setYear(state);
                    return;
                }
            }
        }
    }

    /**
     * Unlike most deletes, this one takes the lock before checking for a blank id; blank ids still
     * do nothing.
     */
    public void deleteRecordInfoCheck(String recordId) {
        synchronized(_lock) {
            if ((recordId == null) || (recordId.length() <= 0)) {
                return;
            }

            try {
                mDbHelper.getWritableDatabase().execSQL("delete from record_info_check where field1=?", new Object[] {
                        recordId
                });
                mDbHelper.close();
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Null or empty ids return without touching the table.
     */
    public void deleteStarSong(String bckId) {
        if ((bckId == null) || (bckId.length() <= 0)) {
            return;
        }
        synchronized(_lock) {
            try {
                mDbHelper.getWritableDatabase().execSQL("DELETE FROM TABLE_STAR_SONG_INFO WHERE field1=?", new Object[] {
                        bckId
                });
                mDbHelper.close();
            }
            catch (Exception localException) {
            }
        }
    }

    /**
     * Rebuilds the queue from record_queue_v2 and marks each queued record's share state. The
     * state is 5 when its queue row's total is 4 and 2 otherwise, the same pair stopPlayingRecord
     * writes. Records whose shareType column is 3 also get their weibo rows set to 2. Only the
     * database is changed, not the cached trackNo.
     */
    public void syncShareStates() {
        synchronized(_lock) {
            // Clears _recNameList, then fills it with the stored queue names.
            _recNameList.clear();
            loadQueueNames();
            try {
                if ((_recNameList != null) && (_recNameList.size() > 0)) {
                    int size = _recNameList.size();
                    for (int i = 0; i < size; i++) {

                        String updateShareState = null;
                        // queryQueueItem runs twice per name. It and querySharedType re-enter
                        // _lock and close the helper, and the following getWritableDatabase
                        // reopens it.
                        if ((queryQueueItem(_recNameList.get(i)) != null) && (queryQueueItem(_recNameList.get(i)).getTotal() == 4)) {
                            updateShareState = "UPDATE record_v3 set shareState=5 WHERE recordName=?";
                        } else {
                            updateShareState = "UPDATE record_v3 set shareState=2 WHERE recordName=?";
                        }
                        mDbHelper.getWritableDatabase().execSQL(updateShareState, new Object[] {
                                String.valueOf(_recNameList.get(i))
                        });
                        int querySharedType = querySharedType(_recNameList.get(i));
                        String updateWeibo = null;
                        if (querySharedType == 3) {
                            updateWeibo = "UPDATE weibo_sina set shareState=2 WHERE recordName=?";
                        }
                        if (updateWeibo != null) {
                            mDbHelper.getWritableDatabase().execSQL(updateWeibo, new Object[] {
                                    String.valueOf(_recNameList.get(i))
                            });
                        }
                    }
                    mDbHelper.close();
                }
            }
            catch (Exception localException) {
            }
        }
    }

    /**
     * Sets only the cached trackNo to 3, without a database write, and then removes the record
     * from the queue. The current run item is not stopped here.
     */
    public void onShareCancelled(String recordName) {
        setRecordShareState(recordName, 3);
        if (mUpdateRecordListener != null) {
            mUpdateRecordListener.onDismiss();
        }
        removeFromQueue(recordName);
    }

    /**
     * Stores the object as given; getCurrentRecord resolves it through the cache.
     */
    public void setCurrentRecord(CacheRecInfo cacheRecInfo) {
        recordInfo = cacheRecInfo;
    }

    /**
     * Looks the stored key up in the cache, so it returns the cached object (the last match), or
     * null when that key is no longer cached even though recordInfo is set.
     */
    public CacheRecInfo getCurrentRecord() {
        if (recordInfo == null) {
            return null;
        }
        return findRecordByName(recordInfo.getFileKey());
    }

    /**
     * Starts a run with the named record. Unknown names return at once, with no listener call.
     */
    public void onRecordSelected(String recordName) {
        CacheRecInfo cacheRecInfo = findRecord(recordName);
        if (cacheRecInfo == null) {
            return;
        }
        // The timestamp is taken only for records whose trackNo is not 3 and whose fileType is 6;
        // startAudio later consumes it.
        if ((cacheRecInfo.getTrackNo() != 3) &&
                (cacheRecInfo.getFileType() == 6)){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            nowtime = sdf.format(date);
        }
        // The worker is switched off before the run begins. It is switched off again wherever a
        // run ends: handleShareFailure, onCameraSelected, and onAlbumSelected with an empty queue.
        PendingWavStore.getInstance().setWorkerEnabled(false);
        postPlayRecord(cacheRecInfo);
        if (this.mShareListener != null) {
            this.mShareListener.onShareRunStarted();
        }
    }

    /**
     * Runs on the main looper, so successive selections apply in the order they were posted. The
     * record playing so far is stopped first, and its share state falls back to 5 or 2. The new
     * one is marked 4 when its sourceType is 4, else 1, and schedulePlay then hands off to the
     * worker thread. A null record just ends the run. Exceptions are swallowed.
     */
    private void postPlayRecord(final CacheRecInfo cacheRecInfo) {
        getHandler().post(new Runnable(){
            public void run() {
                try {
                    if (recordInfoNow != null) {
                        stopPlayingRecord(recordInfoNow.getFileKey());
                    }

                    if (cacheRecInfo == null) {
                        if (mShareListener != null) {
                            mShareListener.onShareRunEnded();
                        }
                        return;
                    }

                    recordInfoNow = cacheRecInfo;
                    if (recordInfoNow.getSourceType() == 4) {
                        setRecordShareInfo(recordInfoNow.getFileKey(),4);
                    } else {
                        setRecordShareInfo(recordInfoNow.getFileKey(),1);
                    }
                    schedulePlay();
                } catch (Exception localException) {
                }
            }
        });
    }

    /**
     * Returns column index 2 of the first relation row for the song, or null; column 1 is read and
     * discarded. rawQuery sits outside the try, so a query error propagates to the caller. The
     * helper is closed in finally on every path.
     */
    private String queryIconUrl(String paramString) {
        String relationIcon = null;
        synchronized(_lock) {
            Cursor cursor = null;
            cursor = mDbHelper.getReadableDatabase().rawQuery("select * from record_relation_v3 WHERE songId=?", new String[] {
                    String.valueOf(paramString)
            });
            try {
                if ((cursor != null) &&
                        (cursor.getCount() > 0) &&
                        (cursor.moveToFirst())) {

                    cursor.getString(1);
                    relationIcon = cursor.getString(2);
                    return relationIcon;
                }
            }
            catch (Exception localException) {
                return relationIcon;
            }finally{
                if (cursor != null) {
                    cursor.close();
                }
                mDbHelper.close();
            }
        }
        return relationIcon;
    }




    /**
     * Builds CacheRecInfo objects by column position, so the query must return record_v3 columns
     * in table order, as loadRecords' "select *" does. On an exception the list built so far is
     * returned, so a bad row cuts the result off at that row. Each record also gets lyricsKey
     * through a nested queryIconUrl call.
     */
    private ArrayList<CacheRecInfo> queryRecords(String sql) {
        synchronized(_lock) {
            ArrayList<CacheRecInfo> recordList = new ArrayList<CacheRecInfo>();
            Cursor cursor = null;
            try {

                cursor = mDbHelper.getReadableDatabase().rawQuery(sql, null);
                if ((cursor == null) || (cursor.getCount() < 1)) {
                    return recordList;
                }
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    CacheRecInfo record = new CacheRecInfo();
                    record.setVersion(cursor.getInt(0));
                    record.setSongId(cursor.getString(1));
                    record.setAlbumId(cursor.getString(2));
                    record.setPath(cursor.getString(3));
                    record.setLyricsPath(cursor.getString(4));
                    record.setFileKey(cursor.getString(5));
                    record.setTitle(cursor.getString(6));
                    record.setBitrate(cursor.getInt(7));
                    record.setArtist(cursor.getString(8));
                    record.setAlbum(cursor.getString(9));
                    record.setFormat(cursor.getString(10));
                    record.setExtra(cursor.getString(11));
                    record.setTrackNo(cursor.getInt(12));
                    record.setSourceType(cursor.getInt(13));
                    record.setUrl(cursor.getString(14));

                    // stored as "<sourceUrl>|<encodingName>"
                    String sourceUrl = cursor.getString(15);
                    if (sourceUrl!=null) {
                        // Example: "|version_1" splits into "" and "version_1", so sourceUrl
                        // becomes null and encodingName "version_1". A value that does not split
                        // into exactly two parts, such as "a|" or "a|b|c", leaves both fields
                        // unset.
                        String[] v = sourceUrl.split("\\|");
                        if (v != null && v.length == 2) {
                            if (v[0] == null || v[0].trim().length() <= 0) {
                                v[0] = null;
                            }
                            record.setSourceUrl(v[0]);
                            record.encodingName = v[1];
                        }
                    }else{
                        record.setSourceUrl( cursor.getString(15));
                    }

                    record.setQuality(cursor.getString(16));
                    String state = cursor.getString(17);
                    // A blank state defaults to 1. Text that is not a number throws
                    // NumberFormatException, which the outer catch turns into an early end of the
                    // list.
                    if ((state == null) || (state.trim().length() <= 0)) {
                        record.setState(1);
                    }
                    else {
                        record.setState(Integer.parseInt(state));
                    }
                    record.setRating(cursor.getInt(18));
                    record.setCover(cursor.getString(19));
                    record.setDuration(cursor.getInt(20));
                    record.setFileSize(cursor.getInt(21));
                    record.setTag(cursor.getString(22));

                    // Hex of the UTF-8 JSON written by saveRecord, two hex digits per byte. Its
                    // keys isBackUpSong, videoId and ytbOffset fill priority, sourceId and score. A
                    // parse failure is logged and leaves those three fields at their defaults.
                    String other = cursor.getString(23);
                    if (other != null && !other.isEmpty()) {
                        try{
                            String newOther = ByteUtils.hexToString(other);
                            JSONObject json = new JSONObject(newOther);
                            record.priority = JsonUtil.getJsonInt(json, "isBackUpSong");
                            record.sourceId = JsonUtil.getJsonString(json, "videoId");
                            record.score = JsonUtil.getJsonDouble(json, "ytbOffset");
                        }catch (Exception e){
                            AppLog.logKlog("playback--->>>record name:"+ record.getAlbumId()+
                                    ",songType:"+ record.getDuration()+
                                    ",parse OtherErr:"+e.getLocalizedMessage()+
                                    ",other:"+other);
                        }
                    }

                    // Logged for every row, whether or not the other column parsed.
                    AppLog.logKlog("playback--->>>record name:"+ record.getAlbumId()+
                            ",songType:"+ record.getDuration()+
                            ",vId:"+ record.sourceId+
                            ", bus:"+ record.priority+
                            ",offest:"+ record.score+
                            ",other:"+other);

                    record.extraInfo = cursor.getString(24);
                    record.codecId = cursor.getInt(25);
                    record.channels = cursor.getInt(26);
                    // Nested locked query per row; it closes the helper before the outer loop
                    // continues.
                    record.setLyricsKey(queryIconUrl(record.getSongId()));
                    recordList.add(record);
                    cursor.moveToNext();
                }
                mDbHelper.close();
                return recordList;
            }
            catch (Exception localException) {
                AppLog.getInstance().logDebug(localException.getLocalizedMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return recordList;
        }
    }

    /**
     * Column index 5 is the position queryRecords reads as the file key. Returns an empty list,
     * not null, when there are no rows or the query fails.
     */
    public ArrayList<String> queryAllRecordNames() {
        synchronized(_lock) {
            ArrayList<String> recordNames = new ArrayList<String>();
            Cursor localCursor = null;
            try {
                localCursor = mDbHelper.getReadableDatabase().rawQuery("select * from record_v3", null);
                if ((localCursor == null) || (localCursor.getCount() < 1)) {
                    return recordNames;
                }
                localCursor.moveToFirst();
                while (!localCursor.isAfterLast()) {
                    recordNames.add(localCursor.getString(5));
                    localCursor.moveToNext();
                }
                mDbHelper.close();
                return recordNames;
            }
            catch (Exception localException) {
            } finally {
                if (localCursor != null) {
                    localCursor.close();
                }
            }
            return recordNames;
        }
    }

    /**
     * Appends column index 1 of each queue row without clearing the list, so syncShareStates
     * clears it first. Errors leave whatever was added before them.
     */
    private void loadQueueNames() {
        synchronized(_lock) {
            Cursor localCursor = null;
            try {
                localCursor = mDbHelper.getReadableDatabase().rawQuery("select * from record_queue_v2", null);
                if ((localCursor == null) || (localCursor.getCount() < 1)) {
                    return;
                }
                localCursor.moveToFirst();
                while (!localCursor.isAfterLast()) {
                    _recNameList.add(localCursor.getString(1));
                    localCursor.moveToNext();
                }
                mDbHelper.close();
            }
            catch (Exception localException) {
            } finally {
                if (localCursor != null) {
                    localCursor.close();
                }
            }
        }
    }

    /**
     * Scans the whole list and returns the last match. findRecord returns the first match
     * and also accepts null.
     */
    public CacheRecInfo findRecordByName(String recordName) {
        CacheRecInfo cacheRecInfo = null;
        if ((_recordList != null) && (_recordList.size() > 0)) {
            int size = _recordList.size();
            for (int i = 0; i < size; i++) {
                if (_recordList.get(i).getFileKey().equals(recordName))
                    cacheRecInfo = _recordList.get(i);
            }
        }
        return cacheRecInfo;
    }

    public CacheRecInfo findRecord(String name) {
        if (name == null) {
            return null;
        }
        if ((_recordList != null) && (_recordList.size() > 0)) {
            for (int i = 0; i < _recordList.size(); i++) {
                if (_recordList.get(i).getFileKey().equals(name)) {
                    return _recordList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Creates the store lazily without locking; the first call also starts the constructor's
     * background delay fetch.
     */
    public static RecordStore getInstance() {
        if (instance == null) {
            instance = new RecordStore();
        }
        return instance;
    }

    /**
     * Only drops the static reference. The next getInstance builds a fresh store with a null
     * cache, an empty queue list and a new fetch.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Main-looper handler, created on first use; postPlayRecord posts through it.
     */
    private Handler getHandler() {
        if (mHandlerHdp == null) {
            mHandlerHdp = new Handler(Looper.getMainLooper());
        }
        return mHandlerHdp;
    }

    /**
     * The cache stays null until loadRecords or saveRecord runs. The queue list starts empty and
     * is filled by insertQueueItem or syncShareStates. An exception is logged and leaves later
     * fields unset.
     */
    private RecordStore() {
        try {
            _recNameList = new ArrayList<String>();
            mDbHelper = new RecordDbHelper(HeroApplication.getInstance());
            // Background fetch of the server's delay value into TABLE_PUBLIC_REC_INFO, with no
            // upload.
            syncRecordDelay(false, 0);
        } catch (Exception e) {
            AppLog.getInstance().logDebug(e.getLocalizedMessage());
        }
    }

    /**
     * Deletes a recording from every table, from the cache and from disk, then notifies the
     * listener. The record is looked up first because its song id, key and state are still needed
     * after the cache entry is removed. Unknown names still get all the row deletes, but no
     * song-info deletion and no file cleanup.
     */
    public void deleteRecord(String recordName) {
        CacheRecInfo cacheRecInfo = this.findRecord(recordName);
        stopPlayingRecord(recordName);
        removeFromRecords(recordName);
        if (cacheRecInfo != null) {
            deleteRecordAndRelation(recordName, cacheRecInfo.getSongId());
        } else {
            deleteRecordAndRelation(recordName, null);
        }

        if (cacheRecInfo != null) {
            SongInfoDb.getInstance().deleteSongInfo(cacheRecInfo.getSongId());
        }
        removeFromQueue(recordName);
        deleteWeiboSina(recordName);
        deleteRenren(recordName);
        GameSongStateDb.getInstance().deleteState(recordName);
        // Runs after the record row is deleted, so hasRecordSongId and hasChorusRecord no longer
        // count this record's own row when deciding whether shared song files may go.
        cleanupRecordFiles(cacheRecInfo);

        this.deleteRecordInfoCheck(recordName);
        this.notifyDataChanged();

    }

    /**
     * Removes the record's own files, then the shared song files when nothing else needs them. A
     * null record does nothing.
     */
    private void cleanupRecordFiles(CacheRecInfo cacheRecInfo) {
        if (cacheRecInfo == null) {
            return;
        }
        deleteRecordFiles(cacheRecInfo.getFileKey(), cacheRecInfo.getState());
        // State 3 records share files keyed by quality, the originating chorus id. The files are
        // kept while any record still points to that id or ChorusDownloader still has the song.
        // Other states share files keyed by song id and are kept while a record has that song id
        // or SongDownloadManager reports it downloaded.
        if (cacheRecInfo.getState() == 3) {
            if ((hasChorusRecord(cacheRecInfo.getQuality())) ||
                    (ChorusDownloader.getInstance().hasSong(cacheRecInfo.getQuality()))) {
                return;
            }
            SongFileUtils.deleteSongFiles(cacheRecInfo.getQuality());
        } else {
            if ((hasRecordSongId(cacheRecInfo.getSongId())) ||
                    (SongDownloadManager.getInstance().isSongDowned(cacheRecInfo.getSongId()))) {
                return;
            }
            SongFileUtils.deleteCachedFiles(cacheRecInfo.getSongId());
        }
    }

    /**
     * Replaces the cache with a fresh list, so lists fetched earlier go stale. The returned list
     * is the cache itself, so a caller's changes to it change the store.
     */
    public ArrayList<CacheRecInfo> loadRecords() {
        synchronized(_lock) {
            String sql = "select * from record_v3 order by id desc";
            _recordList = queryRecords(sql);
            return _recordList;
        }
    }

    /**
     * backStatus goes to the database and to the cached year. singId and shareContent change only
     * in the database, so the cached url and extra keep their old values.
     */
    public void updateRecordSongInfo(String recordName, int backStatus, String singId, String shareContent) {

        updateBackStatus(recordName,backStatus);
        updateRecordState(recordName, backStatus);
        updateSingId(recordName,singId);
        updateShareContent(recordName,shareContent);


        if (mUpdateRecordListener != null) {
            mUpdateRecordListener.onDismiss();
        }
        notifyDataChanged();
    }

    /**
     * Writes shareType to the database and to the cached fileType, then notifies both listeners.
     */
    public void updateShareStateAndNotify(String recordName, int shareType) {
        updateShareType(recordName, shareType);
        setRecordType(recordName, shareType);

        if (mUpdateRecordListener != null) {
            mUpdateRecordListener.onDismiss();
        }
        notifyDataChanged();
    }

    /**
     * Public entry to the file deletion, for callers that know the key and state without a cached
     * record.
     */
    public void deleteRecordFilesPublic(String recordName, int recordState) {
        deleteRecordFiles(recordName, recordState);
    }

    /**
     * Picked up by the next startAudio and cleared when that item finishes.
     */
    public void setPendingPath(String paramString) {
        this.wavPath = paramString;
    }

    /**
     * Ends the current run item as a success and starts the next queued one. If nothing is queued,
     * it ends the run instead.
     */
    @Override
    public void onAlbumSelected() {
        this.started = false;
        AppLog.getInstance().logDebug("ddd  分享成功可以关闭ui");

        this.wavPath = null;
        if ((recordInfoNow != null) &&
                (recordInfoNow.getSourceType() == 4)) {
            // Marks every cached copy of the record, not just the first, with year 1, but only
            // when the item's sourceType is 4.
            for (int i = 0; i< _recordList.size(); i++) {
                if (recordInfoNow.getFileKey().equals(_recordList.get(i).getFileKey())) {
                    _recordList.get(i).setYear(1);
                }
            }
        }
        if (mUpdateRecordListener != null) {
            mUpdateRecordListener.onShareSucceeded();
        }
        clearCurRecord();
        notifyDataChanged();
        // This method removes no queue entry itself, so the item started next is whatever name
        // currently heads _recNameList.
        CacheRecInfo nextInQueue = getNextQueued();
        if (nextInQueue == null) {
            if (mShareListener != null) {
                mShareListener.onShareRunEnded();
            }
            PendingWavStore.getInstance().setWorkerEnabled(false);
            return;
        }

        if ((nextInQueue.getTrackNo() != 3)&&
                (nextInQueue.getFileType() == 6)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            nowtime = sdf.format(date);
        }
        postPlayRecord(nextInQueue);
    }

    /**
     * Ends the whole run: no further queued item is started, and the worker is switched off.
     */
    @Override
    public void onCameraSelected() {
        this.started = false;
        this.wavPath = null;
        if (mUpdateRecordListener != null) {
            mUpdateRecordListener.onDismiss();
        }
        clearCurRecord();
        notifyDataChanged();
        if (mShareListener != null) {
            mShareListener.onShareRunEnded();
        }
        PendingWavStore.getInstance().setWorkerEnabled(false);
    }

    /**
     * True while a run item is in progress, as set in startAudio.
     */
    public boolean isPlaying() {
        return this.started;
    }

    /**
     * Only state 3 records have their not-yet-finished weibo rows removed; other states leave
     * them.
     */
    public void deleteUnfinishedWeibo(String recordName, int recordState) {
        if (recordState == 3) {
            this.deleteWeiboSina(recordName);
        }
    }

    /**
     * In-memory counterpart of resetShareInfo for the first matching record: extra null,
     * sourceType and trackNo 0.
     */
    private void clearRecordShare(String recordName) {
        if ((_recordList != null) && (_recordList.size() > 0)) {
            for (int i = 0; i< _recordList.size(); i++) {
                if (_recordList.get(i).getFileKey().equals(recordName)) {
                    _recordList.get(i).setExtra(null);
                    _recordList.get(i).setSourceType(0);
                    _recordList.get(i).setTrackNo(0);
                    return;
                }
            }
        }
    }

    /**
     * Runs one network exchange on a new thread. When isUpload is true, it posts the given delay
     * for this device. Otherwise it fetches the server's value and stores it locally. All
     * exceptions are swallowed.
     */
    private void syncRecordDelay(final boolean isUpload, final int delayTime) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (isUpload) {//上传操作
                        NetworkClient localNetworkClient = new NetworkClient();
                        String lUrl = UrlConfig.resolveUrl(ApiEndpoint.UPLOAD_REC_DELAY_VALUE);
                        // Body example: device=<model>&delay=120&system=<display> <sdk>, UTF-8
                        // encoded and passed through KCryptor.encrypt before posting.
                        String str = "device=" + DeviceInfo.getHandsetModel() + "&delay=" + delayTime + "&system=" + DeviceInfo.getBuildDisplay() + " " + DeviceInfo.getSdkVersion();
                        String result = localNetworkClient.sendPostForString(lUrl, KCryptor.encrypt(str.getBytes("UTF-8")));

                        AppLog.logKlog("rens" + result);
                    } else {
                        NetworkClient localNetworkClient = new NetworkClient();
                        String lUrl = UrlConfig.resolveUrl(ApiEndpoint.GET_REC_DELAY_VALUE);
                        String str = "device=" + DeviceInfo.getHandsetModel() + "&system=" + DeviceInfo.getBuildDisplay() + " " + DeviceInfo.getSdkVersion();
                        String result = localNetworkClient.sendPostForString(lUrl, KCryptor.encrypt(str.getBytes("UTF-8")));
                        if ((result != null) && (result.trim().length() > 0)) {

                            JSONObject json = new JSONObject(result);
                            // Only a response whose "o" is 0 is stored: {"o":0,"a":120} replaces
                            // the lastAdjust row with "120". The delete and the insert hold the
                            // lock separately, so a reader in between finds no row and
                            // getOrSetLastAdjust falls back to AppUtils.lastPositionD.
                            if (!json.isNull("o")) {
                                if (json.getInt("o") == 0) {
                                    int adjust = json.getInt("a");
                                    synchronized (_lock) {
                                        mDbHelper.getWritableDatabase().execSQL("DELETE FROM TABLE_PUBLIC_REC_INFO WHERE field1=?", new Object[]{
                                                "lastAdjust"
                                        });

                                        mDbHelper.close();
                                    }
                                    synchronized (_lock) {
                                        mDbHelper.getWritableDatabase().execSQL("insert into TABLE_PUBLIC_REC_INFO(field1,field2) values (?,?)", new Object[]{
                                                "lastAdjust", String.valueOf(adjust)
                                        });
                                        mDbHelper.close();
                                    }
                                }
                            }
                        }
                        AppLog.logKlog("rens" + result);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Rolls a record back to unshared, in both the cache and the database. It drops its unfinished
     * weibo rows once for each 3 in shareList, ends the run, switches off the worker and notifies.
     * It does not touch the queue.
     */
    private void handleShareFailure(String recordName, ArrayList<Integer> shareList) {
        clearRecordShare(recordName);

        resetShareInfo(recordName);

        if ((shareList != null) && (shareList.size() > 0)) {
            for (int i = 0; i < shareList.size(); i++) {
                if (shareList.get(i).intValue() == 3)
                    deleteWeiboSina(recordName);
            }
        }
        if (mUpdateRecordListener != null) {
            mUpdateRecordListener.onDismiss();
        }
        AppLog.getInstance().logDebug("ddd  分享失败可以关闭ui");

        if (mShareListener != null) {
            mShareListener.onShareRunEnded();
        }

        PendingWavStore.getInstance().setWorkerEnabled(false);
        notifyDataChanged();
    }

    /**
     * Returns the first playUrl for the id, or null when there is no row or the query fails. A
     * null id becomes the text "null".
     */
    public String queryPlayUrl(String singId) {
        Cursor localCursor = null;
        String str = null;
        synchronized(_lock) {
            try {
                localCursor = mDbHelper.getReadableDatabase().rawQuery("select playUrl from sing_play_url where singId=?", new String[] {
                        String.valueOf(singId)
                });
                if ((localCursor == null) || (localCursor.getCount() < 1)) {
                    return null;
                }

                if (localCursor.moveToFirst()) {
                    str = localCursor.getString(0);
                }
                mDbHelper.close();
                return str;
            }
            catch (Exception localException) {
                return str;
            } finally {
                if (localCursor != null) {
                    localCursor.close();
                }
            }
        }
    }

    /**
     * Returns blob column 1 of the first matching row, holding bytes stored by insertInfoCheck or
     * updateRecordInfoCheck. Returns null for a blank id, for no row, or on error.
     */
    public byte[] queryInfoBlob(String recordId) {
        synchronized(_lock) {
            Cursor cursor = null;
            byte[] editInfo = null;
            try {
                if ((recordId == null) || (recordId.length() <= 0)) {
                    return null;
                }

                cursor = mDbHelper.getReadableDatabase().rawQuery("select * from record_info_check where field1=?", new String[] {
                        recordId
                });

                if ((cursor == null) || (cursor.getCount() < 1)) {
                    return null;
                }

                if (cursor.moveToFirst()) {
                    editInfo = cursor.getBlob(1);
                }
                mDbHelper.close();
                return editInfo;
            }
            catch (Exception localException) {
                AppLog.getInstance().logDebug(localException.getLocalizedMessage());
            }finally{
                if (cursor != null) {
                    cursor.close();
                }
            }
            return editInfo;
        }
    }

    /**
     * True when any record_v3 row has this singId. saveRecord calls it with a file key to refuse a
     * second save. Errors count as false.
     */
    public boolean hasSingId(String paramString) {
        if (paramString == null) {
            return false;
        }
        Cursor localCursor = null;
        synchronized(_lock) {
            try {
                localCursor = mDbHelper.getReadableDatabase().rawQuery("select * from record_v3 where singId=?", new String[] {
                        paramString
                });
                if ((localCursor == null) || (localCursor.getCount() < 1)) {
                    mDbHelper.close();
                    return false;
                }
                mDbHelper.close();
                return true;
            }
            catch (Exception localException) {
                return false;
            } finally {
                if (localCursor != null) {
                    localCursor.close();
                }
            }
        }
    }

    /**
     * Counts record_v3 rows with the song id. A null id becomes the text "null" through
     * String.valueOf, so it matches only rows storing that text. Errors count as false.
     */
    public boolean hasRecordSongId(String songId) {
        boolean exists;
        synchronized(_lock) {
            Cursor cursor = null;
            exists = false;
            try {
                cursor = mDbHelper.getReadableDatabase().rawQuery("select count(*) from record_v3 WHERE songId=?", new String[] {
                        String.valueOf(songId)
                });
                if ((cursor != null) && (cursor.getCount() >= 1) && cursor.moveToFirst() && (cursor.getInt(0) != 0)) {
                    exists = true;
                }
                mDbHelper.close();
            } catch (Exception localException) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return exists;
    }

    /**
     * Same count against originateChorusRecId, the column saveRecord fills from quality.
     */
    public boolean hasChorusRecord(String chorusRecId) {
        boolean exists;
        synchronized(_lock) {
            Cursor cursor = null;
            exists = false;
            try {
                cursor = mDbHelper.getReadableDatabase().rawQuery("select count(*) from record_v3 WHERE originateChorusRecId=?", new String[] {
                        String.valueOf(chorusRecId)
                });
                if ((cursor != null) && (cursor.getCount() >= 1) && cursor.moveToFirst() && (cursor.getInt(0) != 0)) {
                    exists = true;
                }
                mDbHelper.close();
            } catch (Exception localException) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return exists;
    }

    /**
     * Runs the full magic query just to test whether a row exists.
     */
    public boolean hasMusicMagic(String songId) {
        return queryMusicMagic(songId) != null;
    }

    public boolean hasRecordMagicValue(String recordName) {
        return queryRecordMagic(recordName) != null;
    }

    /**
     * Returns the file key of the record in the current run item, or null between items.
     */
    public String getPlayingSongId() {
        if (recordInfoNow == null) {
            return null;
        }
        return recordInfoNow.getFileKey();
    }

    /**
     * The worker thread is created once and reused. A later call first removes any pending start,
     * so at most one start is queued.
     */
    private void schedulePlay() {
        Handler localHandler = mHandler;
        if (localHandler == null) {
            HandlerThread localHandlerThread = new HandlerThread("myThread11");
            localHandlerThread.start();
            mHandler = new Handler(localHandlerThread.getLooper());
        } else {
            localHandler.removeCallbacks(mPlayRunnable);
        }
        mHandler.post(mPlayRunnable);
    }

    /**
     * A single shared instance, so that removeCallbacks in schedulePlay can find and cancel a
     * pending start.
     */
    private Runnable mPlayRunnable = new Runnable() {
        public void run() {
            startAudio();
        }
    };

    /**
     * Runs on the worker thread. It reads recordInfoNow once into a local, because the main thread
     * can change the field. The controller is kept across items until stopPlayingRecord or
     * finishShare releases it.
     */
    private void startAudio() {
        CacheRecInfo record = this.recordInfoNow;
        if (record == null) {
            if (this.mShareListener != null) {
                this.mShareListener.onShareRunEnded();
            }
            return;
        }
        this.started = true;
        ShareController controller = this.shareController;
        if (controller == null) {
            controller = new ShareController();
            controller.setListener(this);
            this.shareController = controller;
        }

        controller.setContent(this.wavPath);

        // The queue row, including its share edit items, goes to the controller; it is null when
        // the record is not queued.
        PlaylistFolder shareContain = RecordStore.getInstance().queryQueueItem(record.getFileKey());
        controller.prepareShare(record,record.getExtra(), shareContain, this.nowtime);
        this.nowtime = null;
    }

    public void setRecordListener(AppActionListener mUpdateRecordListener) {
        this.mUpdateRecordListener = mUpdateRecordListener;
    }

    public void setShareListener(UpdateStateListener localUpdateStateListener) {
        this.mShareListener = localUpdateStateListener;
    }

    /**
     * Only the share listener hears about data changes; the record listener gets onDismiss calls
     * instead.
     */
    private void notifyDataChanged() {
        if (mShareListener != null) {
            mShareListener.onRecordsChanged();
        }
    }

    /**
     * Returns the cached record named at the head of the queue. It returns null when the queue is
     * empty or the head name is not cached; it does not go on to later names.
     */
    private CacheRecInfo getNextQueued() {
        String recordName = null;
        if ((_recNameList != null) && (_recNameList.size() > 0)) {
            recordName = _recNameList.get(0);
        }

        if (recordName == null) {
            return null;
        }
        if ((_recordList != null) && (_recordList.size() > 0)) {
            for (int i = 0; i < _recordList.size(); i++) {
                if (_recordList.get(i).getFileKey().equals(recordName)) {
                    return _recordList.get(i);
                }
            }
        }
        return null;
    }

    private void clearCurRecord() {
        recordInfoNow = null;
    }

    /**
     * Cache-only counterpart of updateShareState, for the first match. The parameter named trackNo
     * receives the share state.
     */
    private void setRecordShareState(String recordName, int trackNo) {
        if ((_recordList != null) && (_recordList.size() > 0)) {

            for (int i = 0; i< _recordList.size(); i++) {
                if (_recordList.get(i).getFileKey().equals(recordName)) {
                    _recordList.get(i).setTrackNo(trackNo);
                    return;
                }
            }

        }
    }

    /**
     * Stops the current run item only when the name matches it. The item's share state then
     * returns to 5 when its sourceType is 4 and to 2 otherwise.
     */
    public void stopPlayingRecord(String name) {
        if (name == null) {
            return;
        }
        if (recordInfoNow == null) {
            return;
        }
        // Read before clearCurRecord nulls recordInfoNow, since the state chosen below depends on
        // it.
        int type = recordInfoNow.getSourceType();
        if (!recordInfoNow.getFileKey().equals(name)) {
            return;
        }
        this.started = false;
        if (this.shareController != null) {
            this.shareController.release();
            this.shareController = null;
        }
        clearCurRecord();
        if (type == 4) {
            setRecordShareInfo(name,5);
        }else {
            setRecordShareInfo(name,2);
        }
    }

    /**
     * Writes the share state to the database and to the cached trackNo, then tells both listeners.
     */
    public void setRecordShareInfo(String fileKey, int shareState) {
        updateShareState(fileKey, shareState);
        setRecordShareState(fileKey, shareState);

        if (this.mUpdateRecordListener != null) {
            this.mUpdateRecordListener.onDismiss();
        }

        this.notifyDataChanged();
    }

    /**
     * Cache half of updateShareType, for the first match only.
     */
    private void setRecordType(String recordName, int fileType) {
        if ((_recordList != null) && (_recordList.size() > 0))
            for (int i = 0; i < _recordList.size(); i++)
                if (_recordList.get(i).getFileKey().equals(recordName)) {
                    _recordList.get(i).setFileType(fileType);
                    return;
                }
    }

    /**
     * With flag true, returns the stored lastAdjust, or AppUtils.lastPositionD when there is no
     * row or the value fails to parse. With flag false, stores positiveD, uploads it in the
     * background, and still returns AppUtils.lastPositionD rather than the new value.
     */
    public int getOrSetLastAdjust(final int positiveD, boolean flag) {
        int i = AppUtils.lastPositionD;
        if (flag) {
            synchronized (_lock) {
                Cursor cursor = null;
                String[] arayString = new String[1];
                arayString[0] = "lastAdjust";
                try {
                    cursor = mDbHelper.getReadableDatabase().rawQuery(
                            "select * from TABLE_PUBLIC_REC_INFO where field1=?",
                            arayString);
                    if (cursor != null) {
                        if ((cursor.getCount() >= 1)
                                && (cursor.moveToFirst())) {
                            // If parseInt throws, i keeps the fallback, because the assignment
                            // never happens.
                            i = Integer.parseInt(cursor.getString(1));
                        }
                    }
                    mDbHelper.close();
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            }
        } else {
            synchronized (_lock) {
                String[] arayString = null;
                arayString = new String[1];
                arayString[0] = "lastAdjust";
                try {
                    mDbHelper.getWritableDatabase().execSQL(
                            "DELETE FROM TABLE_PUBLIC_REC_INFO WHERE field1=?", arayString);
                    mDbHelper.close();
                } catch (Exception e) {
                }
            }
            synchronized (_lock) {
                String[] arayString = new String[2];
                arayString[0] = "lastAdjust";
                arayString[1] = String.valueOf(positiveD);
                try {
                    mDbHelper
                            .getWritableDatabase()
                            .execSQL(
                                    "insert into TABLE_PUBLIC_REC_INFO(field1,field2) values (?,?)",
                                    arayString);
                    mDbHelper.close();
                } catch (Exception e) {
                }
            }
            // The upload runs on its own thread, so this method returns before the server has the
            // value.
            syncRecordDelay(true, positiveD);
        }
        return i;
    }

    /**
     * Null or empty ids return without touching the table.
     */
    public void deleteShareEditInfo(String recordId) {
        if ((recordId == null) || (recordId.length() <= 0)) {
            return;
        }
        synchronized (_lock) {
            try {
                mDbHelper.getWritableDatabase().execSQL("DELETE FROM record_share_edit_info WHERE record_id=?", new Object[] {recordId});
                mDbHelper.close();
                return;
            } catch (Exception localException) {
            }
        }
    }

    /**
     * Returns the stored code, one of the values insertSingUploadType produces, or 1 when the id
     * is blank, has no row, or the query fails.
     */
    public int queryUploadType(String singId) {
        int uploadType;
        synchronized (_lock) {
            uploadType = 1;
            if ((singId == null) || (singId.trim().length() <= 0)) {
                return 1;
            }
            Cursor cursor = null;
            try {
                cursor = mDbHelper.getReadableDatabase().rawQuery("select uploadType from sing_upload_type where singId=?", new String[] {
                        singId
                });
                if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
                    uploadType = cursor.getInt(0);
                }
                mDbHelper.close();
            } catch (Exception localException) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return uploadType;
    }

    /**
     * The pair's first value selects the row by record id, and its second value becomes the new
     * picture path.
     */
    public void updateSharePicPath(StringPair pair) {
        if (pair == null) {
            return;
        }
        synchronized (_lock) {
            try {
                mDbHelper.getWritableDatabase().execSQL("UPDATE record_share_edit_info set share_pic_path=? WHERE record_id=?", new Object[] {
                        pair.getSecond(), pair.getFirst()
                });
                mDbHelper.close();
            } catch (Exception localException) {
            }
        }
    }

    /**
     * Reads the same headSet column that queryRecordMagic turns into fromRecord. False for a null
     * name, for no row, or on error.
     */
    public boolean isHeadSetOn(String recordName) {
        boolean headSet = false;
        if (recordName == null) {
            return false;
        }
        synchronized (_lock) {
            Cursor cursor = null;
            try {
                cursor = mDbHelper.getReadableDatabase().rawQuery("select headSet from record_magic_data where recordName=?", new String[] {
                        recordName
                });
                if ((cursor == null) || (cursor.getCount() < 1)) {
                    return false;
                }
                if (cursor.moveToFirst() && (cursor.getInt(0) != 0)) {
                    headSet = true;
                }
                mDbHelper.close();
            } catch (Exception e) {
                AppLog.getInstance().logDebug(e.getLocalizedMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return headSet;
        }
    }

    /**
     * Loads one queue row into a PlaylistFolder in two locked phases. The second phase adds share
     * edit items only when the queue row exists. Returns null for a null name or a name that is
     * not queued.
     */
    public PlaylistFolder queryQueueItem(String recordName) {
        PlaylistFolder playlistFolder = null;
        synchronized (_lock) {
            if (recordName == null) {
                return null;
            }
            Cursor cursor = null;
            try {
                cursor = mDbHelper.getReadableDatabase().rawQuery("select * from record_queue_v2 where recordName=?", new String[] {
                        recordName
                });
                if ((cursor == null) || (cursor.getCount() < 1)) {
                    return null;
                }
                if (cursor.moveToFirst()) {
                    playlistFolder = new PlaylistFolder();
                    // Positions 1 to 5 of the queue row become the name, total, folder id, path
                    // and the '&'-separated index list.
                    playlistFolder.setName(cursor.getString(1));
                    playlistFolder.setTotal(cursor.getInt(2));
                    playlistFolder.setFolderId(cursor.getString(3));
                    playlistFolder.setPath(cursor.getString(4));
                    // A NumberFormatException from fillIntList is swallowed below. The folder is
                    // still returned, just without indices.
                    fillIntList(cursor.getString(5), playlistFolder);
                }
                mDbHelper.close();
            } catch (Exception localException) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Items come from column index 1 of the matching share edit row, split on '&'. With no
        // such row the folder has no items.
        if (playlistFolder != null) {
            synchronized (_lock) {
                Cursor cursor = null;
                try {
                    cursor = mDbHelper.getReadableDatabase().rawQuery("select * from record_share_edit_info where record_id=?", new String[] {
                            recordName
                    });
                    if ((cursor != null) && (cursor.getCount() >= 1)) {
                        if (cursor.moveToFirst()) {
                            fillStringList(cursor.getString(1), playlistFolder);
                        }
                        mDbHelper.close();
                    }
                } catch (Exception localException) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return playlistFolder;
    }

    /**
     * Unlike finishShare, the current run is not stopped here; the record only leaves the queue
     * after its share state is reset.
     */
    public void removeShareRecord(String recordName, ArrayList<Integer> shareList) {
        handleShareFailure(recordName, shareList);
        if (mUpdateRecordListener != null) {
            mUpdateRecordListener.onDismiss();
        }
        removeFromQueue(recordName);
    }

    /**
     * count (the key) starts at AppUtils.defaultTone and is replaced by the tone row when one exists. The
     * tone lookup only runs when the magic row was found.
     */
    public MagicValue queryMusicMagic(String songId) {
        if (songId == null) {
            return null;
        }
        synchronized (_lock) {
            MagicValue magicValue = null;
            Cursor cursor = null;
            try {
                cursor = mDbHelper.getReadableDatabase().rawQuery("select accValue,recValue,magicValue from music_magic_data where songId=?", new String[] {
                        songId
                });
                if ((cursor == null) || (cursor.getCount() < 1)) {
                    return null;
                }
                if (cursor.moveToFirst()) {
                    magicValue = new MagicValue();
                    magicValue.valueA = cursor.getFloat(0);
                    magicValue.valueB = cursor.getFloat(1);
                    magicValue.valueC = cursor.getFloat(2);
                    magicValue.count = AppUtils.defaultTone;
                }
                mDbHelper.close();
            } catch (Exception e) {
                AppLog.getInstance().logDebug(e.getLocalizedMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The tone lookup runs in the same lock hold as the magic lookup, so no writer can
            // slip in between them.
            if (magicValue != null) {
                Cursor toneCursor = null;
                try {
                    toneCursor = mDbHelper.getReadableDatabase().rawQuery("select tone from TABLE_MUSICE_TONE_INFO where songId = ?", new String[] {
                            songId
                    });
                    if ((toneCursor != null) && (toneCursor.getCount() >= 1) && toneCursor.moveToFirst()) {
                        magicValue.count = toneCursor.getInt(0);
                    }
                    mDbHelper.close();
                } catch (Exception e) {
                    AppLog.getInstance().logDebug(e.getLocalizedMessage());
                } finally {
                    if (toneCursor != null) {
                        toneCursor.close();
                    }
                }
            }
            return magicValue;
        }
    }

    /**
     * Returns column index 1 of the first matching row. It returns null for a blank id, for no
     * row, or on error.
     */
    public String queryStarSongName(String bckId) {
        if ((bckId == null) || (bckId.length() <= 0)) {
            return null;
        }
        synchronized (_lock) {
            Cursor cursor = null;
            String value = null;
            try {
                cursor = mDbHelper.getReadableDatabase().rawQuery("select * from TABLE_STAR_SONG_INFO where field1=?", new String[] {
                        bckId
                });
                if ((cursor != null) && (cursor.getCount() >= 1) && cursor.moveToFirst()) {
                    value = cursor.getString(1);
                }
                mDbHelper.close();
            } catch (Exception localException) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return value;
        }
    }

    /**
     * Reads a record's six tuning values: the three floats, headSet as fromRecord, keyValue into
     * count and adjustValue into ratio. Returns null for a null name, for no row, or when the
     * query fails before a row is read.
     */
    public MagicValue queryRecordMagic(String recordName) {
        if (recordName == null) {
            return null;
        }
        synchronized (_lock) {
            MagicValue magicValue = null;
            Cursor cursor = null;
            try {
                cursor = mDbHelper.getReadableDatabase().rawQuery("select accValue,recValue,magicValue,headSet,keyValue,adjustValue from record_magic_data where recordName=?", new String[] {
                        recordName
                });
                if ((cursor == null) || (cursor.getCount() < 1)) {
                    return null;
                }
                if (cursor.moveToFirst()) {
                    magicValue = new MagicValue();
                    magicValue.valueA = cursor.getFloat(0);
                    magicValue.valueB = cursor.getFloat(1);
                    magicValue.valueC = cursor.getFloat(2);
                    if (cursor.getInt(3) == 0) {
                        magicValue.fromRecord = false;
                    } else {
                        magicValue.fromRecord = true;
                    }
                    magicValue.count = cursor.getInt(4);
                    magicValue.ratio = cursor.getInt(5);
                }
                mDbHelper.close();
            } catch (Exception e) {
                AppLog.getInstance().logDebug(e.getLocalizedMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return magicValue;
        }
    }

    /**
     * Persists a newly made recording and logs a save event. It also adds the recording to the
     * cache when it has no url, writes its relation row and stores an encrypted info-check blob.
     * Everything runs in one lock hold.
     */
    public void saveRecord(CacheRecInfo cacheRecInfo) {
        synchronized (_lock) {
            if (cacheRecInfo == null) {
                return;
            }
            // Refuses the save when any row's singId equals this record's file key.
            if (hasSingId(cacheRecInfo.getFileKey())) {
                return;
            }
            SongLogManager logManager = SongLogManager.INSTANCE;
            SongSingPlayLogItem logItem = logManager.obtainCurrentItem();
            // songType 2 records are logged by their quality value as record id; any other type is
            // logged by song id.
            if (cacheRecInfo.getDuration() == 2) {
                logItem.setRecordId(cacheRecInfo.getQuality());
            } else {
                logItem.setSongId(cacheRecInfo.getSongId());
            }
            logItem.setOptionType(OptionType.SAVERECORD);
            logItem.setSongType(cacheRecInfo.getDuration());
            logItem.setSongTime(cacheRecInfo.codecId);
            logItem.setSingTime(cacheRecInfo.channels);
            logManager.flushCurrentItem();
            this.recordInfo = cacheRecInfo;
            // Only records without a url, which saveRecord writes into singId, join the front of
            // the cache. Records that already have one are written to the database alone.
            if (cacheRecInfo.getUrl() == null) {
                if (_recordList == null) {
                    _recordList = new ArrayList<CacheRecInfo>();
                }
                _recordList.add(0, cacheRecInfo);
            }
            String extraInfo = cacheRecInfo.extraInfo;
            if (extraInfo == null) {
                extraInfo = "";
            }
            String other = "";
            try {
                JSONObject json = new JSONObject();
                json.put("isBackUpSong", cacheRecInfo.priority);
                json.put("videoId", cacheRecInfo.sourceId);
                json.put("ytbOffset", cacheRecInfo.score);
                // If building the JSON fails, other stays "", and queryRecords skips an empty
                // value.
                other = ByteUtils.toHexString(json.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                AppLog.logKlog("playback--->>>record name:" + cacheRecInfo.getAlbumId() + ",songType:" + cacheRecInfo.getDuration() + ",save OtherErr:"
                        + e.getLocalizedMessage() + ",other:");
            }
            AppLog.logKlog("playback--->>>record name:" + cacheRecInfo.getAlbumId() + ",songType:" + cacheRecInfo.getDuration() + ",vId:" + cacheRecInfo.sourceId + ",save Other:" + other);
            // The 26 values bind to the 26 columns in listed order. sourceUrl gets "|version_1"
            // appended, which queryRecords splits back off as encodingName.
            Object[] values = new Object[] {
                    cacheRecInfo.getSongId(), cacheRecInfo.getAlbumId(), cacheRecInfo.getPath(), cacheRecInfo.getLyricsPath(),
                    cacheRecInfo.getFileKey(), cacheRecInfo.getTitle(), cacheRecInfo.getBitrate(), cacheRecInfo.getArtist(),
                    cacheRecInfo.getAlbum(), cacheRecInfo.getFormat(), cacheRecInfo.getTrackNo(), cacheRecInfo.getQuality(),
                    cacheRecInfo.getState(), cacheRecInfo.getRating(), cacheRecInfo.getCover(), cacheRecInfo.getDuration(),
                    cacheRecInfo.getFileSize(), cacheRecInfo.getTag(), cacheRecInfo.getExtra(), cacheRecInfo.getFileType(),
                    cacheRecInfo.getUrl(), cacheRecInfo.getSourceUrl() + "|version_1", cacheRecInfo.codecId, other, extraInfo,
                    cacheRecInfo.channels
            };
            try {
                mDbHelper.getWritableDatabase().execSQL("INSERT INTO record_v3(songId, songName, album, songIndex, recordName, author, score, recordLength, date, time,shareState,originateChorusRecId,recordType,recordCompleteState,singer,songType,lrcType,songSrc,shareContent,shareType,singId,tencentKey,songTimelen,other,lotteryInfo,recTimelen) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        values);
                mDbHelper.close();
                // Shares the try with the insert, so the relation row and the info check are
                // written only when the record row was.
                insertRelation(cacheRecInfo);
                insertInfoCheck(cacheRecInfo.getFileKey(), KCryptor.encrypt(cacheRecInfo.buildRecInfo().getBytes("UTF-8")));
            } catch (Exception e) {
                AppLog.getInstance().logDebug(e.getLocalizedMessage());
            }
        }
    }

    /**
     * The pair's first value becomes record_id and its second share_pic_path. No duplicate check
     * is made.
     */
    public void insertShareEditInfo(StringPair pair) {
        if (pair == null) {
            return;
        }
        synchronized (_lock) {
            try {
                mDbHelper.getWritableDatabase().execSQL("insert into record_share_edit_info(record_id,share_pic_path) values (?,?)", new Object[] {
                        pair.getFirst(), pair.getSecond()
                });
                mDbHelper.close();
            } catch (Exception localException) {
            }
        }
    }

    /**
     * Changes only the database; the cached fileSize, which saveRecord writes into lrcType, is not
     * touched.
     */
    public void updateLrcType(int lrcType, String recordName) {
        synchronized (_lock) {
            try {
                mDbHelper.getWritableDatabase().execSQL("UPDATE record_v3 set lrcType=? WHERE recordName=?", new Object[] {
                        lrcType, recordName
                });
                mDbHelper.close();
            } catch (Exception localException) {
            }
        }
    }

    /**
     * The first update has no catch, so if it fails the exception propagates and the tone update
     * is never tried. The tone update failing is only logged.
     */
    public void updateMusicMagic(String songId, float accValue, float recValue, float magicValue, int tone) {
        if (songId == null) {
            return;
        }
        synchronized (_lock) {
            mDbHelper.getWritableDatabase().execSQL("UPDATE music_magic_data set accValue=?,recValue=?,magicValue=? WHERE songId=?", new Object[] {
                    accValue, recValue, magicValue, songId
            });
            mDbHelper.close();
            try {
                mDbHelper.getWritableDatabase().execSQL("UPDATE TABLE_MUSICE_TONE_INFO set tone=? WHERE songId=?", new Object[] {
                        tone, songId
                });
                mDbHelper.close();
            } catch (Exception e) {
                AppLog.getInstance().logDebug(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Updates the five tuning values of an existing row; with no row nothing happens. headSet is
     * not changed here.
     */
    public void updateRecordMagic(String recordName, float accValue, float recValue, float magicValue, int keyValue, int adjustValue) {
        if (recordName == null) {
            return;
        }
        synchronized (_lock) {
            try {
                mDbHelper.getWritableDatabase().execSQL("UPDATE record_magic_data set accValue=?,recValue=?,magicValue=?,keyValue=?,adjustValue=? WHERE recordName=?", new Object[] {
                        accValue, recValue, magicValue, keyValue, adjustValue, recordName
                });
                mDbHelper.close();
            } catch (Exception localException) {
            }
        }
    }

    /**
     * Replaces the blob stored by insertInfoCheck. Blank names are ignored inside the lock.
     */
    public void updateRecordInfoCheck(String recordName, byte[] info) {
        synchronized (_lock) {
            if ((recordName == null) || (recordName.length() <= 0)) {
                return;
            }
            try {
                mDbHelper.getWritableDatabase().execSQL("update record_info_check set field2=? where field1=?", new Object[] {
                        info, recordName
                });
                mDbHelper.close();
            } catch (Exception localException) {
            }
        }
    }

    /**
     * The duplicate check runs before the lock is taken, so two concurrent calls for a new id can
     * both pass it.
     */
    public void insertMagicEditInfo(String recordId) {
        if ((recordId != null) && (recordId.trim().length() > 0) && !hasMagicEditInfo(recordId)) {
            synchronized (_lock) {
                try {
                    mDbHelper.getWritableDatabase().execSQL("insert into TABLE_MAGIC_EDIT_INFO(field1) values (?)", new Object[] {
                            recordId
                    });
                    mDbHelper.close();
                } catch (Exception localException) {
                }
            }
        }
    }

    /**
     * Writes the magic row and the tone row in separate tries, so one can succeed without the
     * other. Each failure is logged.
     */
    public void insertMusicMagic(String songId, float accValue, float recValue, float magicValue, int tone) {
        if (songId == null) {
            return;
        }
        synchronized (_lock) {
            try {
                mDbHelper.getWritableDatabase().execSQL("INSERT INTO music_magic_data(songId,accValue,recValue,magicValue) VALUES (?,?,?,?)", new Object[] {
                        songId, accValue, recValue, magicValue
                });
                mDbHelper.close();
            } catch (Exception e) {
                AppLog.getInstance().logDebug(e.getLocalizedMessage());
            }
            try {
                mDbHelper.getWritableDatabase().execSQL("INSERT INTO TABLE_MUSICE_TONE_INFO(songId,tone) VALUES (?,?)", new Object[] {
                        songId, tone
                });
                mDbHelper.close();
            } catch (Exception e) {
                AppLog.getInstance().logDebug(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Changes only the database; the cached albumId, which saveRecord writes into songName, keeps
     * its old value.
     */
    public void updateRecordSongName(String recordName, String songName) {
        synchronized (_lock) {
            try {
                mDbHelper.getWritableDatabase().execSQL("UPDATE record_v3 set songName=? WHERE recordName=?", new Object[] {
                        songName, recordName
                });
                mDbHelper.close();
            } catch (Exception localException) {
            }
        }
    }

    /**
     * Reloads the cache from the database, then writes an encrypted info check for every record
     * that lacks one. A failure on one record is logged and the loop goes on.
     */
    public void fillMissingInfoChecks() {
        ArrayList<CacheRecInfo> recordList = loadRecords();
        if ((recordList != null) && (recordList.size() > 0)) {
            for (int i = 0; i < recordList.size(); i++) {
                if (!hasInfoCheck(recordList.get(i).getFileKey())) {
                    try {
                        insertInfoCheck(recordList.get(i).getFileKey(), KCryptor.encrypt(recordList.get(i).buildRecInfo().getBytes("UTF-8")));
                    } catch (Exception e) {
                        AppLog.getInstance().logDebug(e.getLocalizedMessage());
                    }
                }
            }
        }
    }

    public void insertRecordMagic(String recordName, float accValue, float recValue, float magicValue, boolean headSet, int keyValue, int adjustValue) {
        if (recordName == null) {
            return;
        }
        synchronized (_lock) {
            try {
                mDbHelper.getWritableDatabase().execSQL("INSERT INTO record_magic_data(recordName,accValue,recValue,magicValue,headSet,keyValue,adjustValue) VALUES (?,?,?,?,?,?,?)", new Object[] {
                        recordName, accValue, recValue, magicValue, headSet ? 1 : 0, keyValue, adjustValue
                });
                mDbHelper.close();
            } catch (Exception localException) {
            }
        }
    }

    /**
     * Marks the record's share as done (state 3). shareType 2 adds a renren row, 3 stamps the
     * weibo rows with id and URL, and any other type only gets the mark. The shared flag is not
     * read.
     */
    public void handleShareResult(String weiboId, String weiboUrl, String recordName, int shareType, boolean shared) {
        markShareDone(recordName);
        if (shareType != 2) {
            if (shareType == 3) {
                updateWeiboSina(weiboId, weiboUrl, recordName);
            }
        } else {
            insertRenren(recordName);
        }
    }

    /**
     * -1 is handed to the controller as the final state it reports.
     */
    public void cancelPlayerLoad() {
        if (shareController != null) {
            shareController.reportIfNeeded(-1);
        }
    }

    /**
     * Null or empty names are ignored; no duplicate check is made, so hasInfoCheck is the guard
     * callers use.
     */
    public void insertInfoCheck(String recordName, byte[] info) {
        synchronized (_lock) {
            if ((recordName == null) || (recordName.length() <= 0)) {
                return;
            }
            try {
                mDbHelper.getWritableDatabase().execSQL("insert into record_info_check(field1,field2) values (?,?)", new Object[] {
                        recordName, info
                });
                mDbHelper.close();
            } catch (Exception localException) {
            }
        }
    }

    /**
     * Ends a record's share: it stops the run item if this record is current, removes it from the
     * queue, then rolls it back through handleShareFailure. Unlike stopPlayingRecord, no
     * intermediate share state is written before the rollback. A null name does nothing.
     */
    public void finishShare(String recordName, ArrayList<Integer> shareList) {
        if (recordName != null) {
            if ((recordInfoNow != null) && recordInfoNow.getFileKey().equals(recordName)) {
                this.started = false;
                if (this.shareController != null) {
                    this.shareController.release();
                    this.shareController = null;
                }
                clearCurRecord();
            }
            removeFromQueue(recordName);
            handleShareFailure(recordName, shareList);
        }
    }

    /**
     * True when a matching row exists. False for a blank name, for no row, or on error.
     */
    public boolean hasInfoCheck(String recordName) {
        synchronized (_lock) {
            boolean exists = false;
            if ((recordName == null) || (recordName.length() <= 0)) {
                return false;
            }
            Cursor cursor = null;
            try {
                cursor = mDbHelper.getReadableDatabase().rawQuery("select * from record_info_check where field1=?", new String[] {
                        recordName
                });
                if ((cursor == null) || (cursor.getCount() < 1)) {
                    return false;
                }
                exists = cursor.moveToFirst();
                mDbHelper.close();
            } catch (Exception localException) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return exists;
        }
    }

    /**
     * True when the record id has a row. False for a blank id, for no row, or on error.
     */
    public boolean hasMagicEditInfo(String recordId) {
        if ((recordId == null) || (recordId.length() <= 0)) {
            return false;
        }
        synchronized (_lock) {
            Cursor cursor = null;
            try {
                cursor = mDbHelper.getReadableDatabase().rawQuery("select * from TABLE_MAGIC_EDIT_INFO where field1=?", new String[] {
                        recordId
                });
                if ((cursor != null) && (cursor.getCount() >= 1)) {
                    mDbHelper.close();
                    return true;
                }
                mDbHelper.close();
            } catch (Exception localException) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return false;
        }
    }

    /**
     * Writes the singId to the database and to the cached url of the first match. An exception
     * from the database write skips the cache update.
     */
    public void updateSingIdInList(String recordName, String singId) {
        synchronized (_lock) {
            try {
                mDbHelper.getWritableDatabase().execSQL("UPDATE record_v3 set singId=? WHERE recordName=?", new Object[] {
                        singId, recordName
                });
                mDbHelper.close();
                if ((_recordList != null) && (_recordList.size() > 0)) {
                    for (int i = 0; i < _recordList.size(); i++) {
                        if (_recordList.get(i).getFileKey().equals(recordName)) {
                            _recordList.get(i).setUrl(singId);
                            break;
                        }
                    }
                }
            } catch (Exception localException) {
            }
        }
    }

    /**
     * True when a share edit row exists for the id. False for a blank id, for no row, or on error.
     */
    public boolean hasShareEditInfo(String recordId) {
        if ((recordId == null) || (recordId.length() <= 0)) {
            return false;
        }
        synchronized (_lock) {
            Cursor cursor = null;
            try {
                cursor = mDbHelper.getReadableDatabase().rawQuery("select * from record_share_edit_info where record_id=?", new String[] {
                        recordId
                });
                if ((cursor != null) && (cursor.getCount() >= 1)) {
                    mDbHelper.close();
                    return true;
                }
                mDbHelper.close();
            } catch (Exception localException) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return false;
        }
    }

    /**
     * Checks the cache only, not the database, so it returns false before loadRecords or
     * saveRecord has filled _recordList.
     */
    public boolean containsRecord(String recordName) {
        if ((_recordList != null) && (_recordList.size() > 0)) {
            int size = _recordList.size();
            for (int i = 0; i < size; i++) {
                if (_recordList.get(i).getFileKey().equals(recordName) || _recordList.get(i).getFileKey().equals(recordName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
