/*
 * Holds its own Tencent SDK instance, created per helper with the application context. It forwards
 * share, login and auth-info calls to that instance, and share and login results go to the
 * caller's listener.
 */
package app.share;

import android.app.Activity;

import com.app.hero.ui.context.HeroApplication;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import qg.a_2;

public class QqShareHelper {

	private Tencent tencent = null;

	public QqShareHelper() {
		this.tencent = Tencent.createInstance(
				"YOUR_QQ_APP_ID", HeroApplication.getInstance());
	}

	public void shareToQq(Activity activity, IUiListener listener) {
		a_2 action = new a_2(activity, tencent.h());
		action.l(listener);

	}

	public void login(Activity activity, IUiListener listener) {
		tencent.l(activity);
		tencent.k(activity, "all", listener, false, "HeroOK",
				"HeroOK", "YOUR_QQ_APP_ID");
	}

	public void setAuthInfo(String openId, String accessToken, String expires) {
		tencent.q(openId);
		tencent.n(accessToken, expires);
	}

}
