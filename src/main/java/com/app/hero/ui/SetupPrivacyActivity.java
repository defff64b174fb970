/*
 * Shows the user's privacy switches and keeps them in step with a server copy and a local cache.
 * Each onResume loads the settings through ChatMessageSync in a WeakAsyncTask with a cancellable
 * loading dialog; handleResultMessage then stores them in privacySettings and redraws every
 * switch, which is also where the switches get their click listeners. Most switches are toggled by
 * sending a changed copy to the server and, on success, replacing privacySettings and caching it.
 * The two car switches are flipped locally and only cached. Every path reports back as a Message
 * whose what code picks the redraw or the failure toast.
 */
package com.app.hero.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.context.SwipeBackActivity;

import api.ChatMessageSync;
import app.download2.AccountDbManager;
import app.emoji.entity.LayoutParams;
import app.error.NetworkException;
import app.account.binding.LoginLauncher;
import app.pay.PayOrderManager;
import app.task.WeakAsyncTask;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

public class SetupPrivacyActivity extends SwipeBackActivity implements OnClickListener
{
	/**
	 * Each switch maps to one field: alpha is VIP, rotation is present, skewX is reward, width is
	 * car prompt, height is car effect, depth is custom show and flags is buy mode; 1 means on.
	 */
	private LayoutParams privacySettings = null;
	/**
	 * Created lazily by whichever load or toggle runs first.
	 */
	private ChatMessageSync privacyService = null;
	
	//请求码
	private final int OPTION_VIP = 0;
	/**
	 * Option codes choose which field toggleSettingAndBuildMessage flips; codes 3 and 4 flip
	 * nothing there because onCarOptionClicked handles the car switches locally.
	 */
	private final int OPTION_PRESENT = 1;
	private final int OPTION_REWARD = 2;
	
	private final int OPTION_CAR_PROMPT = 3;
	private final int OPTION_CAR_EFFECT = 4;
	//关闭自定义展示
	private final int OPTION_CLOSE_CUSTOM_SHOW = 5;
	private final int OPTION_BUY_MODE = 6;

	//返回码
	// 加载出错
	private final int MSG_GET_DATA_FAIL = -1;
	// VIP设置
	private final int MSG_REFRESH_VIP = 0;
	// 礼物设置
	private final int MSG_REFRESH_PRESENT = 1 << 1;
	// 奖励设置
	private final int MSG_REFRESH_REWARD = 1 << 2;
	// 座驾提示
	private final int MSG_REFRESH_CAR_PROMPT = 3 << 1;
	// 座驾特效
	private final int MSG_REFRESH_CAR_EFFECT = 1 << 3;
	// 设置失败
	private final int MSG_SET_FAIL = 9;
	// 关闭自定义展示
	private final int MSG_REFRESH_CLOSE_CUSTOM = 5 << 1;
	/**
	 * The message codes work out to VIP 0, present 2, reward 4, car prompt 6, car effect 8, set
	 * fail 9, close custom 10, buy mode 11 (5 + 6), data fail -1 and load -100. They must stay
	 * distinct because each one is a case label in handleResultMessage.
	 */
	private final int MSG_REFRESH_BUY_MODE = 5 + 6;

	private final int MSG_LOAD_SETTINGS = -100;
	
	private LinearLayout buyModeLayout = null;

	/**
	 * Runs in the task's exec step. obj holds whatever getUserPushSetting returns for the current
	 * user id, possibly null, and handleResultMessage treats null as a failed load.
	 */
	private Message buildLoadMessage() { // 加载隐私设置
		Message msg = Message.obtain();
		msg.what = MSG_LOAD_SETTINGS;
    	if (privacyService == null) {
    		privacyService = new ChatMessageSync();
    	}
    	AccountDbManager dbManager = AccountDbManager.getInstance();
    	msg.obj = privacyService.getUserPushSetting(dbManager.getCurrentUserId());
    	return msg;
    }
	
