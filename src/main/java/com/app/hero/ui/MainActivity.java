/*
 * Acts as the launch screen. onCreate turns away repeat or redundant launches, and onStart holds
 * startup until a stored agreement flag is set. Loading then asks SplashAdLoader for an ad, and
 * onResult either shows a local HTML page in the WebView for a counted number of seconds or moves
 * on at once. Most paths to the home screen post MSG_ENTER_APP to the main-thread handler;
 * enterRequested and hasEnteredApp keep entry to a single run. A Timer thread shares the handler,
 * so the timer, onResult, onResume and onDestroy touch it only while holding handlerLock.
 */
package com.app.hero.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.DeepLinkRouter;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.webview.FirstUserAgreementActivity;
import com.app.hero.ui.webview.WebLoadListener;
import com.app.hero.ui.webview.WebViewController;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;
import com.gyf.immersionbar.ImmersionBar;

import app.splash.LoadCallback;
import app.splash.SplashAdLoader;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.download2.AccountDbManager;
import download.AppConstants;
import app.download2.ChorusDownloader;
import app.download2.CloudRecordDao;
import app.download2.GameSongStateDb;
import app.download2.RecordDatabase;
import app.download2.RecordStore;
import app.download2.ShareInfoDao;
import app.download2.SongDownloadManager;
import app.download2.SongInfoDb;
import app.download2.SongListManager;
import app.download2.VersionInfoCache;

import app.net.ApiEndpoint;
import app.net.UrlConfig;

import app.chat.ChatManager;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DeviceInfo;
import app.util2.PrefsHelper;
import app.util2.SignatureGuard;
import app.util2.ToastDialogHelper;

import app.live2.LiveRoomManager;

import app.karaoke.player.VoiceRecorder;

public class MainActivity extends FragmentActivity implements View.OnTouchListener, LoadCallback, WebLoadListener {
	/**
	 * Message codes read by the handler below; any other what value is ignored.
	 */
	private final int MSG_ENTER_APP = 1;
	private final int MSG_SERVER_INVALID = 4;
	/**
	 * Set by enterHome before it starts HomeActivity, so a second call returns at once.
	 */
	private boolean hasEnteredApp = false;
	/**
	 * Cleared by any early exit in onCreate so that tryStartLoading, still reached through
	 * onStart, does nothing on an activity that is finishing.
	 */
	private boolean canStart = true;
	private RelativeLayout adLayout = null;
	/**
	 * Set by the first MSG_ENTER_APP; after that, the handler drops every message, including
	 * MSG_SERVER_INVALID.
	 */
	private boolean enterRequested = false;
	private int tickCount = 0;
	/**
	 * Ad length in seconds, copied from SplashAdLoader in onResult; -1000 turns off timed entry,
	 * and the back key and onResume then trigger entry instead.
	 */
	private long adDuration = 3;
	private Timer adTimer = null;
	private WebView webView = null;
	private WebViewController webController = null;
	/**
	 * Data URI of the launching intent; it is either routed elsewhere in onCreate or passed on to
	 * HomeActivity.
	 */
	private Uri launchUri = null;
	private View agreementLayout = null;
	/**
	 * Runs on the main thread; onDestroy sets it to null, which is why senders on the timer thread
	 * check it under handlerLock.
	 */
	private Handler handler = new Handler((Handler.Callback) new WeakReference(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Once entry has been requested, later messages from the timer ticks are dropped here.
			if (enterRequested) {
				AppLog.getInstance().logDebug("kuro------进入app 已进入过-------");
				return false;
			}

			switch (msg.what) {
				case MSG_ENTER_APP :
					if (adTimer != null) {
						adTimer.cancel();
						adTimer = null;
					}

					if (enterRequested && hasEnteredApp) {
						releaseInstances();
						AppLog.getInstance().logDebug("kuro------进入app 已进入过");
						return false;
					}

					enterRequested = true;

					AppLog.logKlog("toCreate handler");
					enterHome();
					break;
				// Shows the server-invalid warning and closes the launch screen.
				case MSG_SERVER_INVALID :
					ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.msg_server_invalide));
					finish();
					break;
			}

