/*
 * Binds one song row in a list and keeps its action button, progress ring and status icon in step
 * with the song's source type. Type 0 shows a download or caching button, 1 a spinning ring, 2 a
 * stopped ring and 3 a sing button. Download callbacks arriving through onProgressUpdate,
 * onProgressChanged, onSongReady and onSongHidden post to a main-thread handler that redraws the
 * views. A tap either leads to a storage permission check and the download page, or, when actions
 * are allowed, to a sing-or-chorus choice through an IosListDialog that answers in
 * onIndexSelected. Songs whose owner id is not "0" get a fee button unless a payment is in
 * progress.
 */
package app.download2;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.customview.RoundProgressBar;
import com.app.hero.ui.player.kt.KSongDownloadActivity;

import app.emoji.bean.ScanOptions;
import app.emoji.bean.SongItem2;
import app.gift2.SongInfo2;
import app.image.ImageLoader;
import app.live2.LiveRoomManager;
import app.net.UrlConfig;
import app.pay.PayOrderManager;
import app.pay.SongPayListener;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.PermissionUtils;
import app.util2.PermissionUtils.PermissionScene;
import app.util2.SongFileUtils;
import app.util2.ToastDialogHelper;

import java.util.ArrayList;

public class SongItemView implements IndexSelectListener {
	private static final int STATE_CHECK = 3;
	private static final int STATE_DONE = 4;
	
	/**
	 * Handler codes: ACTION_DOWNLOAD (1) draws progress, ACTION_CHORUS (2) the sing button,
	 * STATE_SING (3) a stopped ring and STATE_DONE (4) a full refresh.
	 */
	private static final int ACTION_DOWNLOAD = 1;
	private static final int ACTION_CHORUS=2;
	private static final int STATE_SING = 3;
	private static final int STATE_FAILED = 4;
	
	/**
	 * When false, taps go to the download page instead of the sing/chorus flow, and progress
	 * updates are ignored.
	 */
	private boolean allowAction = false;
	private SongItem2 song;
	/**
	 * Last value from onProgressUpdate, drawn when ACTION_DOWNLOAD is handled.
	 */
	private int progress = 0;
	private View itemView;
	private Button actionButton;
    private RoundProgressBar progressBar;
	private ImageView statusIcon;
	private Activity activity = null;
	private SongPayListener listener=null;

	/**
	 * Reacts only to the bound song. It marks the song as source type 3, and arg1 carries the lock
	 * flag so the handler shows or hides the status icon.
	 */
	public void onSongReady(SongItem2 song){
		if(this.song!=null&&song!=null&&this.song.getSongId().equals(song.getSongId())){		
			this.song.setSourceType(3);
			Message msg=Message.obtain();
			msg.what=ACTION_CHORUS;
			msg.arg1=song.isLocked()?1:0;
			handler.sendMessage(msg);
		}
	}
	public void onSongHidden(SongItem2 song){
		if(this.song!=null&&song!=null&&this.song.getSongId().equals(song.getSongId())){		
			handler.sendEmptyMessage(STATE_SING);
	    }
	}
	public void onNoAction() {
	}

	public SongItemView(SongPayListener listener,Activity activity, boolean allowAction) {
		this.activity = activity;
		this.allowAction = allowAction;
		this.listener=listener;
	}
	
	/**
	 * Returns without binding when any argument is null, leaving the earlier views in place.
	 * actionImage becomes the tap target, the name text shows getSinger and the performer text
	 * shows getAlbum. Status 1 and 2 pick a level badge; other values hide it.
	 */
	public void bindView(ImageView coveImageView, TextView songNameTextView, TextView performerTextView, ImageView songLevel, View actionImage, Button actionButton, RoundProgressBar progressBar, ImageView statusIcon, SongItem2 song) {
		if (coveImageView == null || songNameTextView == null || performerTextView == null || songLevel == null || actionImage == null || actionButton == null || progressBar == null || statusIcon == null || song == null) {
			return;
		}
		this.itemView = actionImage;
		this.actionButton = actionButton;
		this.progressBar = progressBar;
		this.statusIcon = statusIcon;
		this.song = song;
		ImageLoader.loadWithPlaceholder(coveImageView, UrlConfig.getInstance().iconBase + song.getAlbumId(), DataCacheUtil.INSTANCE.getDataDirPath(song.getSongKey()), R.drawable.song_default_icon);
		songNameTextView.setText(song.getSinger());
		performerTextView.setText(song.getAlbum());
		if(song.getStatus()==1){
			songLevel.setVisibility(View.VISIBLE);
			songLevel.setImageResource(R.drawable.song_net);
		}else if(song.getStatus()==2){
			songLevel.setVisibility(View.VISIBLE);
			songLevel.setImageResource(R.drawable.song_chorus);
		}else{
			songLevel.setVisibility(View.GONE);
		}
		refreshButton();
	}	
	
