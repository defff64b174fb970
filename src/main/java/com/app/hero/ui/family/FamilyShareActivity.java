/*
 * Screen for composing a family share post made of up to 140 characters of text plus either photos
 * or one song, never both. Picked images are size-checked, copied into a cache and kept as paths
 * in picList, which ends with a "PIC_ADD_BTN" placeholder while more photos can be added. Sending
 * runs on a single-thread executor through FamilyApi, and the outcome comes back as a Message to
 * messageHandler on the main thread. pendingTask and dialogState link the progress dialog to the
 * work it covers, so that cancelling can close the API call and results that arrive later are
 * ignored. Cached photo files are deleted on a background thread once the screen finishes.
 */
package com.app.hero.ui.family;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

import app.ui.adapter2.PhotoGridAdapter;

import app.ui.dialog.LoadingProgressDialog;

import app.album.AlbumNavigator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.data.model.ListQuery;

import api.FamilyApi;

import app.download2.ImagePicker;
import app.download2.AccountDbManager;

import app.util2.ToastDialogHelper;
import app.util2.PrefsHelper;
import app.util2.SongFileUtils;
import app.util2.ImageUtils;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;

import app.album.ContentPathResolver;

import app.error.NetworkException;
import app.error2.ServerErrorHandler;

public class FamilyShareActivity extends SwipeBackActivity implements
		View.OnClickListener, PhotoGridAdapter.PhotoGridListener, LoadingProgressDialog.CancelCallback {

	private final int REQUEST_CODE_PICK_IMAGE = 3021;
	private final int REQUEST_CODE_PICK_SONG = 3022;

	/**
	 * Character limit for the post; afterTextChanged trims any input beyond it.
	 */
	private final int MAX_TEXT_LENGTH = 140;

	/**
	 * 状态
	 * */
	private final int TASK_SEND = 1;
	private final int TASK_DONE = 2;

	private final int MSG_NET_ERROR = 1;
	private final int MSG_SEND_SUCCESS = 2;
	private final int MSG_SEND_FAIL = 3;

	/**
	 * Decides what cancelling the progress dialog does: TASK_SEND closes the API call, TASK_DONE
	 * (image copy) only marks the dialog cancelled.
	 */
	private int pendingTask = TASK_SEND;

	private String shareId = null;
	private String userId = null;
	private String songId = null;
	private String songName = null;

	/** 家庭动态内容 */
	private EditText contentEdit = null;

	/** 剩余字键 */
	private TextView leaveCountText = null;

	/** 动态照片列表 */
	private GridView picGridView = null;

	/** 增加照片布局 */
	private LinearLayout addPicLayout = null;

	/** 添加照片按钮 */
	private ImageView addPicImageView = null;
	/** 添加照片文字提示 */
	private TextView addPicTextView = null;
	/** 添加歌曲图标 */
	private ImageView songImageView = null;
	/** 添加歌曲提示 */
	private TextView songNameView = null;
	/** 取消选择的歌曲 */
	private ImageView delSongView = null;

	/** 输入法管理 */
	private InputMethodManager inputMethodManager = null;

	/** 家庭动态照片列表 */
	private ArrayList<String> picList = null;
	/**
	 * Created lazily, on the first refresh of the grid that has photos; it stays null until then.
	 */
	private PhotoGridAdapter picAdapter = null;

	private FamilyApi shareApi = null;
	private ExecutorService executor = null;

	/**
	 * ProgressDialog
	 * */
	private final int STATE_LOADING = 1;
	private final int STATE_IDLE = 2;
	private final int STATE_CANCELLED = 3;
	/**
	 * STATE_CANCELLED makes messageHandler drop any send result that arrives after the user
	 * cancelled.
	 */
	private int dialogState = STATE_IDLE;
	private LoadingProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		shareId = getIntent().getStringExtra("share_id");
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		setContentView(R.layout.family_share_layout);
		initViews();
		initTitleBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unbinds the root layout's views, then stops the executor, which accepts no new sends but
		// does not interrupt one already running.
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));

		if (executor != null) {
			executor.shutdown();
		}

		if (picAdapter != null) {
			picAdapter.clearImageCache();
			picAdapter = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish() on a new thread, so deleting the cached photo files does not
		// block the closing screen.
		new Thread(new Runnable() {
			@Override
			public void run() {
				deleteTempPics();
			}
		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();

		hideKeyboard();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or edit leaves all state unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CODE_PICK_IMAGE) {
			Uri uri = data.getData();
			final String path = ContentPathResolver.getInstance()
					.copyUriToCache(uri, false);
			// Size limit comes from preferences, defaulting to 5 * 1024 * 1024 = 5242880 bytes; a
			// file at least that large is refused.
			long fileMaxSize =PrefsHelper.getLongPref(
					AppUtils.getStringRes(R.string.SP_KEY_FAMILY_DYNAMIC_IMG_SIZE), 5 * 1024 * 1024);
			if (path != null && SongFileUtils.isFileAtLeast(fileMaxSize, path)) {
				ToastDialogHelper.showFailToast("图片太大，请重新选择！");
			} else {
				// TASK_DONE keeps a cancel of this dialog from closing the share API.
				pendingTask = TASK_DONE;
				showProgress(AppUtils.getStringRes(R.string.loading));
				new Thread() {
					@Override
					public void run() {
                        // Copying runs off the main thread, and the result is posted back through
                        // imageHandler so that picList and views change only on the main thread.
                        final String copiedPath = ContentPathResolver.getInstance().copyPathToCache(path, false);
						imageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (copiedPath != null) {
									if (picList == null) {
										picList = new ArrayList<String>();
									}
									// Inserts before the last element, the add placeholder, so it
									// stays last: [a, PIC_ADD_BTN] becomes [a, b, PIC_ADD_BTN].
									if (picList.size() > 0) {
										picList.add(picList.size() - 1,
                                                copiedPath);
									} else {
										picList.add(copiedPath);
									}
									refreshPicGrid();
									// Set after refreshPicGrid because that call may have just
									// created the adapter.
									picAdapter.setListener(FamilyShareActivity.this);
									refreshSongView();
								}
								dismissProgress();
                            }
                        });
					}
				}.start();
			}
		} else if (requestCode == 292) {
			// Result of the album edit screen opened from onImageClicked, carrying the photo paths
			// that remain after editing.
			ArrayList<String> datas = data.getStringArrayListExtra("update_album");
			onAlbumUpdated(datas);
		} else if (requestCode == REQUEST_CODE_PICK_SONG) {
			// The song picker returns its id under the "singId" key.
			String songId = data.getStringExtra("singId");
			String songName = data.getStringExtra("songName");
			this.songId = songId;
			this.songName = songName;
			refreshSongView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void onSendSuccess(String message){
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.topRightLayout) {
			String text = contentEdit.getText().toString();
			// Warns and returns only when all three are empty: blank text, no song and no photos;
			// any one of them is enough to send.
			if (text == null || text.trim().length() <= 0) {
				if (songId == null || songId.trim().length() <= 0) {
					if (picList == null || picList.size() <= 0) {
						ToastDialogHelper
								.showWarningToast(AppUtils
										.getStringRes(R.string.family_share_status_tip1));
						return;
					}
				}
			}
			sendShare(text);
		} else if (view.getId() == R.id.addPicLayout) {
			// Photos and a song exclude each other: each picker opens only while neither has been
			// chosen.
			if (picList == null || picList.size() <= 0) {
				if (songId == null || songId.trim().length() <= 0) {
					pickImage();
				}
			}
		} else if (view.getId() == R.id.songLayout) {
			if (picList == null || picList.size() <= 0) {
				if (songId == null || songId.trim().length() <= 0) {
                    FamilyAddSongActivity.start(this,REQUEST_CODE_PICK_SONG);
				}
			}
		} else if (view.getId() == R.id.content) {
			showKeyboard();
		} else if (view.getId() == R.id.delSongView) {
			songId = null;
			songName = null;
			refreshSongView();
		}
	}

	@Override
	public void onImageClicked(int position) {
		// Works on a copy so the placeholder can be dropped without changing picList; remove(int)
		// removes by index, here the last slot.
		ArrayList<String> images = new ArrayList<String>(picList);
		ArrayList<Rect> rects = picAdapter.getItemRects();
		if ("PIC_ADD_BTN".equals(picList.get(picList.size() - 1))) {
			images.remove(picList.size() - 1);
		}
		AlbumNavigator.startAlbumShareEdit(position, images, rects, this);
	}

	public static void start(Activity activity, String shareId,
			int requestCode) {
		Intent intent = new Intent(activity, FamilyShareActivity.class);
		intent.putExtra("share_id", shareId);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onAddClicked() {
		pickImage();
	}

	@Override
	public void onCancelled() {
		dialogState = STATE_CANCELLED;
		// Only a send has a network call to abort; closing the shared FamilyApi is meant to stop
		// the request on the executor thread.
		if (pendingTask == TASK_SEND) {
			if (getShareApi() != null) {
				getShareApi().close();
			}
		}
	}

	private void pickImage() {
		ImagePicker.pickFromAlbum(this, REQUEST_CODE_PICK_IMAGE);
	}

	private void showProgress(String message) {
		dialogState = STATE_LOADING;
		// One dialog is created and reused; this activity is its cancel callback, so dismissing it
		// by back press lands in onCancelled.
		if (progressDialog == null) {
			progressDialog = new LoadingProgressDialog(this, this);
			progressDialog.setCancelable(true);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	private void dismissProgress() {
		dialogState = STATE_IDLE;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void showSendFail(String error){
		// Uses the server's text when it is not blank, otherwise the generic send-fail string.
		if(error != null && error.trim().length()>0){
			ToastDialogHelper.showWarningToast(error);
		}else{
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.send_fail));
		}
	}

	private void initViews() {
		userId = AccountDbManager.getInstance().getCurrentUserId();
		contentEdit = (EditText) findViewById(R.id.content);
		contentEdit.setOnClickListener(this);
		contentEdit.addTextChangedListener(textWatcher);

		leaveCountText = (TextView) findViewById(R.id.leaveContent);
		picGridView = (GridView) findViewById(R.id.gvPic);
		picGridView.setVisibility(View.GONE);

		addPicLayout = (LinearLayout) findViewById(R.id.addPicLayout);
		addPicLayout.setOnClickListener(this);
		addPicImageView = (ImageView) findViewById(R.id.addPicView);
		addPicTextView = (TextView) findViewById(R.id.addPicTextView);

		// The add-photo button is sized to match a grid thumbnail.
		int itemWidth = PhotoGridAdapter.thumbSize;
		addPicImageView.getLayoutParams().width = itemWidth;
		addPicImageView.getLayoutParams().height = itemWidth;

		songImageView = (ImageView) findViewById(R.id.songImage);
		songNameView = (TextView) findViewById(R.id.songNameView);
		delSongView = (ImageView) findViewById(R.id.delSongView);

		RelativeLayout songLayout = (RelativeLayout) findViewById(R.id.songLayout);
		songLayout.setOnClickListener(this);
		delSongView.setOnClickListener(this);
	}

	private void initTitleBar() {
		TextView tv = (TextView) findViewById(R.id.titleTV);
		tv.setText(AppUtils.getStringRes(R.string.family_share_status));
		View left = findViewById(R.id.topLeftLayout);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View rightView = findViewById(R.id.topRightLayout);
		rightView.setVisibility(View.VISIBLE);
		rightView.setOnClickListener(this);
		TextView rightTV = (TextView) findViewById(R.id.topRightTV);
		rightTV.setVisibility(View.VISIBLE);
		rightTV.setText(R.string.SWA_send);
	}

	/**
	 * Created lazily and shared by the executor thread, which sends, and the main thread, which
	 * closes it on cancel.
	 */
	private FamilyApi getShareApi() {
		if (shareApi == null) {
			shareApi = new FamilyApi();
		}
		return shareApi;
	}

	private void sendShare(final String text) {
		pendingTask = TASK_SEND;
		showProgress(AppUtils.getStringRes(R.string.please_waiting));
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					ListQuery status = null;
					// Photos take precedence: they go with song id "0", a song goes without
					// bitmaps, and text alone sends "0" and null.
					if (picList != null && picList.size() > 0) {
						status = getShareApi().addFamilyShare(userId, shareId,
								"0", text, buildPicBitmaps());
					} else if (songId != null && songId.trim().length() > 0) {
						status = getShareApi().addFamilyShare(userId, shareId,
								songId, text, null);
					} else {
						status = getShareApi().addFamilyShare(userId, shareId,
								"0", text, null);
					}
					if (status != null) {
						// A sort type of 0 means success, and the tag is passed on; any other
						// value is a failure whose keyword becomes the error text shown.
						if (status.getSortType() == 0) {
							//成功
							Message message = Message.obtain();
							// The literal codes 2, 3 and 1 match MSG_SEND_SUCCESS, MSG_SEND_FAIL
							// and MSG_NET_ERROR.
							message.what = 2;
							message.obj = status.getTag();
							messageHandler.sendMessage(message);
						} else {
							//发布失败了
							Message msg = Message.obtain();
							msg.what = 3;
							msg.obj = status.getKeyword();
							messageHandler.sendMessage(msg);
						}
					} else {
						messageHandler.sendEmptyMessage(3);//发送失败
					}
				} catch (NetworkException e) {
                    messageHandler.sendEmptyMessage(1);
                } catch (Exception e) {
					// When the error handler does not take the message, no toast is shown, but the
					// dialog is still dismissed on the UI thread so the screen is not left
					// blocked.
					if (ServerErrorHandler.getInstance().handleErrorMessage(e.getMessage(), false)) {
						messageHandler.sendEmptyMessage(3);
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissProgress();
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Decodes every real photo path into a Bitmap, skipping the placeholder; it runs on the
	 * executor thread during a send.
	 */
	private ArrayList<Bitmap> buildPicBitmaps() {
		ArrayList<Bitmap> pictures = new ArrayList<Bitmap>();
		if (picList != null && picList.size() > 0) {
			for (int i = 0; i < picList.size(); i++) {
				if ("PIC_ADD_BTN".equals(picList.get(i))) {
					continue;
				}
				Bitmap bm = ImageUtils.decodeFilePath(picList.get(i));
				pictures.add(bm);
			}
		}
		return pictures;
	}

	/**
	 * A single thread, so sends run one after another, never in parallel.
	 */
	private ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		return executor;
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			int selectionStart = contentEdit.getSelectionStart();
			int selectionEnd = contentEdit.getSelectionEnd();
			int count = s.toString().length();
			// The counter may read negative for a moment; the delete below fires this method again
			// and it then shows 0.
			leaveCountText.setText("" + (MAX_TEXT_LENGTH - count));
			if (count > MAX_TEXT_LENGTH) {
				// 文字长度限制
				ToastDialogHelper.showWarningToast(AppUtils
						.getStringRes(R.string.enter_ch_overlong));
				// Removes the excess just before the cursor: pasting up to length 145 with the
				// cursor at 145 gives removeCount 5 and deletes 140..145, leaving 140 characters.
				int removeCount = count - MAX_TEXT_LENGTH;
				selectionStart -= removeCount;
				// When the cursor is too near the start for the excess to fit before it, nothing
				// is deleted.
				if (selectionStart >= 0) {
					if (selectionEnd >= 0) {
						s.delete(selectionStart, selectionEnd);
					}
				}
			}
		}
	};

	private void showKeyboard() {
		inputMethodManager.showSoftInput(contentEdit, 0);
		if (picAdapter != null) {
			// Makes the photo grid redraw itself when the keyboard appears or hides.
			picAdapter.notifyDataSetInvalidated();
		}
	}

	private void hideKeyboard() {
		inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(),
				0);
		if (picAdapter != null) {
			picAdapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * 相册界面自动返回数据，进行对应的处理。
	 * */
	private void onAlbumUpdated(ArrayList<String> datas) {
		if (datas != null) {
			// Between 1 and 8 photos, the placeholder is appended so more can be added, and
			// picList is refilled in place so an existing adapter sees the change.
			if (datas.size() > 0 && datas.size() < 9) {
				datas.add("PIC_ADD_BTN");
				picList.clear();
				picList.addAll(datas);
				if (picAdapter == null) {
					picAdapter = new PhotoGridAdapter(this, picList, 2);
					picGridView.setAdapter(picAdapter);
				} else {
					picAdapter.notifyDataSetChanged();
				}
			} else if (datas.size() <= 0) {
				// An empty result means every photo was removed; refreshSongView then shows the
				// empty state again.
				picList.clear();
			}
		}
		refreshSongView();
	}

	private void refreshPicGrid() {
		if (picList != null) {
			// Keeps the placeholder only while there is room: 8 photos plus the placeholder is 9
			// entries, one more insert makes 10, and index 9, the placeholder, is dropped, leaving
			// 9 photos and no add button.
			if (picList.size() < 10) {
				if (!"PIC_ADD_BTN".equals(picList.get(picList.size() - 1))) {
					picList.add("PIC_ADD_BTN");
				}
			} else if (picList.size() == 10) {
				picList.remove(9);
			}
			if (picAdapter == null) {
				picAdapter = new PhotoGridAdapter(this, picList, 2);
				picGridView.setAdapter(picAdapter);
			} else {
				picAdapter.notifyDataSetChanged();
			}
		}
	}

	private void refreshSongView() {
		// Three states: photos shown with the song option greyed out, a song shown with the photo
		// option greyed out and a delete button, or both options enabled.
		if (picList != null && picList.size() > 0) {// 显示图片
			addPicLayout.setVisibility(View.GONE);
			picGridView.setVisibility(View.VISIBLE);
			delSongView.setVisibility(View.INVISIBLE);
			addPicImageView.setImageResource(R.drawable.family_add_image_able);
			addPicTextView.setTextColor(0xff585858);
			songImageView.setImageResource(R.drawable.family_add_song_unable);
			songNameView.setText(R.string.add_song);
			songNameView.setTextColor(0xff838383);
		} else {
			if (songId != null && songId.trim().length() > 0) {// 显示歌曲
				addPicLayout.setVisibility(View.VISIBLE);
				picGridView.setVisibility(View.GONE);
				delSongView.setVisibility(View.VISIBLE);
				addPicImageView
						.setImageResource(R.drawable.family_add_image_unable);
				addPicTextView.setTextColor(0xff838383);
				songImageView.setImageResource(R.drawable.family_add_song_icon);
				songNameView.setTextColor(0xff585858);
				songNameView.setText(songName);
			} else {// 什么都没有
				addPicLayout.setVisibility(View.VISIBLE);
				picGridView.setVisibility(View.GONE);
				delSongView.setVisibility(View.INVISIBLE);
				addPicImageView.setImageResource(R.drawable.family_add_image_able);
				addPicTextView.setTextColor(0xff585858);
				songImageView.setImageResource(R.drawable.family_add_song_able);
				songNameView.setText(R.string.add_song);
				songNameView.setTextColor(0xff585858);
			}
		}
	}

	/**
	 * Deletes each path in picList through the cache utility, which covers the cached photo
	 * copies.
	 */
	private void deleteTempPics() {
		if (picList != null && picList.size() > 0) {
			for (int i = 0; i < picList.size(); i++) {
				String path = picList.get(i);
				DataCacheUtil.INSTANCE.deleteFile(path);
			}
		}
	}

	// Handler
	private Handler imageHandler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Once the destroyed flag is set, nothing more is handled; imageHandler is used only
			// through post(), so this callback does nothing in either case.
			if (destroyed) {
				return false;
			}
			return false;
		}
	}).get());

	private Handler messageHandler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (destroyed) {
				return false;
			}

			// A result that arrives after the user cancelled the dialog is dropped, so a cancelled
			// send neither closes the screen nor shows a toast.
			if (dialogState == STATE_CANCELLED) {
				return false;
			}
			switch (msg.what) {
				case MSG_NET_ERROR:
					dismissProgress();
					ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
					break;
				case MSG_SEND_SUCCESS:
					dismissProgress();
					// On success, finish() closes the screen with RESULT_OK for the caller started
					// through start().
					onSendSuccess((String) msg.obj);
					break;
				case MSG_SEND_FAIL:
					dismissProgress();
					showSendFail((String) msg.obj);
					break;
				default:
					break;
			}
			return false;
		}
	}).get());

}