			return false;
		}
	}).get());

	/**
	 * Serialises the null check and send on the handler against onDestroy clearing it.
	 */
	private Lock handlerLock = new ReentrantLock();

	/**
	 * Runs only for a launch that passed onCreate and has not yet entered; initLoading guards
	 * against repeats from later onStart calls.
	 */
	private void tryStartLoading() {
		if (canStart && !hasEnteredApp) {
			PrefsHelper.setTryUserState(true);

			AccountDbManager.getInstance().checkProtocolVersion();

			initLoading();
		}
	}

	/**
	 * Resets the cached singletons of the download, record, song, account and live modules and
	 * stops the chat service.
	 */
	private void releaseInstances() {
		SongDownloadManager.resetInstance();
		CloudRecordDao.clearInstance();
		VersionInfoCache.reset();
		ShareInfoDao.reset();
		SongListManager.clearInstance();
		AccountDbManager.clearInstance();
		RecordStore.releaseInstance();
		ChatManager.getInstance().stopService();
		GameSongStateDb.clearInstance();
		SongInfoDb.clearInstance();
		RecordDatabase.release();
		ChorusDownloader.reset();
		LiveRoomManager.clearInstance();
	}

	/**
	 * Passing 1 opens the privacy URL in the browse activity; any other value opens the user
	 * agreement in FirstUserAgreementActivity with UI type 4.
	 */
	private void openUserAgreement(int i) {
		if (i == 1) {
			WebViewOfBrowseActivity.openWebView(this, UrlConfig.getInstance().privacyUrl, 0);
			return;
		}
		Intent intent = new Intent(this, FirstUserAgreementActivity.class);

		intent.putExtra("key_url", UrlConfig.resolveUrl(ApiEndpoint.USER_AGREEMENT));
		intent.putExtra("key_ui_type", 4);
		intent.putExtra("USERAGREEMENT_TYPE", 4);
		startActivity(intent);
	}

	/**
	 * A stored guide version of 0 or less, the default when the key is absent, marks the first
	 * launch and records the current version code, so this runs only until that key is set.
	 */
	private void markFirstLaunch() {
		if (PrefsHelper.getIntPref("KURO_OK_LAST_GUIDE_VERSION", 0) <= 0) {
			PrefsHelper.putBooleanPref("KURO_OK_FIRST_USR", true);
			PrefsHelper.putIntPref("KURO_OK_LAST_GUIDE_VERSION", DeviceInfo.getAppVersionCode());
		}
	}

	private void onExitClick(View view) {
		agreementLayout.setVisibility(View.GONE);
		HeroApplication.getInstance().exitApp();
	}

	private void resumeStart() {
		tryStartLoading();
	}

	/**
	 * Saves the consent flag so that later onStart calls skip the dialog, then starts loading 30
	 * ms later on the main thread.
	 */
	private void onAgreeClick(View view) {
		HeroApplication.getInstance().servicesEnabled = true;

		PrefsHelper.applyRemoteFlag(true);

		agreementLayout.setVisibility(View.GONE);
		HeroApplication.postDelayedToMainThread(new Runnable() {
			public void run() {
				resumeStart();
			}
		}, 30L);
	}

	/**
	 * Builds the HomeActivity intent from the launch intent's push extras, then finishes this
	 * screen.
	 */
	private void enterHome() {
		if (hasEnteredApp) {
			return;
		}

		hasEnteredApp = true;

		AppLog.getInstance().logDebug("kuro------进入app");

		Intent homeIntent = null;
		int pushType = getIntent().getIntExtra("push_type", 0);

		// push_type 1 to 5 is sent on as type 3 and 6 as type 6; for example, 7 carries
		// push_title, push_message and push_order, and 0 carries only the title and message.
		if (pushType != 1 && pushType != 2 && pushType != 3 && pushType != 4 && pushType != 5) {
			if (pushType == 6) {
				homeIntent = new Intent(this, HomeActivity.class);
				homeIntent.putExtra("type", 6);
			} else {
				homeIntent = new Intent(this, HomeActivity.class);

				if (getIntent().getExtras() != null) {
					homeIntent.putExtra("push_title", getIntent().getStringExtra("push_title"));
					homeIntent.putExtra("push_message", getIntent().getStringExtra("push_message"));
				}

				if (pushType == 7) {
					homeIntent.putExtra("push_order", getIntent().getStringExtra("push_order"));
				}
			}
		} else {
			homeIntent = new Intent(this, HomeActivity.class);
			homeIntent.putExtra("type", 3);
		}

		if (launchUri != null) {
			homeIntent.setData(launchUri);
		}

		HomeActivity.startHomeActivity(this, homeIntent);
		this.finish();
	}

	/**
	 * A non-null webView means loading has already run, so this body runs at most once per
	 * activity once the view is found.
	 */
	private void initLoading() {
		if (webView != null) {
			return;
		}

		AppLog.logKlog("toCreate 1");

		markFirstLaunch();

		AppLog.logKlog("toCreate 2");

		webView = (WebView) this.findViewById(R.id.web);
		VoiceRecorder.getInstance().stopAndSave();

		AppLog.logKlog("toCreate 3");

		AppConstants.getInstance().init();

		AppLog.logKlog("toCreate 4");
		// This activity is the ad callback, so the ad result arrives in onResult.
		SplashAdLoader.getInstance().requestAd(this, this);
		// Stored in whole seconds, not milliseconds.
		PrefsHelper.putLongPref("KURO_OK_LAST_START_TIME", System.currentTimeMillis() / 1000);

		AppLog.logKlog("toCreate 5");

		HeroApplication.getInstance().initializeApp();

		AppLog.logKlog("toCreate 6");

		// Covers an entry that was requested before loading finished.
		if (enterRequested) {
			AppLog.logKlog("toCreate 6.1");
			enterHome();
			AppLog.logKlog("toCreate 6.2");
		}

		AppLog.logKlog("toCreate 7");
	}

	@Override
	public void onWebError(int res, String path) {
		AppLog.getInstance().logDebug("webView==showViewOfType== " + res + "  res =" + path);
		// Only error code 6 forces entry into the app; other codes are only logged.
		if ((res) == 6) {
			this.handler.sendEmptyMessage(MSG_ENTER_APP);
		}
	}

	@Override
	public void onPageStarted(String msg) {
		AppLog.getInstance().logDebug("webView= onLoadOver===" + msg);
	}

	@Override
	public void onLoadStateChanged(boolean res) {
		AppLog.getInstance().logDebug("webView==isExistJsCallBack==  " + res);
	}

	/**
	 * Zero animations make the launch screen close without a transition.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Shows the ad only when the load succeeded with a String result and the WebView exists. In
	 * that case a timer counts the seconds up to adDuration; otherwise entry is requested at once.
	 */
	@Override
	@SuppressLint({"SetJavaScriptEnabled"}) public void onResult(boolean success, Object result) {
		adDuration = SplashAdLoader.getInstance().displaySeconds;
		boolean showAd = false;

		if (result != null && (success)) {
			if (result instanceof String && webView != null) {
				showAd = true;
				webView.setVisibility(View.VISIBLE);
				if (webView.getSettings() != null) {
					try {
						webView.getSettings().setJavaScriptEnabled(true);
						webView.getSettings().setUseWideViewPort(true);
					} catch (Exception e) {
					}
				}

				webView.setVerticalScrollBarEnabled(false);
				webView.setHorizontalScrollBarEnabled(false);

				String url = "file://" + result;
				if (webController == null) {
					webController = new WebViewController(this, webView, url);
				}

				webController.setOverlay(this);
				if (webController != null) {
					webController.reloadPage();
				}

				webView.setBackgroundColor(0);
			}
		}

		// Cancels a timer left by an earlier result, so at most one timer counts at a time.
		if (adTimer != null) {
			adTimer.cancel();
			adTimer = null;
		}

		if ((showAd)) {
			tickCount = 0;

			// 每秒计数，到达广告时长后进入首页
			adTimer = new Timer();
			TimerTask tickTask = new TimerTask() {
				public void run() {
					if (adTimer == null) {
						cancel();
						return;
					}

					AppLog.getInstance().logDebug("adInfo====定时器" + tickCount);
					tickCount = tickCount + 1;

					handlerLock.lock();

					// With adDuration 5, the fifth tick comes 3000 + 4 × 1000 = 7000 ms after
					// scheduling and sends entry. Any further ticks exit once the handler has set
					// adTimer to null.
					if (tickCount >= adDuration && adDuration != -1000) {
						if (handler != null) {
							handler.sendEmptyMessage(MSG_ENTER_APP);
						}
					}

					handlerLock.unlock();
				}
			};

			// The first tick comes after a 3 s delay, then one tick every second.
			adTimer.schedule(tickTask, 3000, 1000);
		} else {
			handlerLock.lock();

			if (handler != null) {
				handler.sendEmptyMessage(MSG_ENTER_APP);
			}

			handlerLock.unlock();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (webController != null) {
			webController.onActivityResult(requestCode, resultCode, data);
		}

		// An OK result for request code 1 finishes entry if entry was already requested.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1 && enterRequested) {
				enterHome();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// A full-screen web view, if one is shown, is closed first and the back press is consumed.
		if (webController != null && webController.hideCustomView()) {
			return;
		}

		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loading);
		overridePendingTransition(0, 0);
		AppLog.logKlog("创建了MainActivity");

		// A launch intent carrying this flag bit finishes at once without loading.
		if ((this.getIntent().getFlags() & 4194304) != 0) {
			canStart = false;
			finish();
			return;
		}

		// A second instance started into an existing task closes instead of starting again.
		if (!this.isTaskRoot()) {
			canStart = false;
			finish();
			return;
		}

		// On a failed signature check the activity stays open but never loads.
		if (!SignatureGuard.checkSignature(this)) {
			canStart = false;
			return;
		}

		ImmersionBar.with(this).init();
		agreementLayout = findViewById(R.id.appAlertLaunchLayout);
		launchUri = this.getIntent().getData();
		if (launchUri != null) {
			AppLog.logKlog("scheme: " + launchUri.getScheme());
			AppLog.logKlog("host: " + launchUri.getHost());
			AppLog.logKlog("port: " + launchUri.getPort());
			AppLog.logKlog("path: " + launchUri.getPath());
			AppLog.logKlog("queryString: " + launchUri.getQuery());
			AppLog.logKlog("queryParameter: " + launchUri.getQueryParameter("key"));

			// If the app is already running, the deep link goes to DeepLinkRouter instead of
			// restarting the splash.
			if (ActivityStackManager.getInstance().getBottomActivity() != null) {
				canStart = false;
				DeepLinkRouter.getInstance().route(launchUri);
				finish();
				return;
			}
		} else {
			// Without a URI, a running app is brought back by starting the top activity's own
			// intent again.
			if (ActivityStackManager.getInstance().getBottomActivity() != null) {
				canStart = false;
				Intent topIntent = ActivityStackManager.getInstance().getTopActivity().getIntent();
				this.startActivity(topIntent);
				finish();
				return;
			}
		}

		ActivityStackManager.getInstance().pushActivity(this);
		try {
			// getCurrentFocus may be null this early, and the catch absorbs that case.
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		AppLog.logKlog("onCreate ===== ");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (adTimer != null) {
			adTimer.cancel();
			adTimer = null;
		}

		if (webController != null) {
			webController.destroyWebView();
		}

		// Clears pending messages and drops the handler, so timer ticks that arrive after this
		// send nothing.
		handlerLock.lock();

		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		handlerLock.unlock();

		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
		ActivityStackManager.getInstance().finishActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppLog.getInstance().logDebug("adInfo ====按下了返回 " + adDuration);

			// Back is consumed while an ad layout is visible.
			if (adLayout != null && adLayout.getVisibility() == RelativeLayout.VISIBLE) {
				return true;
			}

			// With timed entry off, back triggers entry if no timer is running and is always
			// consumed.
			if (adDuration == -1000) {
				if (adTimer == null) {
					this.handler.sendEmptyMessage(MSG_ENTER_APP);
				}

				return true;
			}

			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// With timed entry off and no timer running, returning to this screen triggers entry.
		if (adDuration == -1000 && adTimer == null && !hasEnteredApp) {
			handlerLock.lock();

			if (handler != null) {
				handler.sendEmptyMessage(MSG_ENTER_APP);
			}

			handlerLock.unlock();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (agreementLayout != null) {
			agreementLayout.setVisibility(View.GONE);
			// Consent already given: services start and loading begins with no dialog.
			if (PrefsHelper.isRemoteFlagSet()) {
				HeroApplication.getInstance().servicesEnabled = true;
				tryStartLoading();
			} else {
				HeroApplication.getInstance().servicesEnabled = false;

				agreementLayout.setVisibility(View.VISIBLE);
				TextView content_tv = (TextView) agreementLayout.findViewById(R.id.content_txt);
				SpannableString spanableInfo = new SpannableString(
						"感谢您选择使用K歌达人!\n在使用我们的服务前,请您阅读《用户协议》及《隐私政策》的全部内容，了解您的个人信息的使用情况与自主选择的权利。\n我们将严格按照协议为您提供服务，并以先进的安全技术全天候24小时为您的隐私保驾护航。如果您已阅读并同意全部条款，请点击“同意”开始您的旅程。");
				// Offsets 27 to 33 cover 《用户协议》 and 34 to 40 cover 《隐私政策》 in the text above, so
				// any edit to that text must move these offsets too.
				spanableInfo.setSpan(new ClickableSpan() {
					public void onClick(View widget) {
						openUserAgreement(0);
					}
				}, 27, 33, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				spanableInfo.setSpan(new ClickableSpan() {
					public void onClick(View widget) {
						openUserAgreement(1);
					}
				}, 34, 40, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				content_tv.setText(spanableInfo);
				content_tv.setMovementMethod(LinkMovementMethod.getInstance());

				// Exit closes the whole app, while agree saves consent and goes on loading.
				agreementLayout.findViewById(R.id.exit_view).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						onExitClick(v);
					}
				});
				agreementLayout.findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						onAgreeClick(v);
					}
				});
			}

		} else {
			tryStartLoading();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Passes the touch to the activity's own touch handling.
		return super.onTouchEvent(event);
	}
}
