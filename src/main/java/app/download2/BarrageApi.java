/*
 * Sends barrage, report and shield requests to the server and turns the JSON replies into page and
 * result beans. Each public method first checks connectivity and throws NetworkException when
 * there is none. It then builds a query string and sends it either as a POST body (usually passed
 * through AppUtils.encryptString) or appended to a GET URL, and hands the reply text to one of the
 * four private parsers. Any other failure inside a request is swallowed, and the method returns
 * null. The parsers read short keys such as "o", "m" and "a", and leave a field at its default
 * when its key is absent or JSON null.
 */
package app.download2;

import app.emoji.bean.BarrageItem;
import app.emoji.bean.ItemPage;
import app.emoji.bean.NamedRef;
import app.emoji.bean.RawResponse;
import app.emoji.bean.ResultPage;
import app.error.NetworkException;
import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.util2.AppUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarrageApi {

	/**
	 * Each public call creates this client when it is null and sets it back to null in its finally
	 * block, so every request runs on a new NetworkClient.
	 */
	private NetworkClient httpClient = null;

	/**
	 * Maps "o" to total, "m" to keyword, "b" to nextToken, "np" to hasMore (any nonzero value) and "a"
	 * to items. Entry keys a1-a3 fill id, name and url. Any exception returns the page as parsed
	 * so far, with items left unset.
	 */
	private ResultPage parseUserBarrageList(String jsonString) {
		if (jsonString == null || jsonString.trim().length() == 0) {
			return null;
		}
		ResultPage page = null;
		try {
			// When the text is not a JSON object, the constructor throws before page is assigned,
			// so the method returns null rather than an empty page.
			JSONObject jsonObject = new JSONObject(jsonString);
			page = new ResultPage();
			if (!jsonObject.isNull("o")) {
				page.total = jsonObject.optInt("o");
			}
			if (!jsonObject.isNull("m")) {
				page.keyword = jsonObject.optString("m");
			}
			if (!jsonObject.isNull("b")) {
				page.nextToken = jsonObject.optString("b");
			}
			if (!jsonObject.isNull("np")) {
				page.hasMore = jsonObject.optInt("np") != 0;
			}
			if (!jsonObject.isNull("a")) {
				
				// optJSONArray gives null when "a" holds something other than an array, so items
				// stays unset without an exception. An empty array also leaves items unset instead
				// of setting an empty list.
				JSONArray array = jsonObject.optJSONArray("a");
				if(array != null && array.length() > 0){
					JSONObject itemObj = null;
					ArrayList<NamedRef> list = new ArrayList<NamedRef>();
					for(int j = 0; j < array.length(); j++){
						// getJSONObject throws when an element is not an object. The catch then
						// loses the whole list built so far, because page.items is assigned only
						// after the loop.
						itemObj = array.getJSONObject(j);
						if(itemObj != null){
							NamedRef rref = new NamedRef();
							if (!itemObj.isNull("a1")) {
								rref.id = itemObj.optString("a1");
							}
							if (!itemObj.isNull("a2")) {
								rref.name = itemObj.optString("a2");
							}
							if (!itemObj.isNull("a3")) {
								rref.url = itemObj.optString("a3");
							}
							list.add(rref);
						}
					}
					page.items = list;
				}
			}
			
		} catch (Exception e) {
			
		}
		return page;
	}
	
	/**
	 * Parses a record's barrage page: "o" is total, "m" is keyword and "h" is the next token (the
	 * user list uses "b"). "np" sets hasMore, and each entry in "a" uses keys a1 to a6 for id,
	 * content, sender, position (read as long), type (int) and extra. Only JSONException is caught
	 * here.
	 */
	private ItemPage parseBarrageList(String jsonString) {
		if (jsonString == null || jsonString.trim().length() == 0) {
			return null;
		}
		ItemPage page = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			page = new ItemPage();
			if (!jsonObject.isNull("o")) {
				page.total = jsonObject.optInt("o");
			}
			if (!jsonObject.isNull("m")) {
				page.keyword = jsonObject.optString("m");
			}
			if (!jsonObject.isNull("h")) {
				page.nextToken = jsonObject.optString("h");
			}
			if (!jsonObject.isNull("np")) {
				// Any nonzero "np" means more pages: 1 or 2 gives true and 0 gives false.
				page.hasMore = jsonObject.optInt("np") != 0;
			}
			if (!jsonObject.isNull("a")) {
				
				// getJSONArray throws JSONException when "a" is not an array. The page then comes
				// back with total, keyword, nextToken and hasMore set but items unset.
				JSONArray array = jsonObject.getJSONArray("a");
				if(array != null && array.length() > 0){
					JSONObject itemObj = null;
					ArrayList<BarrageItem> list = new ArrayList<BarrageItem>();
					for(int j = 0; j < array.length(); j++){
						itemObj = array.getJSONObject(j);
						if(itemObj != null){
							BarrageItem item = new BarrageItem();
							if (!itemObj.isNull("a1")) {
								item.id = itemObj.optString("a1");
							}
							if (!itemObj.isNull("a2")) {
								item.content = itemObj.optString("a2");
							}
							if (!itemObj.isNull("a3")) {
								item.sender = itemObj.optString("a3");
							}
							if (!itemObj.isNull("a4")) {
								item.position = itemObj.optLong("a4");
							}
							if (!itemObj.isNull("a5")) {
								item.type = itemObj.optInt("a5");
							}
							if (!itemObj.isNull("a6")) {
								item.extra = itemObj.optString("a6");
							}
							list.add(item);
						}
					}
					page.items = list;
				}
			}
			
		} catch (JSONException e) {
			
		}
		return page;
	}
	
	/**
	 * Uses the same mapping as parseBarrageList except that "np" is never read, so hasMore keeps
	 * the default of a new ItemPage.
	 */
	private ItemPage parseRecordBarrageList(String jsonString) {
		if (jsonString == null || jsonString.trim().length() == 0) {
			return null;
		}
		ItemPage page = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			page = new ItemPage();
			if (!jsonObject.isNull("o")) {
				page.total = jsonObject.optInt("o");
			}
			if (!jsonObject.isNull("m")) {
				page.keyword = jsonObject.optString("m");
			}
			if (!jsonObject.isNull("h")) {
				page.nextToken = jsonObject.optString("h");
			}
			if (!jsonObject.isNull("a")) {
				
				JSONArray array = jsonObject.getJSONArray("a");
				if(array != null && array.length() > 0){
					JSONObject itemObj = null;
					ArrayList<BarrageItem> list = new ArrayList<BarrageItem>();
					for(int j = 0; j < array.length(); j++){
						itemObj = array.getJSONObject(j);
						if(itemObj != null){
							BarrageItem item = new BarrageItem();
							if (!itemObj.isNull("a1")) {
								item.id = itemObj.optString("a1");
							}
							if (!itemObj.isNull("a2")) {
								item.content = itemObj.optString("a2");
							}
							if (!itemObj.isNull("a3")) {
								item.sender = itemObj.optString("a3");
							}
							if (!itemObj.isNull("a4")) {
								item.position = itemObj.optLong("a4");
							}
							if (!itemObj.isNull("a5")) {
								item.type = itemObj.optInt("a5");
							}
							if (!itemObj.isNull("a6")) {
								item.extra = itemObj.optString("a6");
							}
							list.add(item);
						}
					}
					page.items = list;
				}
			}
			
		} catch (JSONException e) {
			
		}
		return page;
	}
	
	/**
	 * Reads an action reply: "o" goes into code, "m" into message and "b" into requestId. Blank
	 * input, or text that is not a JSON object, gives null.
	 */
	private RawResponse parseResult(String jsonString) {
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
			if (!jsonObject.isNull("b")) {
				response.requestId = jsonObject.optString("b");
			}
		} catch (Exception e) {
			
		}
		return response;
	}

	/**
	 * 添加弹幕
	 */
	public RawResponse addBarrage(String userId, String recordId,
			String content, long position, String tokenCode)
			throws NetworkException {
		// Lack of connectivity is the only failure reported as an exception. Problems with the
		// URL, the encoding, the request or the reply all reach the empty catch and return null;
		// for example, a null content makes URLEncoder throw.
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}
		RawResponse response = null;
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.ADD_BARRAGE);
			// Values other than content are joined as given, so they must not contain '&' or '='.
			String param = "userId=" + userId + "&recordId=" + recordId
					+ "&content=" + URLEncoder.encode(content, "utf-8") + "&position=" + position
					+ "&verifyCode=" + tokenCode;
			// For userId 7, recordId 42, content "a b", position 1500 and tokenCode "x", the
			// string is userId=7&recordId=42&content=a+b&position=1500&verifyCode=x, because
			// URLEncoder turns the space into '+'. AppUtils.encryptString turns that whole string
			// into the POST body.
			byte[] postBuffer = AppUtils.encryptString(param);
			String jsonString = httpClient.sendPostForString(url, postBuffer);
			response = parseResult(jsonString);
		} catch (Exception e) {

		} finally {
			// Runs on success and on failure alike, so the next call starts by creating a new
			// client.
			httpClient = null;
		}
		return response;
	}

	/**
	 * 获取屏蔽用户列表
	 */
	public ResultPage getShieldUserBarrageList(String recordId, int page)
			throws NetworkException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}
		ResultPage bp = null;
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.GET_SHIELD_USRE_BARRAGE_LIST);
			String param = "recordId=" + recordId + "&page=" + page;
			// This POST body is the raw UTF-8 bytes of the query, for example recordId=42&page=2.
			// Unlike the other POST calls in this class, it is not passed through
			// AppUtils.encryptString.
			byte[] postBuffer = param.getBytes("utf-8");
			String jsonString = httpClient.sendPostForString(url, postBuffer);
			// The entries of this list carry id, name and url, not barrage content.
			bp = parseUserBarrageList(jsonString);
		} catch (Exception e) {

		} finally {
			httpClient = null;
		}
		return bp;
	}

	/**
	 * 获取歌曲自己的弹幕列表
	 */
	public ItemPage getMyRecordBarrageList(String recordId, int page)
			throws NetworkException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}
		// The query travels on the URL, for example ...?recordId=42&page=1, with recordId appended
		// unencoded. This statement sits before the try, so an exception from UrlConfig.resolveUrl
		// reaches the caller instead of becoming a null return.
		String url = UrlConfig.resolveUrl(ApiEndpoint.GET_MY_RECORD_BARRAGE_LIST) + "?recordId="
				+ recordId + "&page=" + page;
		ItemPage bp = null;
		try {
			String jsonString = httpClient.sendGet2(url);
			// parseBarrageList reads "np", so the returned page reports whether more pages follow.
			bp = parseBarrageList(jsonString);
		} catch (Exception e) {

		} finally {
			httpClient = null;
		}
		return bp;
	}

	/**
	 * 获取歌曲弹幕列表
	 */
	public ItemPage getRecordBarrageList(String recordId, String userId,
			int type) throws NetworkException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}
		// recordId, userId and type are appended unencoded, for example
		// ?recordId=42&userId=7&type=1.
		String url = UrlConfig.resolveUrl(ApiEndpoint.GET_RECORD_BARRAGE_LIST) + "?recordId="
				+ recordId + "&userId=" + userId + "&type=" + type;
		ItemPage bp = null;
		try {
			String jsonString = httpClient.sendGet2(url);
			// parseRecordBarrageList skips "np", so hasMore in this result always keeps its
			// default.
			bp = parseRecordBarrageList(jsonString);
		} catch (Exception e) {

		} finally {
			httpClient = null;
		}
		return bp;
	}

	/**
	 * 删除或举报
	 */
	public RawResponse deleteOrReportBarrage(String userId, String recordId,
			String barrageId, int type) throws NetworkException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}
		RawResponse response = null;
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.DEL_OR_REPORT_BARRAGE);
			// barrageId and type are joined as given. The same body shape serves both the delete
			// and the report action, and the server receives type unchanged.
			String param = "userId=" + userId + "&recordId=" + recordId
					+ "&barrageId=" + barrageId + "&type=" + type;
			byte[] postBuffer = AppUtils.encryptString(param);
			String jsonString = httpClient.sendPostForString(url, postBuffer);
			response = parseResult(jsonString);
		} catch (Exception e) {

		} finally {
			httpClient = null;
		}
		return response;
	}

	/**
	 * 举报歌曲
	 */
	public RawResponse reportRecord(String userId, String recordId,
			String content) throws NetworkException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}
		RawResponse response = null;
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.REPORT_RECORD);
			// Only content is URL-encoded here; userId and recordId are joined as given.
			String param = "userId=" + userId + "&recordId=" + recordId
					+ "&content=" + URLEncoder.encode(content, "utf-8");
			byte[] postBuffer = AppUtils.encryptString(param);
			String jsonString = httpClient.sendPostForString(url, postBuffer);
			response = parseResult(jsonString);
		} catch (Exception e) {

		} finally {
			httpClient = null;
		}
		return response;
	}

	/**
	 * 屏蔽用户的弹幕
	 */
	public RawResponse shieldUserBarrage(String recordId, String userId,
			String pingbiUserId) throws NetworkException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}
		RawResponse response = null;
		try {
			// Sends the same three fields as unshieldUserBarrage; the two calls differ only in the
			// endpoint.
			String url = UrlConfig.resolveUrl(ApiEndpoint.SHIELD_USRE_BARRAGE);
			String param = "recordId=" + recordId + "&userId=" + userId
					+ "&pingbiUserId=" + pingbiUserId;
			byte[] postBuffer = AppUtils.encryptString(param);
			String jsonString = httpClient.sendPostForString(url, postBuffer);
			response = parseResult(jsonString);
		} catch (Exception e) {

		} finally {
			httpClient = null;
		}
		return response;
	}

	/**
	 * 恢复屏蔽
	 */
	public RawResponse unshieldUserBarrage(String recordId, String userId,
			String pingbiUserId) throws NetworkException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}
		RawResponse response = null;
		try {
			// The body is identical to the one built by shieldUserBarrage; only the endpoint
			// differs.
			String url = UrlConfig.resolveUrl(ApiEndpoint.UNSHIELD_USRE_BARRAGE);
			String param = "recordId=" + recordId + "&userId=" + userId
					+ "&pingbiUserId=" + pingbiUserId;
			byte[] postBuffer = AppUtils.encryptString(param);
			String jsonString = httpClient.sendPostForString(url, postBuffer);
			response = parseResult(jsonString);
		} catch (Exception e) {

		} finally {
			httpClient = null;
		}
		return response;
	}
}
