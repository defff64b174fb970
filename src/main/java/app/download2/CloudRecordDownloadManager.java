/*
 * Downloads cloud-stored recordings one at a time: songs join an in-memory list, and while one is
 * being fetched, later ones are marked queued. File transfer runs on a background HandlerThread
 * through a FileDownloader, which reports back through the DownloadListener callbacks. A
 * main-looper handler handles user feedback and completion. Each download pass checks the audio
 * file and then the lyric file on disk, and fetches the first one that is missing or short. Once
 * both are present, it decrypts the audio, and the main handler saves the record and starts the
 * next queued song. Song states are mirrored into the list entries and into CloudRecordDao.
 */
package app.download2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import app.download.FileDownloader;

import app.error.DataFetchException;
import app.error.NetworkException;

import app.order.CloudBackSongInfo;

import app.room.callback.CloudDownloadListener;

import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.FileCrypter;
import app.util2.ToastDialogHelper;

import api.SocialApi;

import java.io.File;
import java.util.ArrayList;

public class CloudRecordDownloadManager implements DownloadListener {
	private static CloudRecordDownloadManager instance;
	/**
	 * Download states are stored on each song and in CloudRecordDao. The main handler's message
	 * codes reuse the same numbers with different meanings (see getMainHandler).
	 */
	final private int idleState = 0;
	final private int queuedState = 1;
	final private int startingState = 2;
	final private int downloadingState = 3;
	final private int finishedState = 4;
	final private int failedState = 5;
	
	/**
	 * True while a song is being fetched. addSong uses it to queue a song instead of starting it,
	 * and the task posted by startSongDownload uses it to stop the previous song first.
	 */
	private boolean downloading = false;
	
	/**
	 * totalSize is the byte count of all files of the current song. completedBytes holds the bytes
	 * of files already fetched for it, so the percentage spans both files. lastPercent suppresses
	 * repeated progress messages.
	 */
	private int totalSize = 0;
	private int completedBytes = 0;
	private int lastPercent = 0;
	/**
	 * previousSongId is the song that was current before the latest start, so the posted start
	 * task can stop it. currentSongId is set on the main thread when that task runs, and cleared
	 * when the current song is removed.
	 */
	private String previousSongId = null;
	private String currentSongId = null;
	private CloudBackSongInfo currentSong = null;
	/**
	 * downloadHandler runs on the background download thread. mainHandler is created lazily on the
	 * main looper.
	 */
	private Handler downloadHandler = null;
	private Handler mainHandler = null;
	private CloudDownloadListener listener = null;
	private ArrayList<CloudBackSongInfo> songList = new ArrayList<CloudBackSongInfo>();
	private FileDownloader downloader = null;
	private String userId = null;
	private boolean ready = true;
	
	/**
	 * Creates the single instance on first call.
	 */
	public static CloudRecordDownloadManager getInstance() {
		if (instance == null) {
			instance = new CloudRecordDownloadManager();
		}
		return instance;
	}

	private CloudRecordDownloadManager() {
		downloader = new FileDownloader(this);
	}

	/**
	 * Linear search of the list by record id; returns the first match or null.
	 */
	private CloudBackSongInfo findSong(String songId) {
		int len = songList.size();
		for (int i = 0; i < len; i++) {
			if (songList.get(i).getRecordId().equals(songId)) {
				return songList.get(i);
			}
		}
		return null;
	}

	/**
	 * Sends code 5 to the main handler, which shows the network-error toast and stops the current
	 * song. The text rides along in obj but is not shown.
	 */
	private void sendError(String text) {
		Message message;
		message = Message.obtain();
		message.what = failedState;
		message.obj = text;
		getMainHandler().sendMessage(message);
	}

