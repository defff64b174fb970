/*
 * Sends phone-account requests (binding, unbinding, verification codes, password change and the
 * country code list) and reads their JSON replies. The POST methods encrypt their single string
 * argument with KCryptor. All request methods return the raw body, or null on any failure. Each
 * request sets client back to null in finally, so every call builds a new NetworkClient. The parse
 * methods turn a body into the server's message or into the flattened code list.
 */
package api;

import com.welrafen.kcrypt.KCryptor;

import java.util.ArrayList;

import app.error.NetworkException;
import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.util2.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneAccountApi {

	/**
	 * Result code "0" marks success in every reply parsed here.
	 */
	private static final String ek = "0";
	private NetworkClient client = null;

	public String cancelBinding(String phoneNumber) throws NetworkException {
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		if (client == null) {
			client = new NetworkClient();
		}
		String rsp = null;
		try {
			byte[] content = KCryptor.encrypt(phoneNumber.getBytes());
			rsp = client.sendPostForString(UrlConfig.resolveUrl(ApiEndpoint.CANCLE_BINDING), content);
		} catch (Exception e) {
		} finally {
			// Errors from encryption or posting are swallowed, so a null result means either no
			// reply or a failure.
			client = null;
		}
		return rsp;
	}

	/**
	 * 解析返回结果
	 * 
	 * @param message
	 * @return
	 */
	public String parseResponseMessage(String message) {
		// Returns null on success ("o" equals "0"), on a blank or malformed body, or when "m" is
		// missing; otherwise it returns the server message. parseCommonMessage, parseStatusMessage
		// and parseErrorMessage apply the same rule.
		if (message != null && message.trim().length() > 0) {
			try {
				JSONObject json = new JSONObject(message);
				if (!json.isNull("o") && ek.equals(json.getString("o"))) return null;
				if (!json.isNull("m")) return json.getString("m");
			} catch (JSONException e) {
			}
		}
		return null;
	}

	/**
	 * 解析返回信息
	 * 
	 * @param message
	 * @return
	 */
	public String parseCommonMessage(String message) {
		if (message != null && message.trim().length() > 0) {
			try {
				JSONObject json = new JSONObject(message);
				if (!json.isNull("o") && ek.equals(json.getString("o"))) return null;
				if (!json.isNull("m")) return json.getString("m");
			} catch (JSONException e) {
			}
		}
		return null;
	}

	public String getCountryList() throws NetworkException {
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		if (client == null) {
			client = new NetworkClient();
		}
		String rsp = null;
		try {
			rsp = client.sendGet2(UrlConfig.resolveUrl(ApiEndpoint.GET_COUNTRY_LIST));
		} catch (Exception e) {
		} finally {
			client = null;
		}
		return rsp;
	}

	/**
	 * 解析国际区号信息
	 * 
	 * @param body
	 * @return
	 */
	public ArrayList<String> parseCategoryList(String body) {
		// Flattens the regions into one list: each group name gets "&&&" appended and is followed
		// by its entries. For example, {"o":"0","list":[{"name":"A","content":["x","y"]}]} gives
		// ["A&&&","x","y"]. A missing "o" gives null, any other code gives an empty list, and a
		// JSON error gives the entries read so far.
		if (body != null && body.trim().length() > 0) {
			ArrayList<String> tmpArray = new ArrayList<String>();
			try {
				JSONObject json = new JSONObject(body);
				if (json.isNull("o")) return null;
				if (ek.equals(json.getString("o"))) {
					JSONArray array = json.getJSONArray("list");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = (JSONObject) array.opt(i);
						tmpArray.add(obj.getString("name") + "&&&");
						JSONArray infoArray = obj.getJSONArray("content");
						for (int j = 0; j < infoArray.length(); j++) {
							tmpArray.add(infoArray.getString(j));
						}
					}
				}
			} catch (JSONException e) {
			}
			return tmpArray;
		}
		return null;
	}

	/**
	 * 获取返回码信息
	 * 
	 * @param body
	 * @return
	 */
	public String parseStatusMessage(String body) {
		if (body != null && body.trim().length() > 0) {
			try {
				JSONObject json = new JSONObject(body);
				if (!json.isNull("o") && ek.equals(json.getString("o"))) return null;
				if (!json.isNull("m")) return json.getString("m");
			} catch (JSONException e) {
			}
		}
		return null;
	}

	/**
	 * 获取错误信息
	 * 
	 * @param body
	 * @return
	 */
	public String parseErrorMessage(String body) {
		if (body != null && body.trim().length() > 0) {
			try {
				JSONObject json = new JSONObject(body);
				if (!json.isNull("o") && ek.equals(json.getString("o"))) return null;
				if (!json.isNull("m")) return json.getString("m");
			} catch (JSONException e) {
				}
		}
		return null;
	}

	/**
	 * 获取手机验证码
	 * 
	 * @param phoneNumber
	 * @return
	 * @throws NetworkException
	 */
	public String sendVerifyCode(String phoneNumber) throws NetworkException {
		// Logs the number, then posts it encrypted; any failure leaves the result null.
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		if (client == null) {
			client = new NetworkClient();
		}
		String rsp = null;
		try {
			AppLog.logKlog("获取手机验证码：" + phoneNumber);
			byte[] content = KCryptor.encrypt(phoneNumber.getBytes());
			rsp = client.sendPostForString(UrlConfig.resolveUrl(ApiEndpoint.SEND_VERIFY_CODE), content);
		} catch (Exception e) {
		} finally {
			client = null;
		}
		return rsp;
	}

	/**
	 * 修改密码
	 * 
	 * @param phoneNumber
	 * @return
	 * @throws NetworkException
	 */
	public String modifyPassword(String phoneNumber) throws NetworkException {
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		if (client == null) {
			client = new NetworkClient();
		}
		String rsp = null;
		try {
			byte[] content = KCryptor.encrypt(phoneNumber.getBytes());
			rsp = client.sendPostForString(UrlConfig.resolveUrl(ApiEndpoint.MODIFY_PASSWORD), content);
		} catch (Exception e) {
		} finally {
			client = null;
		}
		return rsp;
	}

	/**
	 * 绑定手机号
	 * 
	 * @param param
	 * @return
	 * @throws NetworkException
	 */
	public String bindPhoneNumber(String param) throws NetworkException {
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		if (client == null) {
			client = new NetworkClient();
		}
		String rsp = null;
		try {
			// The caller builds param; it is encrypted and posted unchanged.
			byte[] content = KCryptor.encrypt(param.getBytes());
			rsp = client.sendPostForString(UrlConfig.resolveUrl(ApiEndpoint.BINDING_PHONE_NUMBER), content);
		} catch (Exception e) {
		} finally {
			client = null;
		}
		return rsp;
	}
}
