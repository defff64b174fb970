/*
 * Builds each request as URL-style form text and sends it through post, which checks the network,
 * encrypts the text and returns the reply body or null. Readers built on json and failed then turn
 * the reply into statuses, messages, lists, objects or page arrays. Callers must tell apart three
 * failure signals: NetworkException when there is no network, DataFetchException from readers that
 * need a parseable reply, and null or -1 from the rest. Calls on one instance share its single
 * NetworkClient.
 */
package api;

import com.app.hero.model.JsonUtilsKt;
import com.google.gson.reflect.TypeToken;
import com.welrafen.kcrypt.KCryptor;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.emoji.bean.CategoryPair;
import app.emoji.bean.CategoryResult;
import app.emoji.bean.RawResponse;
import app.emoji.bean.ShareResponse;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.model.PageResult;
import app.model.Record;
import app.model5.SongRequest;
import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.order.CloudBackSongInfo;
import app.order.Item;
import app.order.Order;
import app.order.SongDetail;
import app.order.SongEntry;
import app.order.SongFileInfo;
import app.order.SongListPage;
import app.order.SongListResult;
import app.order.Summary;
import app.talent.model.SongRecord;
import app.util2.DataCacheUtil;
import app.util2.JsonUtil;

/**
 * Client for the talent space, share, comment, record, backup and advert endpoints. Each call
 * posts form text (encrypted with KCryptor) and reads a reply whose "o" is the status ("1" is
 * failure), "m" the message and "l" the list. Status calls return "o", -1 when there was no reply.
 */
public class SocialApi {

	/**
	 * Created lazily by getInstance. The constructor is also public, so other instances with their
	 * own client can exist alongside it.
	 */
	private static SocialApi instance = null;

	/**
	 * Created in the constructor and again by post if it has been set to null; every call on this
	 * instance sends through it.
	 */
	public NetworkClient client = null;

	/** Total of the last record page read; screens keep it as their sort type. */
	public int totalCount = 0;

	/** Order type of the last record page read, -1 before any. */
	public int sortId = -1;

	public SocialApi() {
		client = new NetworkClient();
	}

	/**
	 * Synchronized so that two threads calling it for the first time receive the same instance.
	 */
	public static synchronized SocialApi getInstance() {
		if (instance == null) instance = new SocialApi();
		return instance;
	}