	/**
	 * If the song is the current one, it is cancelled without a queued-state update, then its
	 * files are deleted. Files must go before the list entry, because deleteSongFiles finds the
	 * song through the list. With needToast, the song gets state 4, which also resets its stored
	 * progress to 0.
	 */
	public void removeSong(String songId, boolean needToast) {
		if (songId == null || songId.trim().length() <= 0) {
			return;
		}
		CloudBackSongInfo song = findSong(songId);
		if (song == null) {
			return;
		}
		if (songId.equals(currentSongId)) {
			currentSongId = null;
			cancelTask(songId);
		}
		if (needToast) {
			notifySongState(songId, finishedState);
		}
		deleteSongFiles(songId);
		removeFromList(songId);
	}

	/**
	 * Asks the server to delete the record. Only when the server returns 0 is the song removed
	 * locally and from CloudRecordDao. Network and data exceptions from the API call reach the
	 * caller.
	 */
	public boolean deleteSong(String songId) throws NetworkException,
			DataFetchException {
		if (songId == null) {
			return false;
		}
		int error = SocialApi.getInstance().updateDelBack(songId, "0");
		boolean deleted = false;
		if (error == 0) {
			removeSong(songId, false);
			CloudRecordDao.getInstance().removeRecord(songId);
			deleted = true;
		}
		return deleted;
	}
	
	/**
	 * Keeps the song in the list and saves it to the DAO if absent there. The song is then either
	 * marked queued behind the running download or started at once.
	 */
	public void addSong(CloudBackSongInfo song) {
		if (song == null) {
			return;
		}
		songList.add(song);
		CloudRecordDao.getInstance().saveRecordIfAbsent(song);
		if (downloading) {
			notifySongState(song.getRecordId(), queuedState);
		} else {
			downloadSong(song.getRecordId());
		}
	}

	/**
	 * Passes the starting state and then the queued state to the DAO's replaceDownState.
	 */
	public void refreshCache() {
		CloudRecordDao.getInstance().replaceDownState(startingState, queuedState);
	}
	