	private Message toggleSettingAndBuildMessage(int option) {
    	Message msg = Message.obtain();
    	// -1000 matches no case in handleResultMessage, so a saved option with no message of its
    	// own, such as the car codes, redraws nothing.
    	msg.what = -1000;
    	if (privacyService == null) {
    		privacyService = new ChatMessageSync();
    	}
    	if (privacySettings == null) {
    		// Falls back to the locally cached settings when no load has filled the field yet.
    		privacySettings = AppUtils.getNotificationSettings();
    	}
    	
    	try {
    		// Changes go to a copy, so privacySettings keeps the confirmed state if the request
    		// fails or throws.
    		LayoutParams updatedSettings = privacySettings.copy();
        	switch(option){
        	case OPTION_VIP:{
        		// Each flag toggles 1 to 0 and any other value to 1; for example, 0 and -1 both
        		// become 1.
        		int vipFlag = updatedSettings.getAlpha() == 1 ? 0 : 1;
        		updatedSettings.setAlpha(vipFlag);
        		break;
        	}
        	case OPTION_PRESENT:{
        		int presentFlag = updatedSettings.getRotation() == 1 ? 0 : 1;
        		updatedSettings.setRotation(presentFlag);
        		break;
        	}
        	case OPTION_REWARD:{
        		int rewardFlag = updatedSettings.getSkewX() == 1 ? 0 : 1;
        		updatedSettings.setSkewX(rewardFlag);
        		break;
        	}
        	case OPTION_CAR_PROMPT:{
        		break;
        	}
        	case OPTION_CAR_EFFECT:{
        		break;
        	}
        	case OPTION_CLOSE_CUSTOM_SHOW:{
        		int closeCustomShowFlag = updatedSettings.getDepth() == 1 ? 0 : 1;
        		updatedSettings.setDepth(closeCustomShowFlag);
        		break;
        	}
			case OPTION_BUY_MODE:{
				int buyMode = updatedSettings.getFlags() == 1 ? 0 : 1;
				updatedSettings.setFlags(buyMode);
				break;
			}
        	}
        	
        	//判断设置是否成功
        	boolean isSetSuc = privacyService.setPushSetting(AccountDbManager.getInstance().getCurrentUserId(), updatedSettings);
        	// Only a confirmed save replaces the current settings; handleResultMessage then caches
        	// them when it redraws the matching switch.
        	if(isSetSuc){
            	privacySettings = updatedSettings;
            	
            	switch(option){
            	case OPTION_VIP:
            		msg.what = MSG_REFRESH_VIP;
            		break;
            	case OPTION_PRESENT:
            		msg.what = MSG_REFRESH_PRESENT;
            		break;
            	case OPTION_REWARD:
            		msg.what = MSG_REFRESH_REWARD;
            		break;
            	case OPTION_CAR_EFFECT:
            		break;
            	case OPTION_CAR_PROMPT:
            		break;
            	case OPTION_CLOSE_CUSTOM_SHOW:
            		msg.what = MSG_REFRESH_CLOSE_CUSTOM;
            		break;
            	case OPTION_BUY_MODE:
            		msg.what = MSG_REFRESH_BUY_MODE;
            		break;
            	}
        	}else{
        		msg.what = MSG_SET_FAIL;
        	}
    	} catch (NetworkException ex) {
    		// A NetworkException reports the data-fail toast; any other exception reports the
    		// set-fail toast.
    		msg.what = MSG_GET_DATA_FAIL;
    	} catch (Exception ex) {
    		msg.what = MSG_SET_FAIL;
    	}
    	
    	return msg;
    }
	
