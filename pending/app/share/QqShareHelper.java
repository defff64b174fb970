package app.share;

import android.app.Activity;

import com.app.hero.ui.context.HeroApplication;

import ph.c_2;
import ph.d_2;

import qg.a_2;

public class QqShareHelper {

	private d_2 tencent = null;

	/**
	 * Each instance creates its own client, unlike TencentShareHelper, which shares one static
	 * client set up by init.
	 */
	public QqShareHelper() {
		this.tencent = d_2.e(
				"YOUR_QQ_APP_ID", HeroApplication.getInstance());
	}

	public void shareToQq(Activity activity, c_2 listener) {
		a_2 action = new a_2(activity, tencent.h());
		action.l(listener);

	}

	public void login(Activity activity, c_2 listener) {
		tencent.l(activity);
		tencent.k(activity, "all", listener, false, "HeroOK",
				"HeroOK", "YOUR_QQ_APP_ID");
	}

	public void setAuthInfo(String openId, String accessToken, String expires) {
		tencent.q(openId);
		tencent.n(accessToken, expires);
	}

}