	/**
	 * Free text is escaped so that "&" or "=" inside it cannot split the form into extra fields;
	 * for example "a&b" becomes "a%26b". A null value is sent as nothing, and if encoding throws,
	 * the raw value is sent.
	 */
	public String enc(String value) {
		if (value == null) return "";
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	/** Posts args to the endpoint; null when the transport fails. */
	public String post(ApiEndpoint endpoint, String args) throws NetworkException {
		// Only the availability check throws. This happens before the client is touched, so an
		// offline call changes no state.
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		if (client == null) client = new NetworkClient();
		try {
			// The form text is sent as UTF-8 bytes. Any exception from encrypting or sending
			// becomes a null result, which json() then also turns into null.
			byte[] enData = KCryptor.encrypt(args.getBytes(StandardCharsets.UTF_8));
			return client.sendPostForString(UrlConfig.resolveApiUrl(endpoint), enData);
		} catch (Exception e) {
			return null;
		}
	}

	public JSONObject json(String jsonStr) {
		// Both a missing reply and malformed text give null instead of throwing, so one null check
		// in each caller covers both cases.
		if (jsonStr == null || jsonStr.trim().length() == 0) return null;
		try {
			return new JSONObject(jsonStr);
		} catch (Exception e) {
			return null;
		}
	}

	public int status(String jsonStr) {
		JSONObject json = json(jsonStr);
		// -1 covers no reply, unparseable text and a missing "o", so callers cannot tell these
		// three cases apart from the number alone.
		if (json == null || json.isNull("o")) return -1;
		return JsonUtil.getJsonInt(json, "o");
	}

	private boolean failed(JSONObject json) {
		// A null reply counts as failed, so callers that test failed(json) first need no separate
		// null check. Any status other than "1" passes.
		return json == null || "1".equals(JsonUtil.getJsonString(json, "o"));
	}

	/** The "o" status as a string when it is "0", else the message "m" (or "o" when no message). */
	private String messageOrOk(String jsonStr) {
		JSONObject json = json(jsonStr);
		if (json == null) return null;
		String o = JsonUtil.getJsonString(json, "o");
		// For example, {"o":"0"} gives "0", {"o":"2","m":"text"} gives "text" and {"o":"2"} gives
		// "2". Callers therefore compare the result with "0" to detect success.
		if ("0".equals(o)) return o;
		String m = JsonUtil.getJsonString(json, "m");
		return (m == null || m.length() == 0) ? o : m;
	}

	public <T> ArrayList<T> list(JSONObject json, String key, Type type) {
		// A null reply, a missing key or a value that is not an array all give an empty list
		// rather than null, so callers can iterate over the result directly.
		if (json == null || json.isNull(key)) return new ArrayList<T>();
		JSONArray array = JsonUtil.getJsonArray(json, key);
		if (array == null) return new ArrayList<T>();
		// The array is written back to text and read by Gson, so type must be a list type such as
		// the TypeToken of ArrayList<Order>.
		ArrayList<T> ret = JsonUtilsKt.getGSON().fromJson(array.toString(), type);
		return ret == null ? new ArrayList<T>() : ret;
	}

	private <T> T object(JSONObject json, String key, Class<T> cls) {
		if (json == null || json.isNull(key)) return null;
		JSONObject obj = JsonUtil.getJsonObject(json, key);
		return obj == null ? null : JsonUtilsKt.getGSON().fromJson(obj.toString(), cls);
	}

	private <T> ArrayList<T> fetchList(ApiEndpoint endpoint, String args, Type type) throws NetworkException, DataFetchException {
		JSONObject json = json(post(endpoint, args));
		// Three outcomes: no parseable reply throws, status "1" returns null, and any other status
		// returns the "l" list, which is empty when "l" is absent.
		if (json == null) throw new DataFetchException();
		if (failed(json)) return null;
		return list(json, "l", type);
	}

	/**
	 * [0] the comment list's last id "clid", [1] the list, [2] true while more pages follow ("np" 1),
	 * [3] the status list's last id "lid".
	 */
	private Object[] fetchPage(ApiEndpoint endpoint, String args, Type type) throws NetworkException, DataFetchException {
		JSONObject json = json(post(endpoint, args));
		if (json == null) throw new DataFetchException();
		// Unlike fetchList, there is no failure-status check here, so a reply with "o" of "1"
		// still produces a page built from whatever "l" holds.
		ArrayList<Object> items = list(json, "l", type);
		// "np" becomes true only when it equals 1. Callers read the slots by index and must cast
		// each one themselves.
		return new Object[] { JsonUtil.getJsonString(json, "clid"), items,
				JsonUtil.getJsonInt(json, "np") == 1, JsonUtil.getJsonString(json, "lid") };
	}

	// ---- comments, shares and reposts ----

	public String addComment(String recordId, String targetId, String content) throws NetworkException {
		// Only content is escaped; the ids go in as given.
		return messageOrOk(post(ApiEndpoint.ADD_COMMENT,
				"recordId=" + recordId + "&targetId=" + targetId + "&content=" + enc(content)));
	}

	public String userAddReply(String recordId, String commentId, String content) throws NetworkException {
		return messageOrOk(post(ApiEndpoint.USER_ADD_REPLY,
				"recordId=" + recordId + "&commentId=" + commentId + "&content=" + enc(content)));
	}

	public String addShareRecordOne(String userId, String targetId, String content) throws NetworkException {
		return messageOrOk(post(ApiEndpoint.SHARE_TALENT_SPACE,
				"userId=" + userId + "&recordId=" + targetId + "&content=" + enc(content)));
	}

	public String addShareRecordTwo(String shareId, String targetId, String content) throws NetworkException {
		return messageOrOk(post(ApiEndpoint.ADD_SHARE_URL3,
				"shareId=" + shareId + "&targetId=" + targetId + "&content=" + enc(content)));
	}

	public int delComments(String commentId) throws NetworkException {
		// Returns the server's "o", or -1 when no parseable reply came back.
		return status(post(ApiEndpoint.DEL_COMMENTS, "commentId=" + commentId));
	}

	public int delShareAndRepost(String userId, String statusId, String commentId) throws NetworkException {
		return status(post(ApiEndpoint.DEL_SHARE_AND_REPOST,
				"userId=" + userId + "&shareId=" + statusId + "&commentId=" + commentId));
	}

	public void addShareNum(String recordId) throws NetworkException {
		// The reply is discarded, so the only failure a caller sees is NetworkException.
		post(ApiEndpoint.ADD_SHARE_NUM, "recordId=" + recordId);
	}

	public RawResponse shieldComment(String userId, String targetId, int device, int comment) throws NetworkException, DataFetchException {
		return rawResponse(post(ApiEndpoint.SHIELD_COMMENT_OR_DEVICE,
				"userId=" + userId + "&targetId=" + targetId + "&device=" + device + "&comment=" + comment));
	}

	// ---- talent space ----

	/** The user's statuses (type 1) or comments (type 2), of one group when group is not null. */
	public Object[] getMyHomePageInfo(String userId, int type, int pageIndex, int pageSize, String lastId, String group)
			throws NetworkException, DataFetchException {
		// The group field is left out entirely when group is null. A null lastId, in contrast, is
		// concatenated into the text "null".
		return fetchPage(ApiEndpoint.MY_HOMPE_PAGE_INFO, "userId=" + userId + "&type=" + type + "&page=" + pageIndex
				+ "&size=" + pageSize + "&lastId=" + lastId + (group == null ? "" : "&group=" + enc(group)),
				new TypeToken<ArrayList<Order>>() {}.getType());
	}

	public ArrayList<Order> getRecommendRecordList(int pageIndex, int pageSize) throws NetworkException, DataFetchException {
		return fetchList(ApiEndpoint.GET_REPOST_LIST, "page=" + pageIndex + "&size=" + pageSize,
				new TypeToken<ArrayList<Order>>() {}.getType());
	}

	public ArrayList<Order> getUserStatusList(String userId, int pageIndex, int pageSize, String type)
			throws NetworkException, DataFetchException {
		return fetchList(ApiEndpoint.GET_USER_STATUSES, "userId=" + userId + "&page=" + pageIndex + "&size=" + pageSize
				+ "&type=" + type, new TypeToken<ArrayList<Order>>() {}.getType());
	}

	public ArrayList<Order> parseRecordList2(String jsonStr) {
		JSONObject json = json(jsonStr);
		// Reads text that has already been fetched, with the same failure and empty rules as
		// fetchList, except that no reply gives null instead of throwing.
		if (failed(json)) return null;
		return list(json, "l", new TypeToken<ArrayList<Order>>() {}.getType());
	}

	public SongDetail getSongDetail(String shareId) throws NetworkException {
		JSONObject json = json(post(ApiEndpoint.GET_SHARE_DETAILS, "shareId=" + shareId));
		// The detail is the object under "a"; a missing "a" also gives null.
		return failed(json) ? null : object(json, "a", SongDetail.class);
	}

	public SongListResult getSongListResult(String shareId, int page, int sortOrder) throws NetworkException {
		JSONObject json = json(post(ApiEndpoint.GET_SHARE_COMMENT_REPLY_LIST,
				"shareId=" + shareId + "&page=" + page + "&sort=" + sortOrder));
		// The whole reply, not a single field, is mapped onto SongListResult.
		return failed(json) ? null : JsonUtilsKt.getGSON().fromJson(json.toString(), SongListResult.class);
	}

	public SongListPage getSongListPage(String commentId, int page, int pageSize) throws NetworkException {
		JSONObject json = json(post(ApiEndpoint.USER_COMMENT_REPLY,
				"commentId=" + commentId + "&page=" + page + "&size=" + pageSize));
		return failed(json) ? null : JsonUtilsKt.getGSON().fromJson(json.toString(), SongListPage.class);
	}

	public Order getOrder(String shareId) throws NetworkException {
		JSONObject json = json(post(ApiEndpoint.GET_ORG_SHARE_INFO, "shareId=" + shareId));
		return failed(json) ? null : object(json, "a", Order.class);
	}

	public ArrayList<SongRecord> getUserBlacklist(int pageIndex, int pageSize) throws NetworkException, DataFetchException {
		return fetchList(ApiEndpoint.GET_USER_BLACKLIST, "page=" + pageIndex + "&size=" + pageSize,
				new TypeToken<ArrayList<SongRecord>>() {}.getType());
	}

	public int delFans(String userId, String targetId, String type) throws NetworkException {
		// The type field is sent only when type is not null.
		return status(post(ApiEndpoint.DEL_FANS, "userId=" + userId + "&targetId=" + targetId
				+ (type == null ? "" : "&type=" + type)));
	}

	public RawResponse uploadTalentSpaceBg(String userId, String imagePath) throws NetworkException {
		String img = "";
		try {
			// The image is read fully into memory and Base64 encoded on one line. An unreadable
			// file returns null before any request is made.
			byte[] bytes = java.nio.file.Files.readAllBytes(new java.io.File(imagePath).toPath());
			img = android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
		// Base64 output can contain "+" and "/", which enc escapes so that they reach the server
		// unchanged in the form text.
		return rawResponse(post(ApiEndpoint.UPLOAD_TALENTSPACE_BG, "userId=" + userId + "&img=" + enc(img)));
	}

	// ---- records ----

	public int deleteRec(String userId, String recordId) throws NetworkException {
		return status(post(ApiEndpoint.DEL_REC, "userId=" + userId + "&recordId=" + recordId));
	}

	public int deleteSong(String userId, String songId) throws NetworkException {
		// Uses the same endpoint as deleteRec; the server tells the two apart only by songId being
		// sent instead of recordId.
		return status(post(ApiEndpoint.DEL_REC, "userId=" + userId + "&songId=" + songId));
	}

	public int delFavorite(String userId, String recordId) throws NetworkException {
		return status(post(ApiEndpoint.DEL_FAVORITE, "userId=" + userId + "&recordId=" + recordId));
	}

	public int setRecommendChorusDefault(String chorusId, String recordId) throws NetworkException {
		return status(post(ApiEndpoint.SET_RECOMMAND_CHORUS_REC, "chorusId=" + chorusId + "&recordId=" + recordId));
	}

	public int setRecWeightByType(String recordId, int mode, int type) throws NetworkException {
		return status(post(ApiEndpoint.SET_REC_WEIGHT, "recordId=" + recordId + "&weight=" + mode + "&type=" + type));
	}

	public ArrayList<Summary> getSongBang(String songId, String type, int start, int count)
			throws NetworkException, DataFetchException {
		return fetchList(ApiEndpoint.GET_SONG_BANG, "songId=" + songId + "&type=" + type + "&start=" + start
				+ "&count=" + count, new TypeToken<ArrayList<Summary>>() {}.getType());
	}

	public ArrayList<SongRequest> getRandomListenList(int start, int count) throws NetworkException, DataFetchException {
		return fetchList(ApiEndpoint.RANDOM_LISTEN_LIST, "start=" + start + "&count=" + count,
				new TypeToken<ArrayList<SongRequest>>() {}.getType());
	}

	public RawResponse getRecMp3(String recordId) throws NetworkException {
		return rawResponse(post(ApiEndpoint.GET_REC_MP3, "recordId=" + recordId));
	}

	public SongFileInfo queryRecInfo(String recordUrl) throws NetworkException {
		JSONObject json = json(post(ApiEndpoint.GET_RECORD_INFO_DETAIL, "recordId=" + enc(recordUrl)));
		return failed(json) ? null : object(json, "a", SongFileInfo.class);
	}

	public Object[] searchSpaceRecordPage(String userId, String type, int page, int pageSize, String word)
			throws NetworkException, DataFetchException {
		// Sends the same request as searchSpaceRecords on the same endpoint, but keeps the total
		// and the more-pages flag along with the list.
		return parseSpaceRecordPage(post(ApiEndpoint.QUERY_SPACE_REC, "userId=" + userId + "&type=" + type + "&page=" + page
				+ "&size=" + pageSize + "&word=" + enc(word)));
	}

	/** The search screens' three slots: [0] the total count "c", [1] the records, [2] 1 while more pages follow. */
	public Object[] parseSpaceRecordPage(String jsonStr) throws DataFetchException {
		JSONObject json = json(jsonStr);
		if (json == null) throw new DataFetchException();
		ArrayList<Item> items = list(json, "l", new TypeToken<ArrayList<Item>>() {}.getType());
		// For example, {"c":12,"l":[...],"np":1} gives [12, records, 1]. Here "np" stays an int,
		// whereas fetchPage turns it into a boolean.
		return new Object[] { JsonUtil.getJsonInt(json, "c"), items, JsonUtil.getJsonInt(json, "np") };
	}

	public ArrayList<Item> searchSpaceRecords(String userId, String type, int page, int pageSize, String word)
			throws NetworkException, DataFetchException {
		return fetchList(ApiEndpoint.QUERY_SPACE_REC, "userId=" + userId + "&type=" + type + "&page=" + page
				+ "&size=" + pageSize + "&word=" + enc(word), new TypeToken<ArrayList<Item>>() {}.getType());
	}

	public Object[] querySpaceRecords(String userId, String type, int page, int pageSize, String word)
			throws NetworkException, DataFetchException {
		// Posts exactly what searchSpaceRecordPage posts.
		return searchSpaceRecordPage(userId, type, page, pageSize, word);
	}

	// ---- chorus ----

	public ArrayList<Record> searchChorus(String word, int page, int pageSize) throws NetworkException, DataFetchException {
		return fetchList(ApiEndpoint.SEARCH_CHORUS, "word=" + enc(word) + "&page=" + page + "&size=" + pageSize,
				new TypeToken<ArrayList<Record>>() {}.getType());
	}

	public PageResult searchFriendChorus(String userId, int page, String word) throws NetworkException, DataFetchException {
		return pageResult(post(ApiEndpoint.SEARCH_FRIEND_CHORUS, "userId=" + userId + "&page=" + page + "&word=" + enc(word)), page);
	}

	public PageResult searchLeaderOrPartChorus(String userId, int page, String word, int type)
			throws NetworkException, DataFetchException {
		return pageResult(post(ApiEndpoint.SEARCH_MY_LEADER_OR_PART_CHORUS,
				"userId=" + userId + "&page=" + page + "&word=" + enc(word) + "&type=" + type), page);
	}

	private PageResult pageResult(String jsonStr, int page) throws DataFetchException {
		JSONObject json = json(jsonStr);
		if (json == null) throw new DataFetchException();
		PageResult ret = new PageResult();
		// The page number echoes the request, not anything in the reply.
		ret.page = page;
		ret.message = JsonUtil.getJsonString(json, "m");
		// The same "l" array is read twice, once as Record and once as RankedItem, so both fields
		// hold the same entries seen as two types.
		ret.records = list(json, "l", new TypeToken<ArrayList<Record>>() {}.getType());
		ret.rankedItems = list(json, "l", new TypeToken<ArrayList<app.model.RankedItem>>() {}.getType());
		// Any nonzero "np" means more pages follow, unlike fetchPage, which accepts only 1.
		ret.hasMore = JsonUtil.getJsonInt(json, "np") != 0;
		return ret;
	}

	// ---- singing, backup and upload ----

	public String getLeadSong(String songName) throws NetworkException {
		JSONObject json = json(post(ApiEndpoint.GET_LEAD_SONG, "name=" + enc(songName)));
		// The value "u" is read only when the status is not "1"; no reply also gives null.
		return failed(json) ? null : JsonUtil.getJsonString(json, "u");
	}

	public CategoryPair getLeadSongList(String songId, int page) throws NetworkException, DataFetchException {
		JSONObject json = json(post(ApiEndpoint.GET_LEAD_SONG_LIST, "songId=" + songId + "&page=" + page));
		if (json == null) throw new DataFetchException();
		if (failed(json)) return null;
		CategoryPair pair = new CategoryPair();
		// "a" and "b" are read independently, so either half of the pair can be null while the
		// other is set.
		pair.first = object(json, "a", CategoryResult.class);
		pair.second = object(json, "b", CategoryResult.class);
		return pair;
	}

	public int updateDelBack(String recordId, String state) throws NetworkException {
		return status(post(ApiEndpoint.UPDATE_DEL_BACK, "recordId=" + recordId + "&state=" + state));
	}

	/** The backups in the shape of the cloud search's reply, which AccountApi reads ("a": items of "a1" the record id, "a3" the name...). */
	public ArrayList<CloudBackSongInfo> getBackList(int page, int pageSize) throws NetworkException, DataFetchException {
		try {
			// Parsing is handed to AccountApi.parseSongList; its JSONException is rethrown as
			// DataFetchException so that callers handle a single exception type.
			return new AccountApi().parseSongList(post(ApiEndpoint.GET_BACK_LIST, "page=" + page + "&size=" + pageSize));
		} catch (org.json.JSONException e) {
			throw new DataFetchException();
		}
	}

	public ShareResponse checkSongUpload(String songId, String albumId, String cover, int state, String size,
			int timeLen, int shareType) throws NetworkException {
		String jsonStr = post(ApiEndpoint.CHECK_SONG_UPLOAD, "songId=" + songId + "&albumId=" + enc(albumId)
				+ "&cover=" + enc(cover) + "&state=" + state + "&size=" + size + "&time=" + timeLen + "&shareType=" + shareType);
		JSONObject json = json(jsonStr);
		// Null means only that there was no parseable reply. A failure status still yields a
		// ShareResponse carrying "o", "f", "m" and the raw text.
		if (json == null) return null;
		ShareResponse ret = new ShareResponse();
		ret.statusCode = JsonUtil.getJsonString(json, "o");
		ret.flag = JsonUtil.getJsonString(json, "f");
		ret.errorMessage = JsonUtil.getJsonString(json, "m");
		ret.response = jsonStr;
		return ret;
	}

	public void uploadSongFailLog(String songId, String title, int songStart, int length, String word, String word2,
			String len2) throws NetworkException {
		// The reply is discarded.
		post(ApiEndpoint.ADD_UPLOAD_SONG_FAIL_LOG2, "songId=" + songId + "&title=" + enc(title) + "&start=" + songStart
				+ "&length=" + length + "&word=" + enc(word) + "&word2=" + enc(word2) + "&len2=" + len2);
	}

	// ---- account ----

	/** False also when the network fails. */
	public boolean loginOut(String userId) {
		try {
			// Success means status 0 exactly. No reply gives -1 and therefore false.
			return status(post(ApiEndpoint.LOGIN_OUT, "userId=" + userId)) == 0;
		} catch (NetworkException e) {
			return false;
		}
	}

	/** False also when the network fails. */
	public boolean uploadClientInfo(String clientInfo, String userId) {
		try {
			return status(post(ApiEndpoint.UPLOAD_CLINET_INFO, "userId=" + userId + "&info=" + enc(clientInfo))) == 0;
		} catch (NetworkException e) {
			return false;
		}
	}

	// ---- adverts: the reply text is kept at savePath, from where parse* reads it back ----

	public SongEntry parseAdvertDetail(String jsonStr, String savePath) {
		ArrayList<SongEntry> list = parseAdvertList(jsonStr, savePath);
		// Only the first entry is used, and it goes through the same save-to-disk step as
		// parseAdvertList.
		return (list == null || list.isEmpty()) ? null : list.get(0);
	}

	public ArrayList<SongEntry> parseAdvertList(String jsonStr, String savePath) {
		JSONObject json = json(jsonStr);
		// The text is saved only after the status check passes, so a failed reply never overwrites
		// what is stored at savePath. A null savePath skips saving.
		if (failed(json)) return null;
		if (savePath != null) DataCacheUtil.INSTANCE.saveText(savePath, jsonStr);
		return list(json, "l", new TypeToken<ArrayList<SongEntry>>() {}.getType());
	}

	public SongEntry probeNetwork(String savePath) {
		try {
			// This and fetchAdvertising post to the same endpoint and differ only in type=1 and
			// type=0.
			return parseAdvertDetail(post(ApiEndpoint.GET_ADVERTISING_LIST, "type=1"), savePath);
		} catch (NetworkException e) {
			return null;
		}
	}

	public ArrayList<SongEntry> fetchAdvertising(String savePath) {
		try {
			return parseAdvertList(post(ApiEndpoint.GET_ADVERTISING_LIST, "type=0"), savePath);
		} catch (NetworkException e) {
			return null;
		}
	}

	public ArrayList<SongEntry> getKroomAdvertising(String savePath) {
		try {
			// Uses a separate endpoint but the same parsing and saving as fetchAdvertising.
			return parseAdvertList(post(ApiEndpoint.GET_KROOM_ADVERTISING_LIST, "type=0"), savePath);
		} catch (NetworkException e) {
			return null;
		}
	}

	public RawResponse rawResponse(String jsonStr) {
		JSONObject json = json(jsonStr);
		if (json == null) return null;
		RawResponse ret = new RawResponse();
		// A missing "o" gives -1, matching status(). payload keeps the whole object so that
		// callers can read fields that are not copied out here.
		ret.code = json.isNull("o") ? -1 : JsonUtil.getJsonInt(json, "o");
		ret.message = JsonUtil.getJsonString(json, "m");
		ret.requestId = JsonUtil.getJsonString(json, "a");
		ret.payload = json;
		return ret;
	}
}
