/*
 * Shows a web page inside this activity and adapts its top bar to what the page asks for, with two
 * special modes: a user-agreement screen and a sign-reminder picker. Page callbacks reach
 * onWebError, which forwards a message code to messageHandler; the code either sets the car title,
 * toggles swipe-back, or becomes topRightAction, which onClick later branches on. In agreement
 * mode (uiType 4), onStart loads the agreement text in the background and only then builds the
 * WebViewController, while the agree and disagree buttons decide whether the screen may close. In
 * sign mode, the chosen items in signItems are posted back to the server and turned into daily
 * alarms when the activity finishes.
 */
package com.app.hero.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.PurchaseRecordActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.MyGridView;
import com.app.hero.ui.live.CarMarketActivity;
import com.app.hero.ui.live.SearchCarActivity;
import com.app.hero.ui.service.SignReminderService;
import com.welrafen.kcrypt.KCryptor;

import app.download2.AccountDbManager;
import app.emoji.bean.AlbumInfo;
import app.emoji.bean.NamedItem;
import app.error.NetworkException;
import render.Releasable;
import app.net.ApiEndpoint;
import app.net.UrlConfig;
import app.pay.PayOrderManager;
import android.widget.PopupWindow;
import app.task.WeakAsyncTask;
import app.ui.dialog.IosAlertDialog;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.PrefsHelper;
import app.util2.SongFileUtils;
import app.util2.TextUtil;
import app.util2.ToastDialogHelper;

