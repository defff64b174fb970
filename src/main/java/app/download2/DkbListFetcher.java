/*
 * Fetches one page of a room's list from the server and maps each entry into a ChorusInfo.
 * fetchDkbList needs network access and sends a GET with the current user id, the room id, the
 * page number and a fixed page size. It records whether the server reports a further page, which
 * hasMore then returns.
 */
package app.download2;

import java.util.ArrayList;

import app.error.NetworkException;

import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;

import api.ChorusInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util2.JsonUtil;

public class DkbListFetcher {
	public String loadingText = "加载中...";
	private NetworkClient httpClient = null;
	private boolean morePages = false;

	public ArrayList<ChorusInfo> fetchDkbList(int pageNumber, String CORE_ID) throws NetworkException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}
		ArrayList<ChorusInfo> roomList = new ArrayList<ChorusInfo>();
		String dkb_url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_DKB_LIST);
		// The page size is always 25, whatever the caller asks for.
		String params = "?userId=" + AccountDbManager.getInstance().getCurrentUserId() + "&roomId=" + CORE_ID + "&page=" + pageNumber + "&pageSize=" + 25;
		try {
			String responseText = httpClient.sendGet2(dkb_url + params);
			if (responseText != null) {
				JSONObject jsonObject = new JSONObject(responseText);
				// Only a response code of 0 is parsed, and an "np" of 1 means another page exists.
				// Any other code returns an empty list and leaves morePages as the previous call
				// set it.
				int code = JsonUtil.getJsonInt(jsonObject, "o");
				if(code == 0) {
					int hasnext = JsonUtil.getJsonInt(jsonObject, "np");
					if(hasnext == 1) {
						morePages = true;
					} else {
						morePages = false;
					}
					JSONArray array = JsonUtil.getJsonArray(jsonObject, "a");
					for(int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						ChorusInfo chorusInfo = new ChorusInfo();
						// Each field takes the value of the key named beside it; for example,
						// title holds the userId value and duration the rank value.
						chorusInfo.title = JsonUtil.getJsonString(json, "userId");
						chorusInfo.author = JsonUtil.getJsonString(json, "nickname");
						chorusInfo.coverUrl = JsonUtil.getJsonString(json, "headUrl");
						chorusInfo.duration = JsonUtil.getJsonInt(json, "rank");
						chorusInfo.description = JsonUtil.getJsonString(json, "headDress");
						chorusInfo.status = JsonUtil.getJsonInt(json, "headDressType");
						chorusInfo.tag = JsonUtil.getJsonString(json, "car");
						chorusInfo.createTime = JsonUtil.getJsonString(json, "charm");
						chorusInfo.playCount = JsonUtil.getJsonInt(json, "attention");
						chorusInfo.audioUrl = JsonUtil.getJsonString(json, "text");
						roomList.add(chorusInfo);
					}
				}
			}
		} catch (Exception e) {
			// Transport and parse errors are only logged; the entries mapped so far are still
			// returned.
			e.printStackTrace();
		}
		return roomList;
	}

	public boolean hasMore() {
		return morePages;
	}

	
}
