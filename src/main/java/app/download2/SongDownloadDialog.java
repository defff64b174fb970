/*
 * Shows a download dialog for a TrackDetail and, on a background thread, either fetches its song
 * file or asks the server for a lead-song URL. It then reports back on the main thread to open a
 * player or show a toast. startDownload opens the player at once when a lyric file exists;
 * otherwise it runs a fresh DownloadTask, cancelling any earlier one. downloadSongFile swaps the
 * shared tempDownloader under the dialog's monitor, so a cancel can detach a running download and
 * finishDownload can discard its partial file.
 */
package app.download2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.app.hero.ui.PlayActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import api.SocialApi;

import app.download.FileDownloader;
import app.emoji.bean.TrackDetail;
import app.error.NetworkException;
import app.net.UrlConfig;
import app.util2.CacheKeys.FileStorage;
import app.util2.CacheKeys.PathResolver;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.FileCrypter;
import app.util2.SongFileUtils;
import app.util2.ToastDialogHelper;

public class SongDownloadDialog extends Dialog implements View.OnClickListener{
	/**
	 * Kept clear of codes 1 to 4, which downloadSongFile's results use directly as message codes.
	 */
	private final int MSG_OPEN_PLAYER = 100;
	private final int MSG_DOWNLOAD_ERROR = 101;
	private TrackDetail song = null;
	private DownloadTask downloadTask;
    private Handler handler;
	private Button cancelBtn = null;
	private Activity activity = null;
	private FileDownloader tempDownloader = null;
    /**
     * Downloads to a ".tempsong" file, and on code 1 moves it to the final name and decrypts it in
     * place. It returns 4 for a null track, when no task is set, or when the run was detached;
     * otherwise it returns the downloader's code.
     */
    private int downloadSongFile(TrackDetail downTD)
            throws NetworkException
    {
        int result = 4;
        if(downTD != null)
        {
            String tempSongFile = null;
            String descSongFile = null;
            PathResolver pathResolver = FileStorage.pathResolver;
            tempSongFile = pathResolver.resolveLocalDir(downTD.title+ ".tempsong");
            FileDownloader downloader;
            synchronized (this) {
            if(downloadTask==null){
            	return result;
            }
            // The previous downloader is cancelled on its own thread and replaced, so only the
            // newest run is registered as tempDownloader.
            if(tempDownloader==null){
            	tempDownloader = new FileDownloader(null);
            }else{
            	releaseDownloaderAsync(tempDownloader);
            	tempDownloader=new FileDownloader(null);
            }
            downloader = tempDownloader;
            }
            DataCacheUtil dataCacheUtil = DataCacheUtil.INSTANCE;
            dataCacheUtil.createFileDir(tempSongFile);
            // The source URL is the lead base plus the track's lyricist field.
            String lrcUrl = UrlConfig.getInstance().leadBase + downTD.lyricist;
            int rc = downloader.resumeDownload(lrcUrl, tempSongFile);
            synchronized (this) {
            if(downloader!=tempDownloader){
            	// resumeDownload clears a cancel that came before it, so a cancelled run stops here.
            	return result;
            }
            }
            // Only code 1 moves and decrypts the file; any other code is passed back with the temp
            // file left as it is.
            if(rc==1){
            	//下载完成
            	descSongFile = pathResolver.resolveLocalDir(downTD.title);
            	dataCacheUtil.moveFile(tempSongFile, descSongFile);
            	FileCrypter.decryptFileInPlace(descSongFile);
            }
            result = rc;
        }
        
        return result;
    }
	private void initViews() {
		LinearLayout guideLayout = (LinearLayout) findViewById(R.id.guideLayout);
		guideLayout.setBackgroundResource(R.drawable.guide_down_load);
		Button pauseBtn = (Button) findViewById(R.id.pauseBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		pauseBtn.setVisibility(View.GONE);
		cancelBtn.setOnClickListener(this);
	}
	/**
	 * Dismisses, then marks the task cancelled so its result is never posted, and removes
	 * leftovers through finishDownload.
	 */
	private void onCancelClick() {
		dismiss();
		if(downloadTask!=null){
			downloadTask.cancel();
		    downloadTask=null;
		}
		if((song!=null)&&(song.title!=null)){
			finishDownload(song.title);
		}
	}
	/**
	 * Relies on song having been set by startDownload; without it, a warning toast is shown
	 * instead.
	 */
	private void openPlayer() {
		if(song==null){
			ToastDialogHelper.showWarningToast(HeroApplication.getInstance().getResources()
	    			.getString(R.string.song_info_no_exit));
			return;
		}
		PlayActivity.start(activity, song.toTrackRecord(), null, 1);
	}
	/**
	 * Each task has its own flag, so cancelling an old task leaves its replacement running. The
	 * flag is checked only before posting, so a cancelled run still finishes its network work.
	 */
	private class DownloadTask implements Runnable {
		private boolean cancelled = false;
		public void cancel() {
			cancelled = true;
		}
		@Override
		public void run() {
			try {
				// Duration 1 selects the file download; any other value fetches a lead-song URL
				// and saves it as guide info before posting MSG_OPEN_PLAYER.
				SongInfoDb.getInstance().updateSongVersion(song.title, song.duration);
				if(song.duration==1){
					int rc = downloadSongFile(song);
					if (!cancelled) {
						handler.sendEmptyMessage(rc);
					}
				}else{
					String url=SocialApi.getInstance().getLeadSong(song.title);
					if (!cancelled) {
						SongInfoDb.getInstance().saveGuideInfo(song.title, url);
						Message msg=Message.obtain();
						msg.what=MSG_OPEN_PLAYER;
						msg.obj=url;
						handler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				// Posts the exception message, and the handler falls back to a generic failure
				// text when that message is null or blank.
				e.printStackTrace();
				if (!cancelled) {
					Message msg = Message.obtain();
					msg.what = MSG_DOWNLOAD_ERROR;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
				}

			}
		}
	}
	
	/**
	 * Deletes the file at the mp3 path that AppUtils.fixMp3Path derives from the title's local
	 * location; a null title does nothing.
	 */
	private void saveToLocal(String title) {
		if (title == null) {
			return;
		}
		String targetPath = FileStorage.pathResolver.resolveLocalDir(title);
		DataCacheUtil.INSTANCE.deleteFile(AppUtils.fixMp3Path(targetPath));
	}
	/**
	 * Cancel runs on a separate thread so the caller, which holds the dialog's monitor, does not
	 * wait on it.
	 */
	private void releaseDownloaderAsync(FileDownloader downloader){
		Thread thread=new Thread(new Runnable(){
			FileDownloader mChildDownloader;
		public Runnable init(FileDownloader downloader){
				mChildDownloader=downloader;
				return this;
			}			
			@Override
			public void run() {
				if(mChildDownloader!=null){
					mChildDownloader.cancel();			    
				}
				mChildDownloader=null;
			}			
		}.init(downloader));
		thread.start();
	}
	/**
	 * Clearing tempDownloader under the monitor makes a running downloadSongFile see a different
	 * downloader after resumeDownload and return early.
	 */
	private void finishDownload(String title) {
		synchronized (this) {
			if (tempDownloader != null) {
				tempDownloader.deleteIfUnfinished();
			}
			tempDownloader = null;
		}
		saveToLocal(title);
	}
	public SongDownloadDialog(Activity context) {
		super(context, R.style.myDialogTheme);
		// Results are handled on the main looper, and every message dismisses the dialog first.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				dismiss();
				// 1 to 4 are the results of downloadSongFile
				switch (msg.what) {
					// Code 1 is a finished download, 2 no storage, 3 a missing song and 4 a
					// general failure.
					case 1:					
							openPlayer();					
						break;
				    case MSG_OPEN_PLAYER:
				    	String url = (String) msg.obj;
				    	if (url != null && url.trim().length() > 0) {
				    		OnlinePlayerActivity.start(activity, url, false);
				    	} else {
				    		ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
				    	}
				    	break;
				    case MSG_DOWNLOAD_ERROR:
			    	{
						String string = (String) msg.obj;
						if (string == null || string.trim().length() <= 0) {
							string = AppUtils.getStringRes(R.string.song_down_fail);
						}
						ToastDialogHelper.showWarningToast(string);
					}
						break;
					case 2:
						ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.org_down_fail_no_sd));
						break;
					case 4:
						ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
						break;
					case 3:
						ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
						break;
				}
			}
		};
		activity = context;
		// Created up front so finishDownload has a downloader to clean up even before any download
		// starts.
		tempDownloader = new FileDownloader(null);
	}
    /**
     * A null song or title, or a missing score file for the title and state, dismisses the dialog
     * without starting anything.
     */
    public void startDownload(TrackDetail song)
    {
    	if((song==null)||(null==song.title)){
    		dismiss();
    		ToastDialogHelper.showWarningToast(HeroApplication.getInstance().getResources()
	    			.getString(R.string.song_info_no_exit));
			return;
    	}
    	if(canDownload(song.title,song.state)==false){
    		dismiss();
    		return;
    	}
    	this.song = song;
        if (isDownloaded(song.title)==true) {
        	dismiss();
			openPlayer();
		} else {
			// An earlier task is cancelled so its late result is dropped, though its thread keeps
			// running until its own work ends.
			if(downloadTask==null){
				downloadTask = new DownloadTask();	
			}else{
				downloadTask.cancel();
				downloadTask=null;
				downloadTask=new DownloadTask();
			}
			Thread t = new Thread(downloadTask);
			t.start();
	        }
   }
    @Override
	public void onClick(View v) {
		onCancelClick();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chorus_download_dialog);
        initViews();
    }
	
	/**
	 * Back runs the same cancel path as the button before the default key handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onCancelClick();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * True only when non-blank guide text is stored for the title.
	 */
	public boolean hasLocalFile(String title){
		String guideText=SongInfoDb.getInstance().getGuideText(title);
		return guideText!=null && guideText.trim().length()>0;
	}
	public boolean isDownloaded(String title) {
    	return title!=null &&SongFileUtils.hasLyricFile(title);
    }
    public boolean canDownload(String title,int state) {
    	return title!=null && SongFileUtils.hasScoreFile(title, state);
    }
}