	/**
	 * 提交task
	 */
	private void startLoadTask() {
		// 加载隐私设置
		final WeakAsyncTask.AsyncBuilder<SetupPrivacyActivity, Message> builder = WeakAsyncTask.factory.start(this);
    	// Cancelling the loading dialog cancels this builder. The done callback does nothing once
    	// the page is finishing or destroyed, so a late result never touches a closed screen.
    	builder.setPreExecute(context -> {
			context.showLoadingDialog(() -> context.endLoadTask(builder));
		}).setAsyncExec(context -> {
			return context.buildLoadMessage();
		}).setDoneCallback((context, result) -> {
			if (!context.isFinishing() && !context.destroyed) {
				context.dismissLoadingDialog();
				context.handleResultMessage(result);
			}
    	}).start();
	}
	
	/**
	 * Called after a successful load; each refresh method also attaches the click listener to its
	 * own switch.
	 */
	private void refreshAllViews(){
		refreshVipView();
		refreshPresentView();
		refreshRewardView();
		refreshCarPromptView();
		refreshCarEffectView();
		refreshCloseCustomShowView();
		refreshBuyModeView();
	}
	
	/**
	 * 页面显示
	 * @param msg
	 */
	private void handleResultMessage(Message msg){
		if (msg == null) {
    		return;
    	}
		
		if (destroyed) { 
			return;
		}
		
		switch (msg.what){
		case MSG_REFRESH_CLOSE_CUSTOM:
			refreshCloseCustomShowView();
			//缓存privacySettings
        	AppUtils.saveNotificationSettings(privacySettings);
			break;
		case MSG_LOAD_SETTINGS:
			Object data = msg.obj;
			// A load that returns no LayoutParams shows a dialog and then closes the page, so
			// the refresh methods never run without settings from this load.
			if (data == null || (data instanceof LayoutParams) == false) {
				ToastDialogHelper.showOkDialog(this, "获取隐私配置失败", which -> {
					finish();
    			});
				return;
			}
			privacySettings = (LayoutParams) data;
			refreshAllViews();
			break;
		case MSG_REFRESH_VIP:
			refreshVipView();
			//缓存privacySettings
        	AppUtils.saveNotificationSettings(privacySettings);
			break;
		case MSG_REFRESH_PRESENT:
			refreshPresentView();
			//缓存privacySettings
        	AppUtils.saveNotificationSettings(privacySettings);
			break;
		case MSG_REFRESH_REWARD:
			refreshRewardView();
			//缓存privacySettings
        	AppUtils.saveNotificationSettings(privacySettings);
			break;
		case MSG_REFRESH_CAR_EFFECT:
			refreshCarEffectView();
			//缓存privacySettings
        	AppUtils.saveNotificationSettings(privacySettings);
			break;
		case MSG_REFRESH_CAR_PROMPT:
			// A car-prompt change also redraws the effect switch, because the prompt flag enables
			// or disables it.
			refreshCarPromptView();
			refreshCarEffectView();
			//缓存privacySettings
        	AppUtils.saveNotificationSettings(privacySettings);
			break;
			case MSG_REFRESH_BUY_MODE:
				refreshBuyModeView();
				//缓存privacySettings
				AppUtils.saveNotificationSettings(privacySettings);
				break;
		case MSG_SET_FAIL:
			ToastDialogHelper.showFailToast(getResources().getString(R.string.notify_msg_set_fail));
			break;
		case MSG_GET_DATA_FAIL:
			ToastDialogHelper.showFailToast(getResources().getString(R.string.get_data_fail));
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置显示VIP
	 */
	private void refreshVipView(){
		ImageView showVIPBtn = (ImageView)findViewById(R.id.showVIPBtn);
		if(privacySettings.getAlpha() == 1){
			showVIPBtn.setBackgroundResource(R.drawable.online_player_on);
		}else{
			showVIPBtn.setBackgroundResource(R.drawable.online_player_off);
		}
		showVIPBtn.setOnClickListener(this);
	}

	/**
	 * 刷新关闭自定义展示开关
	 */
	private void refreshCloseCustomShowView(){
		ImageView showCustomShowBtn = (ImageView)findViewById(R.id.closeCustomShowState);
		if(privacySettings.getDepth() == 1){
			showCustomShowBtn.setBackgroundResource(R.drawable.online_player_on);
		} else {
			showCustomShowBtn.setBackgroundResource(R.drawable.online_player_off);
		}
		showCustomShowBtn.setOnClickListener(this);
	}
	
	/**
	 * 刷新奖励开关
	 */
	private void refreshRewardView(){
		ImageView showRewardBtn = (ImageView)findViewById(R.id.showRewardBtn);
		
		if(privacySettings.getSkewX() == 1){
			showRewardBtn.setBackgroundResource(R.drawable.online_player_on);
		}else{
			showRewardBtn.setBackgroundResource(R.drawable.online_player_off);
		}
		showRewardBtn.setOnClickListener(this);
	}
	
	/**
	 * 刷新礼物开关
	 */
	private void refreshPresentView(){
		ImageView showPresentBtn = (ImageView)findViewById(R.id.showPresentBtn);
		
		if(privacySettings.getRotation() == 1){
			showPresentBtn.setBackgroundResource(R.drawable.online_player_on);
		}else{
			showPresentBtn.setBackgroundResource(R.drawable.online_player_off);
		}
		showPresentBtn.setOnClickListener(this);
	}
	
	/**
	 * 刷新座驾特效开关
	 */
	private void refreshCarEffectView(){
		ImageView showCarEffectBtn = (ImageView)findViewById(R.id.showCarEffectBtn);
		
		// The car effect switch uses checkbox images rather than the on/off toggle images.
		if(privacySettings.getHeight() == 1){
			showCarEffectBtn.setBackgroundResource(R.drawable.checkbox_login_pressed);
		}else{
			showCarEffectBtn.setBackgroundResource(R.drawable.checkbox_normal);
		}
		
		showCarEffectBtn.setOnClickListener(this);
	}
	
	/**
	 * 刷新座驾提示开关
	 */
	private void refreshCarPromptView(){
		ImageView showCarPromptBtn = (ImageView)findViewById(R.id.showCarPromptBtn);
		ImageView showCarEffectBtn = (ImageView)findViewById(R.id.showCarEffectBtn);
		
		//判断是否可用
		if(privacySettings.getWidth() == 1){
			showCarPromptBtn.setBackgroundResource(R.drawable.online_player_on);
			showCarEffectBtn.setEnabled(true);
		}else{
			showCarPromptBtn.setBackgroundResource(R.drawable.online_player_off);
			showCarEffectBtn.setEnabled(false);
		}
		
		showCarPromptBtn.setOnClickListener(this);
	}

	private void refreshBuyModeView() {
		// The buy-mode switch is drawn and wired only when its row is visible, which onCreate
		// decides from AccountDbManager's enabled flag.
		if (buyModeLayout.getVisibility() == View.VISIBLE) {
			ImageView showBuyModeBtn = (ImageView) findViewById(R.id.setup_privacy_buy_mode_btn);

			if (privacySettings.getFlags() == 1) {
				showBuyModeBtn.setBackgroundResource(R.drawable.online_player_on);
			} else {
				showBuyModeBtn.setBackgroundResource(R.drawable.online_player_off);
			}
			showBuyModeBtn.setOnClickListener(this);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局
		setContentView(R.layout.setup_privacy_layout);
		
		// 初始化标题栏
		initTitleBar();

		buyModeLayout = (LinearLayout) findViewById(R.id.setup_privacy_buy_mode_layout);

		AppLog.logKlog("buymode--->>> onCreate isSupPrivateBuy:" + AccountDbManager.getInstance().enabled);

		// buy mode 开关
		if (AccountDbManager.getInstance().enabled) {
			buyModeLayout.setVisibility(View.VISIBLE);
		} else {
			buyModeLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		TextView titleTV = (TextView) findViewById(R.id.titleTV);
		titleTV.setText("隐私");

		View actionLayout = findViewById(R.id.topLeftLayout);
		actionLayout.setVisibility(View.VISIBLE);
		actionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish(); // 关闭当前Activity
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
	}

	// @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && PayOrderManager.getInstance().isPayPending()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 处理座驾选项的点击事件
	 * 
	 */
	private void onCarOptionClicked(int option) {
		// Car switches are flipped directly in privacySettings without a server call.
		// handleResultMessage then redraws and caches them, and the next server toggle sends them
		// along in the copied settings.
		Message msg = Message.obtain();

		switch (option) {
			case OPTION_CAR_PROMPT:
				privacySettings.setWidth(privacySettings.getWidth() == 1 ? 0 : 1);
				msg.what = MSG_REFRESH_CAR_PROMPT;
				break;
			case OPTION_CAR_EFFECT:
				privacySettings.setHeight(privacySettings.getHeight() == 1 ? 0 : 1);
				msg.what = MSG_REFRESH_CAR_EFFECT;
				break;
		}
		handleResultMessage(msg);
	}
	
	private void toggleOptionAsync(final int option) {
		final WeakAsyncTask.AsyncBuilder<SetupPrivacyActivity, Message> builder = WeakAsyncTask.factory.start(this);
    	builder.setPreExecute(context -> {
			// Same cancel wiring as the load task, through endUpdateTask.
			context.showLoadingDialog(() -> context.endUpdateTask(builder));
		}).setAsyncExec(context -> {
    		return context.toggleSettingAndBuildMessage(option);
		}).setDoneCallback((context, result) -> {
			if (!context.isFinishing() && !context.destroyed) {
    			context.dismissLoadingDialog();
    			context.handleResultMessage(result);
			}
    	}).start();
	}
	
	@Override
	public void onClick(View v) {
		//判断是否已登陆
		String uid = AccountDbManager.getInstance().getCurrentUserId();
		// For the VIP, present, car prompt, car effect and buy-mode buttons, a blank or missing
		// user id starts login for result with request code 200 and drops the click; the reward
		// and custom-show switches are not covered by this check.
		if ((v.getId() == R.id.showVIPBtn || v.getId() == R.id.showPresentBtn
				|| v.getId() == R.id.showCarPromptBtn || v.getId() == R.id.showCarPromptBtn
				|| v.getId() == R.id.showCarEffectBtn || v.getId() == R.id.setup_privacy_buy_mode_btn)
				&& (uid == null || uid.trim().length() <= 0)) {
			LoginLauncher launcher = new LoginLauncher(this);
			launcher.putExtra("start_activity_state", Boolean.TRUE);
			launcher.startForResult(false, 200);
			return;
		}
		
		switch (v.getId()) {
			// VIP显示
			case R.id.showVIPBtn: {
				toggleOptionAsync(OPTION_VIP);
				break;
			}
			// 礼物显示
			case R.id.showPresentBtn: {
				toggleOptionAsync(OPTION_PRESENT);
				break;
			}
			// 奖励显示
			case R.id.showRewardBtn: {
				toggleOptionAsync(OPTION_REWARD);
				break;
			}
			// 座驾提示
			case R.id.showCarPromptBtn: {
				onCarOptionClicked(OPTION_CAR_PROMPT);
				break;
			}
			// 座驾特效
			case R.id.showCarEffectBtn: {
				onCarOptionClicked(OPTION_CAR_EFFECT);
				break;
			}
			case R.id.closeCustomShowState: {
				toggleOptionAsync(OPTION_CLOSE_CUSTOM_SHOW);
				break;
			}
			case R.id.setup_privacy_buy_mode_btn: {
				toggleOptionAsync(OPTION_BUY_MODE);
				break;
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume re-reads the server settings, so changes made elsewhere show
		// when the page returns, and the click listeners are attached again.
		startLoadTask();
	}
	
	private void endUpdateTask(final WeakAsyncTask.AsyncBuilder<SetupPrivacyActivity, Message> builder) {
		builder.cancel();
	}

	private void endLoadTask(final WeakAsyncTask.AsyncBuilder<SetupPrivacyActivity, Message> builder) {
		builder.cancel();
	}
}
