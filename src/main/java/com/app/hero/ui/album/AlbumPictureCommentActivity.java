/*
 * Shows a screen where the user types text about one photo and sends it, then reports the outcome
 * and closes on success. onCreate reads the photo id and position from the launching intent and
 * the current user id from AccountDbManager, and initViews wires the cancel and send areas to
 * onClick. A send click with non-empty text sets the sending flag and starts a WeakAsyncTask that
 * shows the progress view, calls sendComment, and hands the resulting Message to showResult. The
 * sending flag is shared by onClick and sendComment so that only one request runs at a time.
 */
package com.app.hero.ui.album;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.download2.AccountDbManager;
import app.album.AlbumManager;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.DeviceInfo;
import app.util2.ToastDialogHelper;
import com.app.hero.ui.context.BaseFragmentActivity;

public class AlbumPictureCommentActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Result codes that sendComment puts in Message.what and showResult matches; -1000 is none of
	 * them and reaches the default case.
	 */
	private final int RESULT_NET_ERROR = -1;
	private final int RESULT_SUCCESS   = 0;
	private final int RESULT_FAIL      = 1;
	private final int RESULT_NOT_FOUND = 2;
	
	private AlbumManager albumManager = null;
	private String userId = null;
	private String photoId = null;
	private int photoPos;
	
	private View progressView = null;
	private TextView sendTv = null;
	EditText commentEdit = null;
	
	/**
	 * Set in onClick before a task starts and cleared in sendComment's finally block, so it is
	 * reset whether the call returns or throws.
	 */
	private boolean sending = false;
	
	TextWatcher commentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        	
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        	
        }

        @Override
        public void afterTextChanged(Editable s) {
        	
        }
	};
	
	/**
	 * Runs as the task's async step. Passes the user id, photo id and text to
	 * AlbumManager.removePhotoFromAlbum and maps its return code: 0 gives RESULT_SUCCESS, 4 gives
	 * RESULT_NOT_FOUND, and any other code, say 3, keeps -1000. DataFetchException maps to
	 * RESULT_FAIL and NetworkException to RESULT_NET_ERROR.
	 */
	private Message sendComment(String content) {
		Message msg = Message.obtain();
		// Unknown results keep this value and show no message
		msg.what = -1000;
		
		try {
			if (albumManager == null) {
				albumManager = new AlbumManager();
			}
			
			int ret = albumManager.removePhotoFromAlbum(userId, photoId, content);
			if (ret == 0) {
				msg.what = RESULT_SUCCESS;
			} else if (ret == 4) {
				msg.what = RESULT_NOT_FOUND;
			}
		} catch (DataFetchException e) {
			e.printStackTrace();
			msg.what = RESULT_FAIL;
		} catch (NetworkException e) {
			e.printStackTrace();
			msg.what = RESULT_NET_ERROR;
		} finally {
			// Cleared here rather than in showResult, so sending works again even when the result
			// is dropped because the activity is finishing.
			sending = false;
		}
		
		return msg;
	}
	
	private void initViews() {
		progressView = findViewById(com.app.hero.ui.R.id.progress);
		TextView cancelTv = (TextView) findViewById(com.app.hero.ui.R.id.cancel_tv);
		TextView commentTv = (TextView) findViewById(com.app.hero.ui.R.id.comment_tv);
		sendTv = (TextView) findViewById(com.app.hero.ui.R.id.send_tv);
		
		cancelTv.setText(com.app.hero.ui.R.string.dia_cancel_str);
		commentTv.setText(com.app.hero.ui.R.string.comment_str);
		sendTv.setText(com.app.hero.ui.R.string.send);

        commentEdit = (EditText) findViewById(com.app.hero.ui.R.id.comment_edit);
        commentEdit.addTextChangedListener(commentWatcher);
        
        RelativeLayout topLayout = (RelativeLayout) findViewById(com.app.hero.ui.R.id.top);
        // The cast requires the top bar's parent to be a LinearLayout. The bar grows by the status
        // bar height and is padded by the same amount, so a 48 px bar under a 24 px status bar
        // becomes 72 px tall with its content starting 24 px down.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
        params.height = AppUtils.getDimensionPixels(com.app.hero.ui.R.dimen.top_bar_h) + 
                DeviceInfo.getStatusBarHeight(this);
        topLayout.setPadding(0, DeviceInfo.getStatusBarHeight(this), 0, 0);
        
		LinearLayout cancelLayout = (LinearLayout) findViewById(com.app.hero.ui.R.id.cancel_layout);
	    LinearLayout sendLayout = (LinearLayout) findViewById(com.app.hero.ui.R.id.send_layout);
	    
	    cancelLayout.setOnClickListener(this);
	    sendLayout.setOnClickListener(this);
	}
	
	private static void showSendProgress(AlbumPictureCommentActivity activity) {
	    activity.progressView.setVisibility(View.VISIBLE);
    }
	
	private static Message sendInBackground(String content, AlbumPictureCommentActivity activity) {
	    return activity.sendComment(content);
	}
	
	/**
	 * Drops the result when the activity is finishing or already destroyed, since showResult
	 * touches views and may call setResult and finish.
	 */
	private static void handleSendResult(AlbumPictureCommentActivity activity, Message msg) {
	    if (activity.isFinishing() || activity.destroyed) {
            return;
        }

        activity.showResult(msg);
	}
	
	/**
	 * A null message returns before the progress view is hidden. On success the caller gets
	 * RESULT_OK with add_comment_count 1 and the photo position read at launch, which is -1 if the
	 * intent carried none.
	 */
	private void showResult(Message msg) {
		if (msg == null) {
			return;
		}
		
		progressView.setVisibility(View.GONE);
		
		switch (msg.what) {
			case RESULT_SUCCESS:
				ToastDialogHelper.showSuccessToast(getResources().getString(com.app.hero.ui.R.string.publish_comment_succ));
				
				Intent intent = new Intent();
				intent.putExtra("add_comment_count", 1);
				intent.putExtra("photo_pos", photoPos);
				setResult(RESULT_OK, intent);
				finish();
				
				break;
			case RESULT_FAIL:
				ToastDialogHelper.showFailToast(getResources().getString(com.app.hero.ui.R.string.publish_comment_fail));
				break;
			case RESULT_NET_ERROR:
				ToastDialogHelper.showWarningToast(getResources().getString(com.app.hero.ui.R.string.net_error));
				break;
			case RESULT_NOT_FOUND:
				ToastDialogHelper.showFailToast(getResources().getString(com.app.hero.ui.R.string.photo_not_found));
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.app.hero.ui.R.id.send_layout) {
			// Empty text is ignored, and a click while sending is true is ignored, so repeated
			// taps start only one task.
			String content = commentEdit.getText().toString();
			
			if ((content == null) || (content.length() <= 0)) {
				return;
			}
			
			if (sending) {
				return;
			}
			
			sending = true;
			WeakAsyncTask.AsyncFactory.<AlbumPictureCommentActivity, Message>create(this)
                    .setPreExecute(activity -> showSendProgress(activity))
                    .setAsyncExec(activity -> sendInBackground(content, activity))
                    .setDoneCallback((activity, msg) -> handleSendResult(activity, msg))
                    .start();
		} else if (id == com.app.hero.ui.R.id.cancel_layout) {
			this.finish();
			// Plays only an exit animation that slides the screen out at the bottom, matching the
			// slide-in set in onCreate.
			this.overridePendingTransition(0,  com.app.hero.ui.R.anim.anim_slide_bottom_out);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.overridePendingTransition(com.app.hero.ui.R.anim.anim_slide_bottom_in, 0);
		setContentView(com.app.hero.ui.R.layout.album_picture_comment_layout);

		this.photoId = this.getIntent().getStringExtra("photo_id");
		photoPos = this.getIntent().getIntExtra("photo_pos", -1);

		AccountDbManager accountDbManager = AccountDbManager.getInstance();
		userId = accountDbManager.getCurrentUserId();
		
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		AppUtils.unbindLayout(findViewById(com.app.hero.ui.R.id.rootLayout));
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloads the user id if it was null or blank at creation, so a later login is picked up
		// before the next send.
		if ((userId == null) || (userId.trim().length() == 0)) {
			AccountDbManager accountDbManager = AccountDbManager.getInstance();
			userId = accountDbManager.getCurrentUserId();
		}
	}
}
