package api;

import app.emoji.bean.AlbumInfo;
import app.emoji.bean.NamedItem;
import app.error.NetworkException;

import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProtocolApi {

	private NetworkClient client = null;
	
	/**
	 * Returns "" when the request throws, rather than null.
	 */
	private String requestProtocol(String userId, int version, int type) throws NetworkException {
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		String msg = "";
		try {
			if (client == null) client = new NetworkClient();
			String reqUrl = UrlConfig.resolveUrl(ApiEndpoint.COMFIRM_USER_PROTOCOL) + "?user_id=" + userId +"&version=" + version + "&type=" + type;
			msg = client.sendGet2(reqUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}
	
	public String getUserProtocol(String userId, int version)throws NetworkException {
		// type 1 requests the user protocol; getPrivacyProtocol passes 0.
		return requestProtocol(userId, version, 1);
	}
	
	public String getPrivacyProtocol(String userId, int version)throws NetworkException {
		return requestProtocol(userId, version, 0);
	}

	/**
	 * The sign-in reminder list: id is the result code (0 ok) and name its message; cover is the
	 * reminder text ("$time$" stands for the time), publishTime the page it opens, trackCount the
	 * minutes it comes early, and artists the times (name the time's id, url "H:mm", weight 1 when
	 * chosen). Null when the request fails.
	 */
	public AlbumInfo fetchSignList(String userId) throws NetworkException {
		return requestSignList(UrlConfig.resolveUrl(ApiEndpoint.GET_SIGN_LIST) + "?user_id=" + userId);
	}

	/**
	 * Saves the chosen times, given as "id-weight" pairs joined by "|"; the answer carries the
	 * result code and message.
	 */
	public AlbumInfo saveSignList(String userId, String selection) throws NetworkException {
		try {
			return requestSignList(UrlConfig.resolveUrl(ApiEndpoint.SAVE_SIGN_TIP) + "?user_id=" + userId + "&list="
					+ URLEncoder.encode(selection == null ? "" : selection, "utf-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			return null;
		}
	}

	private AlbumInfo requestSignList(String reqUrl) throws NetworkException {
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		try {
			if (client == null) client = new NetworkClient();
			return parseSignList(client.sendGet2(reqUrl));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** The sign list reply (or the copy kept in the preferences) read into its holder; null when empty or unreadable. */
	public static AlbumInfo parseSignList(String msg) {
		try {
			if (msg == null || msg.trim().length() == 0) return null;
			JSONObject obj = new JSONObject(msg);
			AlbumInfo info = new AlbumInfo();
			info.id = obj.optInt("o", -1);
			info.name = obj.optString("m", null);
			info.cover = obj.optString("a", null);
			info.publishTime = obj.optString("b", null);
			info.trackCount = obj.optInt("c");
			JSONArray arr = obj.optJSONArray("d");
			if (arr != null) {
				info.artists = new ArrayList<NamedItem>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject itemObj = arr.getJSONObject(i);
					NamedItem item = new NamedItem();
					item.name = itemObj.optString("d1", null);
					item.url = itemObj.optString("d2", null);
					item.weight = itemObj.optInt("d3");
					info.artists.add(item);
				}
			}
			return info;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
