/*
 * Runs the app's main screen: a bottom bar over a NavHostFragment whose page is chosen by an
 * integer type, with edit-mode buttons, touches, activity results and new intents passed on to a
 * HomeKSongFragment whenever that is the page shown. navigateToType always records currentType,
 * but it can only navigate once onResume has looked up navHostFragment, so the type read in
 * onCreate is replayed there. Each destination change runs refreshCurrentFragment, which re-reads
 * the shown child, hands it this activity as its callback or host, and syncs the bar to
 * currentType. A headset receiver registered in onStart keeps the speakerphone opposite to the
 * headset state. The back key opens an exit dialog, or does nothing while a payment is pending.
 */
package com.app.hero.ui;

import app.listener.PageCallback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import debug.DebugMenuBuilder;
import app.ui.dialog.IosAlertDialog;
import handler.ResultHandler;
import audio.volume.AudioVolumeController;
import app.pay.PayOrderManager;
import app.push.PushNotificationManager;
import app.report.StatTracker;
import com.google.zxing.integration.android.IntentResult;
import com.google.zxing.integration.android.IntentIntegrator;
import app.splash.SplashAdLoader;
import app.stub.ActionStub;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.PrefsHelper;
import app.util2.SongFileUtils;
import app.util2.ToastDialogHelper;

import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.DeepLinkRouter;
import com.app.hero.ui.live.complement.KLiveRoomTabFragment;
import com.app.hero.ui.navigation.BottomNavigationBar;
import com.app.hero.ui.talentsquare.NewTalentRecommendFragment;
import com.app.hero.ui.webview.WebViewController;
import com.app.hero.ui.ixreria.IxreriaHomeActivity;
import com.welrafen.kaudio.KAudio;

/**
 * Acts as the HomeKSongFragment.Callback that refreshCurrentFragment hands to that fragment, and
 * listens for its own edit-mode button clicks and for navigation destination changes.
 */
