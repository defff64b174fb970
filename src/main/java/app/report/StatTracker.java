/*
 * Forwards page and activity events to Baidu StatService, but only after start has succeeded and
 * while PrefsHelper.getTryUserState() is true. The constructor revokes StatService authorization
 * when that state is false. start grants authorization, initializes CrashReporter, and marks the
 * tracker started only if the home activity exists. It then labels the app channel as a first
 * install or an update, keeping an "installType" preference of the form flag|versionCode.
 */
package app.report;

import android.app.Activity;
import android.content.Context;

import com.app.hero.ui.HomeActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.baidu.mobstat.StatService;

import app.prefs.PreferenceUtils;
import app.util2.AppLog;
import app.util2.DeviceInfo;
import app.util2.PrefsHelper;

public class StatTracker {

	private static StatTracker instance;
	private boolean disabled = false;
	private boolean started = false;

	public static StatTracker getInstance() {
		if (instance == null) {
			instance = new StatTracker();
		}
		return instance;
	}

	/**
	 * getInstance builds the instance on first access, so authorization is revoked at that moment
	 * if the user state is still false.
	 */
	public StatTracker() {
		if (!PrefsHelper.getTryUserState()) {
			StatService.setAuthorizedState(HeroApplication.getInstance(), false);
		}
	}

	public void trackPageEnd(Context obj, String pageName) {
		if (disabled || !started) {
			return;
		}

		if (!PrefsHelper.getTryUserState()) {
			return;
		}

		StatService.onPageEnd(obj, pageName);
	}

	public void trackPageStart(Context obj, String pageName) {
		if (disabled || !started) {
			return;
		}

		if (!PrefsHelper.getTryUserState()) {
			return;
		}

		StatService.onPageStart(obj, pageName);
	}

	public void trackPause(Activity context) {
		if (disabled || !started) {
			return;
		}

		if (!PrefsHelper.getTryUserState()) {
			return;
		}

		StatService.onPause(context);
	}

	public void trackResume(Activity context) {
		if (disabled || !started) {
			return;
		}

		if (!PrefsHelper.getTryUserState()) {
			return;
		}

		StatService.onResume(context);
	}

	/**
	 * Once started is set, repeat calls do nothing. A call that returned because the home activity
	 * was missing runs CrashReporter init and authorization again on the next try.
	 */
	public void start() {
		if (disabled || started) {
			return;
		}

		if (!PrefsHelper.getTryUserState()) {
			return;
		}

		CrashReporter.getInstance().init();

		HeroApplication context = HeroApplication.getInstance();
		StatService.setAuthorizedState(context, true);

		// Marked started only with the home activity, so a start before it exists (a sign-in)
		// leaves the home activity's own start to run StatService.start.
		HomeActivity grandTreeActivity = ActivityStackManager.getInstance().getHomeActivity();
		if (grandTreeActivity == null) {
			return;
		}
		started = true;
		StatService.start(grandTreeActivity);
		AppLog.logKlog("启动百度统计");

		try {
			// 首装或者更新判断，更新本地安装时的版本号
			String installType = PrefsHelper.getStringPref("installType", null);
			boolean isFirstIn = (Boolean) PreferenceUtils.get(context, "isFirstIn", false);
			// When nothing is stored, isFirstIn true counts as an update (flag 1) and false as a
			// first install (flag 0). In both cases the current version code is saved with the
			// flag.
			if (installType == null) {
				if (isFirstIn) {
					StatService.setAppChannel(context, "更新" + DeviceInfo.getChannelId(), true);
					PrefsHelper.putStringPref("installType",
							"1" + "|" + DeviceInfo.getAppVersionCode());
				} else {
					StatService.setAppChannel(context, "首装" + DeviceInfo.getChannelId(), true);
					PrefsHelper.putStringPref("installType",
							"0" + "|" + DeviceInfo.getAppVersionCode());
				}
			} else {
				// Example: a stored "0|25" with current version 25 keeps the first-install label.
				// With version 26 it is rewritten to "1|26" and labelled an update. A stored flag
				// other than 0 is always rewritten with the current version and labelled an
				// update.
				String[] installTypes = installType.split("\\|");
				if (installTypes != null && installTypes.length == 2) {
					// A non-numeric part throws NumberFormatException, which the empty catch below
					// swallows, so no channel is set and the stored value stays.
					int installTypeFlag = Integer.parseInt(installTypes[0]);
					int installTypeVersion = Integer.parseInt(installTypes[1]);
					if (installTypeFlag == 0) {// 当前为首装
						if (DeviceInfo.getAppVersionCode() == installTypeVersion) {
							StatService.setAppChannel(context, "首装" + DeviceInfo.getChannelId(),
									true);
						} else {
							PrefsHelper.putStringPref("installType",
									"1" + "|" + DeviceInfo.getAppVersionCode());
							StatService.setAppChannel(context, "更新" + DeviceInfo.getChannelId(),
									true);
						}
					} else {
						PrefsHelper.putStringPref("installType",
								"1" + "|" + DeviceInfo.getAppVersionCode());
						StatService.setAppChannel(context, "更新" + DeviceInfo.getChannelId(), true);
					}

				} else {
					// A value that does not split into exactly two parts gets the bare channel id
					// and is left unchanged in storage.
					StatService.setAppChannel(context, "" + DeviceInfo.getChannelId(), true);
				}
			}
		} catch (Exception e) {
		}
		AppLog.logKlog("toCreate 5.3");
	}
}
