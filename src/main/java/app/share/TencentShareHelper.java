/*
 * Wraps one process-wide Tencent SDK instance for sharing images, links and music, for login, and
 * for setting auth info. It also loads an id from the app's own server. init must run before any
 * method that uses the static tencent field, since that field is null until then. loadOpenIdAsync
 * posts the token on a new thread, parses the JSON reply, and passes the result through a Handler
 * to the callback field. release clears the handler and the callback so that late results are
 * dropped.
 */
package app.share;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.R;

import app.emoji.bean.RawResponse;
import app.error.NetworkException;
import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.util2.AppLog;
import app.util2.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import qg.a_2;

public class TencentShareHelper {

	/**
	 * Shared by all instances; set once by init and not cleared anywhere in this class.
	 */
	private static Tencent tencent;
	/**
	 * Set by loadOpenIdAsync and read by its worker thread at send time. release sets it to null.
	 */
	private Handler handler = null;

	public ResultCallback callback = null;

	/**
	 * Synchronized so that concurrent first calls create a single instance. Later calls keep the
	 * existing one.
	 */
	public static synchronized void init() {
		if (tencent == null) {
			tencent = Tencent.createInstance(
					"YOUR_TENCENT_APP_ID", HeroApplication.getInstance());
		}
	}

	/**
	 * Returns null for a null or blank body, and also for text that is not valid JSON, because the
	 * parse throws before ret is created. Valid JSON yields a RawResponse holding whichever of o,
	 * m and a are present and non-null. For example, {"o":0,"a":"x"} gives code 0 and requestId
	 * "x".
	 */
	private RawResponse parseOpenId(String body) {
		if (body == null || body.trim().length() <= 0) {
			return null;
		}
		RawResponse ret = null;

		try {
			JSONObject json = new JSONObject(body);
			ret = new RawResponse();
			if (json.isNull("o") == false) {
				ret.code = json.optInt("o");
			}
			if (json.isNull("m") == false) {
				ret.message = json.optString("m");
			}

			if (json.isNull("a") == false) {
				ret.requestId = json.optString("a");
			}

		} catch (JSONException e) {

		}
		return ret;
	}

	/**
	 * Returns null for a null token, and also when the request or the parse fails, because the
	 * catch swallows every exception. Only a missing network is reported, as NetworkException,
	 * before any request is made.
	 */
	private RawResponse requestOpenId(String accessToken)
			throws NetworkException {
		if (accessToken == null) {
			return null;
		}
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		RawResponse ret = null;
		NetworkClient client = new NetworkClient();
		// This plain body is given to AppUtils.encryptString, and that method's result is what
		// gets posted.
		String body = "accessToken=" + accessToken;

		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.GET_OPENID_AND_UNIOID);
			String response = client.sendPostForString(url,
					AppUtils.encryptString(body));
			ret = parseOpenId(response);
		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * Image and link shares both report to the private listener, which only logs, so callers get
	 * no result back.
	 */
	public void shareImage(Activity activity, String filepath) {
		Bundle localBundle = new Bundle();
		localBundle.putInt("req_type", 5);
		localBundle.putString("imageLocalUrl", filepath);
		localBundle.putString("appName",
				AppUtils.getStringRes(R.string.app_name));
		tencent.r(activity, localBundle, this.listener);
	}

	public void shareLink(Activity activity, String summary, String title,
			String imageUrl, String targetUrl) {
		Bundle localBundle = new Bundle();
		localBundle.putString("title", title);
		localBundle.putString("imageUrl", imageUrl);
		localBundle.putString("summary", summary);
		localBundle.putString("site",
				AppUtils.getStringRes(R.string.app_name));
		localBundle.putString("appName",
				AppUtils.getStringRes(R.string.app_name));
		localBundle.putString("targetUrl", targetUrl);
		tencent.r(activity, localBundle, this.listener);
	}

	public void loadOpenIdAsync(final String accessToken) {
		// new Handler(Callback) binds to the calling thread's Looper, so call this from a thread
		// that has one, such as the main thread. Each call builds a new handler that replaces the
		// previous one.
		handler = new Handler(
				new WeakReference<Handler.Callback>(
						new Handler.Callback() {

							@Override
							public boolean handleMessage(Message result) {
								String resultValue = null;
								// Only what == 0 carries a value. The worker sets what to the
								// server code, or to -1 when nothing was parsed, so a reply with
								// code 5, or no reply, gives the callback null.
								if (result != null && result.what == 0) {
									resultValue = (String) result.obj;
								}
								if (callback != null) {
									callback.onResult(resultValue);
								}
								return false;
							}
						}).get());

		Thread localThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// If requestOpenId throws, for example NetworkException when offline, the catch
				// drops it and no message is sent, so the callback is not called.
				try {
					RawResponse ret = requestOpenId(accessToken);
					Message message = Message.obtain();
					if (ret != null) {
						String result = ret.requestId;
						message.what = ret.code;
						message.obj = result;
					} else {
						message.what = -1;
					}
					// handler is read at send time. After release it is null, the resulting
					// exception is caught below, and the result is dropped.
					handler.sendMessage(message);
				} catch (Exception localException1) {

				}

			}
		});
		localThread.start();
	}

	/**
	 * Logs each SDK callback and does nothing else. It is used only by shareImage and shareLink;
	 * the other methods take the caller's listener.
	 */
	private final IUiListener listener = new IUiListener() {

		@Override
		public void c(UiError uiError) {
			AppLog.getInstance().logDebug(
					"***********shareTencent onError " + uiError.b
							+ " ***********");
		}

		@Override
		public void a(int code) {
			AppLog.getInstance().logDebug(
					"***********shareTencent onWarning***********");
		}

		@Override
		public void b(Object obj) {
			AppLog.getInstance().logDebug(
					"***********shareTencent onComplete***********");
		}

		@Override
		public void onCancel() {
			AppLog.getInstance().logDebug(
					"***********shareTencent onCancel***********");

		}

	};

	public void shareToQq(Activity activity, IUiListener listener) {
		a_2 action = new a_2(activity, tencent.h());
		action.l(listener);
	}

	public void login(Activity activity, IUiListener listener) {
		tencent.l(activity);
		tencent.j(activity, "all", listener);
	}

	public void setAuthInfo(String openId, String accessToken, String expires) {
		tencent.q(openId);
		tencent.n(accessToken, expires);
	}

	/**
	 * Unlike the image and link shares, this one reports to the caller's listener. The single
	 * image url is wrapped in a one-element list under imageUrl.
	 */
	public void shareMusic(Activity context, String summary, String title,
			String musicUrl, String imageUrl, IUiListener listener) {
		Bundle localBundle = new Bundle();
		localBundle.putInt("req_type", 1);
		localBundle.putString("title", title);
		localBundle.putString("targetUrl", musicUrl);
		localBundle.putString("summary", summary);
		ArrayList<String> pics = new ArrayList<String>();
		pics.add(imageUrl);
		localBundle.putStringArrayList("imageUrl", pics);
		tencent.s(context, localBundle, listener);

	}

	/**
	 * Receives the id loaded by loadOpenIdAsync, or null when loading failed.
	 */
	public static interface ResultCallback {

		void onResult(String value);
	}

	/**
	 * A message already queued then reaches handleMessage with callback null and is skipped. A
	 * worker still running fails to send and drops its result.
	 */
	public void release() {
		if (this.handler != null) {
			this.handler = null;
		}
		if (callback != null) {
			callback = null;
		}

	}

}