	/**
	 * Bound to the main looper, so messages posted from download callbacks redraw views on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ACTION_DOWNLOAD:
					if(actionButton!=null){
						actionButton.setVisibility(View.GONE);
					}
					if(statusIcon!=null){
						statusIcon.setVisibility(View.INVISIBLE);
					}
					if(progressBar!=null){
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(progress);
					}
					break;
				case ACTION_CHORUS:
					if (actionButton != null) {
						actionButton.setVisibility(View.VISIBLE);
						actionButton.setText(AppUtils.getStringRes(R.string.song));
						actionButton.setBackgroundResource(R.drawable.song_sing_bg);		
						actionButton.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_white));
					}
					if (statusIcon != null){
						if(msg.arg1==1){
							statusIcon.setVisibility(View.VISIBLE);
						}else{
							statusIcon.setVisibility(View.INVISIBLE);
						}
					}
					if(progressBar!=null){
						progressBar.setVisibility(View.GONE);
					}
					break;	
				case STATE_SING:
					if (statusIcon != null) {
						statusIcon.setVisibility(View.INVISIBLE);
					}
					if (actionButton != null){
						actionButton.setVisibility(View.GONE);						
					}
					if(progressBar!=null){
						progressBar.setVisibility(View.VISIBLE);											
						progressBar.stopDowning();
					}
					break;	
				case STATE_DONE:
				{
					refreshButton();
				}
					break;

				default:
					break;
			}
		}
	};
	/**
	 * Items 1 and 2 are the sing and chorus options from showModeChoice. With actions allowed they
	 * become chorusType 0 and 1; otherwise they open download page modes 3 and 6. Items 3 and 4
	 * run addToPlayQueue and startDownload.
	 */
	@Override
	public void onIndexSelected(int item)
	{
		switch(item){
			case 1:
				if(allowAction){
					downloadOrSing(song,0);
				}else{
					openDownloadPage(3);
				}
				break;
			case 2:
				if(allowAction){
				   downloadOrSing(song,1);
				} else {
					openDownloadPage(6);
				}
				break;
			case 3:
				addToPlayQueue();
				break;
			case 4:
				startDownload();
				break;
		}
	}
	/**
	 * When the room reports the song not ready, its task is removed and the row falls back to the
	 * idle button. Otherwise adding goes through a storage permission request whose callback adds
	 * the song.
	 */
	private void downloadOrSing(final SongItem2 song,final int chorusType){
		if (LiveRoomManager.getInstance().checkSongReady(song) == false) {
			// 判断没缓存好的情况
			SongDownloadManager.getInstance().removeTask(song.getSongId());
			song.setSourceType(0);			
			refreshButton();
		} else {
			PermissionUtils.requestStoragePermission(PermissionScene.KLive_AddSong, (dialog, which) -> addSongToPlayList(song,chorusType,dialog,which));
		}
	}
	/**
	 * The source id is sent as the original hash only for status -1 songs with a non-blank source
	 * id; every other song sends an empty string. The nickname and head URL are those of the
	 * current account.
	 */
	private void addSongToPlayList(final SongItem2 song,final int chorusType,DialogInterface dialog,int which){
		String oriHash="";
		if(song.getStatus()==-1&&song.sourceId!=null&&song.sourceId.trim().length()>0){
			oriHash=song.sourceId;
		}
		LiveRoomManager.getInstance().addSong(activity, 
				new SongInfo2(song.getSongId(),song.getSinger(),song.getSongHash(),AccountDbManager.getInstance().getNickName(AccountDbManager.getInstance().getCurrentUserId()),AccountDbManager.getInstance().getHeadUrl(AccountDbManager.getInstance().getCurrentUserId()),
						song.getStatus(),song.getState(),null,chorusType,song.getAlbumId(),song.getAlbum(),oriHash));
	}
	/**
	 * Opens the download page only when the storage check passes for this song and mode.
	 */
	private void openDownloadPage(final int requestMode){
		if(SongFileUtils.checkStorageForSong(song, null, requestMode)){
			KSongDownloadActivity.Launcher.openWithMode(requestMode, song, activity);
		}
	}
	/**
	 * Does nothing for a song already downloaded; otherwise it cancels the song's download and
	 * redraws the idle button.
	 */
	public void addToPlayQueue(){
			if (SongDownloadManager.getInstance().isSongDowned(song.getSongId())) {
				return;
			}
			SongDownloadManager.getInstance().cancelDownload(song.getSongId());
			song.setSourceType(0);
			refreshButton();
	}
	/**
	 * Stores the new source type and posts STATE_DONE so refreshButton runs on the main thread.
	 */
	public void onProgressChanged(String id,int state){
		if(id!=null&&song!=null&&id.equals(song.getSongId())){
			song.setSourceType(state);
			handler.sendEmptyMessage(STATE_DONE);
		}
	}
	/**
	 * The task start is posted to the handler to run later on the main thread, but source type 1
	 * and the redraw happen at once, so the spinner shows before the task starts.
	 */
	public void startDownload(){		              	
    	if(DataCacheUtil.INSTANCE.checkStorageAvailable()==false){
    		return ;
    	}
        if(song==null){
    		ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
			return;
    	}
		handler.post(new Runnable(){
			@Override
			public void run() {
				SongDownloadManager.getInstance().startTask(song);
			}		
		});
    	song.setSourceType(1);
		refreshButton();
	}
	