public class HomeActivity extends HiltBaseActivity implements PageCallback, HomeKSongFragment.Callback,
		View.OnClickListener, NavController.OnDestinationChangedListener {

	// 底部导航栏控制器
	private BottomNavigationBar bottomBar = null;

	// 当前 WebView 相关控制器
	private WebViewController webViewController = null;

	// 当前展示的 Fragment
	private Fragment currentFragment = null;

	// 编辑模式按钮
	private Button selectAllButton = null;
	private Button deleteButton = null;
	/**
	 * True only when the selected count is above zero and equals the total; the select-all click
	 * hands this value to the fragment.
	 */
	private boolean allSelected = false;

	// 系统音频管理
	private AudioManager audioManager = null;

	// 处理 Activity 返回结果
	private ResultHandler resultHandler = null;

	// Navigation 内容容器
	private NavHostFragment navHostFragment = null;
	/**
	 * Stays -1 until the first navigateToType call; it is written even when no navigation can
	 * happen, and each refresh passes it to bottomBar.setType.
	 */
	private int currentType = -1;

	/**
	 * 页面切换事件，切换到对应页面
	 *
	 * @param type 页面类型
	 */
	@Override
	public void onPageChanged(int type) {
		// The launch intent's type (default 5) is only logged; navigation follows the new type.
		AppLog.logKlog("HomeActivity       TYPE_LIVE   " + getIntent().getIntExtra("type", 5) + "    newType    " + type);
		navigateToType(type);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onDestinationChanged(NavController controller, NavDestination destination,
			Bundle arguments) {
		// runOnUiThread runs the refresh at once when already on the main thread, otherwise it
		// posts it there.
		HomeActivity activity = this;
		activity.runOnUiThread(() -> activity.refreshCurrentFragment());
	}

	/**
	 * 音频路由切换：连接耳机时关闭扬声器，拔下耳机时打开扬声器
	 *
	 * @param headset true连接上耳机，false耳机拔下
	 */
	private void updateSpeakerRoute(boolean headset) {
		// Written before the null check, so the flag follows the headset state even when
		// audioManager is missing.
		SplashAdLoader.getInstance().adShown = headset;
		if (null == audioManager) {
			return;
		}
		// The speaker is only switched when its state differs, so repeated broadcasts with the
		// same state make no calls.
		if (headset) {
			if (audioManager.isSpeakerphoneOn()) {
				audioManager.setSpeakerphoneOn(false);
			}
		} else if (!audioManager.isSpeakerphoneOn()) {
			audioManager.setSpeakerphoneOn(true);
		}
	}

	/**
	 * 耳机插拔通知
	 */
	private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.logKlog("==== 广播:" + intent.getAction());
			if (intent.getAction().equals(AudioManager.ACTION_HEADSET_PLUG)) {
				// The platform sends 0 for unplugged and 1 for plugged; a missing extra gives -1
				// and falls to the default branch, which changes nothing.
				int state = intent.getIntExtra("state", -1);
				switch (state) {
					case 0:
						updateSpeakerRoute(false);
						break;
					case 1:
						updateSpeakerRoute(true);
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * 初始化控件并处理启动参数
	 */
	private void initViews() {
		bottomBar = (BottomNavigationBar) findViewById(R.id.bottomBar);
		bottomBar.setOnBottomBarClickListener(this);

		selectAllButton = (Button) findViewById(R.id.select_all_btn);
		deleteButton = (Button) findViewById(R.id.delete_btn);
		selectAllButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		// 完成按钮点击事件
		findViewById(R.id.finish_btn).setOnClickListener(this);

		// With no "type" extra this defaults to 5, the live room page. The nav host is only looked
		// up in onResume, so at this point the call only records currentType; onResume's lookup
		// then shows that page.
		navigateToType(getIntent().getIntExtra("type", 5));

		// 展示推送消息
		handlePushIntent();

		// 检测是否需要处理推送订单
		String order = getIntent().getStringExtra("push_order");
		// Only a non-blank order is handled; the WebView controller is made on first use and
		// reused afterwards.
		if (order != null && order.trim().length() > 0) {
			// 按需创建 WebView 控制器
			if (null == webViewController) {
				webViewController = new WebViewController(this);
			}
			webViewController.handleOrder(order, null);
		}

		// 存储不可用时弹窗提示
		if (!SongFileUtils.isStorageAvailable()) {
			ToastDialogHelper.showWarningDialog(this,
					AppUtils.getStringRes(R.string.sdcard_warining));
		}

		// A deep link is routed after the push message, push order and storage checks have run.
		Uri uri = getIntent().getData();
		if (uri != null) {
			DeepLinkRouter.getInstance().route(uri);
		}
	}

	// 按底部导航类型切换页面
	private void navigateToType(int type) {
		// Each case below pops the top destination before navigating, so the new page replaces it
		// instead of stacking on it. Example: type 3 pops and then shows meMainFragment.
		currentType = type;
		switch (type) {
			case 1:
				if (navHostFragment != null && navHostFragment.getNavController() != null) {
					navHostFragment.getNavController().popBackStack();
					navHostFragment.getNavController().navigate(R.id.homeKSongFragment);
				}
				break;
			case 2:
				if (navHostFragment != null && navHostFragment.getNavController() != null) {
					navHostFragment.getNavController().popBackStack();
					navHostFragment.getNavController().navigate(R.id.newTalentRecommendFragment);
				}
				break;
			case 3:
				if (navHostFragment != null && navHostFragment.getNavController() != null) {
					navHostFragment.getNavController().popBackStack();
					navHostFragment.getNavController().navigate(R.id.meMainFragment, null);
				}
				break;
			case 5:
				if (navHostFragment != null && navHostFragment.getNavController() != null) {
					navHostFragment.getNavController().popBackStack();
					navHostFragment.getNavController().navigate(R.id.KLiveRoomFragment);
				}
				break;
			case 6:
				if (navHostFragment != null && navHostFragment.getNavController() != null) {
					navHostFragment.getNavController().popBackStack();
					navHostFragment.getNavController().navigate(R.id.communityFragment);
				}
				break;
			// Types other than 1, 2, 3, 5 and 6 only update currentType and navigate nowhere.
			default:
				break;
		}
	}

	/**
	 * 刷新当前 Fragment 引用
	 */
	private void refreshCurrentFragment() {
		// The catch also covers an empty child list, where get(0) throws; the bar is then left
		// unsynced until the next change.
		try {
			if (navHostFragment != null && navHostFragment.getChildFragmentManager() != null) {
				currentFragment =
						navHostFragment.getChildFragmentManager().getFragments().get(0);
			}
			// The callbacks are set again on each change because the child found may be a new
			// instance.
			if (currentFragment instanceof KLiveRoomTabFragment) {
				((KLiveRoomTabFragment)currentFragment).setHostActivity(this);
			}
			if (currentFragment instanceof HomeKSongFragment) {
				((HomeKSongFragment)currentFragment).setCallback(this);
			}
			if (currentFragment instanceof NewTalentRecommendFragment) {
				ActionStub.Holder.reset();
			}
			// The bar shows the last type passed to navigateToType, not one derived from the
			// destination.
			bottomBar.setType(currentType);
			AppLog.logKlog("HomeActivity  fragment    check       " + currentFragment);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * 处理通过 intent 传入的推送消息
	 */
	private void handlePushIntent() {
		String message = null;
		String title = null;
		// Extras can be null; then message stays null and nothing is shown.
		if (getIntent().getExtras() != null) {
			message = getIntent().getExtras().getString("push_message");
			title = getIntent().getExtras().getString("push_title");
		}
		if (message != null && message.trim().length() > 0) {
			showPushMessage(title, message);
		}
	}

	/**
	 * 弹窗对推送消息的展示
	 */
	private void showPushMessage(String title, String msg) {
		// With the flag absent this defaults to false, so no dialog appears; when true it is
		// cleared before showing, giving one dialog until something sets it again.
		if (!PrefsHelper.getBooleanPref("KURO_OK_IS_SHOW_PUSHED_MSG", false)) {
			return;
		}
		// 弹出过以后不展示
		PrefsHelper.putBooleanPref("KURO_OK_IS_SHOW_PUSHED_MSG", false);
		if (msg != null && msg.trim().length() > 0) {
			IosAlertDialog dia = new IosAlertDialog(this, null);
			dia.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
			if (title != null && title.trim().length() > 0) {
				dia.setTitle(title);
			} else {
				// A blank or missing title falls back to the generic prompt string.
				dia.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
			}
			dia.setMessage(msg);
			dia.show();
		}
	}

	/**
	 * 启动至首页
	 */
	static void startHomeActivity(Activity activity, Intent intent) {
		AppLog.logKlog("toCreate startHomeActivity 1");
		AppLog.logKlog("toCreate startHomeActivity 2");
		// In ixreria mode the given intent is ignored and IxreriaHomeActivity is started
		// instead, unless it is already on top.
		if (!PrefsHelper.getBooleanPref("IXRERIA_MODE_STATUS", false)) {
			AppLog.logKlog("toCreate startHomeActivity 3");
			// The intent is only started when HomeActivity is not already on top, and push is only
			// started together with it; the auto-start preference defaults to true.
			if (!(ActivityStackManager.getInstance().getTopActivity() instanceof HomeActivity)) {
				activity.startActivity(intent);
				// 允许自启动时执行
				if (PrefsHelper.getBooleanPref("KURO_OK_IS_ALLOW_AUTO_START", true)) {
					PushNotificationManager.startPush();
				}
				AppLog.logKlog("toCreate startHomeActivity 3.5");
			}
			AppLog.logKlog("toCreate startHomeActivity 4");
		} else {
			if (!(ActivityStackManager.getInstance().getTopActivity() instanceof IxreriaHomeActivity)) {
				Intent intent1 =
						new Intent(activity, IxreriaHomeActivity.class);
				activity.startActivity(intent1);
			}
		}
	}

	/**
	 * 设置底部导航栏透明度，为 0 时隐藏
	 */
	@Override
	@SuppressLint("NewApi")
	public void setBottomBarAlpha(float arg0) {
		// Visibility is restored first so that a nonzero alpha after a GONE state shows the bar
		// again. Example: 0.5 gives a half-transparent visible bar, while exactly 0 removes it
		// from layout.
		bottomBar.setVisibility(View.VISIBLE);
		bottomBar.setAlpha(arg0);
		if (arg0 == 0) {
			bottomBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 重置编辑模式状态与按钮文字
	 */
	@Override
	@SuppressLint("NewApi")
	public void resetSelection() {
		bottomBar.setVisibility(View.VISIBLE);
		bottomBar.setAlpha(1);

		allSelected = false;
		selectAllButton.setText("全选");
		deleteButton.setText("删除（0）");
	}

	/**
	 * 隐藏内容容器与底部布局
	 */
	public void hideContent() {
		// INVISIBLE keeps the layout space of both views; showContent makes them visible again. A
		// missing view is skipped.
		View layout = findViewById(R.id.fragmentContainerView);
		if (layout != null) {
			layout.setVisibility(View.INVISIBLE);
		}
		View bottom = findViewById(R.id.bottom_layout);
		if (bottom != null) {
			bottom.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 显示内容容器与底部布局
	 */
	public void showContent() {
		View layout = findViewById(R.id.fragmentContainerView);
		if (layout != null) {
			layout.setVisibility(View.VISIBLE);
		}
		View bottom = findViewById(R.id.bottom_layout);
		if (bottom != null) {
			bottom.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 向 HomeKSongFragment 转发 touch 事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The fragment sees every touch before normal dispatch, whether or not a child view later
		// consumes it.
		if (currentFragment != null && currentFragment instanceof HomeKSongFragment) {
			((HomeKSongFragment)currentFragment).forwardTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void finish() {
		// The same observer call is made in onDestroy; the null check covers a finish before
		// initViews has set bottomBar.
		if (bottomBar != null) {
			bottomBar.registerNewTagObserver();
		}
		super.finish();
	}

	/**
	 * 选中状态变化回调
	 *
	 * @param selectedCount 选中的个数
	 * @param totalCount    总数
	 */
	@Override
	public void onSelectionChanged(int selectedCount, int totalCount) {
		// 选中个数大于 0 且等于总数时视为全选
		if (selectedCount != 0 && selectedCount == totalCount) {
			// Example: 3 of 3 gives true and the label 反选, while 0 of 0 gives false, since an
			// empty list counts as not all selected.
			allSelected = true;
		} else {
			allSelected = false;
		}
		updateButtonTexts(totalCount);
	}

	/**
	 * Rewrites both labels from allSelected and the given count; a count of 4 gives 删除（4）.
	 */
	private void updateButtonTexts(int count) {
		// 设置全选/反选按钮文字
		if (allSelected) {
			selectAllButton.setText("反选");
		} else {
			selectAllButton.setText("全选");
		}

		// 设置删除按钮文字
		deleteButton.setText("删除（" + count + "）");
	}

	/**
	 * 处理返回结果，未处理时转发给当前页面
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {

		AppLog.logKlog("onFragmentResult    arg0   " + arg0 + "   arg1  " + arg1 + "  arg2  " + arg2);
		// parseActivityResult gives null for results that are not scan results, and the handler
		// then receives a null string.
		IntentResult result = IntentIntegrator.parseActivityResult(arg0, arg1, arg2);
		if (resultHandler == null) {
			resultHandler = new ResultHandler();
		}
		String resultString = null;
		if (result != null) {
			resultString = result.getContents();
		}
		// When the handler claims the result, neither super nor the fragment sees it.
		if (resultHandler.handle(resultString, this)) {
			return;
		}
		// 转发数据处理
		super.onActivityResult(arg0, arg1, arg2);
		AppLog.getInstance().logDebug("********************onActivity  Result");
		if (currentFragment != null && currentFragment instanceof HomeKSongFragment) {
			((HomeKSongFragment) currentFragment).forwardActivityResult(arg0, arg1, arg2);
		}
	}

	/**
	 * 编辑模式按钮处理
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// The fragment receives the current allSelected value and decides what to toggle; on pages
		// other than HomeKSongFragment the edit buttons do nothing except restoring the bar.
		if (v.getId() == R.id.select_all_btn) {
			if (currentFragment != null && currentFragment instanceof HomeKSongFragment) {
				((HomeKSongFragment)currentFragment).onSelectAllChanged(allSelected);
			}
		} else if (v.getId() == R.id.delete_btn) {
			if (currentFragment != null && currentFragment instanceof HomeKSongFragment) {
				((HomeKSongFragment)currentFragment).onDeleteClicked();
			}
		} else if (v.getId() == R.id.finish_btn) {
			if (currentFragment != null && currentFragment instanceof HomeKSongFragment) {
				((HomeKSongFragment)currentFragment).onFinishClicked();
			}
			// 恢复底部导航栏显示
			bottomBar.setVisibility(View.VISIBLE);
			bottomBar.setAlpha(1);
		}
	}

	/**
	 * 创建页面
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.logKlog("toCreate startHomeActivity 3.1");
		// The layout must be set before initViews looks up its views; audioManager is fetched
		// afterwards, which is still before onStart first uses it.
		setContentView(R.layout.home_layout);
		AppLog.logKlog("toCreate startHomeActivity 3.2");
		initViews();
		AppLog.logKlog("toCreate startHomeActivity 3.3");
		audioManager =
				(AudioManager) getSystemService(Context.AUDIO_SERVICE);
		AppLog.logKlog("toCreate startHomeActivity 3.4");
		ActionStub.Holder.release();
	}

	/**
	 * 调试模式下创建调试菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A debug menu is only built when logging is enabled and erPhoneMode is set; returning
		// true always shows the menu.
		if (AppLog.getInstance().isEnabled()) {
			if (AppUtils.erPhoneMode) {
				DebugMenuBuilder debugMenuBuilder = new DebugMenuBuilder(this);
				debugMenuBuilder.build(menu);
			}
		}
		return true;
	}

	/**
	 * 释放资源并注销监听
	 */
	@Override
	protected void onDestroy() {
		if (bottomBar != null) {
			bottomBar.registerNewTagObserver();
		}
		// Removes the receiver registered in onStart.
		unregisterReceiver(headsetReceiver);
		if (navHostFragment != null) {
			// Detaches this activity so the nav controller stops calling it after destruction.
			navHostFragment.getNavController().removeOnDestinationChangedListener(this);
		}
		super.onDestroy();
	}

	/**
	 * 监听返回按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is always consumed here, so it never reaches super and never finishes the
		// activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (PayOrderManager.getInstance().isPayPending()) {
				return true;
			}
			ActivityStackManager.getInstance().showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 将新的 intent 转发给当前页面
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only a HomeKSongFragment page receives the new intent; other pages ignore it.
		if (currentFragment != null && currentFragment instanceof HomeKSongFragment) {
			((HomeKSongFragment)currentFragment).forwardNewIntent(intent);
		}
	}

	/**
	 * 首次恢复时获取导航容器并监听页面切换
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// These run on every resume, unlike the nav host setup below.
		StatTracker.getInstance().start();
		AudioVolumeController.factory.getInstance().attach(this);
		// The lookup, listener registration and the first page happen only on the first resume.
		// The cast assumes the home container holds a NavHostFragment.
		if (navHostFragment == null) {
			navHostFragment =
					(NavHostFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView_home);
			navHostFragment.getNavController().addOnDestinationChangedListener(this);
			// The listener is added before navigating, so this first navigation already triggers
			// refreshCurrentFragment.
			navigateToType(currentType);
		}
	}

	/**
	 * 注册 耳机监听
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Registered on each start; the speaker is synced to the current headset state at once
		// instead of waiting for a plug broadcast.
		IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
		registerReceiver(headsetReceiver, intentFilter);
		// If a headset is already connected, the speaker is switched off here; if not, it is
		// switched on.
		updateSpeakerRoute(KAudio.isHeadSetOn());
	}

}
