/*
 * Shows one emoji pack's details and lets the current user fetch it. onCreate reads the pack from
 * the intent and checks whether it is already unpacked. A WeakAsyncTask then loads the detail off
 * the UI thread and passes a MSG_LOAD_LIST message to handleMessage, which fills a four-column
 * grid whose adapter position 0 is the header view. The header's button runs buyEmoji in the
 * background; on success the zip is enqueued on a DownloadQueue built with this activity, and the
 * PlayerCallback methods move downloadState and unpack the zip in onPlayStop. Holding a finger on
 * the grid for over 500 ms shows a popup preview of the emoji under it.
 */
package com.app.hero.ui.chat;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.EmojiManager;
import app.chat.note.DetailAdapter;
import app.download2.AccountDbManager;
import app.emoji.bean.RawResponse;
import app.emoji.entity.DownloadItem;
import app.emoji.entity.EmojiDetail;
import app.emoji.entity.MessageHeader;
import app.error.NetworkException;
import app.image.ImageLoader;
import app.listener2.PlayerCallback;
import app.live2.DownloadQueue;
import app.task.WeakAsyncTask;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.ToastDialogHelper;

import com.app.hero.ui.R;

import com.app.hero.ui.context.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EmoticonsDetailActivity extends SwipeBackActivity implements View.OnClickListener,PlayerCallback{
	/**
	 * Message codes routed through handleMessage; MSG_LOAD_LIST comes from the detail load, the
	 * other two from the download button's background call.
	 */
	private final int MSG_LOAD_LIST = 1;
	private final int MSG_DOWNLOAD_START = 2;
	private final int MSG_DOWNLOAD_ERROR = 3;

	private DownloadItem emoticonInfo = null;
	private String emoticonId = null;
	private String emoticonTitle = null;
	private TextView errorView = null;
	private RecyclerView recyclerView = null;
	private View headView = null;
	private TextView headTitleView = null;
	private TextView headCharacterView = null;
	private Button downloadButton = null;
	private ProgressBar downloadProgress = null;
	private DetailAdapter adapter = null;
	/**
	 * Set on the background thread by buildDetailResult and read on the UI thread; null or empty
	 * makes refreshList show errorView instead of the grid.
	 */
	private ArrayList<MessageHeader> detailList = null;

	/**
	 * resourceKey is passed to unzipFile when the pack is unpacked, and downloadUrl is the address
	 * enqueued on MSG_DOWNLOAD_START; both stay null if the detail load failed.
	 */
	private String resourceKey = null;
	private String downloadUrl = null;
	private String titleText = null;
	private String characterText = null;
	private String userId = null;
	private int downloadState = 0; // 0: not downloaded, 1: downloaded, 2: download started, 4: downloading

	/**
	 * Created on the first MSG_DOWNLOAD_START and cancelled in onDestroy; the onPlay callbacks
	 * call startWorker on it, so they depend on it already existing.
	 */
	private DownloadQueue downloader = null;

	/**
	 * Maps adapter position to the item's on-screen rectangle, rebuilt on each ACTION_DOWN; only
	 * children attached at that moment are present.
	 */
	private Map<Integer,Rect> itemRects = null;
	private long touchDownTime = 0;
	private boolean consumeTouch = false;

	/**
	 * Last position previewed during a long press; reset to -1 between gestures so the first move
	 * after the delay always shows a preview.
	 */
	private int lastPosition = -1;
	private PopupWindow previewPopup = null;
	private LinearLayout previewRoot = null;
	private ImageView previewImage = null;
	private int previewWidth = 0;
	private int previewHeight = 0;

	/**
	 * Runs on the background thread. Code 0 gives MSG_DOWNLOAD_START carrying the pack id, and a
	 * non-zero code gives MSG_DOWNLOAD_ERROR with the server text. A null response or any
	 * exception gives MSG_DOWNLOAD_ERROR with no text, which handleMessage replaces with its
	 * default failure string.
	 */
	private Message buildDownloadResult() {
		Message message = Message.obtain();
		try {
			RawResponse response = EmojiManager.getInstance().buyEmoji(userId, emoticonId);
			if(response != null) {
				if(response.code == 0) {
					message.what = MSG_DOWNLOAD_START;
					message.obj = emoticonId;
				} else {
					message.what = MSG_DOWNLOAD_ERROR;
					message.obj = response.message;
				}
			} else {
				message.what = MSG_DOWNLOAD_ERROR;
			}
		} catch (Exception e) {
			message.what = MSG_DOWNLOAD_ERROR;
		}
		return message;
	}

	/**
	 * Always returns MSG_LOAD_LIST. The fields are filled only when a detail with status 0 comes
	 * back; otherwise they keep their earlier values and refreshList decides from the list alone.
	 * Only NetworkException is caught here.
	 */
	private Message buildDetailResult() {
		Message message = Message.obtain();
		message.what = MSG_LOAD_LIST;
		try {
			EmojiDetail data = EmojiManager.getInstance().getEmojiDetail(emoticonId);
			if(data != null && data.status == 0) {
				detailList = data.headers;
				resourceKey = data.resourceKey;
				downloadUrl = data.downloadUrl;
				titleText = data.title;
				characterText = data.description;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * Returns the position of the first cached rectangle, in HashMap order, that contains the
	 * point, or 0 when none does; 0 is the header position, which showPreview ignores. Example: a
	 * touch at y=100 with a 60 px status bar and a 120 px top bar is tested as y=280.
	 */
	private int getItemPositionAt(float x,float y){
		AppLog.getInstance().logDebug("x:" + x + ",y:" + y);
		int itemPosition = 0;
		// shift the touch point below the status bar and title bar to match the cached screen rects
		y += DeviceInfo.getStatusBarHeight(this);
		y += AppUtils.getDimensionPixels(R.dimen.top_bar_h);
		Iterator<Integer> iterator = itemRects.keySet().iterator();
		while(iterator.hasNext()){
			int position = iterator.next();
			Rect rect = itemRects.get(position);
			if(rect != null){
				if(x >= rect.left && x < rect.right && y >= rect.top && y < rect.bottom){
					itemPosition = position;
					AppLog.getInstance().logDebug("itemPosition:" + itemPosition);
					return itemPosition;
				}
			}
		}
		return itemPosition;
	}

	/**
	 * Called on the UI thread from the WeakAsyncTask done handlers; null messages and unknown
	 * codes are ignored.
	 */
	private void handleMessage(Message message) {
		if(message == null) {
			return;
		}
		switch(message.what) {
		case MSG_LOAD_LIST:
			refreshList();
			break;
		case MSG_DOWNLOAD_START:
			String emojiId = (String)message.obj;
			if(downloader == null){
				downloader = new DownloadQueue(this);
			}
			// Deletes any zip already at this path before enqueueing, so an earlier file there is
			// not left for downloadAndUnzip.
			String targetPath = CacheKeys.getEmojiDir()+"/"+emojiId+".zip";
			DataCacheUtil util = DataCacheUtil.INSTANCE;
			if(util.fileExists(targetPath)){
				util.deleteFile(targetPath);
			}
			downloader.enqueue(downloadUrl, targetPath);
			break;
		case MSG_DOWNLOAD_ERROR:
			String errorMsg = (String) message.obj;
			// A null or blank reason falls back to a fixed failure text.
			if(errorMsg == null || errorMsg.trim().length() <= 0) {
				errorMsg = "下载失败";
			}
			ToastDialogHelper.showFailToast(errorMsg);
			break;
		default:
			return;
		}
	}

	/**
	 * Builds a new adapter on each call with headView attached as position 0; title, description
	 * and button state are applied only when the list has items.
	 */
	private void refreshList() {
		if(this.detailList != null && this.detailList.size() > 0) {
			recyclerView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			adapter = new DetailAdapter(this, this.detailList);
			adapter.setHeadView(headView);
			recyclerView.setAdapter(adapter);
			headTitleView.setText(titleText);
			headCharacterView.setText(characterText);
			refreshButtonState();
		} else {
			recyclerView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Counts the pack as downloaded only when EmojiManager has it cached for this user and the
	 * unpacked directory (the id without .zip) exists; if either is missing the state is 0.
	 */
	private void checkDownloadedState(){
		boolean isCached = EmojiManager.getInstance().isCached(userId, emoticonId);
		String targetPath = CacheKeys.getEmojiDir()+"/"+emoticonId;
		if(isCached && DataCacheUtil.INSTANCE.fileExists(targetPath)){
			this.downloadState = 1;
		} else{
			this.downloadState = 0;
		}
	}

	/**
	 * Inflated without a parent because DetailAdapter shows it as its header item;
	 * refreshButtonState later sets or clears the button's listener.
	 */
	private void initHeadView(){
		headView = LayoutInflater.from(this).inflate(R.layout.emoticons_detail_lv_head_layout, null);
		headTitleView = (TextView)headView.findViewById(R.id.title_tv);
		headCharacterView = (TextView)headView.findViewById(R.id.charcter_tv);
		downloadButton = (Button)headView.findViewById(R.id.downloadBtn);
		downloadProgress = (ProgressBar)headView.findViewById(R.id.download_progress);
		downloadButton.setOnClickListener(this);
	}

	private void initTitleBar() {
		((TextView)findViewById(R.id.titleTV)).setText(emoticonTitle);
		View topLeftView = findViewById(R.id.topLeftLayout);
		topLeftView.setVisibility(View.VISIBLE);
		topLeftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * initTouchListener must run after recyclerView is assigned, so it comes last.
	 */
	private void initViews() {
		initTitleBar();
		initHeadView();
		errorView = (TextView)findViewById(R.id.errorTV);
		recyclerView = (RecyclerView)findViewById(R.id.emoticons_rv);
		GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		initTouchListener();
	}


	/**
	 * Static bridges for WeakAsyncTask, which passes the activity in as the parameter; the done
	 * handlers below do nothing once the activity is finishing or destroyed.
	 */
	private static Message getDownloadResult(EmoticonsDetailActivity param) {
		return param.buildDownloadResult();
	}

	private static void handleDownloadResult(EmoticonsDetailActivity param, Message res) {
		if(param.isFinishing() || param.destroyed) return;
		param.handleMessage(res);
	}


	private static void prepareDetail(EmoticonsDetailActivity param) {
		param.showLoadingDialog(null);
	}

	private static Message getDetailResult(EmoticonsDetailActivity param) {
		return param.buildDetailResult();
	}

	/**
	 * Closes the loading dialog opened by prepareDetail before rendering the result.
	 */
	private static void handleDetailResult(EmoticonsDetailActivity param, Message res) {
		if(param.isFinishing() || param.destroyed) return;
		param.dismissLoadingDialog();
		param.handleMessage(res);
	}
	
	

	/**
	 * ACTION_DOWN stamps the time and snapshots item rectangles. A move more than 500 ms later
	 * sets consumeTouch, turns off swipe-back and previews the item under the finger whenever it
	 * changes. Returning true while consumeTouch is set keeps the RecyclerView from handling the
	 * move. ACTION_UP resets the gesture, turns swipe-back on again and hides the popup.
	 */
	private void initTouchListener(){
		recyclerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					touchDownTime = System.currentTimeMillis();
					cacheItemRects();
				} else if(event.getAction() == MotionEvent.ACTION_MOVE){
					if((System.currentTimeMillis() - touchDownTime) > 500){
						consumeTouch =true;
						setSwipeEnabled(false);

						int position = getItemPositionAt(event.getX(), event.getY());
						if(position != lastPosition){
							lastPosition = position;
							showPreview(position);
						}
					}

					if(consumeTouch){
						return true;
					}
				} else if(event.getAction() == MotionEvent.ACTION_UP){
					touchDownTime = 0;
					lastPosition = -1;
					setSwipeEnabled(true);
					if(previewPopup != null){
						previewPopup.dismiss();
					}
					// The release that ends a long press is consumed too, then the flag is cleared
					// for the next gesture.
					if(consumeTouch){
						consumeTouch = false;
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * getGlobalVisibleRect gives screen coordinates, which is why getItemPositionAt shifts the
	 * touch y before comparing.
	 */
	private void cacheItemRects(){
		if(itemRects == null){
			itemRects = new HashMap<Integer, Rect>();
		}
		itemRects.clear();
		for(int i=0 ; i<recyclerView.getChildCount() ; i++){
			View itemView = recyclerView.getChildAt(i);
			int position = recyclerView.getChildAdapterPosition(itemView);
			Rect rect = new Rect();
			itemView.getGlobalVisibleRect(rect);
			itemRects.put(Integer.valueOf(position), rect);
			AppLog.getInstance().logDebug("left:"+rect.left+",right:"+rect.right+"top:"+rect.top+",bottom:"+rect.bottom+",position:"+position);
		}
	}

	/**
	 * Position 0 (the header, or no item hit) only closes the popup. The popup is built once and
	 * then reused. The column comes from position % 4: position 4 gives 0 (right), 5 gives 1
	 * (left), 6 gives 2 (middle). The image comes from detailList index position-1.
	 */
	private void showPreview(int position){
		if(previewPopup != null && previewPopup.isShowing()){
			previewPopup.dismiss();
		}
		if(position < 1){
			return;
		}
		if(previewPopup == null){
			previewPopup = new PopupWindow(this);
			previewWidth = AppUtils.getDimensionPixels(R.dimen.face_preview_width);
			previewHeight = AppUtils.getDimensionPixels(R.dimen.face_preview_height);
			previewPopup.setWidth(previewWidth);
			previewPopup.setHeight(previewHeight);
			Drawable backgroundDrawable = new ColorDrawable(Color.TRANSPARENT);
			previewPopup.setBackgroundDrawable(backgroundDrawable);
			View popupView = LayoutInflater.from(this).inflate(R.layout.emoji_preview_popwindow_layout, null);
			previewRoot = (LinearLayout)popupView.findViewById(R.id.rootLayout);
			previewImage = (ImageView)popupView.findViewById(R.id.emoji_Iv);
			previewPopup.setContentView(popupView);
		}
		int offset = AppUtils.getDimensionPixels(R.dimen.dimens_size_20);
		int moudle = (position) % 4;
		if(moudle == 0){ //right column
			previewRoot.setBackgroundResource(R.drawable.gift_preview_right_bg);
		} else if(moudle == 1){ //left column
			previewRoot.setBackgroundResource(R.drawable.gift_preview_left_bg);
		} else{ //middle
			previewRoot.setBackgroundResource(R.drawable.gift_preview_mid_bg);
		}
		MessageHeader header = detailList.get(position-1);
		String targetPath = DataCacheUtil.INSTANCE.getDataDirPath(header.description);
		ImageLoader.loadWithPlaceholder(previewImage, header.description, targetPath, R.drawable.song_default_icon);
		View itemView = recyclerView.getLayoutManager().findViewByPosition(position);
		Rect rect = itemRects.get(position);
		if(rect != null && itemView != null){
			// Places the popup previewHeight above the item and offset to its left; for example,
			// an item at left=300, top=800 with offset 40 and height 200 puts the popup at (260,
			// 600).
			previewPopup.showAtLocation(itemView, Gravity.TOP|Gravity.LEFT, rect.left - offset, rect.top - previewHeight);
		}
	}
	
	/**
	 * Posted to the UI thread so the download callbacks can call it. State 1 shows the finished
	 * text with no click handler, state 4 swaps the button for the progress bar, and 0 or 2 show
	 * the clickable download button.
	 */
	private void refreshButtonState(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(downloadState == 1){
					downloadButton.setOnClickListener(null);
					downloadButton.setVisibility(View.VISIBLE);
					downloadProgress.setVisibility(View.GONE);
					downloadButton.setText("已下载");
					downloadButton.setBackgroundResource(R.drawable.emoji_download);
				} else if(downloadState == 4){
					downloadButton.setVisibility(View.GONE);
					downloadProgress.setVisibility(View.VISIBLE);
				} else {
					downloadButton.setVisibility(View.VISIBLE);
					downloadButton.setOnClickListener(EmoticonsDetailActivity.this);
					downloadProgress.setVisibility(View.GONE);
					downloadButton.setText("下载");
					downloadButton.setBackgroundResource(R.drawable.song_sing_bg);
				}
			}
		});
	}

	/**
	 * Records the pack as cached for the user and empties the pack's directory. It then unpacks
	 * the zip into the emoji directory with resourceKey and deletes the zip; with no zip on disk,
	 * only the directory clear happens.
	 */
	private void downloadAndUnzip(DownloadItem item){
		EmojiManager.getInstance().cacheItem(userId, item);
		String targetPath = CacheKeys.getEmojiDir()+"/";
		String dirPath = targetPath+"/"+item.id;
		String sourcePath = dirPath + ".zip";
		DataCacheUtil util = DataCacheUtil.INSTANCE;
		util.clearDirectory(dirPath, true);
		if(util.fileExists(sourcePath)){
			util.unzipFile(sourcePath, targetPath, resourceKey);
			util.deleteFile(sourcePath);
		}
	}

	@Override
	public void finish() {
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		super.finish();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.downloadBtn){
			WeakAsyncTask
			.factory
			.<EmoticonsDetailActivity, Message>start(this)
			.background(res -> EmoticonsDetailActivity.getDownloadResult(res))
			.done((res, param) -> EmoticonsDetailActivity.handleDownloadResult(res, param))
			.launch();
		}
	}

	/**
	 * Needs a DownloadItem extra under emojiListInfo, whose id drives every later load and path.
	 * checkDownloadedState runs before the detail load so that refreshList finds downloadState
	 * already set.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emoticons_detail_activity_layout);
		userId = AccountDbManager.getInstance().getCurrentUserId();
		emoticonInfo = (DownloadItem) getIntent().getSerializableExtra("emojiListInfo");
		emoticonId = emoticonInfo.id;
		emoticonTitle = emoticonInfo.title;
		initViews();
		checkDownloadedState();
		WeakAsyncTask
			.factory
			.<EmoticonsDetailActivity, Message>start(this)
			.preExecute(res -> EmoticonsDetailActivity.prepareDetail(res))
			.background(res -> EmoticonsDetailActivity.getDetailResult(res))
			.done((res, param) -> EmoticonsDetailActivity.handleDetailResult(res, param))
			.launch();		
	}
	
	/**
	 * Cancels whatever this screen put on the download queue.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if(downloader != null){
			downloader.cancelAll();
		}
	}

	@Override
	public void onPlayStart(String playId) {
		if(downloadState != 2){
			downloadState = 2;
			refreshButtonState();
		}
		downloader.startWorker();
	}

	@Override
	public void onPlayStop(String playId) {
		if(downloadState != 1){
			downloadState = 1;
			refreshButtonState();
		}
		downloadAndUnzip(emoticonInfo);
		downloader.startWorker();
	}

	@Override
	public void onPlayProgress(String playId, final int progress) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				downloadProgress.setProgress(progress);
			}
		});
		if(downloadState != 4){
			downloadState = 4;
			refreshButtonState();
		}
	}
}