	/**
	 * Owner id "0" or a payment in progress gives the free layout chosen by source type, with taps
	 * going to onDownloadClick. Other owners get the fee layout, with taps going to onSingClick.
	 * Types 1 and 2 change views only when actions are allowed, and other type values leave the
	 * views as they were. bindView must have set the views first.
	 */
	public void refreshButton(){
		if(song.getOwnerId().trim().equals("0")||PayOrderManager.isInProgress()){
			switch(song.getSourceType()){
			case 3:
				{
					actionButton.setVisibility(View.VISIBLE);
					if(song.isLocked()){
						statusIcon.setVisibility(View.VISIBLE);		
					}else{
						statusIcon.setVisibility(View.INVISIBLE);
					}
					progressBar.setVisibility(View.GONE);		
					actionButton.setText(AppUtils.getStringRes(R.string.song));
					actionButton.setBackgroundResource(R.drawable.song_sing_bg);		
					actionButton.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_white));
				}		
				break;
			case 1:
				{
					if (allowAction) {
						statusIcon.setVisibility(View.INVISIBLE);
						actionButton.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						progressBar.startDowning();
						progressBar.setProgress(SongDownloadManager.getInstance().getUndownGuage(song.getSongId()));
					}
				}
				break;
			case 2:
				{
					if (allowAction) {
						statusIcon.setVisibility(View.INVISIBLE);
						actionButton.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						progressBar.stopDowning();
					}
				}
				break;
			case 0:
				{
					actionButton.setVisibility(View.VISIBLE);
					if(song.isLocked()){
						statusIcon.setVisibility(View.VISIBLE);		
					}else{
						statusIcon.setVisibility(View.INVISIBLE);
					}
					progressBar.setVisibility(View.GONE);
					// Status 1 and -1 label the button as caching; other statuses label it as
					// download.
					if(song.getStatus()==1||song.getStatus()==-1){
						actionButton.setText(AppUtils.getStringRes(R.string.caching_str));
					}else{
						actionButton.setText(AppUtils.getStringRes(R.string.download_str));
					}
					actionButton.setBackgroundResource(R.drawable.song_down_bg);
					actionButton.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_black));
				}	
				break;
			}
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onDownloadClick(view);
				}
			});
		}else{
			statusIcon.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			actionButton.setText(AppUtils.getStringRes(R.string.download_str));
			actionButton.setBackgroundResource(R.drawable.song_fee_bg);	
			actionButton.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_white));
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onSingClick(view);
				}
			});
		}
				
	}
	/**
	 * Ignored unless the song matches and actions are allowed. The value is also kept in the
	 * song's play count, and the handler draws from the stored progress field rather than from the
	 * message.
	 */
	public void onProgressUpdate(SongItem2 song,int progress) {
		if (this.song!=null && song!=null && this.song.getSongId().equals(song.getSongId()) && allowAction) {
			this.progress = progress;
			if (this.song != null) {
				this.song.setPlayCount(progress);
			}
			Message msg = handler.obtainMessage(ACTION_DOWNLOAD,song.getStatus());
			handler.sendMessage(msg);
		}
	}

	
	private void openSing(){
		openDownloadPage(3);
	}
	private void afterDownloadClick() {
		onNoAction();
	}
	private void onSingClick(View view) {
		PermissionUtils.launchOrRun(activity, new PermissionUtils.Callback(){
			@Override
			public void onGranted() {
				afterDownloadClick();				
			}
			
		});
	}
	private void onChorusClick() {
		showModeChoice();
	}
	private void showModeChoice(){
		// The sing/chorus choice appears only while the room allows chorus, with status 0 or 4. Otherwise the
		// song goes straight to solo sing (chorusType 0).
		if(LiveRoomManager.getInstance().isChorusEnabled()&&(song.getStatus()==0||song.getStatus()==4)){
			ArrayList<ScanOptions> options=new ArrayList<ScanOptions>();
			options.add(new ScanOptions(1,AppUtils.getStringRes(R.string.song_sing)));
			options.add(new ScanOptions(2,AppUtils.getStringRes(R.string.live_chorus)));
			IosListDialog dlg=new IosListDialog(activity,this);
			dlg.setItems(options);
			dlg.show();
		}else{
			downloadOrSing(song,0);
		}
	}
	/**
	 * With actions allowed, a tap leads to the sing/chorus choice; otherwise storage permission is
	 * requested before the download page opens in mode 3.
	 */
	private void onDownloadClick(View view) {
		if (allowAction) {
			onChorusClick();
		} else {
			PermissionUtils.launchOrRun(activity, new PermissionUtils.Callback(){
				@Override
				public void onGranted() {
					openSing();				
				}			    
		    });			
		}
	}
}
