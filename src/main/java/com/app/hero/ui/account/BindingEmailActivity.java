/*
 * Binds an email address to the current account. The user enters the address, requests a
 * verification code, types the code and an optional password, and ticks the agreement box before
 * submitting. The code request and the bind request each run as a WeakAsyncTask. Both send their
 * Message results into handleBindResult, whose cases cover both kinds: 0–2 come from
 * requestBindEmail and 3–4 from requestVerifyCode. A 60-second TickTimer holds the resend button
 * locked after a code is sent. On success the account details are stored locally, a profile editor
 * may be opened, and RESULT_OK is returned with the address.
 */
package com.app.hero.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import app.ui.adapter2.FilterableTextAdapter;
import app.emoji.bean.AccountInfo;
import app.emoji.bean.AccountInfo2;
import app.cache.PrivateStore;
import app.cache.UserInfoStore;
import app.download2.AccountDbManager;
import app.ui.dialog.IosAlertDialog;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.async.function.Consumer;
import app.live.model.AccountBindInfo;
import app.live.model.UserInfo;
import app.net.ApiEndpoint;
import app.net.UrlConfig;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.PrefsHelper;
import app.util2.TickListener;
import app.util2.TickTimer;
import app.util2.ToastDialogHelper;

import api.AccountApi;
import api.NotifyManager;
import api.WelfareApi;

import java.util.ArrayList;
import java.util.regex.Pattern;

import keyboard.KeyboardUtil;

