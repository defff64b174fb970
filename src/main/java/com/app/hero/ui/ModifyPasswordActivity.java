/*
 * Changes the user's password. The user enters the old and new passwords, and onClick checks them
 * locally and shows a progress dialog. A worker thread fetches a code from welfareApi and posts
 * 999; the handler then sends the form to accountApi on a second thread. A result of 111 saves the
 * new password into local account storage and closes the screen, and 222 shows the failure text.
 * verifyCode is written on the worker thread before 999 is posted, so the handler reads the value
 * just fetched.
 */
package com.app.hero.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.context.BaseActivity;

import app.cache.UserInfoStore;

import app.ui.dialog.LoadingProgressDialog;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import api.PhoneAccountApi;
import api.WelfareApi;

import app.util2.ToastDialogHelper;
import app.util2.AppUtils;

import app.error.DataFetchException;
import app.error.NetworkException;

import app.live.model.AccountBindInfo;

import app.emoji.bean.AccountInfo;

import app.download2.AccountDbManager;

import keyboard.KeyboardUtil;

/**
 * 修改密码界面
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {
	private EditText oldPasswordEt = null;
	private EditText newPasswordEt = null;
	private CheckBox showPasswordCb = null;
	private Button ensureBtn = null;
	private PhoneAccountApi accountApi = new PhoneAccountApi();
	private WelfareApi welfareApi = new WelfareApi();
	private String verifyCode = null;
	/**
	 * Account name from the launching intent; it is stored next to the new password on success.
	 */
	private String account = null;
	private ImageView clearOldIv = null;
	private ImageView clearNewIv = null;
	/**
	 * Codes: 111 means success, 222 means failure with a String message in obj, and 999 means the
	 * code has been fetched.
	 */
	private Handler handler = new Handler((Handler.Callback) new WeakReference(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				// 修改密码成功
				case 111 :
					hideProgress();
					saveNewPassword();
					ToastDialogHelper.showSuccessToast("修改密码成功");
					ModifyPasswordActivity.this.finish();
					break;
				// Also reached when fetching the code fails, so both network paths end here or in
				// the runOnUiThread toast.
				case 222 :
					hideProgress();
					ToastDialogHelper.showFailToast((String) msg.obj);
					break;
				// 已获取验证码
				case 999 :
					// 执行修改密码
					submitModify(verifyCode);
					break;
				default :
					break;
			}
			return false;
		}
	}).get());

	/**
	 * Runs the blocking API call off the main thread; a data or network failure is reported as 222
	 * with a fixed network message.
	 */
	private void fetchVerifyCode() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					verifyCode = welfareApi.getPaySecret();
					handler.sendEmptyMessage(999);
				} catch (DataFetchException | NetworkException e) {
					Message fail_message = Message.obtain();
					fail_message.what = 222;
					fail_message.obj = "修改密码失败，请检查网络！";
					handler.sendMessage(fail_message);
				}
			}
		}).start();
	}

	/**
	 * Each clear icon appears only while its field holds text. The icons are looked up after the
	 * watchers are attached, which works because the text does not change before this method
	 * returns.
	 */
	private void bindViews() {
		oldPasswordEt = (EditText) findViewById(R.id.et_old_password);
		oldPasswordEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.length() > 0) {
					clearOldIv.setVisibility(View.VISIBLE);
				} else
					clearOldIv.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		newPasswordEt = (EditText) findViewById(R.id.et_new_password);
		newPasswordEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.length() > 0) {
					clearNewIv.setVisibility(View.VISIBLE);
				} else
					clearNewIv.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		showPasswordCb = (CheckBox) findViewById(R.id.show_password_cb);
		showPasswordCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					// 显示密码
					oldPasswordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					// Changing the input type moves the cursor, so it is set back to the end of
					// the existing text.
					oldPasswordEt.setSelection(oldPasswordEt.getText().toString().length());
					newPasswordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					newPasswordEt.setSelection(newPasswordEt.getText().toString().length());
				} else {
					// 隐藏密码
					oldPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					oldPasswordEt.setSelection(oldPasswordEt.getText().toString().length());
					newPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					newPasswordEt.setSelection(newPasswordEt.getText().toString().length());
				}
			}
		});
		ensureBtn = (Button) findViewById(R.id.ensure_modify_pwd_btn);
		ensureBtn.setOnClickListener(this);
		clearOldIv = (ImageView) findViewById(R.id.clear_iv);
		clearNewIv = (ImageView) findViewById(R.id.clear_iv1);
		findViewById(R.id.clear_layout).setOnClickListener(this);
		findViewById(R.id.clear_layout1).setOnClickListener(this);
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.titleTV)).setText("修改密码");
		View topLeftLayout = findViewById(R.id.topLeftLayout);
		topLeftLayout.setVisibility(View.VISIBLE);
		topLeftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Sends the form body, then maps a null status message from parseStatusMessage to success and
	 * any other value to a failure carrying that text.
	 */
	private void submitModify(final String code) {
		// Only the passwords are URL-encoded, for example an old password a b&c becomes a+b%26c.
		// The user id and code are added as they are.
		final String body = "oldPass=" + encodeParam(oldPasswordEt.getText().toString()) + "&newPass=" + encodeParam(newPasswordEt.getText().toString())
				+ "&userId=" + AccountDbManager.getInstance().getCurrentUserId() + "&verifyCode=" + code;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String result = accountApi.modifyPassword(body);
					final String msg = accountApi.parseStatusMessage(result);
					if (msg == null) {
						handler.sendEmptyMessage(111);
					} else {
						Message fail_message = Message.obtain();
						fail_message.what = 222;
						fail_message.obj = msg;
						handler.sendMessage(fail_message);
					}
				} catch (NetworkException e) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							hideProgress();
							ToastDialogHelper.showFailToast("修改密码失败，请检查网络！");
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 保存修改后的密码设置
	 */
	private void saveNewPassword() {
		// Replaces the stored binding for the user, then updates or creates the matching saved
		// connection and writes it back as JSON.
		String userId = AccountDbManager.getInstance().getCurrentUserId();
		UserInfoStore db_dao = new UserInfoStore();
		db_dao.delete(userId);
		db_dao.save(new AccountBindInfo(userId, account, newPasswordEt.getText().toString()));

		// ------更新本地磁盘保存的帐号信息
		ArrayList<AccountInfo> accountInfos = AccountDbManager.getInstance().getConnections();
		AccountInfo accountInfo = null;

		// Looks for the current user among the saved connections; if no entry matches, a new
		// AccountInfo is filled in instead.
		for (int i = 0; i < accountInfos.size(); i++) {
			if (userId.equals(accountInfos.get(i).userId)) {
				accountInfo = accountInfos.get(i);
				break;
			}
		}

		if (accountInfo == null) {
			accountInfo = new AccountInfo();
		}

		accountInfo.account = account;
		accountInfo.password = newPasswordEt.getText().toString();
		String accountStr = accountInfo.toJson();
		AccountDbManager.getInstance().saveConnection(AccountDbManager.getInstance().getCurrentUserId(), accountStr);
	}

	@Override
	public void onClick(View v) {
		// Checks run in order: old password empty, new password empty, both identical, then the
		// format rule. The first failure shows a warning and stops.
		if (v.getId() == R.id.ensure_modify_pwd_btn) {// 点击确定修改密码按钮
			String old_password = oldPasswordEt.getText().toString();
			String new_password = newPasswordEt.getText().toString();
			KeyboardUtil.hideKeyboard(oldPasswordEt, this);
			KeyboardUtil.hideKeyboard(newPasswordEt, this);
			if (old_password == null || old_password.trim().equals("")) {
				ToastDialogHelper.showWarningToast("请输入旧密码");
				return;
			}
			if (new_password == null || new_password.trim().equals("")) {
				ToastDialogHelper.showWarningToast("请输入新密码");
				return;
			}
			if (old_password.equals(new_password)) {
				ToastDialogHelper.showWarningToast("旧密码和新密码相同！");
				return;
			}
			// The new password must be 6 to 16 letters, digits or underscores: abc12 fails on
			// length, and abc_123 passes.
			if (!Pattern.matches("^[a-zA-Z0-9_]{6,16}$", new_password)) {
				ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.enter_password_prompt));
				return;
			}
			showProgress();
			// The modify request is sent only after the code arrives, through message 999.
			fetchVerifyCode();
		} else if (v.getId() == R.id.clear_layout) {// 清空旧密码
			oldPasswordEt.setText("");
			KeyboardUtil.showKeyboard(oldPasswordEt);
		} else if (v.getId() == R.id.clear_layout1) {// 清空新密码
			newPasswordEt.setText("");
			KeyboardUtil.showKeyboard(newPasswordEt);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.modify_password_activity);
		account = getIntent().getStringExtra("account");
		initTitleBar();
		bindViews();
	}

	private void hideProgress() {
		dismissProgressDialog();
	}

	/**
	 * Falls back to the raw value if UTF-8 is reported as unsupported.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private void showProgress() {
		// The cancel callback is empty, so a request already running still finishes and its
		// message is still handled.
		showProgressDialog(new LoadingProgressDialog.CancelCallback() {
			@Override
			public void onCancelled() {
			}
		});
	}
}
