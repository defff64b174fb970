/*
 * Downloads a song's files into cache paths and keeps a database table of downloaded songs.
 * downloadSong is the entry point. It first fills in missing lyric and cover addresses from the
 * song details, then runs either the chorus pipeline or the extend pipeline. Both pipelines
 * replace the shared FileDownloader before they start. When a DownloadListener is set, each file
 * gets a slice of one 0..100 progress scale through SongProgressListener. Every database read or
 * write holds one static lock and closes the helper afterwards.
 */
package app.download2;

import android.database.Cursor;

import app.database.BaseDbHelper;

import app.download.FileDownloader;

import app.emoji.bean.SongItem2;

import app.error.DataFetchException;

import app.error.NetworkException;

import app.model.MediaItem;

import app.net.UrlConfig;

import app.report.OptionType;

import app.report.SongLogManager;

import app.report.SongSingPlayLogItem;

import app.util2.AppLog;

import app.util2.AppUtils;

import app.util2.CacheKeys;

import app.util2.DataCacheUtil;

import app.util2.FileCrypter;

import app.util2.PrefsHelper;

import app.util2.SongFileUtils;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.io.File;
import java.util.ArrayList;

public class ChorusDownloader {
    /**
     * Zero-length array used only as a monitor. Because it is static, it serializes database
     * access across every instance, including one built after reset.
     */
    private static final byte[] databaseLock = new byte[0];
    /**
     * Lazily created singleton, returned by getInstance and cleared by reset.
     */
    private static ChorusDownloader instance;

    /**
     * Current downloader. Each download replaces it with a fresh object after asking the previous
     * one to cancel on a background thread.
     */
    private FileDownloader downloader = null;
    private BaseDbHelper database = null;
    /**
     * Outer listener, set by downloadSong or setListener. When it is non-null, each file is
     * fetched with startDownload and a SongProgressListener that forwards scaled progress here.
     * When it is null, files are fetched with resumeDownload and no progress is reported.
     */
    private DownloadListener listener = null;

    /**
     * Protected so callers go through getInstance. Builds the downloader and a database helper on
     * the application context.
     */
    protected ChorusDownloader() {
        downloader = new FileDownloader(null);
        if (database == null) {
            database = new BaseDbHelper(HeroApplication.getInstance());
        }
    }

