/*
 * Runs the in-app update flow on the main thread. loadVersionInfo reads a cached XML version
 * description once into versionInfo. notifyUpdateAvailable and promptUpdate compare its
 * getTotalCount() with the installed version code and, when it is larger, show an IosAlertDialog
 * that uses this object as its listener. Confirming with result 1 starts a thread that fetches the
 * download link, and the main-looper handler receives the outcome, deletes the matching cached
 * file and starts DownAPKService. The steps share the fields dialog, dialogShowing, upgradeReady
 * and activity, and versionInfo must be loaded before any dialog or download step reads it.
 */
package app.download2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.service.DownAPKService;

import org.json.JSONException;
import org.json.JSONObject;

import app.emoji.bean.PagedInfo;
import app.emoji.bean.RawResponse;
import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.PrefsHelper;
import app.util2.ToastDialogHelper;
import app.xml.ClientVersionXmlHandler;

public class UpdateManager implements DialogResultListener {

	private static UpdateManager instance = null;
	private final int msgCheckUpdate = 0x01;
	private final int msgNetworkError = 0x02;
	private final int msgUpdateNow = 0x01;
	private final int msgDownloadOk = 0x03;
	private final int msgDownloadFail = 0x04;
	
	/**
	 * Set to true only in showUpdateDialog and never reset in this class, so after the first
	 * dialog onActivityResumed shows no other.
	 */
	private boolean dialogShowing = false;
	/**
	 * Set once notifyUpdateAvailable finds a newer version; onActivityResumed and canShowUpdate
	 * read it.
	 */
	private boolean upgradeReady = false;

	/**
	 * The last activity passed to onActivityResumed; notifyUpdateAvailable shows the dialog there
	 * if that activity is not finishing.
	 */
	private Activity activity = null;
	private PagedInfo versionInfo = null;
	private IosAlertDialog dialog = null;
	private NetworkClient httpClient = null;

	/**
	 * Bound to the main looper so that results posted from the fetch thread show toasts and start
	 * the download on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case msgCheckUpdate:
				notifyUpdateAvailable();
				break;
			case msgDownloadOk:
				// download link received: remove the cached file for it, then start the download
				final DataCacheUtil dataCache = DataCacheUtil.INSTANCE;
				String filename = (String) msg.obj;

				dataCache.deleteCacheFile(dataCache.getUrlLastSegment(filename));

				startDownload(filename);
				break;
			case msgDownloadFail:
				// obj is null after an empty message or a reply without "m" text. A null or blank
				// value falls back to the built-in message.
				final String tipsInfo = (String) msg.obj;
				ToastDialogHelper
						.showFailToast(tipsInfo == null
								|| tipsInfo.trim().length() == 0 ? "下载链接获取失败"
								: tipsInfo);
				break;
			case msgNetworkError:
				ToastDialogHelper.showFailToast("网络连接失败");
				break;
			default:
				break;
			}
		}
	};

	private UpdateManager() {
	}

	/**
	 * For example, a server value of 120 against installed code 118 goes ahead, while 118 against
	 * 118 does nothing.
	 */
	private void notifyUpdateAvailable() {

		// the server offers a newer version than the installed one
		if (versionInfo != null
				&& versionInfo.getTotalCount() > DeviceInfo
						.getAppVersionCode()) {
			AppUtils.memoryCacheMode = true;
			AppUtils.clipboardWatching = true;
			AppUtils.pushRegistered = true;
			AppUtils.postBottomTagUpdate(0x03, 0);
			upgradeReady = true;

			// Both this branch and the next go through onActivityResumed, whose dialogShowing
			// check keeps a second dialog from appearing.
			if (ActivityStackManager.getInstance().isOnHomePage()
					&& PrefsHelper.getLastGuideVersion() != DeviceInfo
							.getAppVersionCode()) {
				onActivityResumed(ActivityStackManager.getInstance()
						.getTopActivity());
			}

			if (activity != null && !activity.isFinishing()) {
				onActivityResumed(activity);
			}
		}
	}

