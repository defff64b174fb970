/*
 * Lets the user sign in one account per side (androidAccount and iphoneAccount) through two auth
 * helpers, then asks AccountApi to merge the two ids. A row tap sets currentPlatform and starts
 * that side's login, and the login result reaches the matching listener through onActivityResult.
 * The listener hands off to mergeCallback, which builds a UserProfile from the returned JSON and
 * runs startBind on a background task. bindAccount stores the server profile in whichever field
 * currentPlatform names at that moment, so the field is shared state that routes every result.
 * Both background tasks return a Message code, which dispatchMessage turns into a refresh or a
 * warning dialog; a successful merge also prepends the returned ids to the preference that
 * AccountQQMergeRecordActivity reads.
 */
package com.app.hero.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import api.AccountApi;

import qqshare.ShareUiListener;
import qqshare.AuthError;
import app.auth.AuthResultHandler;

import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;

import app.error.NetworkException;

import app.image.ImageLoader;

import app.live.model.UserProfile;
import app.live.model.UserSession;

import app.net.ApiEndpoint;
import app.net.UrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

import app.share.QqShareHelper;
import app.share.TencentShareHelper;

import app.task.WeakAsyncTask;

import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.PrefsHelper;
import app.util2.ToastDialogHelper;

public class AccountQQMergeActivity extends SwipeBackActivity implements
		View.OnClickListener, TencentShareHelper.ResultCallback {

	/**从安卓登入**/
	private final int STEP_ANDROID_TYPE = 0x1;
	/**从iphone登入**/
	private final int STEP_IPHONE_TYPE = 0x2;
	/**合并账号**/
	private final int STEP_MERGE_TYPE = 0x3;
	
	/**
	 * Names the side that the next login, bind result and view refresh apply to. onClick sets it
	 * before each login, and the worker thread reads it in bindAccount.
	 */
	private int currentPlatform = STEP_ANDROID_TYPE;
	
	/**
	 * Set by whichever login listener completes. mergeCallback copies it into the new profile, and
	 * bindAccount writes it into the server profile's title, which mergeAccounts later sends for
	 * each side.
	 */
	private String openId = null;
	
	private QqShareHelper qqAuth = null;
	private TencentShareHelper phoneAuth = null;
	
	/**
	 * A non-null value marks that side as signed in: onClick then ignores taps on that row, and
	 * the merge button needs both sides set.
	 */
	private UserProfile androidAccount = null;
	private UserProfile iphoneAccount = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_qq_merge_layout);
		initViews();
		initTitleBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
		// phoneAuth exists only after startPhoneLogin has run at least once, so it can still be
		// null here.
		if(phoneAuth != null){
			phoneAuth.release(); 
		}
	}

	private void initViews() {
		View android = findViewById(R.id.rlAndroid);
		View iphone = findViewById(R.id.rliPhone);
		View androidExist = findViewById(R.id.existAndroid);
		View iphoneExist = findViewById(R.id.existiPhone);
		View submit = findViewById(R.id.btnMerge);
		View feedback = findViewById(R.id.feedbck_layout);
		//注册事件效果
		android.setOnClickListener(this);
		iphone.setOnClickListener(this);
		androidExist.setOnClickListener(this);
		iphoneExist.setOnClickListener(this);
		submit.setOnClickListener(this);
		feedback.setOnClickListener(this);
	}
	
	private void initTitleBar() {
		TextView textView = (TextView) findViewById(R.id.titleTV);
		textView.setText(R.string.acc_qq_merge_tip0);
		View left = findViewById(R.id.topLeftLayout);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		View middle = findViewById(R.id.topRightLayout);
		middle.setVisibility(View.VISIBLE);
		middle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AccountQQMergeActivity.this, AccountQQMergeRecordActivity.class));
			}
		});
		
		
		TextView rightTV = (TextView) findViewById(R.id.topRightTV);
		rightTV.setVisibility(View.VISIBLE);
		rightTV.setText(R.string.acc_qq_merge_record);
	}
	
	/**
	 * Runs bindAccount off the main thread. The loading dialog is shown first, and cancelling it
	 * cancels the task. Results come back through onBindResult as codes 1 to 3.
	 */
	private void startBind(final UserProfile user) {		
		// The builder is captured by the pre-execute lambda so that cancelling the loading dialog
		// cancels this same task.
		WeakAsyncTask.AsyncBuilder<AccountQQMergeActivity, Message> builder = WeakAsyncTask.factory.create(this);
		builder.setPreExecute(activity -> showBindTask(builder, activity))
				.setAsyncExec(activity -> runBindTask(user, activity))
				.setDoneCallback((activity,msg) -> onBindResult(activity,msg)).start();
	}
	
	private Message bindAccount(UserProfile user) {
		Message msg = Message.obtain();
		// A placeholder that every return path below overwrites. An exception other than
		// NetworkException is not caught here.
		msg.what = -1000;
		AccountApi api = new AccountApi();
		try {
			// The arguments come from the profile built in mergeCallback: title holds openId,
			// album the nickname, artist the avatar URL and coverUrl the gender code. Any field
			// mergeCallback did not set is passed exactly as the profile holds it.
			UserSession sess = api.thirdPartyLogin("1", user.getTitle(), user.getAlbum(),
					user.getCoverUrl(), user.getFileName(), user.getLyricUrl(), user.getSongId(),
					user.getArtist(), 2, true);
			if(sess != null){
				UserProfile profile = sess.getProfile();
				if(profile != null){
					// The server profile's title is replaced by openId, which mergeAccounts sends
					// as that side's id.
					profile.setTitle(openId);
					// currentPlatform is read when the request finishes, not when it starts, so
					// the result lands on whichever side is current at that time.
					if(currentPlatform == STEP_ANDROID_TYPE){
						androidAccount = profile;
					}else{
						iphoneAccount = profile;
					}
					// Codes: 1 means bound, 2 means no session or no profile, 3 means a network
					// failure.
					msg.what = 1;
				}else{
					msg.what = 2;
				}
			}else{
				msg.what = 2;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			msg.what = 3;
		}
		return msg;
	}
	
	/**
	 * These helpers are static and take the activity from WeakAsyncTask as a parameter; the
	 * lambdas in startBind capture only user and builder.
	 */
	private static void showBindTask(WeakAsyncTask.AsyncBuilder<AccountQQMergeActivity, Message> builder,AccountQQMergeActivity activity) {
		activity.showLoadingDialog(() -> dismissBindTask(builder));
	}

	private static void dismissBindTask(WeakAsyncTask.AsyncBuilder<AccountQQMergeActivity, Message> builder) {
		builder.cancel();
	}

	private static Message runBindTask(UserProfile user, AccountQQMergeActivity activity) {
		return activity.bindAccount(user);
	}

	private static void onBindResult(AccountQQMergeActivity activity,Message msg) {
		// Once the activity is finishing or destroyed, no UI work is done, and the loading dialog
		// is left as it is.
		if (activity.isFinishing() || activity.destroyed) {
			return;
		}
		activity.dismissLoadingDialog();
		activity.dispatchMessage(msg);
	}
	
	/**
	 * Redraws only the side named by currentPlatform, so callers set it first. A signed-in side
	 * hides its arrow and shows its remove control, avatar and nickname (album). An empty side
	 * goes back to the default icon and prompt text.
	 */
	private void refreshAccountViews(){
		if(currentPlatform == STEP_ANDROID_TYPE){
			ImageView avatarView = (ImageView) findViewById(R.id.ivAndroid);
			TextView textView = (TextView) findViewById(R.id.tvAndroid);
			if(androidAccount != null){
                findViewById(R.id.arrAndroid).setVisibility(View.GONE);
                findViewById(R.id.existAndroid).setVisibility(View.VISIBLE);
				loadAvatar(avatarView, androidAccount.getArtist(), androidAccount.getTitle(), R.drawable.qq_merge_android);
				textView.setText(androidAccount.getAlbum());
			}else{
                findViewById(R.id.arrAndroid).setVisibility(View.VISIBLE);
                findViewById(R.id.existAndroid).setVisibility(View.GONE);
                avatarView.setImageResource(R.drawable.qq_merge_android);
                textView.setText(R.string.acc_qq_android_merge);
			}
		}else{
			ImageView avatarView = (ImageView) findViewById(R.id.iviPhone);
			TextView textView = (TextView) findViewById(R.id.tviPhone);
			if(iphoneAccount != null){
                findViewById(R.id.arriPhone).setVisibility(View.GONE);
                findViewById(R.id.existiPhone).setVisibility(View.VISIBLE);
				loadAvatar(avatarView, iphoneAccount.getArtist(), iphoneAccount.getTitle(), R.drawable.qq_merge_iphone);
				textView.setText(iphoneAccount.getAlbum());
			}else{
                findViewById(R.id.arriPhone).setVisibility(View.VISIBLE);
                findViewById(R.id.existiPhone).setVisibility(View.GONE);
				avatarView.setImageResource(R.drawable.qq_merge_iphone);
				textView.setText(R.string.acc_qq_iphone_merge);
			}
		}
	}
	
	/**
	 * Uses the same task pattern as startBind, with result codes 4 to 6.
	 */
	private void startMerge(){
		
		WeakAsyncTask.AsyncBuilder<AccountQQMergeActivity, Message> builder = WeakAsyncTask.factory.create(this);
		builder.setPreExecute(activity -> showMergeTask(builder,activity))
				.setAsyncExec(activity -> runMergeTask(activity))
				.setDoneCallback((activity,msg) -> onMergeResult(activity,msg)).start();
	}
	
	private static void showMergeTask(WeakAsyncTask.AsyncBuilder<AccountQQMergeActivity, Message> builder,AccountQQMergeActivity activity) {
		activity.showLoadingDialog(() -> dismissMergeTask(builder));
	}

	private static void dismissMergeTask(WeakAsyncTask.AsyncBuilder<AccountQQMergeActivity, Message> builder) {
		builder.cancel();
	}

	private static Message runMergeTask(AccountQQMergeActivity activity) {
		return activity.mergeAccounts();
	}

	private static void onMergeResult(AccountQQMergeActivity activity,Message msg) {
		if (activity.isFinishing() || activity.destroyed) {
			return;
		}
		activity.dismissLoadingDialog();
		activity.dispatchMessage(msg);
	}
	
	private Message mergeAccounts(){
		Message msg = Message.obtain();
		msg.what = -1000;
		AccountApi api = new AccountApi();
		try {
			// Both accounts must be non-null; onClick checks this before calling startMerge. Each
			// title holds the openId written in bindAccount.
			String ids = api.mergeAppId(androidAccount.getTitle(), iphoneAccount.getTitle());
			// A null or blank reply counts as failure code 5.
			if(ids != null && ids.trim().length() > 0){
				saveMergeIds(ids);
				msg.what = 4;
			}else{
				msg.what = 5;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			msg.what = 6;
		}
		return msg;
	}
	
	private void saveMergeIds(String ids){
		// Ids are stored newest first, joined by commas. For example, a stored value of "a,b" and
		// a new value of "c" give "c,a,b".
		String curIds = PrefsHelper.getStringPref("KURO_OK_APP_MERGE_IDS", null);
		// When the stored value is empty or blank, it is replaced rather than joined, so no
		// leading comma appears.
		if(curIds == null || curIds.trim().length() <= 0){
			PrefsHelper.putStringPref("KURO_OK_APP_MERGE_IDS", ids);
		}else{
			ids += "," + curIds;
			PrefsHelper.putStringPref("KURO_OK_APP_MERGE_IDS", ids);
		}
	}
	
	private void dispatchMessage(Message msg){
		// Also guarded here because the messages arrive from task callbacks.
		if(destroyed){
			return;
		}
		if (msg == null) {
			return;
		}
		// 1-3: result of binding an account, 4-6: result of merging both accounts
		switch (msg.what) {
		case 1:
			refreshAccountViews();
			break;
		case 2:
			ToastDialogHelper.showWarningDialog(this, AppUtils.getStringRes(R.string.acc_auth_fail));
			break;
		case 3:
			ToastDialogHelper.showWarningDialog(this, AppUtils.getStringRes(R.string.net_error));
			break;
		case 4:
			// The merge flag is saved before the success dialog is shown.
			PrefsHelper.putBooleanPref("ACCOUT_MERGE_STATE", true);
			showMergeSuccess();
			break;
		case 5:
			ToastDialogHelper.showWarningDialog(this, AppUtils.getStringRes(R.string.acc_qq_merge_fail));
			break;
		case 6:
			ToastDialogHelper.showWarningDialog(this, AppUtils.getStringRes(R.string.net_error));
			break;
		default:
			break;
		}
	}
	

	/**
	 * Whatever the dialog returns, the listener clears openId and both accounts and redraws each
	 * side by switching currentPlatform. It leaves currentPlatform at STEP_IPHONE_TYPE, and
	 * onClick sets it again before the next login.
	 */
	private void showMergeSuccess(){
		IosAlertDialog dialog = new IosAlertDialog(this, new DialogResultListener(){

			@Override
			public void onResult(int value) {
				openId = null;
				currentPlatform = STEP_ANDROID_TYPE;
				androidAccount = null;
				refreshAccountViews();
				currentPlatform = STEP_IPHONE_TYPE;
				iphoneAccount = null;
				refreshAccountViews();
			}});
		dialog.setTitle(getResources().getString(R.string.dia_warm_prompt));
		dialog.setMessage(AppUtils.getStringRes(R.string.acc_qq_merge_succ));
		dialog.show();
	}

	private void startAndroidLogin(){
		// A new helper is created on every tap. The field keeps the latest one for the listener
		// below and for the null check in onActivityResult.
		qqAuth = new QqShareHelper();
		qqAuth.login(this, qqAuthCallback);
	}
	
	private ShareUiListener qqAuthCallback = new ShareUiListener() {
		@Override
		public void onComplete(Object response){
			JSONObject json = (JSONObject) response;
			if (json.has("openid")) {
				try {
					openId = json.getString("openid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(openId != null && openId.trim().length() > 0){
					// The token and expiry are stored in the helper before shareToQq, whose
					// response goes to mergeCallback.
					qqAuth.setAuthInfo(openId, json.optString("access_token"), json.optString("expires_in"));
					qqAuth.shareToQq(AccountQQMergeActivity.this, mergeCallback);
				}else{
					ToastDialogHelper.showWarningDialog(AccountQQMergeActivity.this, AppUtils.getStringRes(R.string.acc_auth_fail));
				}
			}else{
				ToastDialogHelper.showWarningDialog(AccountQQMergeActivity.this, AppUtils.getStringRes(R.string.acc_auth_fail));
			}
		}
		
		@Override
		public void onError(AuthError e){
			if(e != null){
				ToastDialogHelper.showWarningDialog(AccountQQMergeActivity.this, e.errorMessage);
			}else{
				ToastDialogHelper.showWarningDialog(AccountQQMergeActivity.this, AppUtils.getStringRes(R.string.acc_auth_fail));
			}
		}
		
		@Override
		public void onCancel(){
			ToastDialogHelper.showWarningDialog(AccountQQMergeActivity.this, AppUtils.getStringRes(R.string.acc_auth_cancel));
		}
		
		@Override
		public void onWarning(int progress){
			
		}
	};
	
	private void startPhoneLogin(){
		phoneAuth = new TencentShareHelper();
		// With callback set to this, the activity's onResult receives the phone helper's verified
		// result.
		phoneAuth.callback = this;
		phoneAuth.login(this, phoneAuthCallback);
	}
	
	
	ShareUiListener phoneAuthCallback = new ShareUiListener() {
		
		@Override
		public void onWarning(int progress) {
			
		}
		
		@Override
		public void onComplete(Object response) {
			JSONObject json = (JSONObject) response;
			if (json.has("openid")) {
				try {
					openId = json.getString("openid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(openId != null && openId.trim().length() > 0){
					// Token and expiry are kept in fields because the flow resumes in
					// onResult, which passes them to setAuthInfo.
					phoneAccessToken = json.optString("access_token");
					phoneExpiresIn = json.optString("expires_in");
					// The flow continues asynchronously and resumes in onResult.
					phoneAuth.loadOpenIdAsync(phoneAccessToken);
				}else{
					ToastDialogHelper.showWarningDialog(AccountQQMergeActivity.this, AppUtils.getStringRes(R.string.acc_auth_fail));
				}
			}else{
				ToastDialogHelper.showWarningDialog(AccountQQMergeActivity.this, AppUtils.getStringRes(R.string.acc_auth_fail));
			}
		}
		
		@Override
		public void onError(AuthError e) {
			if(e != null){
				ToastDialogHelper.showWarningDialog(AccountQQMergeActivity.this, e.errorMessage);
			}else{
				ToastDialogHelper.showWarningDialog(AccountQQMergeActivity.this, AppUtils.getStringRes(R.string.acc_auth_fail));
			}
		}
		
		@Override
		public void onCancel() {
			ToastDialogHelper.showWarningDialog(AccountQQMergeActivity.this, AppUtils.getStringRes(R.string.acc_auth_cancel));
		}
	};
	
	@Override
	public void onResult(String verifiedPhoneNum){
		// A null or blank value fails the sign-in. The verified value becomes the helper's first
		// auth field, while openId from the login above is still what mergeCallback puts in the
		// profile.
		if(verifiedPhoneNum != null && verifiedPhoneNum.trim().length() > 0){
			phoneAuth.setAuthInfo(verifiedPhoneNum, phoneAccessToken, phoneExpiresIn);
			phoneAuth.shareToQq(AccountQQMergeActivity.this, mergeCallback);
		}else{
			ToastDialogHelper.showWarningDialog(AccountQQMergeActivity.this, AppUtils.getStringRes(R.string.acc_auth_fail));
		}
	}
	
	
	private String phoneAccessToken = null;
	private String phoneExpiresIn = null;


	private ShareUiListener mergeCallback = new ShareUiListener() {
		
		@Override
		public void onWarning(int progress) {
			
		}
		
		@Override
		public void onError(AuthError e) {
			if(e != null){
				ToastDialogHelper.showWarningDialog(AccountQQMergeActivity.this, e.errorMessage);
			}else{
				ToastDialogHelper.showWarningDialog(AccountQQMergeActivity.this, AppUtils.getStringRes(R.string.acc_auth_fail));
			}
		}
		
		@Override
		public void onComplete(Object response) {
			try {
				JSONObject json = (JSONObject) response;
				// Only a negative "ret" is treated as failure; a reply without "ret" goes on to
				// build a profile.
				if (json.has("ret") && json.getInt("ret") < 0) {
					ToastDialogHelper.showWarningDialog(AccountQQMergeActivity.this, AppUtils.getStringRes(R.string.acc_auth_fail));
				}else{
					// The profile is built from the reply. The gender maps to "0" when it equals
					// the fixed string below and to "1" for any other value; when gender is
					// absent, coverUrl is left unset.
					UserProfile user = new UserProfile();
					user.setTitle(openId);
					if (json.has("nickname")) {
						user.setAlbum(json.getString("nickname"));
					}
					// "figureurl_qq_2" is preferred, with "figureurl" used when it is absent.
					if (json.has("figureurl")) {
						user.setArtist(json.optString("figureurl_qq_2", json.getString("figureurl")));
					}
					if (json.has("gender")) {
						user.setCoverUrl("男".equals(json.getString("gender")) ? "0" : "1");
					}
					startBind(user);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastDialogHelper.showWarningDialog(AccountQQMergeActivity.this, AppUtils.getStringRes(R.string.acc_auth_fail));
			};
		}
		
		@Override
		public void onCancel() {
			ToastDialogHelper.showWarningDialog(AccountQQMergeActivity.this, AppUtils.getStringRes(R.string.acc_auth_cancel));
		}
	};
	
	@Override
	public void onClick(View v) {
		// currentPlatform is set before the login so that onActivityResult and bindAccount route
		// the result to this side.
		if(v.getId() == R.id.rlAndroid){
			if(androidAccount != null){
				return;
			}
			currentPlatform = STEP_ANDROID_TYPE;
			startAndroidLogin();
		}else if(v.getId() == R.id.rliPhone){
			if(iphoneAccount != null){
				return;
			}
			currentPlatform = STEP_IPHONE_TYPE;
			startPhoneLogin();
		}else if(v.getId() == R.id.existAndroid){
			// Removing a side only clears it locally; nothing is sent to the server.
			androidAccount = null;
			currentPlatform = STEP_ANDROID_TYPE;
			refreshAccountViews();
		}else if(v.getId() == R.id.existiPhone){
			iphoneAccount = null;
			currentPlatform = STEP_IPHONE_TYPE;
			refreshAccountViews();
		}else if(v.getId() == R.id.btnMerge){
			// With both sides empty, only the android tip is shown, because it is checked first.
			if(androidAccount == null){
				ToastDialogHelper.showWarningDialog(this, AppUtils.getStringRes(R.string.acc_qq_android_merge_tip));
				return;
			}
			
			if(iphoneAccount == null){
				ToastDialogHelper.showWarningDialog(this, AppUtils.getStringRes(R.string.acc_qq_iphone_merge_tip));
				return;
			}
			
			startMerge();
		}else if(v.getId() == R.id.feedbck_layout){
			// The feedback page is not opened when a WebViewOfBrowseActivity is already on top of
			// the stack.
			if (ActivityStackManager.getInstance().getTopActivity().getClass() != WebViewOfBrowseActivity.class) {
				WebViewOfBrowseActivity.openWebView(this, UrlConfig.resolveUrl(ApiEndpoint.FEED_BACK_HTTP), 0);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Neither helper field is reset to null in this class, so the result goes only to the
		// callback of the side named by currentPlatform.
		if (requestCode == 11101) {
			try {
				// Any exception from handleResult is dropped, so no dialog is shown in that case.
				if(currentPlatform == STEP_IPHONE_TYPE && phoneAuth != null){
					AuthResultHandler.handleResult(requestCode, resultCode, data, phoneAuthCallback);
				}else if(currentPlatform == STEP_ANDROID_TYPE && qqAuth != null){
					AuthResultHandler.handleResult(requestCode, resultCode, data, qqAuthCallback);
				}
			} catch (Exception e) {
			}
		}
	}
	
	private void loadAvatar(ImageView avatarView,String avatarUrl,String guid,int defaultRes){
		// The image cache path is derived from the avatar URL, and defaultRes is the placeholder
		// while loading.
		ImageLoader.loadWithPlaceholder(avatarView, avatarUrl, DataCacheUtil.INSTANCE.getAppImagePath(avatarUrl), defaultRes);

	}
}