import api.NotifyManager;
import api.ProtocolApi;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class WebViewOfUserAgreementActivity extends SwipeBackActivity implements WebLoadListener,View.OnClickListener,WebViewController.ActionListener,SignTipAdapter.SignChangeListener {

	/**
	 * Screen variant taken from the "key_ui_type" extra; 4 is the agreement screen, 14 is full
	 * screen without the top bar, and other values mostly only pick the title.
	 */
	private int uiType = 0;
	/**
	 * Agreement sub-mode from "USERAGREEMENT_TYPE", defaulting to 3 when the extra is absent; 3
	 * makes the choice mandatory, 1 reports the choice through NotifyManager, 2 uses the normal
	 * layout.
	 */
	private int agreementType = 3;
	/**
	 * Value sent with the "refreshAgreement" notification: true after agreeing, false after
	 * disagreeing in sub-mode 1.
	 */
	private boolean agreementRefreshed = false;
	private String url = null;
	private String userId;
	private LinearLayout progressLayout = null;
	private WebView webView = null;
	private LinearLayout loadWebNewsLayout = null;
	private WebViewController webPresenter = null;

	/**
	 * Set once the page asks for the sign button (code 8); finish() then submits the selection and
	 * reschedules reminders.
	 */
	private boolean signTipShown = false;

	private FrameLayout rootLayout = null; //根布局
	private LinearLayout topLayout = null;//top顶部条
	private View topRightLayout = null; //右边空间包裹布局
	/**
	 * Last message code the page sent for the right-hand button, or -1 before any code arrives;
	 * onClick branches on it.
	 */
	private int topRightAction = -1;
	private View topLeftLayout = null; //左边空间包裹布局

	/**
	 * True while the sign popup is closed; the sign button flips it, and updateTopRight swaps the
	 * icon for a text label while it is false.
	 */
	private boolean notEditing=true;
	/**
	 * Result codes that the background tasks put in Message.what and that handleResultMessage
	 * switches on.
	 */
	private final int MSG_LIST_LOADED = 1010;
	private final int MSG_LIST_ERROR = 1111;

	private final int MSG_AGREEMENT_OK = 1212;
	private final int MSG_AGREEMENT_ERROR = 1314;

	private LinearLayout selectAllLayout=null;
	private RelativeLayout userAgreementLayout = null;

	private CheckBox selectAllCheckBox = null;

	/**
	 * Built lazily on the first showing and reused afterwards; only its adapter is replaced on
	 * each showing.
	 */
	private PopupWindow signPopup = null;
	private View popupView=null;
	private MyGridView signGridView = null;
	private SignTipAdapter signAdapter=null;

	//----------定时提醒
	private String reminderTemplate=null;
	private String jumpUrl=null;
	/**
	 * Offset taken from the sign-list response and passed to scheduleReminder as preMinute for
	 * every alarm.
	 */
	private int reminderOffsetMinutes = 0;
	/**
	 * Sign entries whose weight is 1 when selected and 0 when not; their url holds the "HH:mm"
	 * time used for alarms, and their name is what gets submitted.
	 */
	private ArrayList<NamedItem> signItems = null;

	private TextView titleTV = null;
	private TextView errorMsgView = null;
	private View shadowView = null;

	/**
	 * Latest protocol version, read from preferences in onAgreeClick just before the version check
	 * sends it to the server.
	 */
	private int protocolVersion = 0;

	private Releasable releaser = null;

	/**
	 * Any web-side event arrives here as a code plus an optional string and is passed through
	 * messageHandler, so all top-bar changes are made in handleMessage.
	 */
	@Override
	public void onWebError(int msgWhat, String str){
		Message msg = Message.obtain();
		msg.what = msgWhat;
		msg.obj = str;
		messageHandler.sendMessage(msg);
	}
	@Override
	public void onPageStarted(String url){
	}
	@Override
	public void onLoadStateChanged(final boolean bLoading){
	}

	/**
	 * Undoes onCarAnimationStart: hides the overlay and allows swipe-back again.
	 */
	@Override
	public void onCancel() {
		shadowView.setVisibility(View.GONE);
		setSwipeEnabled(true);
	}
	/**
	 * While the animation runs, the shadow overlay covers the page and swipe-back is off;
	 * initViews gave the overlay a click listener, so it takes the taps.
	 */
	@Override
	public void onCarAnimationStart() {
		shadowView.setVisibility(View.VISIBLE);
		setSwipeEnabled(false);
	}

	@Override
	public void finish() {
		// The parent finish runs first; because dispatchSubmitMessage drops results once
		// isFinishing is true, the submission has no effect on the UI, while the alarms are set
		// here at once.
		super.finish();
		if(signTipShown){
			WeakAsyncTask.factory.<WebViewOfUserAgreementActivity, Message>create(this)
					.setAsyncExec(WebViewOfUserAgreementActivity::submitAgreementMessage).setDoneCallback(WebViewOfUserAgreementActivity::dispatchSubmitMessage).start();
			scheduleSignReminders();
		}
	}

	/**
	 * Code 3 sets the car title, code 7 toggles swipe-back, and every other code is stored as the
	 * right-button action and redraws that button.
	 */
	private Handler messageHandler = new Handler(
			new WeakReference<Handler.Callback>(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					if(msg == null){
						return false;
					}
					switch(msg.what){
					case 3:
						showCarTitle((String) msg.obj);
						break;
					case 7:
						// For code 7, "1" enables swipe-back and "2" disables it, other numbers
						// change nothing, and a missing string disables it; a non-numeric string
						// makes parseInt throw.
						if(msg.obj != null){
							String enableStr = (String) msg.obj;
							int enableInt = Integer.parseInt(enableStr);
							if(enableInt == 1){
								setSwipeEnabled(true);
							}else if(enableInt == 2){
								setSwipeEnabled(false);
							}
						}else{
							setSwipeEnabled(false);
						}
						break;
					default:
						topRightAction = msg.what;
						updateTopRightButton(msg.what);
						break;
					}
					return false;
				}
			}).get());

	/**
	 * Static bridges handed to WeakAsyncTask: each work step calls the matching instance method,
	 * and each done step drops the result if the activity is finishing or already destroyed.
	 */
	private static Message submitAgreementMessage(WebViewOfUserAgreementActivity webViewOfUserAgreementActivity) {
		return webViewOfUserAgreementActivity.submitAgreement();
	}

	private static void dispatchSubmitMessage(WebViewOfUserAgreementActivity activity, Message message) {
		if(activity.isFinishing() || activity.destroyed) {
			return;
		}
		activity.handleResultMessage(message);
	}

	private static Message fetchSignListMessage(WebViewOfUserAgreementActivity webViewOfUserAgreementActivity) {
		return webViewOfUserAgreementActivity.fetchSignList();
	}

	private static void dispatchListMessage(WebViewOfUserAgreementActivity activity, Message message) {
		if(activity.isFinishing() || activity.destroyed) {
			return;
		}
		activity.handleResultMessage(message);
	}

	private static Message versionCheckMessage(WebViewOfUserAgreementActivity webViewOfUserAgreementActivity) {
		return webViewOfUserAgreementActivity.buildVersionCheckMessage();
	}

	private static void dispatchVersionCheckMessage(WebViewOfUserAgreementActivity activity, Message message) {
		if(activity.isFinishing() || activity.destroyed) {
			return;
		}
		activity.handleResultMessage(message);
	}

	/**
	 * Asks the server about the privacy protocol for userId and protocolVersion; the resulting
	 * code 0 or 1 goes to handleResultMessage, which has no branch for either value.
	 */
	private void checkProtocolVersion() {
		WeakAsyncTask.factory.<WebViewOfUserAgreementActivity, Message>create(this)
				.setAsyncExec(WebViewOfUserAgreementActivity::versionCheckMessage).setDoneCallback(WebViewOfUserAgreementActivity::dispatchVersionCheckMessage).start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.topLeftLayout) {
			//如果有支付请求，不允许点击返回
			if (PayOrderManager.getInstance().isPayPending()) {
				return;
			}
			finish();
		} else if (v.getId() == R.id.topRightLayout) {
			// The action depends on the code the page last sent: 1 opens purchase records, 2 the
			// car market for the current user, 4 the car info page in this activity, and 5 and 9
			// call the page's "touchHelpBtn".
			if (topRightAction == 1) {//点击打开购买记录
				startActivity(new Intent(WebViewOfUserAgreementActivity.this, PurchaseRecordActivity.class));
			}
			else if (topRightAction == 2) {//打开店面
				CarMarketActivity.openCarMarketPage(this, AccountDbManager.getInstance().getCurrentUserId());
			}
			else if (topRightAction == 4) {//点击打开车辆说明页面
				String url = UrlConfig.resolveApiUrl(ApiEndpoint.CAR_INFO);
				openPage(this, url, 0);
			}else if(topRightAction == 5){
				if (webPresenter != null) {
					webPresenter.callJsNoArgs("touchHelpBtn");
				}
			}else if(topRightAction == 8){//签到
				// The first tap opens the picker, using the cached list or fetching it first, and
				// the next tap closes it; either way notEditing is flipped before the UI changes.
				if(notEditing) {
					notEditing = !notEditing;
					if(signItems!=null && signItems.size()>0){
						showSignPopup();
					}
					else
					{
						//异步拉取列表,弹窗
						WeakAsyncTask.factory.<WebViewOfUserAgreementActivity, Message>create(this)
								.setAsyncExec(WebViewOfUserAgreementActivity::fetchSignListMessage).setDoneCallback(WebViewOfUserAgreementActivity::dispatchListMessage).start();
					}
					updateTopRight();
				}else{
					notEditing=!notEditing;
					dismissSignPopup();
				}
			}
			else if(topRightAction == 9){
				if (webPresenter != null) {
					webPresenter.callJsNoArgs("touchHelpBtn");
				}
			}
		} else if(v.getId() == R.id.select_all_cb){
			setAllItemsSelected(selectAllCheckBox.isChecked());
		}
	}


	/**
	 * Swaps the plain title for a search bar that opens car search, and falls back to a string
	 * resource when the given title is null or blank.
	 */
	private void showCarTitle(String title){
		findViewById(R.id.titleLayout).setVisibility(View.GONE);
		View titleSearchLayout = findViewById(R.id.titleSearchLayout);
		titleSearchLayout.setVisibility(View.VISIBLE);
		//进入车辆搜索界面监听
		titleSearchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WebViewOfUserAgreementActivity.this, SearchCarActivity.class));
			}
		});
		TextView carTitle = (TextView) this.findViewById(R.id.carTitleTV);
		if(title != null && title.trim().length() > 0){
			carTitle.setText(title);
		}else{
			carTitle.setText(R.string.live_room_vip_car);
		}
	}

	/**
	 * Codes 5 and 8 show an icon; every other code shows the text view and sets a label only for
	 * 1, 2, 4 and 9, so other codes reveal it with whatever text it already had.
	 */
	private void updateTopRightButton(int payPageType) {
		if(topRightLayout == null) {
			topRightLayout = findViewById(R.id.topRightLayout);
		}
		topRightLayout.setOnClickListener(this);
		ImageView topRightIV = (ImageView) findViewById(R.id.topRightIView);
		if(payPageType == 5 && topRightIV != null){
			topRightIV.setVisibility(View.VISIBLE);
			topRightIV.setImageResource(R.drawable.app_edit_new_wh);
		}else if(payPageType == 8 && topRightIV != null){//类型为签到
			// Reaching the sign icon is what arms the submit and alarm work in finish().
			signTipShown = true;
			topRightIV.setVisibility(View.VISIBLE);
			topRightIV.setImageResource(R.drawable.sign_tip);
		}else {
			TextView topRightTV = (TextView) findViewById(R.id.topRightTV);
			if (topRightTV != null) {
				topRightTV.setVisibility(View.VISIBLE);
				if (payPageType == 1) {
					topRightTV.setText(R.string.buy_record);
				} else if (payPageType == 2) {
					topRightTV.setText(R.string.live_room_vip_car_market2);
				} else if (payPageType == 4) {
					topRightTV.setText(R.string.live_room_car_info);
				}else if(payPageType == 9){
					topRightTV.setText("规则");
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (webPresenter != null) {
			webPresenter.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// A custom view shown by the page, if hideCustomView closes one, takes the back press
		// instead of the activity.
		if (webPresenter == null || webPresenter.hideCustomView() == false) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		AppLog.getInstance().logDebug("WebViewOfBrowseActivity intent.toURI = " + intent.toURI());


		userId = AccountDbManager.getInstance().getCurrentUserId();
		url = intent.getStringExtra("key_url");
		uiType = intent.getIntExtra("key_ui_type", 0);

		// Without this extra, agreementType stays 3, so openPage with uiType 4 opens the mandatory
		// agreement screen.
		agreementType = intent.getIntExtra("USERAGREEMENT_TYPE", 3);

		if(uiType == 14){
			setFullscreen();
		}

		// The agreement layout, with agree and disagree buttons, is used only for uiType 4 outside
		// sub-mode 2.
		if(uiType == 4 && agreementType != 2){
			setContentView(R.layout.webview_browse_user_agreement_layout);
		}else{
			setContentView(R.layout.webview_browse_layout);
		}
		rootLayout = (FrameLayout)findViewById(R.id.rootLayout);

		titleTV = (TextView)findViewById(R.id.titleTV);
		errorMsgView = (TextView)findViewById(R.id.errorMsgView);

		if(uiType == 14){
			findViewById(R.id.top).setVisibility(View.GONE);
		}else{
			findViewById(R.id.top).setVisibility(View.VISIBLE);
		}

		// initTopBar runs before initViews, so the title and back button are set before the
		// agreement buttons get their handlers.
		initTopBar();
		initViews();
	}

	private void initTopBar(){
		topLayout = (LinearLayout)findViewById(R.id.top);
		//更新标题
		updateTitle();
		//左边布局
		//添加左边按钮响应函数
		topLeftLayout = findViewById(R.id.topLeftLayout);
		// In the mandatory agreement screen the back button is hidden, and initViews also turns
		// off swipe-back, so the user must press agree or disagree.
		if(uiType == 4 && agreementType == 3){
			topLeftLayout.setVisibility(View.GONE);
		}else{
			topLeftLayout.setVisibility(View.VISIBLE);
			topLeftLayout.setOnClickListener(this);
		}
		topRightLayout = findViewById(R.id.topRightLayout);
	}


	@SuppressLint({ "NewApi", "JavascriptInterface" })
	private void initViews(){
		progressLayout = (LinearLayout)findViewById(R.id.lottery_progress);
		webView = (WebView)findViewById(R.id.webView);
		loadWebNewsLayout = (LinearLayout)findViewById(R.id.load_web_news);
		shadowView = findViewById(R.id.shadowView);
		// Setting even a null listener makes the overlay clickable, so it swallows taps on the
		// page beneath while shown.
		shadowView.setOnClickListener(null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Exposes this activity to page scripts under the name "HTMLOUT", only from API 17 on.
			webView.addJavascriptInterface(this, "HTMLOUT");
		}

		if(uiType == 4){
			if(agreementType != 2){
				if(agreementType == 3){
					this.setSwipeEnabled(false);
				}
				userAgreementLayout =(RelativeLayout) findViewById(R.id.userAgreement);
				userAgreementLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.disAgreeTv).setOnClickListener(v -> onDisagreeClick(v));
				findViewById(R.id.agreeTv).setOnClickListener(v -> onAgreeClick(v));

			}
		}
		if (DeviceInfo.getSdkVersion() >= 9) {
			webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

	}

	/**
	 * Creates the controller that loads url into the WebView and registers this activity for both
	 * action and load callbacks; the progress view is shown before loading starts.
	 */
	private void initPresenter(){
		webPresenter = new WebViewController(this, webView, url, progressLayout, errorMsgView, titleTV, loadWebNewsLayout, rootLayout, false);
		webPresenter.setUiType(uiType);
		webPresenter.setActionListener(this);
		webPresenter.setWebLoadListener(this);
		if (webPresenter != null) {
			progressLayout.setVisibility(View.VISIBLE);
			webPresenter.startLoading();
		}
	}

	/**
	 * Maps the server reply to a code: "0" gives 0, any other reply or a NetworkException gives 1;
	 * other exceptions are not caught.
	 */
	private Message buildVersionCheckMessage(){
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			String result = new ProtocolApi().getPrivacyProtocol(userId, protocolVersion);
			if("0".equals(result)){
				msg.what = 0;
			}else{
				msg.what = 1;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			msg.what = 1;
		}
		return msg;
	}

	/**
	 * Sets a daily wake-up alarm that starts SignReminderService with the reminder text and
	 * jumpUrl; requestCode is the list index, and FLAG_UPDATE_CURRENT replaces the extras of an
	 * earlier alarm with the same code.
	 */
	private void scheduleReminder(int hour, int minute, int preMinute, String content, int requestCode){
		Intent intent = new Intent(WebViewOfUserAgreementActivity.this,SignReminderService.class);
		intent.setAction("com.app.hero.ui.service.SignReminderService");
		intent.putExtra("title", "K歌达人");
		intent.putExtra("content", content);
		intent.putExtra("jumpUrl", jumpUrl);
		intent.putExtra("id", requestCode);
		PendingIntent pi=PendingIntent.getService(WebViewOfUserAgreementActivity.this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am=(AlarmManager) getSystemService(ALARM_SERVICE);
		long systemTime=System.currentTimeMillis();

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(systemTime);
		// The time is set on today's date in the default zone; for example, at 21:00 with hour 20
		// and minute 30, selectTime is 20:30 today, which has passed, so the first alarm moves to
		// 20:30 tomorrow.
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND,0);
		long selectTime = calendar.getTimeInMillis();
		calendar.add(Calendar.MINUTE, -(preMinute/60));
		//如果当前时间大于设置时间，那么就从第二天的设定时间开始
		if(systemTime > selectTime) {
			calendar.add(Calendar.DAY_OF_MONTH,1);
		}

		// 按照每天执行一次
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 24*3600* 1000, pi);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (releaser != null) {
			releaser.release();
		}
		// progressLayout is released here and set to null, so no code that touches it should run
		// after onDestroy.
		progressLayout.destroyDrawingCache();
		progressLayout = null;
		if (webPresenter != null) {
			webPresenter.destroyWebView();
		}
		AppUtils.unbindLayout(rootLayout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An open sign popup takes the back key first; it is closed and marked not editing,
			// and the key goes no further.
			if(signPopup != null && signPopup.isShowing()){
				notEditing = true;
				dismissSignPopup();
				return false;
			}
			if(uiType == 4 && agreementType == 3){
				// In the mandatory agreement screen, back asks for confirmation, and a result of 1
				// finishes every activity on ActivityStackManager's stack.
				IosAlertDialog iosAlertDialog = new IosAlertDialog(WebViewOfUserAgreementActivity.this, isPositive -> {
					if(isPositive == 1){
						ActivityStackManager.getInstance().finishAll();
					}
				});
				iosAlertDialog.setCancelable(false);
				iosAlertDialog.setMessage(AppUtils.getStringRes(R.string.user_agreement_tipcontent));
				iosAlertDialog.setButtons("确定","取消");
				iosAlertDialog.show();
				return true;
			}else{
				// When goBackInHistory returns true the activity finishes; otherwise handleBack
				// may still take the key before the default handling.
				if (webPresenter != null && webPresenter.goBackInHistory()){
					finish();
					return true;
				}
				if (webPresenter != null && webPresenter.handleBack()){
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webPresenter != null) {
			webPresenter.onPauseWebView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webPresenter != null) {
			webPresenter.onResumeWebView();
			// A share result is stored as "type|reportUrl"; if it has exactly two parts, the page
			// gets the type plus a pipe-joined string of user, channel, platform, app version, SDK
			// level, 1818 and reportUrl.
			String shareResult = PrefsHelper.getStringPref("web_share_result", null);
			if(shareResult != null){
				String[] result = shareResult.split("\\|");
				if(result != null && result.length == 2){
					String shareType = result[0];
					String reportUrl = result[1];
					String urlParams = AccountDbManager.getInstance().getCurrentUserId() + "|"
							+ DeviceInfo.getChannelId() + "|"
							+ DeviceInfo.getPlatformType() + "|"
							+ DeviceInfo.getAppVersionName() + "|"
							+ Build.VERSION.SDK_INT + "|1818|"
							+ reportUrl;
					webPresenter.callJsWithTwoArgs("notice_share_result", shareType, urlParams);
				}
				// The preference is removed even when malformed, so each stored result is handled
				// on at most one resume.
				PrefsHelper.removePref("web_share_result");
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The controller is built only once; later onStart calls skip this block because
		// webPresenter is then set.
		if(webPresenter == null) {
			if (uiType == 4) {
				// No second agreement load is started while loadingDialog is set.
				if (loadingDialog != null) {
					return;
				}
				WeakAsyncTask.factory.<WebViewOfUserAgreementActivity, String>create(this)
						.setPreExecute(WebViewOfUserAgreementActivity::loadUrlDirect)
						.setAsyncExec(WebViewOfUserAgreementActivity::loadAgreementTextAsync)
						.setDoneCallback(WebViewOfUserAgreementActivity::loadUrlIfValid)
						.start();
			}
			else {
				initPresenter();
			}
		}
	}

	/**
	 * Pre-execute step: shows the loading dialog before the text is read.
	 */
	private static void loadUrlDirect(WebViewOfUserAgreementActivity activity) {
		activity.showLoadingDialog(null);
	}

	private static String loadAgreementTextAsync(WebViewOfUserAgreementActivity activity) {
		return activity.loadAgreementText();
	}

	/**
	 * The loaded text itself becomes url for the controller; if it is blank, no controller is
	 * created and the WebView stays empty.
	 */
	private static void loadUrlIfValid(WebViewOfUserAgreementActivity activity, String text) {
		if(activity.isFinishing() || activity.destroyed) {
			return;
		}
		activity.dismissLoadingDialog();
		if(TextUtil.isNotBlank(text)) {
			activity.url = text;
			activity.initPresenter();
		}
	}

	/**
	 * Uses the cached agreement file when it exists and is not blank, otherwise the bundled
	 * "useragreement" asset after KCryptor.decrypt; any exception is logged and whatever was read
	 * so far (possibly null) is returned.
	 */
	private String loadAgreementText() {
		String result=null;
		InputStream inputStream = null;
		try {
			String agreementInfoPath = CacheKeys.AccountInfo.getUserAgreementPath();
			DataCacheUtil cacheUtil = DataCacheUtil.INSTANCE;
			if(cacheUtil.fileExists(agreementInfoPath)) {
				result = cacheUtil.readUtf8String(agreementInfoPath);
			}

			if(!TextUtil.isNotBlank(result)){
				inputStream = getAssets().open("useragreement");
				if(inputStream != null){
					byte[] data = SongFileUtils.readStreamBytes(inputStream);
					byte[] bufConent = KCryptor.decrypt(data);
					// Decoded with the platform default charset.
					result = new String(bufConent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.logChunked("agreement", "loadAssets error:"+e.getMessage());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	private void setFullscreen(){
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Status id 0 means success: AlbumInfo's cover, publishTime, trackCount and artists are reused
	 * as reminder template, jump URL, offset and item list; on any other id, name carries the
	 * error text for the toast.
	 */
	private Message fetchSignList(){
		Message message;
		AlbumInfo result;
		message =  Message.obtain();
		String userId = AccountDbManager.getInstance().getCurrentUserId();
		try {
			result =  new ProtocolApi().fetchSignList(userId);
			if(result != null){
				if(result.id == 0){
					reminderTemplate = result.cover;
					jumpUrl = result.publishTime;
					reminderOffsetMinutes =result.trackCount;
					signItems = result.artists;
					message.what = MSG_LIST_LOADED;
				}else{
					message.obj = result.name;
					message.what = MSG_LIST_ERROR;
				}
			}else{
				message.what = MSG_LIST_ERROR;
			}
		} catch (NetworkException e) {
			message.what = MSG_LIST_ERROR;
		}
		return message;
	}

	/**
	 * Posts buildSelectionString for the current user and maps id 0 to MSG_AGREEMENT_OK; any other
	 * id, a null reply or a NetworkException gives MSG_AGREEMENT_ERROR.
	 */
	private Message submitAgreement(){
		Message message = null;
		message = Message.obtain();
		String userId = AccountDbManager.getInstance().getCurrentUserId();
		try {
			AlbumInfo result = new ProtocolApi().saveSignList(userId, buildSelectionString());
			if(result != null){
				if(result.id == 0){

					message.what = MSG_AGREEMENT_OK;
				}else{
					message.obj = result.name;
					message.what = MSG_AGREEMENT_ERROR;
				}
			}else{
				message.what = MSG_AGREEMENT_ERROR;
			}
		} catch (NetworkException e) {
			message.what = MSG_AGREEMENT_ERROR;
		}
		return message;
	}

	/**
	 * True only when the list is non-empty and every weight is exactly 1; a null or empty list
	 * gives false.
	 */
	private boolean isAllSelected() {
		if(signItems!=null && signItems.size()>0){
			int selectedNum = 0;
			for(int i=0;i<signItems.size();i++){
				if(signItems.get(i).weight == 1){
					selectedNum++;
				}
			}
			if(selectedNum == signItems.size()){
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes 1 or 0 into every item, and then redraws the grid if its adapter exists.
	 */
	private void setAllItemsSelected(boolean selected) {
		if(signItems!=null && signItems.size()>0){
			for(int i = 0;i < signItems.size();i++){
				if(selected){
					signItems.get(i).weight = 1;
				}else{
					signItems.get(i).weight = 0;
				}
			}
			if(signAdapter != null){
				signAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Flips one item between 0 and 1 (any non-zero weight becomes 0), then keeps the select-all
	 * box in step with the whole list.
	 */
	AdapterView.OnItemClickListener onSignItemClickListener =new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
			if(signItems!=null){
				if(signItems.get(pos).weight == 0){
					signItems.get(pos).weight = 1;
				}else{
					signItems.get(pos).weight = 0;
				}
				if(signAdapter != null){
					signAdapter.notifyDataSetChanged();
				}
				if(isAllSelected()){
					selectAllCheckBox.setChecked(true);
				}else{
					selectAllCheckBox.setChecked(false);
				}
			}
		}
	};

	/**
	 * Shows a failure toast and returns when there is nothing to pick, which also covers a
	 * successful fetch with an empty list.
	 */
	private void showSignPopup(){
		if(signItems==null || signItems.size() == 0){
			ToastDialogHelper.showFailToast("列表获取失败");
			return;
		}
		if(signPopup==null){
			signPopup =new PopupWindow();
			popupView = LayoutInflater.from(this).inflate(R.layout.sign_tip_popouwindow_layout, null);
			signGridView = (MyGridView)popupView.findViewById(R.id.sign_list_gridview);
			signGridView.setOnItemClickListener(onSignItemClickListener);
			selectAllLayout = (LinearLayout)popupView.findViewById(R.id.select_all_cb_layout);
			selectAllLayout.setOnClickListener(this);
			selectAllCheckBox = (CheckBox) popupView.findViewById(R.id.select_all_cb);
			selectAllCheckBox.setOnClickListener(this);
		}
		// Padding from an earlier showing is cleared here and worked out again by the delayed step
		// below.
		selectAllLayout.setPadding(0, 0, 0, 0);
		// The box is only ever checked here, not cleared, so it keeps its last state when not all
		// items are selected.
		if(isAllSelected()){
			selectAllCheckBox.setChecked(true);
		}
		signAdapter =new SignTipAdapter(this,signItems,this);
		signGridView.setAdapter(signAdapter);
		signPopup.setWidth(LayoutParams.MATCH_PARENT);
		signPopup.setHeight(LayoutParams.MATCH_PARENT);
		ColorDrawable background = new ColorDrawable(0x77000000);
		signPopup.setBackgroundDrawable(background);
		signPopup.setContentView(popupView);
		// The back button and swipe-back are disabled while the popup is up; dismissSignPopup
		// restores both.
		topLeftLayout.setOnClickListener(null);
		setSwipeEnabled(false);
		signPopup.setAnimationStyle(R.style.popupwindow_style);
		signPopup.showAsDropDown(topLayout);
		//计算选择框布局位置
		Handler handler=new Handler(Looper.getMainLooper());
		Runnable r=new Runnable() {
			@Override
			public void run() {
				if(selectAllLayout!=null) {
					int w = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					int h = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					selectAllLayout.measure(w, h);
					int txtLeft=ScreenAdapter.scaleIntToPx(3);
					int txtWidth=selectAllLayout.getWidth();
					// Centres the box in the first third of the screen, less a scaled 3-unit
					// margin; for example, width 1080, box 200 and margin 9 give (360-200)/2-9 =
					// 71.
					int left=(ScreenAdapter.screenWidth/3-txtWidth)/2-txtLeft;
					int padding=ScreenAdapter.scaleIntToPx(15);
					selectAllLayout.setPadding(left, padding, 0, padding);
				}
			}
		};
		// Delayed by 50 ms so the layout has a width by the time getWidth is read.
		handler.postDelayed(r, 50);
	}

	/**
	 * Restores the back button and swipe-back, then redraws the right button from notEditing,
	 * which callers set first.
	 */
	private void dismissSignPopup(){
		topLeftLayout.setOnClickListener(this);
		setSwipeEnabled(true);
		if(signPopup!=null)
		{
			signPopup.dismiss();
		}
		updateTopRight();
	}
	/**
	 * The intent has the same component and action as in scheduleReminder, and extras are ignored
	 * when PendingIntents are matched, so this cancels the alarm for every request code that still
	 * has a pending intent, checking each index of the current list and then further ones until
	 * one is missing.
	 */
	private void cancelSignReminder(){
		Intent cancelIntent = new Intent(this,SignReminderService.class);
		cancelIntent.setAction("com.app.hero.ui.service.SignReminderService");
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		int count = signItems != null ? signItems.size() : 0;
		for (int i = 0; ; i++) {
			PendingIntent sender = PendingIntent.getService(this, i, cancelIntent, PendingIntent.FLAG_NO_CREATE);
			if (sender == null) {
				if (i >= count) {
					break;
				}
				continue;
			}
			am.cancel(sender);
			sender.cancel();
		}
	}

	/**
	 * Cancels first and then schedules one alarm per selected "HH:mm" entry, using the list index
	 * as request code. Entries that do not split into exactly two parts, or whose hour or minute
	 * is not a number, are skipped.
	 */
	private void scheduleSignReminders(){
		// Old alarms are cleared first, so items that are no longer selected stop firing.
		cancelSignReminder();
		ArrayList<String> selectedTime = getSelectedItems();
		try {
			if(selectedTime != null && selectedTime.size() > 0){
				for(int i=0; i < selectedTime.size();i++){
					String temp=selectedTime.get(i);
					String content=reminderTemplate;
					// Each reminder text is the template with "$time$" replaced by that entry's
					// time; for example, "08:30" fills the placeholder and gives hour 8, minute
					// 30, and request code i.
					if(content != null && content.contains("$time$")){
						content=content.replace("$time$", temp);
					}
					String[]subStrings =temp.split(":");
					if(subStrings != null && subStrings.length==2){
						try {
							int hour = Integer.parseInt(subStrings[0]);
							int minute = Integer.parseInt(subStrings[1]);
							scheduleReminder(hour, minute, reminderOffsetMinutes, content, i);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			}else{
				cancelSignReminder();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the url (the time string) of each item with weight 1, in list order; the list is
	 * empty, never null, when nothing is picked.
	 */
	private ArrayList<String> getSelectedItems(){
		ArrayList<String> items = new ArrayList<String>();
		if(signItems != null && signItems.size() >0){
			for(int i=0;i<signItems.size();i++){
				if(signItems.get(i).weight == 1){
					items.add(signItems.get(i).url);
				}
			}
		}
		return items;
	}
	/**
	 * Joins each item as "name-weight|" and drops the last pipe; items A selected and B not give
	 * "A-1|B-0", and no items give null.
	 */
	private String buildSelectionString(){
		StringBuffer strBuffer = new StringBuffer();
		if(signItems != null && signItems.size() >0){
			for(int i=0;i<signItems.size();i++){
				NamedItem item = signItems.get(i);
				if(item != null){
					strBuffer.append(item.name+"-"+item.weight+"|");
				}
			}
			if(strBuffer.toString() != null && !strBuffer.toString().trim().equals("")){
				return strBuffer.toString().substring(0, strBuffer.toString().length() - 1);
			}
		}
		return null;
	}


	/**
	 * Reacts only to the sign-list codes: success opens the popup, and failure shows the server
	 * message, or a default text when the message is blank.
	 */
	private void handleResultMessage(Message message){
		if(message == null){
			return;
		}
		switch (message.what) {
		case MSG_LIST_LOADED:
			showSignPopup();
			break;
		case MSG_LIST_ERROR:
			String err=(String)(message.obj);
			if(err == null || err.trim().length() == 0){
				err = "列表获取失败";
			}
			ToastDialogHelper.showFailToast(err);
			break;
		}
	}
	/**
	 * Editing shows the text label in place of the icon; both views must exist in the layout.
	 */
	private void updateTopRight()
	{
		ImageView topRightIV = (ImageView) findViewById(R.id.topRightIView);
		TextView topRightTV = (TextView) findViewById(R.id.topRightTV);
		if(notEditing)
		{
			topRightTV.setVisibility(View.GONE);
			topRightIV.setVisibility(View.VISIBLE);
		}
		else
		{
			topRightIV.setVisibility(View.GONE);
			topRightTV.setText("完成");
			topRightTV.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onSignChanged() {
		if(isAllSelected()){
			selectAllCheckBox.setChecked(true);
		}else{
			selectAllCheckBox.setChecked(false);
		}
	}


	/**
	 * Sets the title from uiType for known values only; any other value leaves the layout's own
	 * title.
	 */
	private void updateTitle()
	{
		if(titleTV==null)
			return;
		switch(uiType){
		case 1:
			titleTV.setText(AppUtils.getStringRes(R.string.lucky_lottery));
			break;
		case 15:
			titleTV.setText("活动奖章");
			break;
		case 10:
			titleTV.setText(AppUtils.getStringRes(R.string.app_name));
			break;
		case 3:
			titleTV.setText(AppUtils.getStringRes(R.string.ksong_verify));
			break;
		case 4:
			titleTV.setText(AppUtils.getStringRes(R.string.user_protocol));
			break;
		case 6:
			titleTV.setText(AppUtils.getStringRes(R.string.help_title));
			break;
		case 7:
			titleTV.setText(AppUtils.getStringRes(R.string.live_rank));
			break;
		case 16:
			titleTV.setText("导出歌曲");
			break;
		}
	}
	@Override
	public Resources getResources() {
		// Both resources and the base context go through HeroApplication's unscaled helpers, so
		// this screen uses those instead of the default ones.
		return HeroApplication.getUnscaledResources(this, super.getResources());
	}
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(HeroApplication.getUnscaledContext(newBase));
	}
	/**
	 * Starts this activity with a URL and UI type only; agreementType then falls back to 3.
	 */
	public static void openPage(Activity activity, String url, int uiType) {
		Intent intent = new Intent(activity, WebViewOfUserAgreementActivity.class);
		intent.putExtra("key_url", url);
		intent.putExtra("key_ui_type", uiType);
		activity.startActivity(intent);
	}

	/**
	 * Dialog result 1 finishes every activity on the stack; other values keep the app open.
	 */
	private static void onExitConfirmed(int which) {
		if (which == 1) {
			ActivityStackManager.getInstance().finishAll();
		}
	}

	/**
	 * Sub-mode 1 reports true and closes; sub-mode 3 marks the try-user state as true and closes,
	 * first starting a server version check when a user is logged in and the stored version is
	 * below the latest one in preferences.
	 */
	private void onAgreeClick(View view) {
		this.agreementRefreshed = true;
		if (this.uiType == 4 && this.agreementType == 1) {
			NotifyManager.getInstance().notifyKey("refreshAgreement", Boolean.valueOf(this.agreementRefreshed));
			this.finish();
		} else if (this.uiType == 4 && this.agreementType == 3) {
			int savedVersion = AccountDbManager.getInstance().getProtocolVersion(this.userId, 0);
			// protocolVersion must be set before checkProtocolVersion, since the background step
			// reads it.
			this.protocolVersion = PrefsHelper.getIntPref("KURO_OK_LATEST_USER_PROTOCOL_VERSIOINF", 0);
			if (this.userId != null && this.userId.trim().length() > 0 && savedVersion < this.protocolVersion) {
				this.checkProtocolVersion();
			}

			PrefsHelper.setTryUserState(true);
			this.finish();
		}

	}

	/**
	 * Sub-mode 3 clears the try-user state and asks before exiting the whole app; sub-mode 1
	 * reports false and closes; other sub-modes do nothing.
	 */
	private void onDisagreeClick(View view) {
		final int type = this.agreementType;
		if (type == 3) {
			PrefsHelper.setTryUserState(false);
			IosAlertDialog dialog = new IosAlertDialog(this, which -> onExitConfirmed(which));
			dialog.setCancelable(false);
			dialog.setMessage(AppUtils.getStringRes(R.string.user_agreement_tipcontent));
			dialog.setButtons("确定", "取消");
			dialog.show();
		} else if (type == 1) {
			this.agreementRefreshed = false;
			if (this.uiType == 4 && type == 1) {
				NotifyManager.getInstance().notifyKey("refreshAgreement", Boolean.valueOf(this.agreementRefreshed));
			}

			this.finish();
		}

	}

}