public class BindingEmailActivity extends SwipeBackActivity implements
		View.OnClickListener, FilterableTextAdapter.FilterListener,TickListener{
	private final int stateIdle       = 0;
	private final int stateSending    = 1;
	private final int stateSent       = 2;
	/**
	 * requestVerifyCode reports a sent code with this value (3), which makes handleBindResult
	 * start the countdown.
	 */
	private final int stateVerifying  = 3;
	/**
	 * requestVerifyCode reports a failed code request with this value (4), which handleBindResult
	 * turns into a failure toast and a button reset.
	 */
	private final int stateFailed     = 4;
	private AutoCompleteTextView emailEdit=null;
	private EditText verifyCodeEdit=null;
	private EditText pwdEdit=null;
	private Button bindButton=null;
	private Button getCodeButton=null;
	private FilterableTextAdapter<String> emailAdapter=null;
	private ArrayList<String> emailSuggestions=null;
	/**
	 * Supplies the pay secret that requestBindEmail sends as sessionToken.
	 */
	private WelfareApi accountStore=new WelfareApi();
	private String sessionToken=null;
	private String bindingType=null;
	private CheckBox agreementCheckBox=null;
	private AccountApi accountService=null;
	private TickTimer countDownTimer=null;
	/**
	 * Read from the "isShowPwd" extra, defaulting to 1. A value of 0 hides the password row and
	 * skips the password checks in startBinding.
	 */
	private int showPassword=1;
	private ImageView clearEmailIcon=null;
	private ImageView clearPwdIcon=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding_email_layout);
		bindingType = this.getIntent().getStringExtra("eMailBindingType");
		// Registers before initViews runs, so the NotifyManager key already exists while the views
		// are built. onDestroy removes the same key.
		showPassword=getIntent().getIntExtra("isShowPwd", 1);
		initTitleBar();
		initViews();

	}

	
	private void initViews() {
		emailEdit = (AutoCompleteTextView) this
				.findViewById(R.id.kuro_email_edit);
		emailEdit.addTextChangedListener(emailWatcher);
		emailEdit
				.setDropDownWidth(ScreenAdapter.screenWidth - AppUtils.getDimensionPixels(R.dimen.dimens_size_30));
		emailEdit.setDropDownHeight(ScreenAdapter.scaleIntToPx(200));
		emailEdit
				.setDropDownHorizontalOffset(-AppUtils.getDimensionPixels(R.dimen.dimens_size_34));
		pwdEdit = (EditText) this
				.findViewById(R.id.kuro_email_pwd_edit);
		pwdEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.length() > 0) {
					clearPwdIcon.setVisibility(View.VISIBLE);
				}else{
					clearPwdIcon.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		verifyCodeEdit = (EditText) this
				.findViewById(R.id.verifycode_edit);
		clearEmailIcon = (ImageView) this.findViewById(R.id.clear_iv);
		clearPwdIcon = (ImageView) this.findViewById(R.id.clear_iv1);
		emailAdapter = new FilterableTextAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line);
		emailSuggestions = new ArrayList<String>();
		emailAdapter.setItems(emailSuggestions);
		emailEdit.setAdapter(emailAdapter);
		emailAdapter.setListener(this);
		agreementCheckBox = (CheckBox) this
				.findViewById(R.id.ensure_agreement_cb);
		agreementCheckBox.setChecked(false);
		getCodeButton =  (Button) this
				.findViewById(R.id.email_reget_verify_code_btn);
		bindButton =  (Button) this
				.findViewById(R.id.binding_email_btn);
		bindButton.setOnClickListener(this);
		// Starts with no click listener; emailWatcher attaches it only while the text is a valid
		// address.
		if(showPassword==0){
			this.findViewById(R.id.pwd_layout).setVisibility(View.GONE);
		}
		this.findViewById(R.id.kuro_agreement_tv).setOnClickListener(this);
		this.findViewById(R.id.checkBox_layout).setOnClickListener(this);
		this.findViewById(R.id.clear_layout).setOnClickListener(this);
		this.findViewById(R.id.clear_layout1).setOnClickListener(this);
	
	}

	TextWatcher emailWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s != null && s.length() > 0) {
				clearEmailIcon.setVisibility(View.VISIBLE);
			}else{
				clearEmailIcon.setVisibility(View.GONE);
			}

			if (s == null
					|| !Pattern
							.matches(
									"^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*((\\.[A-Za-z]{2,}){1}$)",
									s)) {
				getCodeButton.setOnClickListener(null);
				getCodeButton.setTextColor(0xffa6a6a6);
			} else {
				getCodeButton.setOnClickListener(BindingEmailActivity.this);
				getCodeButton.setTextColor(0xffdd334f);
			}
		}
	};
	
	private void initTitleBar() {
		((TextView) this.findViewById(R.id.titleTV))
				.setText("邮箱绑定");
		View topLeftLayout = this
				.findViewById(R.id.topLeftLayout);
		topLeftLayout.setVisibility(View.VISIBLE);
	
		// Ties the "refreshAgreement" key to the method named "changeUserAgreement:", so another
		// screen can set the agreement box through changeUserAgreement.
		NotifyManager.getInstance().addListener(this,
				"changeUserAgreement:",
				"refreshAgreement");
		
		topLeftLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private static void runTask(WeakAsyncTask.AsyncBuilder builder){
		builder.cancel();
	}
	
	private static void runTaskOnActivity(WeakAsyncTask.AsyncBuilder builder,BindingEmailActivity activity){
		// The callback passed to the loading dialog cancels the code-request task.
		activity.showLoadingDialog(()->runTask(builder));
	}
	
	private Message computeRequestCode(BindingEmailActivity activity){
		return activity.requestVerifyCode(emailEdit.getText().toString());
	}
	
	private static void runTask2(WeakAsyncTask.AsyncBuilder builder){
		builder.cancel();
	}
	
	private static void runTask2OnActivity(WeakAsyncTask.AsyncBuilder builder,BindingEmailActivity activity){
		// Same as runTaskOnActivity, but for the bind task.
		activity.showLoadingDialog(()->runTask2(builder));
	}
	
	private Message computeStartBinding(BindingEmailActivity activity){
		return activity.requestBindEmail(emailEdit.getText().toString(), verifyCodeEdit.getText().toString(), pwdEdit.getText().toString());
	}
	
	/**
	 * The result is handled only while the activity is alive, because the request can end after
	 * the screen has closed.
	 */
	private static void dispatchResult1(BindingEmailActivity activity,Message result){
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.dismissLoading();
			activity.handleBindResult(result);
		}
	}
	
	private static void dispatchResult2(BindingEmailActivity activity,Message result){
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.dismissLoading();
			activity.handleBindResult(result);
		}
	}

	
	private void startBinding(){
		// The checks run in this order and stop at the first failure: address present, address
		// format, code present, then the password checks if that row is shown, then the agreement
		// box.
		if (emailEdit.getText().toString().trim().length() <= 0) {
			ToastDialogHelper.showWarningToast(AppUtils
					.getStringRes(R.string.please_enter_account));
			return;
		}
		if (!Pattern.matches(
				"^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*((\\.[A-Za-z]{2,}){1}$)",
				emailEdit.getText().toString())) {
			ToastDialogHelper.showWarningToast(AppUtils
					.getStringRes(R.string.please_enter_right_email));
			return;
		}
		if (verifyCodeEdit.getText().toString().trim().length() <= 0) {
			ToastDialogHelper.showWarningToast("请输入验证码！");
			return;
		}
		if(showPassword!=0){
		if (pwdEdit.getText().toString().trim().length() <= 0) {
			ToastDialogHelper.showWarningToast(getResources().getString(
					R.string.please_enter_password));
			return;
		}
		// Example: "abc_123" passes; "abc12" is too short; "abc-123" fails because the hyphen is
		// outside [a-zA-Z0-9_].
		if (!Pattern.matches("^[a-zA-Z0-9_]{6,16}$", pwdEdit.getText()
				.toString())) {
			ToastDialogHelper.showWarningToast("密码由6-16位字符组成");
			return;
		}
		}
		if (!agreementCheckBox.isChecked()) {
			ToastDialogHelper.showWarningToast(AppUtils
					.getStringRes(R.string.agreement_show_tip));
			return;
		}
		WeakAsyncTask.AsyncBuilder<BindingEmailActivity, Message> builder = WeakAsyncTask.factory.create(this);
		builder.setPreExecute((Consumer<BindingEmailActivity>)(activity)->{
				runTask2OnActivity(builder, activity);
			} )
				.setAsyncExec((activity)->{
				return computeStartBinding(activity);
			} )
				.setDoneCallback((activity,result)->{
					dispatchResult1(activity, result);
				})
				.start();
	}
	
	
	/**
	 * Changes the checkbox only when it exists and the argument is a Boolean; any other argument
	 * is ignored.
	 */
	public void changeUserAgreement(Object whether){
		if(agreementCheckBox!=null&&whether!=null&&whether instanceof Boolean){
			boolean whetherBoo = (Boolean)whether;
			agreementCheckBox.setChecked(whetherBoo);
		}
	}

	private void showErrorDialog(String errorMsg) {
		IosAlertDialog errorDialog = new IosAlertDialog(this, null);
		errorDialog
				.setTitle(getResources().getString(R.string.dia_warm_prompt));
		errorDialog.setMessage(errorMsg);
		errorDialog.show();
	}
	
	private Message requestVerifyCode(String accountName){
		Message msg = Message.obtain();
		// -1000 matches no case in handleBindResult. Any Exception is reported as stateFailed with
		// no text, so the default failure toast is shown.
		msg.what = -1000;
		if(accountService==null){
			accountService=new AccountApi();
		}
		try {
			String result = accountService.getEmailVerifyCode(accountName);
			if ("0".equals(result)) {
				msg.what = stateVerifying;
			} else {
				msg.what = stateFailed;
				msg.obj = result;
			}
		} catch (Exception e) {
			msg.what = stateFailed;
		}
		return msg;
	}
	
	private Message requestBindEmail(String accountName,String emailVeriCode,String pwd){
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			// The pay secret is fetched and kept in sessionToken before the request that uses it.
			sessionToken = accountStore.getPaySecret();
			AccountApi accountService = new AccountApi();
			AccountInfo2 accountInfo = AccountDbManager.getInstance().findUserInfo(AccountDbManager.getInstance().getCurrentUserId());
			// Sends the stored user id, nickname and sex of the current user together with the new
			// address, password and code.
			String result = accountService.activateUser(accountInfo.userId, accountName, pwd, accountInfo.nickName, accountInfo.sex, "1", "", "", sessionToken, "", emailVeriCode, "2");
			if("0".equals(result)){
				msg.what = 0;
			}else{
				msg.what = 1;	
				msg.obj = result;
			}
		} catch (NetworkException e1) {
			e1.printStackTrace();
			// Network errors become code 2 (network error dialog). A DataFetchException becomes
			// code 1 with no text, so the generic activation-failure dialog is shown.
			msg.what = 2;
		} catch (DataFetchException e1) {
			e1.printStackTrace();
			msg.what = 1;
		}
		return msg;
	}
	
	private void handleBindResult(Message msg){
		if(msg == null){
			return;
		}
		dismissLoading();
		switch (msg.what) {
		case 0:
			onBindSuccess();
			break;
		case 1:
			String result1 = (String) msg.obj;
			if(result1!=null&&result1.trim().length()>0){
				showErrorDialog(result1);
			}else{
				showErrorDialog(AppUtils.getStringRes(R.string.acc_activate_fail));
			}
			break;
		case 2:
			showErrorDialog(AppUtils.getStringRes(R.string.net_error));
			break;
		case 3:
			// The timer is created once and reused, so a later code request restarts the same
			// 60-second countdown with one-second ticks.
			if(countDownTimer == null){
				countDownTimer = new TickTimer(60 * 1000, 1 * 1000);
				countDownTimer.listener = this;
			}
			countDownTimer.start();
			break;
		case 4:
			String result2 = (String) msg.obj;
			//失败提示
			result2 = (result2!=null&&result2.trim().length()>0)?result2:"验证码发送失败";
			ToastDialogHelper.showFailToast(result2);
			// Cancelling the countdown and making the button clickable again lets the user retry
			// right away.
			if(countDownTimer !=null ){
				countDownTimer.cancel();
			}
			getCodeButton.setText("重新获取");
			getCodeButton.setClickable(true);
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onTicked(long millisUntilFinished) {
		// Integer division gives whole seconds: 59,999 ms left shows as 59. The button stays
		// unclickable for the whole countdown.
		getCodeButton.setClickable(false);
		getCodeButton.setText(millisUntilFinished / 1000 + "秒重发");
	}


	@Override
	public void onFinished() {
		getCodeButton.setClickable(true);
		getCodeButton.setText("重新获取");
	}

	private void onBindSuccess() {
		String userId = AccountDbManager.getInstance().getCurrentUserId();
		UserInfo owner = new PrivateStore().getProfile();
		// The activation state is stored only when the current user matches the locally saved
		// profile.
		if (userId != null && owner != null
				&& userId.equals(owner.getUserId())) {
			AccountDbManager
					.getInstance()
					.saveDefaultActivateState(
							AccountDbManager.getInstance()
									.getCurrentUserId(), "1");
		}
		String account = emailEdit.getText().toString();
		String pwd = pwdEdit.getText().toString();
		// If the password row is hidden, pwd is empty, so no credentials are stored.
		if(account!=null&&account.trim().length()>0
				&&pwd!=null&&pwd.trim().length()>0){
			new UserInfoStore().save(new AccountBindInfo(
					AccountDbManager.getInstance().getCurrentUserId(), account, pwd));
			AccountInfo newInfo = new AccountInfo();
			newInfo.account = account;
			newInfo.password = pwd;
			newInfo.accountType = "3";
			String accountInfoJson = newInfo.toJson();
			AccountDbManager.getInstance().saveConnection(
					AccountDbManager.getInstance().getCurrentUserId(),
					accountInfoJson);
		}
		// For "ACCOUNT_BINDING", the activation screen is closed and the profile editor is opened
		// for the same user before this screen finishes.
		if ("ACCOUNT_BINDING".equals(bindingType)) {
			ActivityStackManager.getInstance().finishActivityByClass(
					TalentAccountActivateActivity.class);
			Intent infoEdit = new Intent(BindingEmailActivity.this,
					TalentPersonalInfoEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("loginUserId", userId);
			infoEdit.putExtras(bundle);
			startActivity(infoEdit);
		}
		Intent intent = new Intent();
		intent.putExtra("account", account);
		intent.putExtra("refresh", true);
		this.setResult(RESULT_OK, intent);
		finish();
	}

	private void dismissLoading() {
		dismissLoadingDialog();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.binding_email_btn) {
			startBinding();
		} else if (v.getId() == R.id.kuro_agreement_tv) {
			// Does not open the agreement page when a web view is already the top activity, which
			// stops repeated taps from stacking pages.
			if (ActivityStackManager
					.getInstance().getTopActivity().getClass() != WebViewOfBrowseActivity.class) {
				Intent intent = new Intent(BindingEmailActivity.this,
						WebViewOfBrowseActivity.class);
				intent.putExtra(
						"key_url",
						UrlConfig
								.resolveUrl(ApiEndpoint.USER_AGREEMENT));
				intent.putExtra("key_ui_type", 4);
				intent.putExtra("USERAGREEMENT_TYPE", 1);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.checkBox_layout) {
			if (agreementCheckBox.isChecked()) {
				agreementCheckBox.setChecked(false);
			} else {
				agreementCheckBox.setChecked(true);
			}
		}else if(v.getId()==R.id.email_reget_verify_code_btn){
			// The address is checked again here, even though the button only has a listener while
			// the address is valid.
			if (!Pattern.matches(
					"^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*((\\.[A-Za-z]{2,}){1}$)",
					emailEdit.getText().toString())) {
				ToastDialogHelper.showWarningToast(AppUtils
						.getStringRes(R.string.please_enter_right_email));
				return;
			}
			KeyboardUtil.hideKeyboard(verifyCodeEdit);
			WeakAsyncTask.AsyncBuilder<BindingEmailActivity, Message> builder = WeakAsyncTask.factory.create(this);
			builder.setPreExecute((Consumer<BindingEmailActivity>)(activity)->{
					runTaskOnActivity(builder, activity);
				} )
					.setAsyncExec((activity)->{
					return computeRequestCode(activity);
				})
					.setDoneCallback((activity,msg)->{
						dispatchResult2(activity, msg);
					}).start();
		}else if(v.getId()==R.id.clear_layout){
			emailEdit.setText("");
			KeyboardUtil.hideKeyboard(emailEdit);
		}else if(v.getId()==R.id.clear_layout1){
			pwdEdit.setText("");
			KeyboardUtil.hideKeyboard(pwdEdit);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		NotifyManager.getInstance().removeKey("refreshAgreement");
		// Cancelling the timer stops ticks that would otherwise update the button after the screen
		// is gone.
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
	}

	@Override
	public void onTextFiltered(CharSequence text) {
		if (text != null && text.toString().trim().length() > 0) {
			String lastAccount = PrefsHelper.getStringPref(
					"TALENT_ACCOUNT", "");
			// Clears the password whenever the typed address differs from the saved
			// "TALENT_ACCOUNT" value after trimming both.
			if (lastAccount == null
					|| !text.toString().trim().equals(lastAccount.trim())) {
				pwdEdit.setText("");
			}
			emailSuggestions = AccountDbManager.getInstance().searchLoginNames(
					text.toString());
			// The adapter is updated only when there are matches, so an empty lookup leaves the
			// previous suggestions in place.
			if (emailSuggestions != null && emailSuggestions.size() > 0) {
				emailAdapter.setItems(emailSuggestions);
				emailAdapter.notifyDataSetChanged();
			}
		}
	}

}