	/**
	 * When versionInfo is missing or not newer, this shows a one-button dialog with a null
	 * listener, so pressing it never reaches onResult.
	 */
	private void promptUpdate(Activity activity) {

		if (versionInfo == null
				|| versionInfo.getTotalCount() <= DeviceInfo
						.getAppVersionCode()) {
			IosAlertDialog dialog = new IosAlertDialog(activity, null);
			dialog.setTitle(AppUtils.getStringRes(R.string.soft_ware_update));
			dialog.setMessage(HeroApplication.getInstance().getResources()
					.getString(R.string.software_is_new_conversion));
			dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
			dialog.show();
		} else {
			showUpdateDialog(activity);
		}
	}

	/**
	 * 用于获取下载APK地址
	 */
	private void fetchDownloadInfo() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (!NetworkClient.isNetworkAvailable()) {
					handler.sendEmptyMessage(msgNetworkError);
					return;
				}
				if (httpClient == null) {
					httpClient = new NetworkClient();
				}
				// When sendGet2 throws, jsonString stays null and parseUpdateInfo returns null, so
				// the user sees the default failure toast.
				String jsonString = null;
				try {
					jsonString = httpClient.sendGet2(UrlConfig
							.resolveUrl(ApiEndpoint.GET_DOWNLOAD_APP));
				} catch (Exception e) {
					e.printStackTrace();
				}
				RawResponse response = parseUpdateInfo(jsonString);
				if (response != null) {
					Message msg = Message.obtain();
					// Code 0 means requestId holds the link read from "u". Any other code passes
					// the server's "m" text as the failure message.
					if (response.code == 0) {
						msg.what = msgDownloadOk;
						msg.obj = response.requestId;
					} else {
						msg.what = msgDownloadFail;
						msg.obj = response.message;
					}
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(msgDownloadFail);
				}
			}
		});

		thread.start();
	}

	public static UpdateManager getInstance() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}

	/**
	 * When isRemotePull is true, the dialog gets a single button and cannot be cancelled. When
	 * false, a second button is added and the dialog can be dismissed.
	 */
	private void fillDialog(IosAlertDialog dialog, boolean isRemotePull) {

		if (versionInfo.getCoverUrl() != null
				&& versionInfo.getCoverUrl().length() > 0) {
			dialog.setTitle(versionInfo.getCoverUrl());
		} else {
			dialog.setTitle(AppUtils.getStringRes(R.string.find_new_version));
		}

		if (versionInfo.getDesc() != null
				&& versionInfo.getDesc().length() > 0) {
			// Literal backslash-n pairs in the description become real line breaks, so a
			// backslash-n between "Faster" and "Fixes" shows them on two lines.
			dialog.setMessage(versionInfo.getDesc().replace("\\n", "\n"));
		} else {
			dialog.setMessage(AppUtils.getStringRes(R.string.is_start_update));
		}

		if (isRemotePull) {
			dialog.setButtons(
					AppUtils.getStringRes(R.string.back_ground_update), null);
			dialog.setCancelable(false);
		} else {
			dialog.setButtons(
					HeroApplication.getInstance().getResources()
							.getString(R.string.back_ground_update),
					HeroApplication.getInstance().getResources()
							.getString(R.string.no_update));
			// dialog may be dismissed
			dialog.setCancelable(true);
		}
	}

	/**
	 * Same shape as a plain result reply, except that the link is read from "u" into requestId.
	 * Blank or non-JSON input gives null.
	 */
	private RawResponse parseUpdateInfo(String jsonString) {
		if (jsonString == null || jsonString.trim().length() == 0) {
			return null;
		}
		RawResponse response = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			response = new RawResponse();
			if (!jsonObject.isNull("o")) {
				response.code = jsonObject.optInt("o");
			}
			if (!jsonObject.isNull("m")) {
				response.message = jsonObject.optString("m");
			}
			if (!jsonObject.isNull("u")) {
				response.requestId = jsonObject.optString("u");
			}
		} catch (JSONException e) {

		}
		return response;
	}

	private void loadVersionInfo() {
		if (versionInfo != null) {
			return;
		}
		String versionFilePath = null;
		try {
			versionFilePath = CacheKeys.AccountInfo.getVersionFilePath();
			String xmlStr = DataCacheUtil.INSTANCE
					.readText(versionFilePath);
			if (xmlStr != null && xmlStr.length() > 0) {
				AppLog.logKlog("**********xmlStr = " + xmlStr);
				ClientVersionXmlHandler xmlHandler = new ClientVersionXmlHandler();
				Xml.parse(xmlStr, xmlHandler);
				versionInfo = xmlHandler.getClientVersion();
			}
		} catch (Exception e) {
			// Any read or parse failure deletes the cached file so that later calls do not parse
			// the same content again.
			if (versionFilePath != null) {
				DataCacheUtil.INSTANCE.deleteFile(versionFilePath);
			}
			e.printStackTrace();
		}
	}

	private void showUpdateDialog(Activity activity) {

		if (activity == null || activity.isFinishing()) {
			return;
		}

		// An existing dialog blocks a new one. onResult clears this reference only for a
		// dismissible dialog.
		if (dialog != null) {
			return;
		}

		dialogShowing = true;
		dialog = new IosAlertDialog(activity, this);
		dialog.setMessageGravity(0x03);

		// A page count of 1 selects forced mode: the dialog stays up after its button is pressed
		// and cannot be cancelled.
		if (versionInfo.getPageCount() == 1) {

			dialog.autoDismiss = false;
			fillDialog(dialog, true);
		} else {

			fillDialog(dialog, false);
		}
		dialog.show();
	}

	private void startDownload(String filename) {
		AppLog.logKlog(">>>>>>>>>>>>>>>>>>>>> url = "
				+ versionInfo.getSubtitle());

		DownAPKService.startDownload(
				AppUtils.getStringRes(R.string.app_name),
				filename, versionInfo.getPage());
	}

	/**
	 * check update in background
	 */
	public void checkInBackground() {
		loadVersionInfo();
		// Posting rather than calling directly runs notifyUpdateAvailable on the main looper.
		handler.sendEmptyMessage(msgCheckUpdate);
	}

	/**
	 * check update and show the result in a dialog
	 */
	public void checkUpdate(Activity activity) {
		loadVersionInfo();
		promptUpdate(activity);
	}

	@Override
	public void onResult(int result) {
		// Only result 1 acts. Any other result leaves dialog set, so showUpdateDialog will not
		// build another.
		if (result == 1) {
			// fetch the download link, then start the download
			retryFetch();

			// prevent multi task enabled
			if (dialog != null && !dialog.autoDismiss) {
				// In forced mode the dialog stays on screen, so it is disabled and relabelled to
				// stop a second tap from starting another fetch. A dismissible dialog is simply
				// forgotten.
				dialog.setButtonsEnabled(false, false);
				dialog.setButtons("更新中...", null);
			} else {
				dialog = null;
			}
		}
	}

	public boolean canShowUpdate() {
		return upgradeReady && !AppUtils.flagV;
	}

	/**
	 * auto show update dialog
	 */
	public void onActivityResumed(Activity activity) {
		// The activity is recorded even when nothing is shown, so a later notifyUpdateAvailable
		// can use it.
		this.activity = activity;

		if (dialogShowing) {
			return;
		}
		if (upgradeReady) {
			showUpdateDialog(activity);
		}
	}

	private void retryFetch() {
		fetchDownloadInfo();
	}

	public void refreshUpdate() {
		fetchDownloadInfo();
	}

}
