/*
 * Wraps Bugly crash reporting in a lazily created singleton. Both init and reportException do
 * nothing unless PrefsHelper.getTryUserState() is true, so nothing is sent before that state is
 * set.
 */
package app.report;

import com.app.hero.ui.context.HeroApplication;
import com.tencent.bugly.crashreport.CrashReport;

import app.util2.PrefsHelper;

public class CrashReporter {

	private static CrashReporter instance;

	public static CrashReporter getInstance() {
		if (instance == null) {
			instance = new CrashReporter();
		}
		return instance;
	}

	public void init() {
		if (!PrefsHelper.getTryUserState()) {
			return;
		}

		// bugly错误采集
		CrashReport.initCrashReport(HeroApplication.getInstance()
				, "YOUR_BUGLY_APP_ID", false);
	}

	public void reportException(Throwable e) {
		if (!PrefsHelper.getTryUserState()) {
			return;
		}

		CrashReport.postCatchedException(e);
	}

}