	private void removeFromList(String recordId) {
		if (recordId == null || recordId.trim().length() <= 0) {
			return;
		}
		if (songList == null || songList.size() <= 0) {
			return;
		}
		int len = songList.size();
		for (int i = 0; i < len; i++) {
			if (songList.get(i).getRecordId().equals(recordId)) {
				songList.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Handles online recordings (rec types 2 and 3); type 2 keeps its lyric at the lyric path, and
	 * type 3 at the generic file path. Each call performs one step, so it is run again until both
	 * files are complete.
	 */
	private void downloadOnlineSong() throws Exception {
		String songPath = CacheKeys.FileStorage.pathResolver.resolveBasePath(currentSong.getRecordId());
		String lrcPath;
		if (currentSong.getRecType() == 2) {
			lrcPath = CacheKeys.FileStorage.pathResolver.resolveLrcPath(currentSong.getSongId());
		} else {
			lrcPath = CacheKeys.FileStorage.pathResolver.resolveFilePath(currentSong.getSongId());
		}
		
		// lyric type 4 has no lyric file to fetch
		if (currentSong.getLrcType() == 4) {
			totalSize = currentSong.getMp3FileSize();
		} else {
			// Example: a 900000-byte audio file plus a 100000-byte lyric gives a totalSize of
			// 1000000.
			totalSize = currentSong.getMp3FileSize() + currentSong.getLrcFileSize();
		}
		DataCacheUtil.INSTANCE.createFileDir(songPath);
		DataCacheUtil.INSTANCE.createFileDir(lrcPath);
		File songFile = new File(songPath);
		File lrcFile = new File(lrcPath);

		// A file counts as done only if it exists and is at least the expected size; a shorter
		// file is fetched again.
		if (!songFile.exists() || (songFile.exists() && songFile.length() < currentSong.getMp3FileSize())) {
			downloader.startDownload(currentSong.getRecordId(), currentSong.getRecMp3Url(), songPath, currentSong.getMp3FileSize());
		} else if ((currentSong.getLrcType() != 4)
				&& (!lrcFile.exists() || (lrcFile.exists() && lrcFile.length() < currentSong.getLrcFileSize()))) {
			// The audio is complete, so its size is counted as already done, and lyric progress in
			// onSongStateChanged starts from there.
			completedBytes = currentSong.getMp3FileSize();
			downloader.startDownload(currentSong.getRecordId(), currentSong.getLrcFileUrl(), lrcPath, currentSong.getLrcFileSize());
		} else {
			// Both files are in place: clear the downloading flag, decrypt the audio in place, set
			// state 3, and send code 0 so the main handler finalizes the song and moves on.
			downloading = false;
			FileCrypter.decryptFileInPlace(songPath);
			currentSong.setProgressCount(1);
			notifySongState(currentSong.getRecordId(), downloadingState);
			getMainHandler().sendEmptyMessage(0);
		}
	}

	/**
	 * Called on the download thread and from onSongRemoved. Rebuilds the downloader when
	 * stopDownload or cancelTask has dropped it, then dispatches on rec type. Types other than 1,
	 * 2 and 3 do nothing.
	 */
	private void runDownload() throws Exception {
		if (currentSong == null) {
			return;
		}
		if (downloader == null) {
			downloader = new FileDownloader(this);
		}
		if (currentSong.getRecType() == 1) {
			downloadTempSong();
		} else if (currentSong.getRecType() == 2
				|| currentSong.getRecType() == 3) {
			downloadOnlineSong();
		}
	}
	
	/**
	 * Same steps as downloadOnlineSong for rec type 1, whose lyric always lives at the lyric path.
	 * This path does not set the progress count.
	 */
	private void downloadTempSong() throws Exception {
		String wavPath = CacheKeys.FileStorage.pathResolver.resolveBasePath(currentSong.getRecordId());
		String lrcPath = CacheKeys.FileStorage.pathResolver.resolveLrcPath(currentSong.getSongId());
		
		// lyric type 4 has no lyric file to fetch
		if (currentSong.getLrcType() == 4) {
			totalSize = currentSong.getMp3FileSize();
		} else {
			totalSize = currentSong.getMp3FileSize() + currentSong.getLrcFileSize();
		}
		DataCacheUtil.INSTANCE.createFileDir(wavPath);
		DataCacheUtil.INSTANCE.createFileDir(lrcPath);
		File songFile = new File(wavPath);
		File lrcFile = new File(lrcPath);

		if (!songFile.exists() || (songFile.exists() && songFile.length() < currentSong.getMp3FileSize())) {
			downloader.startDownload(currentSong.getRecordId(), currentSong.getRecMp3Url(), wavPath, currentSong.getMp3FileSize());
		} else if ((currentSong.getLrcType() != 4)
				&& (!lrcFile.exists() || (lrcFile.exists() && lrcFile.length() < currentSong.getLrcFileSize()))) {
			completedBytes = currentSong.getMp3FileSize();
			downloader.startDownload(currentSong.getRecordId(), currentSong.getLrcFileUrl(), lrcPath, currentSong.getLrcFileSize());
		} else {
			downloading = false;
			FileCrypter.decryptFileInPlace(wavPath);
			notifySongState(currentSong.getRecordId(), downloadingState);
			getMainHandler().sendEmptyMessage(0);
		}
	}
	
	/**
	 * Deletes the cached files that match the song's rec type, and does nothing once the song has
	 * left the list. Type 1 also removes the side files with the _temptone, _tempwordscore and
	 * _temptotalscore suffixes. Types 2 and 3 remove the _temptone file only when the lyric type
	 * is 0.
	 */
	private void deleteSongFiles(String songId) {
		CloudBackSongInfo song = findSong(songId);
		if (song == null) {
			return;
		}
		if (song.getRecType() == 1) {
			String wavPath = CacheKeys.FileStorage.pathResolver.resolveBasePath(song.getRecordId());
			String lrcPath = CacheKeys.FileStorage.pathResolver.resolveLrcPath(song.getSongId());
			String tempPath = CacheKeys.FileStorage.pathResolver.resolveBasePath(song.getRecordId());
			
			DataCacheUtil dataCache = DataCacheUtil.INSTANCE;
			dataCache.deleteFile(AppUtils.fixMp3Path(wavPath));
			dataCache.deleteFile(lrcPath);
			dataCache.deleteFile(tempPath + "_temptone");
			dataCache.deleteFile(CacheKeys.FileStorage.pathResolver.resolveBasePath(song.getRecordId() + "_tempwordscore"));
			dataCache.deleteFile(CacheKeys.FileStorage.pathResolver.resolveBasePath(song.getRecordId() + "_temptotalscore"));
		} else if (song.getRecType() == 2
				|| song.getRecType() == 3) {
			String mp3Path = CacheKeys.FileStorage.pathResolver.resolveBasePath(song.getRecordId());
			String lrcPath;
			if (song.getRecType() == 2) {
				lrcPath = CacheKeys.FileStorage.pathResolver.resolveLrcPath(song.getSongId());
			} else {
				lrcPath = CacheKeys.FileStorage.pathResolver.resolveFilePath(song.getSongId());
			}
			DataCacheUtil dataCache = DataCacheUtil.INSTANCE;
			dataCache.deleteFile(AppUtils.fixMp3Path(mp3Path));
			dataCache.deleteFile(lrcPath);
			
			if (song.getLrcType() == 0) {
				String tempPath = CacheKeys.FileStorage.pathResolver.resolveBasePath(song.getRecordId());
				dataCache.deleteFile(tempPath + "_temptone");
			}
		}
	}

	/**
	 * Returns the first list entry in the queued state, or null. This is how the next song is
	 * chosen after one finishes.
	 */
	private CloudBackSongInfo findDownloadingSong() {
		if (songList == null || songList.size() <= 0) {
			return null;
		}
		int len = songList.size();
		for (int i = 0; i < len; i++) {
			if (songList.get(i).getDownState() == queuedState) {
				return songList.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Messages are handled on the main thread. The what codes are: 1 progress, 2 a state change
	 * for the listener, 5 network error, 4 download failure, 3 success toast, and 0 finished.
	 * Codes 4 and 5 also stop the current song.
	 */
	private Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						onProgress(currentSongId, msg.arg1);
						if (listener != null) {
							listener.onSeatOccupied(msg.obj.toString(), msg.arg1);
						}
						break;
					case startingState:
						if (listener != null) {
							listener.onSeatChanged(msg.obj.toString(), msg.arg1);
						}
						break;
					case failedState:
					{
						ToastDialogHelper.showWarningToast(
								AppUtils.getStringRes(R.string.net_error));
						stopDownload(currentSongId);
						break;
					}
					case 4:
						ToastDialogHelper
								.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
						stopDownload(currentSongId);
						break;
					case 3:
						ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.down_succ));
						break;
					case 0:
					{
						// Finalizes the current song: store its play URL only if none is stored,
						// notify the listener, and save the record and icon info. It then links
						// the record to the current user if not yet linked, drops it from the
						// list, and starts the next queued song, if any.
						if (RecordStore.getInstance().queryPlayUrl(CloudRecordDownloadManager.this.currentSong.getRecordId()) == null) {
							 RecordStore.getInstance().insertSingPlayUrl(CloudRecordDownloadManager.this.currentSong.getRecordId(), CloudRecordDownloadManager.this.currentSong.getRecPlayUrl());
						}
						if (listener != null) {
							listener.onDownloadFinished(currentSong);
						}
						RecordStore.getInstance()
								.saveRecord(currentSong.toRecordInfo());
						SongDownloadManager.getInstance().saveIconInfo(currentSong.getRecordId(), currentSong.getExtraName());
						if (CloudRecordDao.getInstance()
								.findCloudedRecordByLogin(AccountDbManager.getInstance().getCurrentUserId(), currentSong.getRecordId()) == null) {
							CloudRecordDao.getInstance().insertCloudedRecord(
									AccountDbManager.getInstance().getCurrentUserId(), currentSong.getRecordId());
						}
						removeFromList(currentSong.getRecordId());
						if (findDownloadingSong() != null) {
							downloadSong(findDownloadingSong().getRecordId());
						}
					}
						break;
					}
				}

			};
		}
		return mainHandler;
	}

	/**
	 * Posts a code-1 message carrying the percent. obj is the current song's id; songId is only
	 * checked for being non-blank.
	 */
	private void sendProgress(String songId, int value) {
		if (songId == null || songId.trim().length() <= 0) {
			return;
		}
		Message message = getMainHandler().obtainMessage();
		message.what = 1;
		message.obj = currentSong.getRecordId();
		message.arg1 = value;
		getMainHandler().sendMessage(message);
	}

	public void setListener(CloudDownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * Fetches one page of cloud records. Returns null when the API gives none or when no user is
	 * logged in. Songs already held in RecordStore get state 3, which keeps them out of progress
	 * updates. The result is a new list; the songList field is untouched, and only userId is
	 * recorded.
	 */
	public ArrayList<CloudBackSongInfo> loadSongPage(int pageIndex, int pageSize)
			throws NetworkException, DataFetchException {
		ArrayList<CloudBackSongInfo> list = SocialApi.getInstance().getBackList(pageIndex, pageSize);
		if (list == null) {
			return null;
		}

		ArrayList<CloudBackSongInfo> songList = new ArrayList<>();

		String currentUserId = AccountDbManager.getInstance().getCurrentUserId();
		if (currentUserId == null) {
			return null;
		}

		for (int i = 0; i < list.size(); i++) {
			CloudBackSongInfo song = list.get(i);
			if (RecordStore.getInstance().hasSingId(song.getRecordId())) {
				song.setDownState(3);
			}
			songList.add(song);
		}
		userId = AccountDbManager.getInstance().getCurrentUserId();
		return songList;
	}
	
	/**
	 * Runs on the caller's thread; the switch to the new song happens on the main thread in the
	 * posted task. The storage and null checks send code 4, which shows the failure toast and
	 * stops the current song.
	 */
	private void startSongDownload(final CloudBackSongInfo song) {
		if (!DataCacheUtil.INSTANCE.checkStorageAvailable()) {
			ToastDialogHelper.showWarningToast(HeroApplication.getInstance().getResources()
					.getString(R.string.no_sd_space));
			getMainHandler().sendEmptyMessage(finishedState);
			return;
		}
		if (song == null) {
			ToastDialogHelper.showWarningToast(HeroApplication.getInstance().getResources()
					.getString(R.string.song_info_no_exit));
			getMainHandler().sendEmptyMessage(finishedState);
			return;
		}
		// Capture the outgoing song before replacing it, so the posted task can stop that song.
		if (currentSong != null) {
			previousSongId = currentSong.getRecordId();
		} else {
			previousSongId = null;
		}
		currentSong = song;
		getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				if (downloading) {
					stopDownload(previousSongId);
				}
				downloading = true;
				if (song == null) {
					return;
				}
				currentSongId = currentSong.getRecordId();
				if (currentSong == null) {
					return;
				}
				notifySongState(currentSong.getRecordId(), startingState);
				// Quit the previous download thread so that postDownloadTask starts a new one;
				// completedBytes restarts at 0 for the new song.
				if (downloadHandler != null) {
					downloadHandler.getLooper().quit();
				}
				downloadHandler = null;
				completedBytes = 0;
				postDownloadTask();
			}

		});
	}

	// 停止下载需要在这个函数中去做
	private void stopDownload(String songId) {
		// Cancels the transfer and drops the downloader, so the next runDownload builds a new one.
		// It then puts the song back into the queued state, where findDownloadingSong may pick it
		// again. Does nothing when there is no downloader or songId is null.
		try {
			if (downloader != null && songId != null) {
				downloading = false;
				downloader.cancel();
				downloader = null;
				notifySongState(songId, queuedState);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as stopDownload, but leaves the song's state unchanged; used when the song is being
	 * removed.
	 */
	private void cancelTask(String songId) {
		try {
			if (downloader != null && songId != null) {
				downloading = false;
				downloader.cancel();
				downloader = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removing pending copies first keeps at most one pending download task on the thread.
	 */
	private void postDownloadTask() {
		if (downloadHandler == null) {
			HandlerThread thread = new HandlerThread("down_thread");
			thread.start();
			downloadHandler = new Handler(thread.getLooper());
		} else {
			downloadHandler.removeCallbacks(downloadTask);
		}
		downloadHandler.post(downloadTask);
	}
	
	/**
	 * Stores the given value as the downState of the first song with this id; nothing happens if
	 * none matches.
	 */
	private void updateSongProgress(String songId, int progress) {
		if (songList != null && songList.size() > 0) {
			int len = songList.size();
			for (int i = 0; i < len; i++) {
				if (songList.get(i).getRecordId().equals(songId)) {
					songList.get(i).setDownState(progress);
					break;
				}
			}
		}
	}

	/**
	 * Updates the state in the list and in the DAO, and resets stored progress to 0 for state 4.
	 * It then sends code 2, so the listener's onSeatChanged receives the id and state on the main
	 * thread.
	 */
	private void notifySongState(String songId, int state) {
		updateSongProgress(songId, state);
		CloudRecordDao.getInstance().updateRecordDownStatePublic(songId, state);
		if (state == finishedState) {
			CloudRecordDao.getInstance().updateRecordProgressPublic(songId, 0);
		}
		Message message = Message.obtain();
		message.what = startingState;
		message.arg1 = state;
		message.obj = songId;
		getMainHandler().sendMessage(message);
	}

	public void downloadSong(String songId) {
		if (songId == null || songId.trim().length() <= 0) {
			return;
		}
		startSongDownload(findSong(songId));
	}

	/**
	 * Background unit of work; any exception from a download step becomes a code-5 error on the
	 * main handler.
	 */
	private Runnable downloadTask = new Runnable() {

		@Override
		public void run() {
			try {
				runDownload();
			} catch (Exception e) {
				e.printStackTrace();
				sendError(e.getMessage());
			}
		}
		
	};

	@Override
	public void onDownloadStart(String songId, int filesize) {
	}

	@Override
	public void onDownloadProgress(String songId, int state) {
	}

	@Override
	public void onDownloadComplete(String songId, int code) {
	}

	@Override
	public void onDownloadFailed(String songId, int code) {
	}

	/**
	 * Reruns the download step, which fetches the next missing file or finalizes the song.
	 */
	@Override
	public void onSongRemoved(String songId) {
		try {
			runDownload();
		} catch (Exception e) {
			sendError(e.getMessage());
		}
	}

	@Override
	public void onSongUpdated(String songId, int code) {
	}

	/**
	 * By the formula, state is the byte count of the current file. Example: totalSize 1000000,
	 * completedBytes 900000 (audio done) and state 50000 give 95. The sum is widened to long so
	 * the multiply by 100 cannot overflow an int for large files. The result is capped at 99 until
	 * finalizing. Relies on totalSize being nonzero, and ignores other songs or a current song in
	 * state 3.
	 */
	@Override
	public void onSongStateChanged(String songId, int state) {
		if (currentSong != null && currentSong.getDownState() !=3	&& currentSong.getRecordId().equals(songId)) {
			int percent = (int) ((completedBytes + (long) state) * 100 / totalSize);
			if (percent > 99) {
				percent = 99;
			}
			if (percent == lastPercent) {
				return;
			}
			lastPercent = percent;
			sendProgress(songId, percent);
		}
	}

	private void onProgress(String songId, int value) {
	}

	/**
	 * A cancelled transfer sends code 4: failure toast and stop of the current song.
	 */
	@Override
	public void onDownloadCancel(String songId) {
		getMainHandler().sendEmptyMessage(finishedState);
	}
}
