/*
 * Holds Sina Weibo authorization settings on one lazily created shared instance. init stores the
 * calling activity and an AuthCallback. parseUserInfo turns token JSON into an avatar URL, a
 * profile link and a screen name. buildShareRequest sends a share request through
 * ServerErrorHandler and returns its reply. handleResponse always reports false and supportsSso
 * always reports true.
 */
package oauth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.download2.AccountDbManager;
import app.error2.ServerErrorHandler;

import com.app.hero.ui.context.ActivityStackManager;

/*
 *  新浪微博的授权配置对象
 */

public class WeiboConfig{

	private static WeiboConfig instance;
	private final String appKey = "YOUR_WEIBO_APP_KEY";
	private final String redirectUrl="http://www.sina.com.cn/";
	
	/**
	 * Set by init and replaced by the current top activity whenever buildShareRequest runs.
	 */
	private Activity activity=null;
	private AuthCallback authListener=null;

	public WeiboConfig()
	{

	}

	public static WeiboConfig getInstance()
	{
		if (instance == null)
		{
			instance = new WeiboConfig();
		}

		return instance;
	}

	public boolean handleResponse(Intent intent) {
		return false;
	}
	
	public boolean supportsSso() {
		return true;
	}

	/**
	 * Reads the stored Sina access token only when exception is null or empty, and returns null on
	 * every path.
	 */
	private String validateToken(String error, String exception) {

		
		if ((exception == null) || (exception.length() <= 0)) {
			AccountDbManager manager = AccountDbManager.getInstance();
			manager.getSinaAccessToken();
		}
		
		return null;
	}

	/**
	 * Returns null for null or empty data. Otherwise it returns a three-slot array of avatar URL,
	 * profile URL and screen name, left all null unless the JSON has non-null values for all three
	 * keys. Malformed JSON is printed and still yields that empty array.
	 */
	public String[] parseUserInfo(String data) {

		if (data == null || data.length() <= 0)
			return null;

		String[] userInfo = new String[3];
		String token = validateToken(data, null);
		if (token != null && token.length() > 0) {
			try {
				JSONObject obj = new JSONObject(token);
				if (!obj.isNull("profile_image_url") && !obj.isNull("id") && !obj.isNull("screen_name"))
				{
					userInfo[0] = obj.getString("profile_image_url");
					// The id is appended to a fixed profile URL prefix.
					userInfo[1] = "http://weibo.com/"+obj.getString("id");
					userInfo[2] = obj.getString("screen_name");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return userInfo;

	}
	
	public void shareImage(String imageUrl, String detailUrl, String message,  Bitmap bitmap, boolean isUrl, boolean aysnc, boolean imageOrVideo)
	{
	}

	/**
	 * Sends type and key as "0" and the image URL as obj, using an empty string when imageUrl is
	 * null.
	 */
	public String buildShareRequest(String imageUrl, String message) {

		activity = ActivityStackManager.getInstance().getTopActivity();
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "0");
		params.put("key", "0");
		
		if(imageUrl!=null)
			params.put("obj", imageUrl);
		else
			params.put("obj", "");
		
		ServerErrorHandler handler =ServerErrorHandler.getInstance();
		String result = handler.sendRequest(params);
		
		return result;
	}

	/**
	 * Replaces any activity and listener already stored on the shared instance.
	 */
	public void init(Activity activity, AuthCallback listener)
	{
		this.activity=activity;
		this.authListener=listener;
	}
	
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    }
}