    /**
     * Only drops the singleton reference, and the next getInstance builds a new instance. Nothing
     * here cancels the old instance's downloader.
     */
    public static void reset() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Null or blank ids are ignored. Any database error is swallowed, so a failed delete gives no
     * signal.
     */
    private void deleteRecord(String singId) {
        if (singId != null && singId.trim().length() > 0) {
            synchronized (databaseLock) {
                try {
                    database.getWritableDatabase().execSQL("DELETE FROM DB_CHORUS_DOWNED_TABLE_V3 WHERE singId=?",
                            new Object[]{singId});
                    database.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Fetches the main file, then the audio file (lyric type 0 only), the lyric and the cover.
     * Returns 1 on success, 4 on invalid input or a caught exception, or the failing
     * resumeDownload code. Each step returns early on failure, so later files are not fetched and
     * the main file is not decrypted.
     */
    private int downloadChorusSong(String singId, String posterUrl, String songFileUrl,
                                   String songId, int lyricType, String lyricUrl,
                                   String sccUrl) throws NetworkException, DataFetchException {
        if (singId == null || singId.trim().length() <= 0) {
            return 4;
        }
        if (posterUrl == null || posterUrl.trim().length() <= 0) {
            return 4;
        }
        if (songId == null || songId.trim().length() <= 0) {
            return 4;
        }
        AppLog.logKlog("KSong--->>> downNormalChorusSong singId:" + singId + ",songId:" + songId);
        // A new object is used instead of the old one, so a download still running on the old
        // object is cancelled asynchronously and cannot report into this run.
        if (downloader == null) {
            downloader = new FileDownloader(null);
        } else {
            stopAsync(downloader);
            downloader = new FileDownloader(null);
        }
        // All paths derive from singId. The lyric and cover first go to temporary names, and the
        // final paths are written only after a successful fetch.
        CacheKeys.PathResolver pathResolver = CacheKeys.FileStorage.pathResolver;
        String songPath = pathResolver.resolveCachePath(singId);
        String audioPath = pathResolver.getChorusPath(singId);
        String lrcPath = pathResolver.resolveLrcPath(singId);
        String coverPath = pathResolver.coverPath(singId);
        String tempLrcPath = lrcPath + ".templrc";
        String tempCoverPath = coverPath + ".tempkr";
        DataCacheUtil dataCacheUtil = DataCacheUtil.INSTANCE;
        dataCacheUtil.createFileDir(songPath);
        dataCacheUtil.createFileDir(audioPath);
        dataCacheUtil.createFileDir(tempLrcPath);
        dataCacheUtil.createFileDir(tempCoverPath);
        // Only lyric type 0 gets the extra audio file, and only type 0 can get the cover.
        boolean needAudio = lyricType == 0;
        // span: share of the overall progress (0..100) given to the next file
        int span;
        // Type 4 never fetches a lyric, and a lyric already on disk is reused. The main file keeps
        // 100 points of the scale when no lyric is needed, otherwise 90.
        boolean needLrc;
        if (lyricType != 4 && !new File(lrcPath).exists()) {
            span = 90;
            needLrc = true;
        } else {
            span = 100;
            needLrc = false;
        }
        boolean needCover;
        // Each extra file takes 10 points from the main file's share. Example: type 0 with neither
        // lyric nor cover on disk gives 100 → 90 → 80 → 70, so the main file reports 0..70 and
        // audio, lyric and cover get 10 points each.
        if (lyricType == 0 && !new File(coverPath).exists()) {
            span -= 10;
            needCover = true;
        } else {
            needCover = false;
        }
        if (needAudio) {
            span -= 10;
        }
        int nextSpan = 10;
        int offset;
        int result;
        // Without a listener no slices are used, so offset stays 0.
        if (listener == null) {
            result = downloader.resumeDownload(posterUrl, songPath);
            offset = 0;
        } else {
            try {
                downloader.setListener(new SongProgressListener(0, span, singId));
                downloader.startDownload(singId, posterUrl, songPath, 0);
                downloader.setListener(null);
                // With a listener, success is assumed unless startDownload throws, and any
                // exception maps to 4. The listener is detached in both branches so later
                // callbacks from this downloader don't land in this file's slice.
                result = 1;
            } catch (Exception e) {
                downloader.setListener(null);
                result = 4;
            }
            // The next file starts where the main file's slice ends, with a 10-point slice by
            // default.
            offset = span;
            span = 10;
        }
        if (result != 1) {
            AppLog.getInstance().logDebug("歌曲下载不成功" + posterUrl);
            return result;
        }
        if (needAudio) {
            if (listener == null) {
                result = downloader.resumeDownload(songFileUrl, audioPath);
                // Without a listener this value only sizes a slice that is never reported, since
                // no SongProgressListener is created.
                nextSpan = span;
            } else {
                try {
                    downloader.setListener(new SongProgressListener(offset, span, singId));
                    downloader.startDownload(singId, songFileUrl, audioPath, 0);
                    downloader.setListener(null);
                    result = 1;
                } catch (Exception e2) {
                    downloader.setListener(null);
                    result = 4;
                }
                offset += span;
                // When lyric and cover are not both still pending, the next slice takes whatever
                // remains so progress reaches 100. When both remain, they keep 10 points each.
                // Example: type 0 with the lyric on disk and the cover missing gives main 0..80,
                // audio 80..90, cover 90..100.
                if (!needLrc || !needCover) {
                    nextSpan = 100 - offset;
                }
            }
            if (result != 1) {
                AppLog.getInstance().logDebug("音高下载不成功" + songFileUrl);
                return result;
            }
            span = nextSpan;
        }
        AppLog.getInstance().logDebug("歌词类型 " + lyricType);
        // A null lyric address skips this step without failing the download.
        if (needLrc && lyricUrl != null) {
            if (listener == null) {
                result = downloader.resumeDownload(lyricUrl, tempLrcPath);
            } else {
                try {
                    downloader.setListener(new SongProgressListener(offset, span, singId));
                    downloader.startDownload(singId, lyricUrl, tempLrcPath, 0);
                    downloader.setListener(null);
                    result = 1;
                } catch (Exception e3) {
                    downloader.setListener(null);
                    result = 4;
                }
                offset += span;
                // If the cover still follows, it gets the remainder of the scale. Otherwise the
                // lyric slice was the last one.
                if (needCover) {
                    span = 100 - offset;
                }
            }
            if (result != 1) {
                AppLog.getInstance().logDebug("歌词下载不成功" + lyricUrl);
                return result;
            }
            // The temporary lyric is read back decrypted, written to the final path, and then
            // deleted. If nothing exists at the temporary path, no lyric is written and the
            // download still counts as successful.
            if (dataCacheUtil.fileExists(tempLrcPath)) {
                dataCacheUtil.writeFile(lrcPath, dataCacheUtil.readDecryptedBytes(tempLrcPath), true);
                dataCacheUtil.deleteFile(tempLrcPath);
            }
        }
        // Same pattern as the lyric: a null cover address skips this step. The offset is not
        // advanced afterwards because the cover is always the last file.
        if (needCover && sccUrl != null) {
            if (listener == null) {
                result = downloader.resumeDownload(sccUrl, tempCoverPath);
            } else {
                try {
                    downloader.setListener(new SongProgressListener(offset, span, singId));
                    downloader.startDownload(singId, sccUrl, tempCoverPath, 0);
                    downloader.setListener(null);
                    result = 1;
                } catch (Exception e4) {
                    downloader.setListener(null);
                    result = 4;
                }
            }
            if (result != 1) {
                AppLog.getInstance().logDebug("专辑图下载不成功" + sccUrl);
                return result;
            }
            if (dataCacheUtil.fileExists(tempCoverPath)) {
                dataCacheUtil.writeFile(coverPath, dataCacheUtil.readDecryptedBytes(tempCoverPath), true);
                dataCacheUtil.deleteFile(tempCoverPath);
            }
        }
        // The main file is decrypted in place only after every other step has succeeded, so an
        // early return leaves it in its downloaded form.
        FileCrypter.decryptFileInPlace(songPath);
        return 1;
    }

    /**
     * Shorter pipeline with no audio or cover. The main file reports 0..80 and the lyric 80..99.
     * Returns 1, 4 on invalid input or an exception, or the resumeDownload code. songId is only
     * logged.
     */
    private int downloadExtendSong(String singId, String songId, String posterUrl,
                                   String lyricUrl, int lyricType) throws NetworkException {
        if (singId == null || singId.trim().length() <= 0) {
            return 4;
        }
        if (posterUrl == null || posterUrl.trim().length() <= 0) {
            return 4;
        }
        // Starts at 1, and the listener branches only change it when an exception is caught.
        int result = 1;
        AppLog.logKlog("KSong--->>> downExtend singId:" + singId + ",songId:" + songId);
        if (downloader == null) {
            downloader = new FileDownloader(null);
        } else {
            stopAsync(downloader);
            downloader = new FileDownloader(null);
        }
        CacheKeys.PathResolver pathResolver = CacheKeys.FileStorage.pathResolver;
        String songPath = pathResolver.resolveCachePath(singId);
        String lrcPath = pathResolver.resolveLrcPath(singId);
        String tempLrcPath = lrcPath + ".templrc";
        DataCacheUtil dataCacheUtil = DataCacheUtil.INSTANCE;
        dataCacheUtil.createFileDir(songPath);
        dataCacheUtil.createFileDir(tempLrcPath);
        if (listener == null) {
            result = downloader.resumeDownload(posterUrl, songPath);
        } else {
            try {
                AppLog.logKlog("KSong--->>> downExtend ");
                downloader.setListener(new SongProgressListener(0, 80, singId));
                downloader.startDownload(singId, posterUrl, songPath, 0);
                downloader.setListener(null);
            } catch (Exception e) {
                result = 4;
            }
        }
        if (result != 1) {
            return result;
        }
        // With lyricType 4, no lyric name, or a lyric already on disk, the lyric step is skipped,
        // but the main file still gets decrypted.
        if (lyricType == 4 || lyricUrl == null || lyricUrl.trim().length() == 0 || new File(lrcPath).exists()) {
            FileCrypter.decryptFileInPlace(songPath);
            return 1;
        }
        // On this path a type 6 lyric name arrives without its base, because downloadSong passes
        // lrcName through unchanged. The base is prefixed here.
        if (lyricType == 6) {
            lyricUrl = AppUtils.getNotoneLrcUrl() + lyricUrl;
        }
        if (listener == null) {
            result = downloader.resumeDownload(lyricUrl, tempLrcPath);
        } else {
            try {
                downloader.setListener(new SongProgressListener(80, 19, singId));
                downloader.startDownload(singId, lyricUrl, tempLrcPath, 0);
                downloader.setListener(null);
            } catch (Exception e2) {
                result = 4;
            }
        }
        if (result != 1) {
            return result;
        }
        // Same decrypting copy from the temporary lyric path as in the chorus pipeline.
        if (dataCacheUtil.fileExists(tempLrcPath)) {
            dataCacheUtil.writeFile(lrcPath, dataCacheUtil.readDecryptedBytes(tempLrcPath), true);
            dataCacheUtil.deleteFile(tempLrcPath);
        }
        // As in the early return above, the main file is decrypted only after the lyric step has
        // finished or been skipped.
        FileCrypter.decryptFileInPlace(songPath);
        return 1;
    }

    /**
     * Creates the instance on the first call and again after reset.
     */
    public static ChorusDownloader getInstance() {
        if (instance == null) {
            instance = new ChorusDownloader();
        }
        return instance;
    }

    /**
     * Cancels on a separate thread so the caller does not block. The downloader reference is
     * captured when this is called, so replacing the field right afterwards still cancels the old
     * object.
     */
    private void stopAsync(FileDownloader fileDownloader) {
        new Thread(new Runnable() {
            FileDownloader downloader;

            {
                this.downloader = fileDownloader;
            }

            @Override
            public void run() {
                if (this.downloader != null) {
                    this.downloader.cancel();
                }
                this.downloader = null;
            }
        }).start();
    }

    /**
     * Deletes the cached files before the asynchronous cancel and leaves the database record in
     * place.
     */
    public void cancelDownload(String singId) {
        SongFileUtils.deleteSongFiles(singId);
        stopAsync(downloader);
    }

    /**
     * Removes the database record, the cached files and the value kept by deleteAccTime for this
     * id.
     */
    public void removeSong(String songid) {
        deleteRecord(songid);
        SongFileUtils.deleteSongFiles(songid);
        SongDownloadManager.getInstance().deleteAccTime(songid);
    }

    /**
     * Entry point. Returns 3 when no song details are found, 5 or 6 for song file types 1 or 3,
     * and otherwise whatever the chosen pipeline returns. A songId that is neither null nor "-1"
     * selects the chorus pipeline, and anything else runs the extend pipeline.
     */
    public int downloadSong(String singId, String posterUrl, String songFileUrl,
                            String songId, String lrcName, int lrcType,
                            String sccUrl, DownloadListener downloadListener) throws NetworkException,
            DataFetchException {
        AppUtils.reportDownloadSong(singId, 2);
        AppLog.logKlog("KSong--->>> downFile singId:" + singId + ",songId:" + songId);
        // A download entry is written to the current log item before any work starts, whether or
        // not the download later succeeds.
        if (singId != null) {
            SongLogManager songLogManager = SongLogManager.INSTANCE;
            SongSingPlayLogItem obtainCurrentItem = songLogManager.obtainCurrentItem();
            obtainCurrentItem.setRecordId(singId);
            obtainCurrentItem.setSongType(2);
            obtainCurrentItem.setOptionType(OptionType.DOWNLOAD);
            songLogManager.flushCurrentItem();
        }
        // Stored on the shared field so both pipelines and SongProgressListener see it. It stays
        // set after this call returns.
        listener = downloadListener;
        long currentTimeMillis = System.currentTimeMillis();
        // The preference is in seconds (default 3) and is converted to milliseconds. Exceeding it
        // only triggers a report and never stops the download.
        long overtimeLimit = PrefsHelper.getIntPref(AppUtils.getStringRes(R.string.SP_KEY_SONG_DOWN_OVERTIME_TIME), 3) * 1000;
        int result;
        if (songId != null && !songId.equals("-1")) {
            // Details are fetched only when the lyric or cover address is missing. Both are then
            // rebuilt from the details, overwriting whichever one was supplied.
            if (lrcName == null || lrcName.length() == 0 || sccUrl == null || sccUrl.length() == 0) {
                SongItem2 song = SongListManager.getInstance().fetchSongDetail(songId);
                if (song == null) {
                    return 3;
                }
                if (song.getFileType() == 1) {
                    return 5;
                }
                if (song.getFileType() == 3) {
                    return 6;
                }
                if (lrcType == 6) {
                    lrcName = AppUtils.getNotoneLrcUrl() + song.getSourceName();
                } else {
                    // A source name that already contains "http" is used as a full address. Any
                    // other value is appended to the lyric base.
                    lrcName = (song.getSourceName() == null || !song.getSourceName().contains("http")) ? UrlConfig.getInstance().lyricBase + song.getSourceName() : song.getSourceName();
                }
                // The cover address is always the cover base plus the song's codec value.
                sccUrl = UrlConfig.getInstance().krBase + song.getCodec();
            }
            result = downloadChorusSong(singId, posterUrl, songFileUrl, songId, lrcType, lrcName, sccUrl);
        } else {
            result = downloadExtendSong(singId, songId, posterUrl, lrcName, lrcType);
        }
        // The elapsed time covers the detail lookup and all file downloads.
        if (System.currentTimeMillis() - currentTimeMillis > overtimeLimit) {
            AppUtils.reportSongDownloadOvertime(singId, 2, posterUrl);
        }
        return result;
    }

    /**
     * Returns null, not an empty list, when nothing is stored or text is null. Matching is
     * case-insensitive on the lyricUrl and cover fields, which insertSong writes to the songName
     * and userName columns.
     */
    public ArrayList<MediaItem> searchSongs(String text) {
        ArrayList<MediaItem> allSongs = getAllSongs();
        if (allSongs == null || allSongs.size() <= 0) {
            return null;
        }
        if (text == null) {
            return null;
        }
        ArrayList<MediaItem> arrayList = new ArrayList<MediaItem>();
        for (int i = 0; i < allSongs.size(); i++) {
            if (allSongs.get(i).getLyricUrl().toLowerCase().contains(text.toLowerCase()) ||
                    allSongs.get(i).getCover().toLowerCase().contains(text.toLowerCase())) {
                arrayList.add(allSongs.get(i));
            }
        }
        return arrayList;
    }

    /**
     * Reads columns 1 to 15 into the MediaItem setters, skipping column 0. Returns null when no
     * row matches or when any error occurs.
     */
    public MediaItem getSong(String singId) {
        synchronized (databaseLock) {
            Cursor cursor = null;
            MediaItem mediaItem = null;
            try {
                cursor = database.getReadableDatabase().rawQuery(
                        "select * from DB_CHORUS_DOWNED_TABLE_V3 where singId=?", new String[]{singId});
                if (cursor != null && cursor.getCount() >= 1 && cursor.moveToFirst()) {
                    mediaItem = new MediaItem();
                    mediaItem.setTitle(cursor.getString(1));
                    mediaItem.setArtist(cursor.getString(2));
                    mediaItem.setAlbum(cursor.getString(3));
                    mediaItem.setCover(cursor.getString(4));
                    mediaItem.setUrl(cursor.getString(5));
                    mediaItem.setLyricUrl(cursor.getString(6));
                    mediaItem.setSource(cursor.getString(7));
                    mediaItem.setPlayUrl(cursor.getString(8));
                    mediaItem.setQuality(cursor.getString(9));
                    mediaItem.setAvatar(cursor.getString(10));
                    mediaItem.setLyric(cursor.getString(11));
                    mediaItem.setExtra(cursor.getString(12));
                    mediaItem.setTotalCount(cursor.getInt(13));
                    mediaItem.setPageNumber(cursor.getInt(14));
                    mediaItem.setDescription(cursor.getString(15));
                }
                // The helper is closed after every operation, so each call opens the database
                // again.
                database.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return mediaItem;
        }
    }

    /**
     * Returns null when no row matches or the query fails.
     */
    public String getHeaderUrl(String singId) {
        synchronized (databaseLock) {
            Cursor cursor = null;
            String headerUrl = null;
            try {
                cursor = database.getReadableDatabase().rawQuery(
                        "select headerUrl from DB_CHORUS_DOWNED_TABLE_V3 where singId=?", new String[]{singId});
                if (cursor != null && cursor.getCount() >= 1 && cursor.moveToFirst()) {
                    headerUrl = cursor.getString(0);
                }
                database.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return headerUrl;
        }
    }

    /**
     * Same lookup pattern as getHeaderUrl, reading the userName column.
     */
    public String getUserName(String singId) {
        synchronized (databaseLock) {
            Cursor cursor = null;
            String userName = null;
            try {
                cursor = database.getReadableDatabase().rawQuery(
                        "select userName from DB_CHORUS_DOWNED_TABLE_V3 where singId=?", new String[]{singId});
                if (cursor != null && cursor.getCount() >= 1 && cursor.moveToFirst()) {
                    userName = cursor.getString(0);
                }
                database.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return userName;
        }
    }

    /**
     * Does nothing for a null item. Database errors are swallowed.
     */
    public void insertSong(MediaItem song) {
        if (song == null) {
            return;
        }
        synchronized (databaseLock) {
            try {
                // MediaItem fields are stored by position: title goes to singId, artist to userId,
                // album to songId, cover to userName, and so on down to description in songSrc.
                // getSong and getAllSongs read columns 1 to 15 back into the same setters in the
                // same order, so the values round-trip only if the table's columns from index 1
                // follow this insert list.
                database.getWritableDatabase().execSQL("INSERT INTO DB_CHORUS_DOWNED_TABLE_V3(singId, userId, songId, userName, gender, songName, recordDate, album,songIndex,songInitialIndex, headerUrl, userSpace,songType,lrcType,songSrc) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{song.getTitle(), song.getArtist(), song.getAlbum(), song.getCover(), song.getUrl(), song.getLyricUrl(), song.getSource(), song.getPlayUrl(), song.getQuality(), song.getAvatar(), song.getLyric(), song.getExtra(), Integer.valueOf(song.getTotalCount()), Integer.valueOf(song.getPageNumber()), song.getDescription()});
                database.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * A record without cached files is treated as stale. The record, files and stored time are
     * removed, and false is returned.
     */
    public boolean isDownloadComplete(String songId) {
        MediaItem song = getSong(songId);
        if (song == null) {
            return false;
        }
        if (SongFileUtils.hasCachedFile(songId)) {
            return true;
        }
        removeSong(songId);
        return false;
    }

    /**
     * True when at least one row has this singId. Errors yield false.
     */
    public boolean hasSong(String singId) {
        synchronized (databaseLock) {
            boolean found = false;
            Cursor cursor = null;
            try {
                cursor = database.getReadableDatabase().rawQuery(
                        "select count(*) from DB_CHORUS_DOWNED_TABLE_V3 WHERE singId=?", new String[]{singId});
                if (cursor != null && cursor.getCount() >= 1 && cursor.moveToFirst() && cursor.getInt(0) != 0) {
                    found = true;
                }
                database.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return found;
        }
    }

    /**
     * Rows come newest first by id. Returns null rather than an empty list when the table is empty
     * or the query fails.
     */
    public ArrayList<MediaItem> getAllSongs() {
        synchronized (databaseLock) {
            Cursor cursor = null;
            ArrayList<MediaItem> arrayList = null;
            try {
                cursor = database.getReadableDatabase().rawQuery("select * from DB_CHORUS_DOWNED_TABLE_V3 order by id desc", null);
                if (cursor != null && cursor.getCount() >= 1) {
                    arrayList = new ArrayList<MediaItem>();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        MediaItem mediaItem = new MediaItem();
                        mediaItem.setTitle(cursor.getString(1));
                        mediaItem.setArtist(cursor.getString(2));
                        mediaItem.setAlbum(cursor.getString(3));
                        mediaItem.setCover(cursor.getString(4));
                        mediaItem.setUrl(cursor.getString(5));
                        mediaItem.setLyricUrl(cursor.getString(6));
                        mediaItem.setSource(cursor.getString(7));
                        mediaItem.setPlayUrl(cursor.getString(8));
                        mediaItem.setQuality(cursor.getString(9));
                        mediaItem.setAvatar(cursor.getString(10));
                        mediaItem.setLyric(cursor.getString(11));
                        mediaItem.setExtra(cursor.getString(12));
                        mediaItem.setTotalCount(cursor.getInt(13));
                        mediaItem.setPageNumber(cursor.getInt(14));
                        mediaItem.setDescription(cursor.getString(15));
                        arrayList.add(mediaItem);
                        cursor.moveToNext();
                    }
                }
                database.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return arrayList;
        }
    }

    /**
     * Cancels the current downloader asynchronously without touching files or records.
     */
    public void stopTasks() {
        stopAsync(downloader);
    }

    /**
     * Replaced again by every downloadSong call.
     */
    public void setListener(final DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Maps one file's progress into its slice of the overall 0..100 scale for the outer listener.
     * Only events whose id equals songId count. Size events just store the latest size, and only
     * state, cancel and removal events are forwarded.
     */
    private class SongProgressListener implements DownloadListener {
        private int max;
        private int offset;
        private String songId;
        /**
         * Starts at 1 so a state update that arrives before any size is known does not divide by
         * zero.
         */
        private int totalSize = 1;

        public SongProgressListener(int offset, int max, String songId) {
            this.offset = offset;
            this.max = max;
            this.songId = songId;
        }

        @Override
        public void onSongUpdated(String id, int size) {
            AppLog.logKlog("KSong--->>> onUpdateMp3Size: songId=" + id + ",csi:" + this.songId + ",total=" + this.totalSize + ", fileSize=" + size);
            if (id != null && this.songId != null && id.equals(this.songId)) {
                this.totalSize = size;
            }
        }

        @Override
        public void onDownloadProgress(String id, int size) {
            if (id != null && this.songId != null && id.equals(this.songId)) {
                this.totalSize = size;
            }
        }

        @Override
        public void onDownloadComplete(String id, int size) {
            AppLog.logKlog("KSong--->>> onUpdateOrgMp3Size: songId=" + id + ",csi:" + this.songId + ",total=" + this.totalSize + ", fileSize=" + size);
            if (id != null && this.songId != null && id.equals(this.songId)) {
                this.totalSize = size;
            }
        }

        @Override
        public void onDownloadFailed(String id, int size) {
            AppLog.logKlog("KSong--->>> onUpdateFileSize: songId=" + id + ",csi:" + this.songId + ",total=" + this.totalSize + ", fileSize=" + size);
            if (id != null && this.songId != null && id.equals(this.songId)) {
                this.totalSize = size;
            }
        }

        @Override
        public void onDownloadCancel(String id) {
            if (listener != null && id != null && this.songId != null && id.equals(this.songId)) {
                listener.onDownloadCancel(id);
            }
        }

        @Override
        public void onDownloadStart(String id, int size) {
            AppLog.logKlog("KSong--->>> onUpdateKrSize: songId=" + id + ",csi:" + this.songId + ",total=" + this.totalSize + ", fileSize=" + size);
            if (id != null && this.songId != null && id.equals(this.songId)) {
                this.totalSize = size;
            }
        }

        @Override
        public void onSongStateChanged(String id, int position) {
            if (listener != null && id != null && this.songId != null && id.equals(this.songId)) {
                int total = this.totalSize;
                // Example: offset 70, max 10, total 2000, position 1000 gives 1000×100×10/2000/100
                // + 70 = 75. A size callback that reports 0 stops updates until a nonzero size
                // arrives.
                if (total != 0) {
                    // map this file's progress into its [offset, offset + max] slice
                    int progress = (int) (position * 100.0F * this.max / total / 100.0F + this.offset);
                    AppLog.logKlog("KSong--->>> onDownIng: pos=" + position + ",total=" + this.totalSize + ", max=" + this.max + ",offset=" + this.offset + ",p=" + progress);
                    listener.onSongStateChanged(id, progress);
                }
            }
        }

        @Override
        public void onSongRemoved(String id) {
            if (listener != null && id != null && this.songId != null && id.equals(this.songId)) {
                listener.onSongRemoved(id);
            }
        }
    }
}
