/*
 * Shows an agreement text and, when the user accepts, reports the acceptance to the server before
 * returning RESULT_OK to the caller. Callers start it through launch, which puts the user id, the
 * protocol version and the protocol type into the extras that onCreate reads. The type field picks
 * the text shown, the server request made and whether the user may leave without agreeing. The
 * update runs as a WeakAsyncTask: a loading dialog opens first, computeUpdateResult does the
 * request, and handleUpdateResult acts on the resulting Message code.
 */
package com.app.hero.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseFragmentActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import api.ProtocolApi;

import app.download2.AccountDbManager;
import app.error.NetworkException;
import app.async.function.Consumer;
import app.listener.HashtagListener;
import app.net.ApiEndpoint;
import app.net.UrlConfig;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.RichTextBuilder;
import app.util2.ToastDialogHelper;

public class AgreementModifyActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * A value of 0 selects the user-agreement text, the privacy-protocol request, a hidden back
	 * button and a blocked back key. Any other value selects the local-song text and request and
	 * lets the user leave.
	 */
	private int protocolType = 0;
	/**
	 * Protocol version sent with the request and saved locally after the server confirms it.
	 */
	private int userProtocol = 0;
	private String loginUserId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_agreement_layout);
		// These extras are written by launch, so the activity has to be started with them:
		// launch's protocalType ends up in userProtocol and newProtocalType ends up in
		// protocolType.
		loginUserId = getIntent().getExtras().getString(
				"LOGIN_USER_ID_KEY");
		userProtocol = getIntent().getExtras().getInt(
				"USER_PROTOCAL_KEY");
		protocolType = getIntent().getExtras().getInt(
				"PROTOCAL_TYPE_KEY");
		initContentViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
	}

	private void initContentViews() {
		initTitleBar();
		((Button) findViewById(R.id.agreementBtn)).setOnClickListener(this);
		TextView contentTv = (TextView) findViewById(R.id.contentTv);
		RichTextBuilder mBuilder = new RichTextBuilder();
		// Tapping any hashtag in the text opens the agreement web page that matches protocolType.
		mBuilder.setHashtagListener(urlListener);
		contentTv
				.setText(mBuilder.buildHashtags(protocolType == 0 ? AppUtils
						.getStringRes(R.string.user_agreement_content)
						: AppUtils
								.getStringRes(R.string.local_song_agreement_content)));
		contentTv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.titleTV))
				.setText(R.string.agreement_update_succ);
		View topLeftLayout = findViewById(R.id.topLeftLayout);
		if (protocolType == 0) {
			topLeftLayout.setVisibility(View.GONE);
		} else {
			topLeftLayout.setVisibility(View.VISIBLE);
			topLeftLayout.setOnClickListener(this);
		}
	}

	private HashtagListener urlListener = new HashtagListener() {

		@Override
		public void onHashtagClick(String tag) {
			Intent intent = new Intent(AgreementModifyActivity.this,
					WebViewOfBrowseActivity.class);
			if (protocolType == 0)
				intent.putExtra(
						"key_url",
						UrlConfig
								.resolveUrl(ApiEndpoint.USER_AGREEMENT));
			else
				intent.putExtra(
						"key_url",
						UrlConfig
								.resolveUrl(ApiEndpoint.LOCAL_SONG_AGREENMENT));
			intent.putExtra("key_ui_type", 4);
			intent.putExtra("USERAGREEMENT_TYPE", 2);
			startActivity(intent);
		}
	};

	public static void launch(final Activity activity, String userCode,
			int protocalType, int newProtocalType, int requestCode) {
		Intent intent = new Intent(activity, AgreementModifyActivity.class);
		intent.putExtra("LOGIN_USER_ID_KEY", userCode);
		intent.putExtra("USER_PROTOCAL_KEY", protocalType);
		intent.putExtra("PROTOCAL_TYPE_KEY", newProtocalType);
		activity.startActivityForResult(intent, requestCode);
	}

	private void startUpdateTask() {

		WeakAsyncTask.AsyncBuilder<AgreementModifyActivity, Message> builder = WeakAsyncTask.factory
				.create(this);
		// The callback handed to the loading dialog cancels this task. The done callback touches
		// the UI only while the activity is neither finishing nor destroyed, because the request
		// can finish after the screen has closed.
		builder.setPreExecute((Consumer<AgreementModifyActivity>) (activity)->{
				runTaskOnActivity(builder, activity);
			} )
				.setAsyncExec((activity)-> {
				return computeResult(activity);
			} )
				.setDoneCallback((activity, result) -> {
					if (!activity.isFinishing() && !activity.destroyed) {
						activity.dismissLoadingDialog();
						activity.handleUpdateResult(result);
					}
				}).start();
	}

	private static void runTask(WeakAsyncTask.AsyncBuilder builder) {
		builder.cancel();
	}

	private static void runTaskOnActivity(WeakAsyncTask.AsyncBuilder builder,
			AgreementModifyActivity activity) {
		activity.showLoadingDialog(() -> {
				runTask(builder);
		});
	}

	private static Message computeResult(AgreementModifyActivity activity) {
		return activity.computeUpdateResult();
	}

	private Message computeUpdateResult() {
		// Starts at -1000, which handleUpdateResult ignores. A reply of "0" maps to 0; any other
		// reply, or a NetworkException, maps to 1.
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			ProtocolApi protocolApi = new ProtocolApi();
			String result = "";
			if (protocolType == 0) {
				result = protocolApi.getPrivacyProtocol(loginUserId,
						userProtocol);
			} else {
				result = protocolApi.getUserProtocol(loginUserId, userProtocol);
			}
			if ("0".equals(result)) {
				msg.what = 0;
			} else {
				msg.what = 1;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			msg.what = 1;
		}
		return msg;
	}

	private void handleUpdateResult(Message msg) {
		if (msg == null) {
			return;
		}
		switch (msg.what) {
		// Only a confirmed update stores the version locally, returns RESULT_OK and closes the
		// screen. Code 1 keeps the screen open and shows a toast; any other code does nothing.
		case 0:
			AccountDbManager.getInstance().saveProtocolVersion(loginUserId,
					userProtocol, protocolType);
			Intent intent = new Intent();
			this.setResult(RESULT_OK, intent);
			finish();
			break;
		case 1:
			ToastDialogHelper.showFailToast(AppUtils
					.getStringRes(R.string.agree_update_fail));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agreementBtn:
			startUpdateTask();
			break;
		// Leaving through the top-left button reports RESULT_CANCELED so the caller can tell it
		// apart from an acceptance.
		case R.id.topLeftLayout:
			this.setResult(RESULT_CANCELED, new Intent(
					AgreementModifyActivity.this, LoginShowDialogActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With type 0, returning true consumes the back key so the user cannot skip agreeing.
			// Otherwise the activity finishes with RESULT_CANCELED, and the key is still passed to
			// the superclass afterwards.
			if (protocolType == 0) {
				//协议类型为0时拦截返回键
				return true;
			} else {
				this.setResult(RESULT_CANCELED, new Intent(
						AgreementModifyActivity.this, LoginShowDialogActivity.class));
				finish();
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
