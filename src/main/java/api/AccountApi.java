/*
 * Wraps the app's account, social and song-list HTTP calls. Each public method checks its inputs
 * and connectivity, builds a request body (a form string, a packed length-prefixed binary record,
 * or a query string), and sends it through a NetworkClient created on first use. It then hands the
 * reply to a private parser that maps short JSON or XML keys onto model objects. Bodies usually
 * pass through KCryptor.encrypt or AppUtils.encryptString, and replies go through KCryptor.decrypt
 * only when KCryptor.isEncrypted reports them as encrypted. All calls share one httpClient field;
 * many methods set it back to null in a finally block so the next call builds a fresh client, and
 * cancelRequests cancels whichever client is stored at that moment. Several parsers also write to
 * the account database, preferences and static state (current user, VIP keys, AppUtils.nextPage,
 * hasMore) while reading a reply, so parsing has side effects.
 */
package api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Xml;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.welrafen.kcrypt.KCryptor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

import app.emoji.bean.AccountInfo;
import app.emoji.bean.AccountInfo2;
import app.emoji.bean.AccountRecord;
import app.emoji.bean.RawResponse;
import app.download2.AccountDbManager;
import app.download2.AppSystemMessageManager;
import app.download2.RecordStore;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.live.model.ItemData;
import app.live.model.ItemList;
import app.live.model.UserInfo;
import app.live.model.UserProfile;
import app.live.model.UserSession;
import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.order.CloudBackSongInfo;
import app.order.UserSelection;
import app.report.StatTracker;
import app.share.CharsetConstants;
import app.talent.model.ProfileInfo;
import app.talent.model.SongDraft;
import app.ui.dialog.IosAlertDialog;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.AppUtilsKt;
import app.util2.ByteUtils;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.ImageUtils;
import app.util2.JsonUtil;
import app.util2.PrefsHelper;
import app.util2.ProfileInfoTail;
import app.util2.TextUtil;
import app.xml.SongListXmlParser;
import app.xml.SongXmlParser;

public class AccountApi {
	private boolean ready = true;
	/**
	 * Only cancelRequests sets this, and nothing in this class sets it back to false. After one
	 * cancel, every later paged fetch on this instance takes its cancelled branch: it either
	 * returns null or throws DataFetchException, depending on the method.
	 */
	private boolean cancelled = false;
	/**
	 * Almost every request method shares this client and creates it when it is null. Methods that
	 * null it in finally make the next call build a new client, so cancelRequests only reaches the
	 * client that is stored when it runs.
	 */
	private NetworkClient httpClient = null;
	/**
	 * Written by parseUserList from the reply's "n" key and true only when n is 1. Read it right
	 * after getAttentionList or getFansList to decide whether to request another page. If n is not
	 * an integer, parsing stops early and the previous value is kept.
	 */
	public boolean hasMore = false;
	private AccountApi delegate = null;
	private WelfareApi pendingInfo = null;
	/** 登录类型 */
	public int loginType = -1;

	/**
	 * Packs the add-favorite body: the user id as an int from intToBytes, songId's char count as
	 * an int, songId's bytes in the platform default charset, then the device id's length and
	 * bytes. For userId "12" and songId "ab" the body is intToBytes(12) + intToBytes(2) + the two
	 * bytes of "ab" + the device id's length and bytes. A null or blank id returns null before
	 * anything is encoded.
	 */
	private byte[] packFavoriteParams(String userId, String songId) {
		if (userId == null || songId == null || userId.trim().length() <= 0
				|| songId.trim().length() <= 0)
			return null;
		byte[] param1 = ByteUtils.intToBytes(
				AppUtils.parseIntSafe(userId), false);
		byte[] param2 = ByteUtils.intToBytes(songId.length(), false);
		byte[] param3 = songId.getBytes();
		byte[] param4 = ByteUtils.intToBytes(
				DeviceInfo.loadDeviceId().length(), false);
		byte[] param5 = DeviceInfo.loadDeviceId().getBytes();
		byte[] fulldata = new byte[param1.length + param2.length
				+ param3.length + param4.length + param5.length];
		// index walks the output buffer, and each copy advances it by the length just written. The
		// copy order is therefore the wire order, and it must add up to the size summed when
		// fulldata was allocated.
		int index = 0;
		System.arraycopy(param1, 0, fulldata, index, param1.length);
		index = index + param1.length;
		System.arraycopy(param2, 0, fulldata, index, param2.length);
		index = index + param2.length;
		System.arraycopy(param3, 0, fulldata, index, param3.length);
		index = index + param3.length;
		System.arraycopy(param4, 0, fulldata, index, param4.length);
		index = index + param4.length;
		System.arraycopy(param5, 0, fulldata, index, param5.length);
		return fulldata;
	}

	/**
	 * Packs two ids for the favorite-delete and add-attention bodies: the first as an int, then
	 * the second's byte length, then its default-charset bytes. For ("9", "ab") the result is
	 * intToBytes(9) + intToBytes(2) + 'a','b'. A null or blank argument returns null.
	 */
	private byte[] packIdPair(String param1Str, String param2Str) {
		if (param1Str == null || param2Str == null
				|| param1Str.trim().length() <= 0
				|| param2Str.trim().length() <= 0)
			return null;
		byte[] param1 = ByteUtils.intToBytes(
				AppUtils.parseIntSafe(param1Str), false);
		byte[] param2 = param2Str.getBytes();
		byte[] param3 = ByteUtils.intToBytes(param2.length, false);
		byte[] fulldata = new byte[param1.length + param2.length
				+ param3.length];
		int index = 0;
		System.arraycopy(param1, 0, fulldata, index, param1.length);
		index = index + param1.length;
		// The length prefix is copied ahead of the bytes it describes, even though it was computed
		// from them afterwards.
		System.arraycopy(param3, 0, fulldata, index, param3.length);
		index = index + param3.length;
		System.arraycopy(param2, 0, fulldata, index, param2.length);
		return fulldata;
	}

	/**
	 * Packs the cancel-attention body: the first id as an int, a fixed int 0, and then, only when
	 * param3Str has text, its UTF-8 byte length and bytes. param2Str is used only in the guard and
	 * is not written. For ("5", "x", "ab") the output is intToBytes(5) + intToBytes(0) +
	 * intToBytes(2) + 'a','b'. For ("5", "x", null) the output stops after the 0.
	 */
	private byte[] packTripleIds(String param1Str, String param2Str,
								 String param3Str) {
		// && binds tighter than ||, so this reads: the first id is null or blank, or both the
		// second and third ids are blank. A blank second id with a non-blank third id still
		// passes.
		if (param1Str == null
				|| param1Str.trim().length() <= 0
				|| (param2Str == null || param2Str.trim().length() <= 0)
				&& (param3Str == null || param3Str.trim().length() <= 0))
			return null;
		byte[] param1 = ByteUtils.intToBytes(
				AppUtils.parseIntSafe(param1Str), false);
		byte[] param2 = ByteUtils.intToBytes(AppUtils.parseIntSafe("0"),
				false);
		byte[] param4 = null;
		byte[] param5 = null;
		int totallen = param1.length + param2.length;
		// totallen grows only when the optional tail is present. The copy step below mirrors this
		// by requiring both param4 and param5 to be non-null.
		if (param3Str != null && !param3Str.trim().equals("")) {
			try {
				param5 = param3Str.getBytes("utf-8");
				totallen += param5.length;
			} catch (Exception e) {
			}
			param4 = ByteUtils.intToBytes(param5.length, false);
			totallen = totallen + param4.length;
		}
		byte[] fulldata = new byte[totallen];
		int index = 0;
		System.arraycopy(param1, 0, fulldata, index, param1.length);
		index = index + param1.length;
		System.arraycopy(param2, 0, fulldata, index, param2.length);
		index = index + param2.length;
		if (param4 != null && param5 != null) {
			System.arraycopy(param4, 0, fulldata, index, param4.length);
			index = index + param4.length;
			System.arraycopy(param5, 0, fulldata, index, param5.length);
		}
		return fulldata;
	}

	public void reset() {
	}

	/**
	 * Sets the flag first, then cancels through a local copy of the field. Another method nulling
	 * httpClient between the check and the call therefore cannot change which object is cancelled.
	 */
	public void cancelRequests() {
		cancelled = true;
		NetworkClient client = httpClient;
		if (client != null) {
			client.cancel();
		}
	}

	private static void onDialogButton(int id) {
	}

	// 弹框提示账号已退出
	private static void showLoginWarning(Activity activity, String message) {
		// Does nothing when activity is null or finishing. The dialog cannot be cancelled and has
		// a single OK button. That button's callback, onDialogButton, has an empty body, so OK
		// only closes the dialog.
		if (activity != null && !activity.isFinishing()) {
			IosAlertDialog dialog = new IosAlertDialog(activity, which -> onDialogButton(which));
			dialog.setCancelable(false);
			dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
			dialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
			dialog.setMessage(message);
			dialog.show();
		}
	}

	// POST 请求，失败时返回 "-1"
	private String postRequest(String url, byte[] body) {
		// The "-1" fallback is not JSON object text. When a caller passes it to parseStatusResult,
		// new JSONObject throws, the catch swallows it, and a RawResponse with default fields
		// comes back instead of null.
		String response;
		try {
			if (httpClient == null)
				httpClient = new NetworkClient();
			response = httpClient.sendPostForString(url, body);
		} catch (Exception e) {
			e.printStackTrace();
			response = "-1";
		}
		return response;
	}

	/**
	 * Returns the raw reply string, or "-1" from postRequest on failure; nothing is parsed here.
	 */
	public String cancelAttention(String userId, String userId2, String type) {
		String response = postRequest(UrlConfig.resolveUrl(ApiEndpoint.CANCEL_ATTENTION),
				KCryptor.encrypt(packTripleIds(userId, userId2, type)));
		return response;
	}

	/**
	 * Same shape as cancelAttention, but packed with packIdPair: songId is the int field and
	 * userId is the length-prefixed string. Returns the raw reply or "-1".
	 */
	public String deleteFavorite(String songId, String userId) {
		String response = postRequest(UrlConfig.resolveUrl(ApiEndpoint.DEL_FAVORITE2),
				KCryptor.encrypt(packIdPair(songId, userId)));
		return response;
	}

	// 关注用户列表
	public ArrayList<ProfileInfo> getAttentionList(String userID, int page,
												   int size) throws DataFetchException, NetworkException {
		// The order is fetch, then cancel check, then parse. A reply that arrives after
		// cancelRequests is dropped and null is returned. An empty reply never reaches the parser,
		// because fetchPagedList throws DataFetchException first. A null url makes fetchPagedList
		// return null, and parseUserList then returns null.
		String url = UrlConfig.resolveUrl(ApiEndpoint.GET_USER_ATTENTION_LIST);
		String res = fetchPagedList(url, userID, page, size);
		if (cancelled)
			return null;
		ArrayList<ProfileInfo> userList = parseUserList(res, userID);
		return userList;
	}

	// 粉丝列表
	public ArrayList<ProfileInfo> getFansList(String userID, int page, int size)
			throws DataFetchException, NetworkException {
		// Same flow as getAttentionList against the fans endpoint. Both write the shared hasMore,
		// so read it right after the call that set it.
		String url = UrlConfig.resolveUrl(ApiEndpoint.GET_FANS_LIST);
		String res = fetchPagedList(url, userID, page, size);
		if (cancelled)
			return null;
		ArrayList<ProfileInfo> userList = parseUserList(res, userID);
		return userList;
	}

	// 用本地保存的账号信息更新歌星资料
	public String updateTalentInfoFromCache(String userID, String nickName, String region,
											String city, String school, String avatarPath)
			throws Exception {
		// Needs the stored account row for the current user to have exactly three non-empty
		// fields; otherwise it returns null without sending anything. Those three fields fill
		// packTalentUserInfo's user-id, name and gender slots, so the first and third must parse
		// as ints. The caller's arguments fill the later slots in the order given.
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		String[] accountInfo = AccountDbManager.getInstance().getAccountFields(
				AccountDbManager.getInstance().getCurrentUserId());
		if (accountInfo == null || accountInfo.length != 3
				|| accountInfo[0] == null || accountInfo[0].length() <= 0
				|| accountInfo[1] == null || accountInfo[1].length() <= 0
				|| accountInfo[2] == null || accountInfo[2].length() <= 0)
			return null;
		String result = null;
		// The image is decoded from the path passed in the city argument. If decoding yields null,
		// packTalentUserInfo writes a zero length for the head image.
		Bitmap bitmap = ImageUtils.decodeFilePath(city);
		if (httpClient == null)
			httpClient = new NetworkClient();
		try {
			// Unlike updateTalentInfo, this body is posted as packed, without KCryptor.encrypt.
			result = httpClient.sendPostForString(UrlConfig.resolveUrl(ApiEndpoint.TALENT_UPDATE_USER_INFO),
					packTalentUserInfo(accountInfo[0], accountInfo[1],
							accountInfo[2], userID, nickName, region, bitmap,
							school, avatarPath));
		} catch (Exception e) {
			// Rewraps any failure as a plain Exception that carries only the message. A
			// NetworkException from inside the try therefore reaches the caller as Exception. The
			// finally block still drops the client.
			throw new Exception(e.getMessage());
		} finally {
			httpClient = null;
		}
		AppLog.getInstance().logDebug("update user info result:" + result);
		return result;
	}

	// 解析用户列表
	private ArrayList<ProfileInfo> parseUserList(String res,
												 String userId) throws DataFetchException {
		// Returns null for a null or blank reply, but an empty list when the reply parses and "o"
		// is missing or non-zero. Any exception while reading items is swallowed and the entries
		// added so far are returned: a malformed tenth item yields a nine-item list.
		ArrayList<ProfileInfo> userList = new ArrayList<ProfileInfo>();
		if (res == null || res.trim().length() <= 0)
			return null;
		try {
			String nextPar = null;
			JSONObject object = new JSONObject(res);
			if (!object.isNull("o") && object.getInt("o") == 0) {
				if (!object.isNull("n")) {
					try {
						// hasMore becomes true only for n == 1. A non-integer n ends parsing and
						// returns the still-empty list.
						hasMore = object.getInt("n") == 1 ? true : false;
					} catch (Exception e) {
						return userList;
					}
				}
				// h is a prefix joined to each item's i4. With h "p/" and i4 "q", the stored value
				// is "p/q". When h is absent, i4 is not stored at all.
				if (!object.isNull("h"))
					nextPar = object.getString("h");
				if (!object.isNull("i")) {
					JSONArray array = object.getJSONArray("i");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						ProfileInfo userInfo = new ProfileInfo();
						userInfo.setNickname(userId);
						if (!obj.isNull("i7"))
							userInfo.setAvatarUrl(obj.getString("i7"));
						if (!obj.isNull("i1"))
							userInfo.setSignature(obj.getString("i1"));
						if (!obj.isNull("i2"))
							userInfo.setRegion(obj.getString("i2"));
						if (!obj.isNull("i3"))
							userInfo.setCity(obj.getString("i3"));
						if (!obj.isNull("i4") && nextPar != null)
							userInfo.setBirthday(nextPar + obj.getString("i4"));
						if (!obj.isNull("i5"))
							userInfo.setSchool(obj.getString("i5"));
						// An entry with no i5, or a blank one, gets a fixed placeholder text in
						// its school field.
						if (userInfo.getSchool() == null
								|| userInfo.getSchool().trim().length() == 0)
							userInfo.setSchool("足迹太干净了,TA什么都没有留下~");
						if (!obj.isNull("i8"))
							userInfo.setPhone(obj.getString("i8"));
						userList.add(userInfo);
					}
				}
			}
		} catch (Exception e) {
		}
		return userList;
	}

	// 获取我的收藏
	public ArrayList<SongDraft> getFavoriteSongs(String nickName, int page,
												 int size) throws DataFetchException, NetworkException {
		// Unlike the user-list getters, a cancelled instance throws DataFetchException here
		// instead of returning null. nickName is sent as the user_id query value, and page and
		// size as page and pageSize.
		String res = fetchFavoriteList(nickName, page, size);
		if (cancelled)
			throw new DataFetchException();
		ArrayList<SongDraft> cactusSong = parseXmlSongs(res);

		return cactusSong;
	}

	// 解析xml歌单
	private ArrayList<SongDraft> parseXmlSongs(String data)
			throws DataFetchException {
		// A null or blank reply and a SAX error both throw DataFetchException. Otherwise the
		// method returns whatever SongXmlParser.getSongs gives.
		ArrayList<SongDraft> cactusSong = null;
		if (data != null && data.trim().length() > 0) {
			SongXmlParser parser = new SongXmlParser();
			try {
				Xml.parse(data, parser);
				cactusSong = parser.getSongs();
			} catch (SAXException e) {
				e.printStackTrace();
				throw new DataFetchException();
			}
		} else {
			throw new DataFetchException();
		}
		return cactusSong;
	}

	// 获取账号合并推荐
	public ArrayList<AccountRecord> fetchMergeRecommend(String userId) throws NetworkException {
		// A blank user id returns an empty list before the connectivity check. The body is just
		// the user id's UTF-8 bytes, unencrypted. Any failure in sending or parsing is printed and
		// null is returned, so the caller sees an empty list, null, or the parsed list.
		if (userId == null || userId.trim().length() <= 0)
			return new ArrayList<AccountRecord>();
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		if (httpClient == null)
			httpClient = new NetworkClient();
		ArrayList<AccountRecord> cactusSong = null;
		try {
			String data = httpClient.sendPostForString(UrlConfig.resolveUrl(ApiEndpoint.GET_MERGE_REC),
					userId.getBytes("UTF-8"));
			cactusSong = parseMergeList(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cactusSong;
	}

	/**
	 * Returns null for empty input or when "e" is "1". Otherwise it returns a list, which is empty
	 * when "l" is missing. A JSON error after the list exists returns the records parsed so far.
	 * The base string "b" is prefixed onto both avatar fields: with b "B" and oh "x", headUrl1 is
	 * "Bx".
	 */
	public ArrayList<AccountRecord> parseMergeList(String data) {
		if (data == null || data.trim().length() <= 0)
			return null;
		ArrayList<AccountRecord> cactusSong = null;
		try {
			JSONObject obj = new JSONObject(data);
			if (!obj.isNull("e") && "1".equals(obj.getString("e")))
				return null;
			cactusSong = new ArrayList<AccountRecord>();
			String base = JsonUtil.getJsonString(obj, "b");
			if (!obj.isNull("l")) {
				JSONArray array = obj.getJSONArray("l");
				for (int i = 0; i < array.length(); ++i) {
					JSONObject sObj = array.getJSONObject(i);
					AccountRecord song = new AccountRecord();
					song.mergeTime = JsonUtil.getJsonString(sObj, "t");
					song.userName1 = JsonUtil.getJsonString(sObj, "on");
					song.headUrl1 = base + JsonUtil.getJsonString(sObj, "oh");
					song.userName2 = JsonUtil.getJsonString(sObj, "nn");
					song.headUrl2 = base + JsonUtil.getJsonString(sObj, "nh");
					song.reason = JsonUtil.getJsonString(sObj, "n");
					song.state = JsonUtil.getJsonString(sObj, "s");
					song.mergeId = JsonUtil.getJsonString(sObj, "i");
					cactusSong.add(song);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cactusSong;
	}

	// 搜索我的收藏
	public ArrayList<SongDraft> searchFavoriteSongs(String userID, String page,
													String name) throws NetworkException, DataFetchException {
		// Any blank argument returns an empty list without network access, and no connectivity
		// throws NetworkException. Only the search word is URL-encoded; userID and page go into
		// the query as given. If building the URL throws, requestUrl stays null and null is
		// returned without a request.
		if (userID == null || userID.trim().length() <= 0 || page == null
				|| page.trim().length() <= 0 || name == null
				|| name.trim().length() <= 0)
			return new ArrayList<SongDraft>();
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		String requestUrl = null;
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.SEARCH_MY_FAVORITE_LIST);
			requestUrl = url + "?userId=" + userID + "&page=" + page + "&word="
					+ URLEncoder.encode(name, "utf-8");
		} catch (Exception e) {
		}
		ArrayList<SongDraft> cactusSong = null;
		if (httpClient == null)
			httpClient = new NetworkClient();
		if (requestUrl != null) {
			try {
				String data1 = httpClient.sendGet2(requestUrl);
				// Errors from sending or from parseFavoriteSongs, including NumberFormatException
				// on its counters, are printed and give null. The declared DataFetchException is
				// never thrown from this method body.
				cactusSong = parseFavoriteSongs(data1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cactusSong;
	}

	// 获取用户信息
	public AccountInfo2 parseUserInfo(byte[] dataBuf) {
		// Builds the profile only when error_code is 0. Any other code, bad JSON, or a failing
		// Integer.parseInt on the four counters returns null. The kgId and area-code database
		// writes happen while parsing, before obj is assigned, so a later exception can leave them
		// done while the method still returns null.
		AccountInfo2 obj = null;
		if (dataBuf == null)
			return null;
		try {
			String data = new String(dataBuf, CharsetConstants.UTF_8);
			AppLog.getInstance().logDebug("*****************用户信息" + data);
			JSONObject object = new JSONObject(data);
			if (!object.isNull("error_code")
					&& object.getInt("error_code") == 0) {
				AccountInfo2 info = new AccountInfo2();
				if (!object.isNull("user_id"))
					info.userId = object.getString("user_id");
				if (!object.isNull("nick_name"))
					info.nickName = object.getString("nick_name");
				if (!object.isNull("level"))
					info.level = object.getString("level");
				if (!object.isNull("gender"))
					info.sex = object.getString("gender");
				if (!object.isNull("province"))
					info.province = object.getString("province");
				if (!object.isNull("city"))
					info.city = object.getString("city");
				if (!object.isNull("point"))
					info.point = object.getString("point");
				if (!object.isNull("rank"))
					info.rank = object.getString("rank");
				if (!object.isNull("head_url"))
					info.headUrl = object.getString("head_url");
				if (!object.isNull("sing_title"))
					info.singTitle = object.getString("sing_title");
				if (!object.isNull("attention"))
					info.attentionCount = Integer.parseInt(object
							.getString("attention"));
				if (!object.isNull("fans"))
					info.fansCount = Integer.parseInt(object.getString("fans"));
				if (!object.isNull("favorite"))
					info.favoriteCount = Integer.parseInt(object.getString("favorite"));
				if (!object.isNull("share"))
					info.shareCount = Integer.parseInt(object.getString("share"));
				if (!object.isNull("intro"))
					info.intro = object.getString("intro");
				if (!object.isNull("school"))
					info.school = object.getString("school");
				if (!object.isNull("group"))
					info.ksongGroup = object.getString("group");
				if (!object.isNull("areaCode"))
					info.areaCode = object.getString("areaCode");
				if (!object.isNull("phoneNum"))
					info.phoneNum = object.getString("phoneNum");
				if (!object.isNull("qqLogin"))
					info.qqLogin = object.getString("qqLogin");
				if (!object.isNull("wechatLogin"))
					info.wechatLogin = object.getString("wechatLogin");
				if (!object.isNull("facebookLogin"))
					info.facebookLogin = object.getString("facebookLogin");
				if (!object.isNull("account"))
					info.account = object.getString("account");
				if (!object.isNull("defaultAccount"))
					info.defaultAccount = object.getString("defaultAccount");
				if (!object.isNull("qName"))
					info.qqName = object.getString("qName");
				if (!object.isNull("wName"))
					info.wechatName = object.getString("wName");
				if (!object.isNull("fName"))
					info.fbName = object.getString("fName");
				info.appleLogin = JsonUtil.getJsonString(object, "appleLogin");
				info.aName = JsonUtil.getJsonString(object, "aName");
				if (!object.isNull("accountState"))
					info.accountState = object.getInt("accountState");
				// Every reply carrying kgId updates the stored connection extra for this user id,
				// even when the call is only a profile lookup.
				if (!object.isNull("kgId")){
					info.kgId = object.getString("kgId");
					AccountDbManager.getInstance().updateConnectionExtra(info.userId, info.kgId);
				}
				if (!object.isNull("modify")){
					info.modify = object.getInt("modify");
				}
				if (!object.isNull("defaultPass")){
					info.defaultPass = object.getInt("defaultPass");
				}
				if (!object.isNull("accountCancellationState")){
					info.accountCancellationState = object.getInt("accountCancellationState");
				}
				info.register = JsonUtil.getJsonInt(object, "register");
				// For a stored account whose accountType is "5" (phone), the area code is saved back only
				// when it differs from the one the server returned.
				AccountInfo accountInfo = AccountDbManager.getInstance().findConnection(info.userId);
				if (accountInfo != null && info.areaCode != null) {
					if (accountInfo.accountType != null && accountInfo.accountType.equals("5")){
						if (accountInfo.areaCode == null || !accountInfo.areaCode.equals(info.areaCode)){
							accountInfo.areaCode = info.areaCode;
							String saved = accountInfo.toJson();
							AccountDbManager.getInstance().saveConnection(info.userId, saved);
						}
					}
				}
				obj = info;
			}
		} catch (Exception e) {
		}
		return obj;
	}

	// 第三方登陆
	public UserSession thirdPartyLogin(String from, String uid,
									   String nickName, String gender, String region, String city,
									   String school, String headUrl, int type, boolean isStoreUserId)
			throws NetworkException {
		// Apart from NetworkException for no connectivity, failures inside the try end as a null
		// result. These include an encoding error, an exception from isBindRegistered, and a reply
		// the parser rejects. nickName must be non-null because it is encoded without a fallback;
		// region, city and school fall back to empty strings.
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		if (httpClient == null)
			httpClient = new NetworkClient();
		DataCacheUtil cacheUtil = DataCacheUtil.INSTANCE;
		String headUrlPath = cacheUtil.getAppImagePath(headUrl); // 头像的本地路径
		UserSession userInfo = null;
		try {
			String currentUserId = AccountDbManager.getInstance()
					.getCurrentUserId();
			// A missing current user, or one that still needs activation, is sent as user_id "0".
			boolean isTryUser = AccountDbManager.getInstance().needsActivation(
					currentUserId);
			if (currentUserId == null || currentUserId.length() <= 0
					|| isTryUser)
				currentUserId = "0";
			// uid, gender and from are appended without URL encoding; only province, city, intro
			// and nick_name are encoded.
			String requestStr = "platform="
					+ DeviceInfo.getPlatformType()
					+ "&channel_id="
					+ DeviceInfo.getChannelId()
					+ "&version="
					+ DeviceInfo.getAppVersionName()
					+ "&real_version="
					+ DeviceInfo.getAppVersionName()
					+ "&id="
					+ uid
					+ "&device_id="
					+ DeviceInfo.loadDeviceId()
					+ "&gender="
					+ gender
					+ "&province="
					+ URLEncoder.encode(region == null ? "" : region, "UtF-8")
					+ "&city="
					+ URLEncoder.encode(city == null ? "" : city, "UTF-8")
					+ "&intro="
					+ URLEncoder.encode(school != null ? school : "", "UTF-8")
					+ "&user_id="
					+ currentUserId
					+ "&type="
					+ from
					+ "&nick_name="
					+ URLEncoder.encode(nickName, "UTF-8")
					+ "&loginType="
					+ type;
			AppLog.logKlog("AccountModeManager   KuroHttpHeader.NewLoginStateCheck    true");
			// 该账号是否与QQ、微信等帐号关联
			if (isBindRegistered(uid, from) || loginType == 1) {
				// This branch also runs whenever loginType is 1, regardless of the binding check.
				// The avatar is uploaded only if the download to the cache path succeeds and the
				// file decodes to a bitmap. A failed upload, or a null URL, only leaves out
				// head_url, and the login request is still sent.
				boolean downloadFinish = cacheUtil.downloadTo(headUrl, headUrlPath); // 下载用户头像
				AppLog.logKlog("AccountModeManager    uploadUserHeadImg     downloadFinish   " + downloadFinish);
				if (downloadFinish) { // 头像下载完成后上传服务器
					Bitmap bitmap = ImageUtils.decodeFilePath(headUrlPath);
					if (bitmap != null) {
						byte[] bytes = ByteUtils.toPngBytes(bitmap);
						try {
							String head = uploadUserHead(bytes);
							if (head != null)
								requestStr = requestStr + "&head_url="
										+ head;
							AppLog.logKlog("AccountModeManager    uploadUserHeadImg     headImg   " + head);
						} catch (Exception e) {
							AppLog.logKlog("AccountModeManager    uploadUserHeadImg     error   " + e.toString());
						}
					}
				}
			}
			AppLog.getInstance().logDebug("第三方账号登录:" + requestStr);
			String url = UrlConfig.resolveUrl(ApiEndpoint.QQ_FB_LOGIN);
			// The form string is encrypted with AppUtils.encryptString. The reply is decrypted
			// only when it is flagged as encrypted, so a plain-text reply is parsed as is.
			byte[] resByte = httpClient.sendPostForBytes(url, AppUtils.encryptString(requestStr));
			byte[] decryptedBytes = resByte != null && KCryptor
					.isEncrypted(resByte) ? KCryptor.decrypt(resByte) : resByte;
			String json = AppUtilsKt.bytesToString(decryptedBytes);
			AppLog.getInstance().logDebug("***********res:" + json);
			userInfo = parseThirdPartyLogin(json, isStoreUserId);
		} catch (Exception e) {
			AppLog.logKlog("AccountModeManager  login error  " + e.toString());
		}
		return userInfo;
	}

	// 用户登陆
	private UserSession parseThirdPartyLogin(String json, boolean isStoreUserId) {
		// Rejects empty input, "o" equal to "1", a missing "a", and an "a" that is empty or "0".
		// When isStoreUserId is false, a valid uid becomes the current user, and the session side
		// effects run before the remaining keys are read: clearing its exit state, reconnecting
		// messages, setting the try-user state and starting stats.
		UserSession userInfo = null;
		if (json == null || json.trim().length() <= 0)
			return null;
		try {
			JSONObject obj = new JSONObject(json);
			if (!obj.isNull("o") && "1".equals(obj.getString("o")))
				return null;
			userInfo = new UserSession();
			UserProfile profile = new UserProfile();
			if (obj.isNull("a"))
				return null;
			String uid = obj.getString("a");
			if (uid.length() <= 0 || "0".equals(uid))
				return null;
			profile.setUrl(uid);
			if (!isStoreUserId) {
				if (!AccountDbManager.getInstance().getCurrentUserId()
						.equals(uid)) {
					AccountDbManager.getInstance().setCurrentUserId(uid);
				}
				AccountDbManager.getInstance().deleteExitState(uid);
				AppSystemMessageManager.Companion.getInstance().reconnect();
				PrefsHelper.setTryUserState(true);
				StatTracker.getInstance().start();
			}
			if (!obj.isNull("b"))
				userInfo.setSessionToken(obj.getString("b"));
			if (!obj.isNull("c"))
				profile.setAlbum(obj.getString("c"));
			AppLog.logKlog("AccountManger   userInfo   "+profile.getAlbum());
			if (!obj.isNull("d"))
				profile.setArtist(obj.getString("d"));
			if (!obj.isNull("e"))
				profile.setCoverUrl(obj.getString("e"));
			if (!obj.isNull("f"))
				profile.setFileName(obj.getString("f"));
			if (!obj.isNull("g"))
				profile.setLyricUrl(obj.getString("g"));
			if (!obj.isNull("h"))
				profile.setSongId(obj.getString("h"));
			// i overrides the value set from d, but only when the session token b is exactly "1".
			// This check must therefore come after b is stored.
			if ("1".equals(userInfo.getSessionToken()) && !obj.isNull("i"))
				profile.setArtist(obj.getString("i"));
			if (!obj.isNull("j"))
				profile.setLyric(obj.getString("j"));
			// VIP values are saved under keys built from the uid: uid "42" gives "42vipStatus",
			// "42vipTime" and "42vipLevel". Absent keys leave older stored values untouched.
			if (!obj.isNull("a")) {
				if (!obj.isNull("vipStatus")) {
					PrefsHelper.putIntPref(obj.optString("a") + "vipStatus",obj.optInt("vipStatus"));
				}
				if (!obj.isNull("vipTime")) {
					PrefsHelper.putStringPref(obj.optString("a") + "vipTime", obj.optString("vipTime"));
				}
				if (!obj.isNull("vipLevel")) {
					PrefsHelper.putStringPref(obj.optString("a") + "vipLevel", obj.optString("vipLevel"));
				}
			}
			// setProfile is the last step, so a JSONException anywhere above returns a session
			// with no profile attached.
			userInfo.setProfile(profile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	// 获取我的歌曲
	public ArrayList<SongDraft> loadMySongs(String userId, int page, int size)
			throws NetworkException, DataFetchException {
		// A cancelled instance returns null before parsing, while a send failure in fetchMySongs
		// throws DataFetchException. parseXmlList returns null for empty or unparsable XML instead
		// of throwing, unlike parseXmlSongs.
		String res = fetchMySongs(userId,page, size);
		if (cancelled)
			return null;
		ArrayList<SongDraft> cactusSong = parseXmlList(res);
		return cactusSong;
	}

	// 解析xml的歌单数据
	private ArrayList<SongDraft> parseXmlList(String data) {
		// Every exception, SAX errors included, is printed and swallowed, so null stands for a
		// null, blank or malformed reply alike.
		ArrayList<SongDraft> songList = null;
		if (data != null) {
			try {
				if (data.trim().length() > 0) {
					SongListXmlParser parser = new SongListXmlParser();
					Xml.parse(data, parser);
					songList = parser.getSongs();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return songList;
	}

	// 收藏
	public RawResponse addFavorite(String userId, String songId) {
		// Packed with packFavoriteParams, encrypted, posted, and read by parseStatusResult. A
		// transport failure becomes a RawResponse with default fields through the "-1" path; null
		// comes back only for a blank reply.
		String response = postRequest(UrlConfig.resolveUrl(ApiEndpoint.ADD_FAVORITE),KCryptor.encrypt(packFavoriteParams(userId, songId)));
		RawResponse ret = parseStatusResult(response);
		return ret;
	}

	// 账号密码登录
	public Object[] talentLogin(String userid, String psw, String deviceId,
								int account) throws NetworkException {
		// Returns null for a blank userid or password, for any exception, or when parseLoginResult
		// rejects the reply. Otherwise it returns the three-element array built by
		// parseLoginResult. Connectivity is checked before the blank test, so an offline call with
		// blank input throws NetworkException.
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		Object[] loginInfo = new Object[3];
		String result = null;
		if (userid == null || userid.length() <= 0 || psw == null
				|| psw.length() <= 0)
			return null;
		if (httpClient == null)
			httpClient = new NetworkClient();
		try {
			// The list order is the field order of the message packed by
			// AppUtils.packMessageBytes: userid, password, channel id, device id, platform,
			// version, the caller's deviceId, the current uid or "0", then account.
			ArrayList<Object> pramList = new ArrayList<Object>();
			pramList.add(userid);
			pramList.add(psw);
			pramList.add(DeviceInfo.getChannelId());
			pramList.add(DeviceInfo.loadDeviceId());
			pramList.add(DeviceInfo.getPlatformType());
			pramList.add(DeviceInfo.getAppVersionName());
			pramList.add(deviceId);
			String uid = AccountDbManager.getInstance().getCurrentUserId();
			boolean isTryUser = AccountDbManager.getInstance().needsActivation(uid);
			if (uid != null && uid.length() > 0 && !isTryUser) {
				pramList.add(uid);
			} else {
				pramList.add("0");
			}
			pramList.add(account);
			// 日志中不输出密码
			ArrayList<Object> logList = new ArrayList<Object>(pramList);
			// Index 1 holds the password. It is replaced only in the copy, so the list that is
			// sent keeps the real value.
			logList.set(1, "***");
			AppLog.logKlog("parameList     "+logList);
			String url = UrlConfig.resolveUrl(ApiEndpoint.TALENT_LOGIN_IN);
			byte[] resByte = httpClient.sendPostForBytes(url, KCryptor.encrypt(AppUtils.packMessageBytes(pramList)));
			byte[] decryptedBytes = KCryptor.isEncrypted(resByte) ? KCryptor.decrypt(resByte) : resByte;
			result = new String(decryptedBytes, StandardCharsets.UTF_8);
			AppLog.logKlog("账号密码登录："+result);
			loginInfo = parseLoginResult(result);
		} catch (Exception e) {
			e.printStackTrace();
			loginInfo = null;
		} finally {
			httpClient = null;
		}
		return loginInfo;
	}


	// 解析收藏歌单
	private ArrayList<SongDraft> parseFavoriteSongs(String data)
			throws JSONException {
		// Throws JSONException for malformed JSON and NumberFormatException for non-numeric
		// counters; both propagate to the caller. An error_code of "-1" returns null, and an
		// absent info gives an empty list. When np is present it overwrites the static
		// AppUtils.nextPage, which parseSongList also writes.
		ArrayList<SongDraft> hornList = null;
		if (data == null || data.trim().length() == 0)
			return null;
		JSONObject obj = new JSONObject(data);
		if (!obj.isNull("error_code") && obj.getString("error_code").equals("-1"))
			return null;
		if (!obj.isNull("np"))
			AppUtils.nextPage = obj.optString("np");
		hornList = new ArrayList<SongDraft>();
		if (!obj.isNull("info")) {
			String songInfo = obj.optString("info");
			JSONArray array = new JSONArray(songInfo);
			for (int i = 0; i < array.length(); i++) {
				SongDraft song = new SongDraft();
				JSONObject object = array.getJSONObject(i);
				if (!object.isNull("sing_id"))
					song.setTitle(object.optString("sing_id"));
				if (!object.isNull("sing_name"))
					song.setArtist(object.optString("sing_name"));
				if (!object.isNull("head_url"))
					song.setDescription(object.optString("head_url"));
				if (!object.isNull("score"))
					song.setGenre(object.optString("score"));
				if (!object.isNull("user_name"))
					song.setAlbum(object.optString("user_name"));
				if (!object.isNull("update_time"))
					song.setLyrics(object.optString("update_time"));
				if (!object.isNull("play_url"))
					song.setPlayUrl(object.optString("play_url"));
				// Counter fields arrive as strings and are parsed with Integer.parseInt. is_recode
				// marks the song ready only when it parses to 1.
				if (!object.isNull("zan"))
					song.setZan(Integer.parseInt(object
							.optString("zan")));
				if (!object.isNull("listen"))
					song.setListen(Integer.parseInt(object
							.optString("listen")));
				if (!object.isNull("comment"))
					song.setComment(Integer.parseInt(object
							.optString("comment")));
				if (!object.isNull("favorite"))
					song.setFavorite(Integer.parseInt(object
							.optString("favorite")));
				if (!object.isNull("type"))
					song.setVersion(Integer.parseInt(object
							.optString("type")));
				if (!object.isNull("is_recode"))
					song.setReady(Integer.parseInt(object
							.optString("is_recode")) == 1 ? true : false);
				hornList.add(song);
			}
		}
		return hornList;
	}

	// 搜索云歌
	public ArrayList<CloudBackSongInfo> searchCloudSongs(String userID,
														 String page, String name) throws NetworkException,
			DataFetchException {
		// Same guard, URL building and error handling as searchFavoriteSongs, against the
		// cloud-song endpoint and parsed by parseSongList. Blank input gives an empty list, and a
		// failure gives null.
		if (userID == null || userID.trim().length() <= 0 || page == null
				|| page.trim().length() <= 0 || name == null
				|| name.trim().length() <= 0)
			return new ArrayList<CloudBackSongInfo>();
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		String requestUrl = null;
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.SEARCH_CLOUD_SONG_LIST);
			requestUrl = url + "?userId=" + userID + "&page=" + page + "&word="
					+ URLEncoder.encode(name, "utf-8");
		} catch (Exception e) {
		}
		ArrayList<CloudBackSongInfo> cactusSong = null;
		if (httpClient == null)
			httpClient = new NetworkClient();
		if (requestUrl != null) {
			try {
				String data1 = httpClient.sendGet2(requestUrl);
				cactusSong = parseSongList(data1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cactusSong;
	}

	// 搜索云歌，并标记已下载的歌曲
	public ArrayList<CloudBackSongInfo> searchSongsFiltered(String userID,String page, String name) {
		// Reduces searchCloudSongs's outcomes to null or a list: both checked exceptions and a
		// missing current user give null. Songs whose raw id RecordStore already holds get down
		// state 3; the others keep what parseSongList set. The current user id is read only to
		// require that one exists.
		try {
			ArrayList<CloudBackSongInfo> songList = searchCloudSongs(userID, page, name);
			if (songList == null)
				return null;
			ArrayList<CloudBackSongInfo> cactusSong = new ArrayList<CloudBackSongInfo>();
			String cUserId = AccountDbManager.getInstance().getCurrentUserId();
			if (cUserId == null)
				return null;
			for (int i = 0; i < songList.size(); i++) {
				CloudBackSongInfo song = songList.get(i);
				String id = song.getRawSongId();
				boolean isFinish = RecordStore.getInstance().hasSingId(id);
				if (isFinish)
					song.setDownState(3);
				cactusSong.add(song);
			}
			return cactusSong;
		} catch (NetworkException e) {
		} catch (DataFetchException e) {
		}
		return null;
	}

	// 上传用户的头像到配置的头像服务器
	public String uploadUserHead(byte[] picdata) throws NetworkException {
		// Posts the raw image bytes without encryption. A send failure leaves data null, and
		// parseUploadedUrl turns that into null. The caller gets a URL or null, and only the
		// connectivity check raises an exception.
		String picurl = null;
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		if (httpClient == null)
			httpClient = new NetworkClient();
		String data = null;
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.UPLOAD_USER_HEAD_PHONE);
			data = httpClient.sendPostForString(url, picdata);
		} catch (Exception e) {
			e.printStackTrace();
		}
		picurl = parseUploadedUrl(data);
		return picurl;
	}

	// 上传头像
	private String parseUploadedUrl(String data) {
		// A non-zero "o" or a missing "url" yields null. A reply with no "o" at all is accepted if
		// it carries "url".
		if (data == null || data.trim().length() == 0)
			return null;
		try {
			JSONObject object = new JSONObject(data);
			if (!object.isNull("o") && 0 != object.optInt("o"))
				return null;
			if (!object.isNull("url"))
				return object.optString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 获取用户信息
	public AccountInfo2 getUserInfo(String userID) {
		// Null whenever fetchUserInfoBytes returns null, which includes every reply not flagged as
		// encrypted.
		byte[] data = fetchUserInfoBytes(userID); // 获取数据
		if (data == null)
			return null;
		AccountInfo2 obj = parseUserInfo(data);
		return obj;
	}

	// 通过用户Id下载Id的个人信息
	public byte[] fetchUserInfoBytes(String userId) {
		// Returns decrypted bytes only for a reply flagged as encrypted; a plain reply gives null.
		// If the send or the decryption throws, it returns the raw reply bytes instead: null if
		// the send itself failed. parseUserInfo then reads those bytes as UTF-8 JSON.
		byte[] result = null;
		if (httpClient == null)
			httpClient = new NetworkClient();
		byte[] data = null;
		try {
			String params = "user_id=" + userId;
			String url = UrlConfig.resolveUrl(ApiEndpoint.USER_INFO);
			data = httpClient.sendPostForBytes(url, AppUtils.encryptString(params));
			if (data != null && KCryptor.isEncrypted(data))
				result = KCryptor.decrypt(data);
		} catch (Exception e) {
			e.printStackTrace();
			result = data;
		}
		return result;
	}

	// 删除（关注/粉丝）
	public RawResponse delAttentOrFans(String userID, int type, String idList,
									   String delName) {
		// userID, idList and delName are placed in the form string without URL encoding. The
		// result follows parseStatusResult, including the "-1" failure path from postRequest.
		String requestStr = "userId=" + userID + "&type=" + type + "&ids="
				+ idList + "&delIds=" + delName;
		String res = postRequest(
				UrlConfig.resolveUrl(ApiEndpoint.DEL_ATTENT_OR_FANS),
				AppUtils.encryptString(requestStr));
		RawResponse ret = parseStatusResult(res);
		return ret;
	}

	// 发送邮箱验证码
	public String getEmailVerifyCode(String email) {
		// A send failure substitutes "1", which is not a JSON object, so parseMessage prints the
		// error and returns null. Success returns "0"; a rejection returns the server's "m" text,
		// or null when m is absent.
		if (httpClient == null)
			httpClient = new NetworkClient();
		String data;
		try {
			String requestStr = "email=" + email;
			data = httpClient.sendPostForString(
					UrlConfig.resolveUrl(ApiEndpoint.GET_EMAIL_VERIFYCODE),
					AppUtils.encryptString(requestStr));
		} catch (Exception e) {
			e.printStackTrace();
			data = "1";
		}
		return parseMessage(data);
	}

	// 解析信息
	private String parseMessage(String data) {
		// Checks "o" first: "0" returns the string "0" itself, so callers tell success from a
		// message by comparing with "0". Any other o falls through to "m".
		if (data == null || data.trim().length() <= 0)
			return null;
		try {
			JSONObject object = new JSONObject(data);
			if (!object.isNull("o") && "0".equals(object.optString("o")))
				return object.optString("o");
			if (!object.isNull("m"))
				return object.optString("m");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 校验注册手机号
	public String registerByPhone(String account, String a_code, String p_code) {
		// Returns null for blank arguments, for a failed send, and for a reply not flagged as
		// encrypted; in each case result stays null and parseLoginInfo returns null. phoneCodeType
		// is always sent as "1".
		String result = null;
		if (account == null || account.length() <= 0 || a_code == null
				|| a_code.length() <= 0 || p_code == null
				|| p_code.length() <= 0)
			return null;
		String requestStr = "account=" + account + "&areaCode=" + a_code
				+ "&phoneCode=" + p_code + "&phoneCodeType=" + "1";
		if (httpClient == null)
			httpClient = new NetworkClient();
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.TALENT_PHONE_REGISTER_USER);
			byte[] resByte = httpClient.sendPostForBytes(url, AppUtils.encryptString(requestStr));
			if (resByte != null && KCryptor.isEncrypted(resByte)) {
				byte[] decryptedBytes = KCryptor.decrypt(resByte);
				result = new String(decryptedBytes, CharsetConstants.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient = null;
		}
		return parseLoginInfo(result);
	}

	private String parseLoginInfo(String data) {
		// Joins the keys that are present with "|", in the fixed order o, m, a, b, c, e, f, g,
		// province, city, headUrl. Absent keys are skipped, so later values shift position:
		// {"o":"0","a":"7","c":"x"} gives "0|7|x". The "d" key is not joined; it sets the showAd
		// preference to false when d is 1 and true otherwise. A JSON error returns the string
		// built so far.
		String result = null;
		if (data == null || data.trim().length() <= 0)
			return null;
		try {
			JSONObject object = new JSONObject(data);
			if (!object.isNull("o")) {
				result = object.optString("o");
			}
			if (!object.isNull("m")) {
				result += "|" + object.optString("m");
			}
			if (!object.isNull("a")) {
				result += "|" + object.optString("a");
			}
			if (!object.isNull("b")) {
				result += "|" + object.optString("b");
			}
			if (!object.isNull("c")) {
				result += "|" + object.optString("c");
			}
			if (!object.isNull("d")) {
				PrefsHelper.putBooleanPref("showAd", object.optInt("d") == 1 ? false
						: true);
			}
			if (!object.isNull("e")) {
				result += "|" + object.optString("e");
			}
			if (!object.isNull("f")) {
				result += "|" + object.optString("f");
			}
			if (!object.isNull("g")) {
				result += "|" + object.optString("g");
			}
			if (!object.isNull("province")) {
				result += "|" + object.optString("province");
			}
			if (!object.isNull("city")) {
				result += "|" + object.optString("city");
			}
			if (!object.isNull("headUrl")) {
				result += "|" + object.optString("headUrl");
			}
		} catch (JSONException e) {
		}
		return result;
	}

	// 找回密码
	public RawResponse findPassword(String account, String psw, String codeType,
									String type, String code) throws NetworkException {
		// Returns null for a failed send or an empty reply. Arguments fill the form by position:
		// psw as password, codeType as code, type as codeType and code as areaCode.
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		if (httpClient == null)
			httpClient = new NetworkClient();
		String requestStr = "account=" + account + "&password=" + psw
				+ "&code=" + codeType + "&codeType=" + type + "&areaCode="
				+ code;
		RawResponse result = null;
		try {
			String data = httpClient.sendPostForString(
					UrlConfig.resolveUrl(ApiEndpoint.FIND_PASSWARD),
					AppUtils.encryptString(requestStr));
			AppLog.getInstance().logDebug("找回密码：" + data);
			result = parseUserResult(data);
		} catch (Exception localException) {
		}
		return result;
	}

	/**
	 * Reads o, m and id. Unlike parseStatusResult it has no certification override and takes
	 * requestId from "id", not "b". A JSON error returns a RawResponse with default fields.
	 */
	private RawResponse parseUserResult(String data) {
		if (data == null || data.trim().length() <= 0)
			return null;
		RawResponse obj = null;
		try {
			JSONObject object = new JSONObject(data);
			obj = new RawResponse();
			if (!object.isNull("o"))
				obj.code = object.optInt("o");
			if (!object.isNull("m"))
				obj.message = object.optString("m");
			if (!object.isNull("id"))
				obj.requestId = object.optString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	// 完善用户信息
	public RawResponse perfectUser(String userId, String psw, String code,
								   String verifCode, String checkType) throws NetworkException {
		// Arguments map by position to the verifyCode, nickname, sex and password form keys. The
		// reply is read by parseStatusResult, and any exception returns null.
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		if (httpClient == null)
			httpClient = new NetworkClient();
		String requestStr = "userId=" + userId + "&verifyCode=" + psw
				+ "&nickname=" + code + "&sex=" + verifCode + "&password="
				+ checkType;
		RawResponse result = null;
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.PREFECT_USER_INFO);
			String data = httpClient.sendPostForString(url, AppUtils.encryptString(requestStr));
			result = parseStatusResult(data);
		} catch (Exception localException) {
		}
		return result;
	}

	// 用户激活
	public String activateUser(String deviceId, String channelId,
							   String platform, String userId, String userType, String status,
							   String type, String phone, String verifyCode, String areaCode,
							   String phoneCode, String phoneCodeType) throws NetworkException {
		// Returns "0" on success, the server's "a" text on failure, or null: after a failed send,
		// a reply without o, or a null in one of the five URL-encoded arguments. A null there
		// throws inside the try and ends as null.
		String data = null;
		String result = null;
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		if (httpClient == null)
			httpClient = new NetworkClient();
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.ACTIVATE_USER);
			// Form keys are filled by position, not by name: deviceId as user_id, channelId as
			// account, platform as password, userId as nick_name, userType as gender, status as
			// type, type as bind_id and phone as bindName.
			String requestStr = "user_id=" + deviceId + "&account="
					+ URLEncoder.encode(channelId, "UTF-8") + "&password="
					+ URLEncoder.encode(platform, "UTF-8") + "&nick_name="
					+ URLEncoder.encode(userId, "UTF-8") + "&gender="
					+ userType + "&type=" + status + "&bind_id="
					+ URLEncoder.encode(type, "UTF-8") + "&bindName="
					+ URLEncoder.encode(phone, "UTF-8") + "&verifyCode="
					+ verifyCode + "&areaCode=" + areaCode + "&phoneCode="
					+ phoneCode + "&phoneCodeType=" + phoneCodeType;
			byte[] resByte = httpClient.sendPostForBytes(url, AppUtils.encryptString(requestStr));
			byte[] decryptedBytes = resByte != null && KCryptor.isEncrypted(resByte)
					? KCryptor.decrypt(resByte) : resByte;
			data = AppUtilsKt.bytesToString(decryptedBytes);
			AppLog.getInstance().logDebug("激活用户：" + data);
			result = parseActivateResult(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns {joined string, group list, head path} on success. When "o" is present and not "0",
	 * it returns early with only index 0 set, to "o|e" or to "o|" plus a localized failure text.
	 * Callers must check index 0 before using 1 and 2. A JSONException anywhere else returns null.
	 */
	private Object[] parseLoginResult(String data) {
		Object[] loginInfo = null;
		if (data == null || data.trim().length() <= 0)
			return null;
		Object[] info = new Object[3];
		try {
			JSONObject object = new JSONObject(data);
			ArrayList<UserSelection> list = new ArrayList<UserSelection>();
			String result;
			if (!object.isNull("o")) {
				if (!"0".equals(object.getString("o"))){ //登录失败
					if (!object.isNull("e"))
						info[0] = object.getString("o") + "|"+ object.getString("e");
					else
						info[0] = object.getString("o") + "|"+ AppUtils.getStringRes(R.string.login_is_fail);
					return info;
				}
				// With o "0", a "7" and b "x", the string begins "0|7|x". With no o it begins with
				// "|", as in "|7|x".
				result = object.getString("o");
			} else {
				result = "";
			}
			// A returned user id becomes the current user before the rest is read, with the same
			// session side effects as parseThirdPartyLogin.
			if (!object.isNull("a")){
				String currentId = object.getString("a");
				result += "|" + currentId;
				if (!AccountDbManager.getInstance().getCurrentUserId().equals(currentId)) {
					AccountDbManager.getInstance().setCurrentUserId(currentId);
				}
				AccountDbManager.getInstance().deleteExitState(currentId);
				AppSystemMessageManager.Companion.getInstance().reconnect();
				PrefsHelper.setTryUserState(true);
				StatTracker.getInstance().start();
			}
			if (!object.isNull("b"))
				result += "|" + object.getString("b");
			if (!object.isNull("c"))
				result += "|" + object.getString("c");
			if (!object.isNull("d"))
				result += "|" + object.getString("d");
			if (!object.isNull("f")) {
				JSONArray array = object.getJSONArray("f");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object1 = array.getJSONObject(i);
					UserSelection option = new UserSelection();
					if (!object1.isNull("f1"))
						option.setGroupId(object1.getString("f1"));
					if (!object1.isNull("f2"))
						option.setGroupName(object1.getString("f2"));
					list.add(option);
				}
			}
			String headPath = !object.isNull("g") ? object.getString("g") : null;
			if (!object.isNull("j"))
				PrefsHelper.putIntPref("KURO_OK_SHARE_SONG_PROTOCOL_VERSION", object.getInt("j"));
			if (!object.isNull("k")){
				// Key k is stored against the value of "a". getString throws when "a" is missing,
				// which turns the whole result into null.
				AccountDbManager.getInstance().updateProtocolVersion(object.getString("a"), object.getInt("k"), 1);
			}
			if (!object.isNull("a")) {
				if (!object.isNull("h")){
					// h is inverted: 0 stores a vip status of 1, and any other number stores 0.
					int vipStatus = object.optInt("h") == 0 ? 1 : 0;
					PrefsHelper.putIntPref( object.optString("a") + "vipStatus", vipStatus);
				}
				if (!object.isNull("i")){
					PrefsHelper.putStringPref(object.optString("a") + "vipTime",object.optString("i"));
				}
				if (!object.isNull("vipLevel")){
					PrefsHelper.putStringPref(object.optString("a") + "vipLevel",object.optString("vipLevel"));
				}
			}
			if (!object.isNull("sex"))
				result += "|" + object.getInt("sex");
			// headUrl, province and city are appended only when ir is 1 and come after sex, so
			// their positions depend on which earlier keys were present.
			if (!object.isNull("ir") && object.getInt("ir") == 1) {
				if (!object.isNull("headUrl"))
					result += "|" + object.getString("headUrl");
				if (!object.isNull("province"))
					result += "|" + object.getString("province");
				if (!object.isNull("city"))
					result += "|" + object.getString("city");
			}
			info[0] = result;
			info[1] = list;
			info[2] = headPath;
			loginInfo = info;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return loginInfo;
	}


	/**
	 * Returns null only for empty input; malformed JSON gives a RawResponse with default fields.
	 * isCertification equal to 1 replaces the code with -99 after o is read. b becomes requestId
	 * only when the final code is 0, so a -99 reply never carries it.
	 */
	private RawResponse parseStatusResult(String data) {
		if (data == null || data.trim().length() == 0)
			return null;
		RawResponse obj = new RawResponse();
		try {
			JSONObject object = new JSONObject(data);
			if (!object.isNull("o"))
				obj.code = object.optInt("o");
			if (!object.isNull("isCertification") && object.optInt("isCertification") == 1) {
				obj.code = -99;
			}
			if (!object.isNull("m"))
				obj.message = object.optString("m");
			if (obj.code == 0)
				if (!object.isNull("b"))
					obj.requestId = object.optString("b");
		} catch (JSONException e) {
		}
		return obj;
	}

	/**
	 * Returns o as the status, or 0 for empty or malformed input. The status is stored under the
	 * reply's own "a" plus "vipStatus", while vipTime and vipLevel are stored under uID. vipTime
	 * is written when "a" is present, and vipLevel when "c" is present.
	 */
	private int parseVipStatus(String data, String uID){
		int vipStatus = 0;
		if (data == null || data.trim().length() <= 0)
			return 0;
		try {
			JSONObject object = new JSONObject(data);
			if (!object.isNull("o")){
				vipStatus = object.optInt("o");
				PrefsHelper.putIntPref(object.optString("a") + "vipStatus", object.optInt("o"));
			}
			if (!object.isNull("a")){
				PrefsHelper.putStringPref(uID + "vipTime", object.optString("vipTime"));
			}
			if (!object.isNull("c")) {
				PrefsHelper.putStringPref(uID + "vipLevel", object.optString("vipLevel"));
			}
		} catch (Exception ignored) {
		}
		return vipStatus;
	}

	// 获取会员状态
	public int getVipStatus() throws NetworkException {
		// Query values are appended unencoded. A failed GET leaves data null, which returns 0, the
		// same value a reply with o = 0 produces.
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		if (httpClient == null)
			httpClient = new NetworkClient();
		String userId = AccountDbManager.getInstance().getCurrentUserId();
		String url = UrlConfig.resolveUrl(ApiEndpoint.GET_VIP_STATUS) + "?platform=" + DeviceInfo.getPlatformType()
				+ "&channel_id=" + DeviceInfo.getChannelId() + "&user_id=" + userId;
		String data = null;
		try {
			data = httpClient.sendGet2(url);
		} catch (Exception e) {
		} finally {
			httpClient = null;
		}
		return parseVipStatus(data, userId);
	}

	// 获取微信用户信息
	public UserProfile getWechatUserInfo(String appId, String code) throws NetworkException {
		// appId and code are appended unencoded. A failed GET leaves data null, and the parser's
		// empty check then returns null.
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		if (httpClient == null)
			httpClient = new NetworkClient();
		String url = UrlConfig.resolveUrl(ApiEndpoint.GET_WECHAT_USERINFO) + "?appid=" + appId + "&code=" + code;
		String data = null;
		try {
			data = httpClient.sendGet2(url);
		} catch (Exception e) {
		} finally {
			httpClient = null;
		}
		return parseWechatUserInfo(data);
	}

	/**
	 * Reply status goes to retryCount (o), status (a) and localPath (m). Profile keys reuse
	 * setters by position: nickname goes to setAlbum, sex to setCoverUrl, headimgurl to setArtist.
	 * A JSON error returns the partly filled profile.
	 */
	private UserProfile parseWechatUserInfo(String data) {
		UserProfile profile = null;
		if (data == null || data.trim().length() <= 0)
			return null;
		try {
			JSONObject object = new JSONObject(data);
			profile = new UserProfile();
			if (!object.isNull("o"))
				profile.retryCount = object.optInt("o");
			if (!object.isNull("a"))
				profile.status = object.optInt("a");
			if (!object.isNull("m"))
				profile.localPath = object.optString("m");
			if (!object.isNull("unionid"))
				profile.setTitle(object.optString("unionid"));
			if (!object.isNull("nickname"))
				profile.setAlbum(object.optString("nickname"));
			if (!object.isNull("sex"))
				profile.setCoverUrl(object.optString("sex"));
			if (!object.isNull("province"))
				profile.setFileName(object.optString("province"));
			if (!object.isNull("city"))
				profile.setLyricUrl(object.optString("city"));
			if (!object.isNull("headimgurl"))
				profile.setArtist(object.optString("headimgurl"));
		} catch (JSONException e) {
		}
		return profile;
	}


	/**
	 * Setting the try-user state and starting stats happen only for o "0", and only after the try
	 * block, so a JSON error returns before reaching them. A missing o gives null; other codes
	 * give "a" or null.
	 */
	private String parseActivateResult(String data) {
		if (data == null || data.trim().length() <= 0)
			return null;
		try {
			JSONObject object = new JSONObject(data);
			if (object.isNull("o"))
				return null;
			if (!"0".equals(object.getString("o"))) {
				if (!object.isNull("a"))
					return object.getString("a");
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		PrefsHelper.setTryUserState(true);
		StatTracker.getInstance().start();
		return "0";
	}

	// 补充账号资料
	public String supplyUserInfo(String nick_name, String gender, String province, String city, Bitmap headImg, String account) throws NetworkException {
		// result starts as a fixed failure text. It becomes null for o "0", or the "a" text for
		// other codes when a is present. A missing reply, a JSON error, or a non-numeric current
		// id or gender (Integer.parseInt in packSupplyUserInfo) leaves the failure text. The
		// packed body is posted without encryption.
		String result = "补充资料失败！";
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		if (httpClient == null)
			httpClient = new NetworkClient();
		byte[] infoBytes;
		try {
			String currentUserId = AccountDbManager.getInstance().getCurrentUserId();
			AppLog.logKlog("perfect--->>> supplyUserInfo id:" + currentUserId + ",name:" + nick_name
					+ ",sex:" + gender + ",province" + province + ",city:" + city + ",account:" + account + ",head:" + headImg);
			infoBytes = packSupplyUserInfo(currentUserId, nick_name, gender, province, city, headImg, account);
			AppLog.logKlog("perfect--->>> supplyUserInfo dataLen:" + infoBytes.length);
			String url = UrlConfig.resolveUrl(ApiEndpoint.UPDATE_BIND_USER_INFO);
			byte[] resBytes = httpClient.sendPostForBytes(url, infoBytes);
			AppLog.logKlog("perfect--->>> supplyUserInfo resBytes:" + resBytes);
			if (resBytes != null) {
				byte[] resArr = KCryptor.isEncrypted(resBytes) ? KCryptor.decrypt(resBytes) : resBytes;
				String res = new String(resArr, CharsetConstants.UTF_8);
				AppLog.logKlog("perfect--->>> supplyUserInfo res:" + res);
				JSONObject obj = new JSONObject(res);
				// The else pairs with the inner if, so "a" is read only when o exists and is not
				// "0".
				if (!obj.isNull("o"))
					if (obj.getString("o").equals("0"))
						result = null;
					else if (!obj.isNull("a"))
						result = obj.getString("a");
			}
		} catch (Exception e) {
			AppLog.logKlog("perfect--->>> supplyUserInfo err:" + e.getLocalizedMessage());
		} finally {
			httpClient = null;
		}
		return result;
	}

	/**
	 * Layout, in order: user id int; nickname length and UTF-8 bytes; gender int; then province,
	 * city, head PNG and account, each as a length followed by optional bytes (length 0 when
	 * absent); then an int 0 and a single byte 1. totalLen adds every piece before allocation, so
	 * the buffer is exactly filled. id, nick_name and gender must be non-null, and id and gender
	 * numeric, or this throws.
	 */
	private byte[] packSupplyUserInfo(String id, String nick_name, String gender, String province, String city, Bitmap headImg, String account) throws UnsupportedEncodingException {
		byte[] user_id = ByteUtils.intToBytes(Integer.parseInt(id), false);
		int index = 0;
		int totalLen = 0;

		//用户id
		totalLen += user_id.length;
		byte[] nick_name_arr = nick_name.getBytes("UTF-8");
		totalLen += nick_name_arr.length;
		byte[] nick_name_len = ByteUtils.intToBytes(nick_name_arr.length, false);
		totalLen += nick_name_len.length;

		//性别
		byte[] gender_arr = ByteUtils.intToBytes(Integer.parseInt(gender), false);
		totalLen += gender_arr.length;

		// 省份
		byte[] province_arr = null;
		byte[] province_len = null;
		if (province != null && province.length() > 0) {
			// Province and city use the platform default charset, while the nickname is explicitly
			// UTF-8.
			province_arr = province.getBytes();
			totalLen += province_arr.length;
			province_len = ByteUtils.intToBytes(province_arr.length, false);
			totalLen += province_len.length;
		} else {
			province_len = ByteUtils.intToBytes(0, false);
			totalLen += province_len.length;
		}
		// 城市
		byte[] city_arr = null;
		byte[] city_len = null;
		if (city != null && city.length() > 0) {
			city_arr = city.getBytes();
			totalLen += city_arr.length;
			city_len = ByteUtils.intToBytes(city_arr.length, false);
			totalLen += city_len.length;
		} else {
			city_len = ByteUtils.intToBytes(0, false);
			totalLen += city_len.length;
		}

		byte[] headImg_arr;
		byte[] headImg_len;
		if (headImg == null) {
			headImg_len = ByteUtils.intToBytes(0, false);
			totalLen += headImg_len.length;
			headImg_arr = null;
		} else {
			headImg_arr = ByteUtils.toPngBytes(headImg);
			headImg_len = ByteUtils.intToBytes(headImg_arr.length, false);
			totalLen += headImg_len.length;
			totalLen += headImg_arr.length;
		}
		// 账号，"0" 按空处理
		String accountValue = account != null && !account.isEmpty() && !account.equals("0") ? account : "";
		byte[] account_arr = null;
		byte[] account_len = null;
		if (account != null && account.length() > 0) {
			account_arr = accountValue.getBytes();
			totalLen += account_arr.length;
			account_len = ByteUtils.intToBytes(account_arr.length, false);
			totalLen += account_len.length;
		} else {
			account_len = ByteUtils.intToBytes(0, false);
			totalLen += account_len.length;
		}
		byte[] dev_group_id = ByteUtils.intToBytes(0, false);
		totalLen += dev_group_id.length;
		byte[] end_flat = {1};
		totalLen += end_flat.length;
		byte[] data = new byte[totalLen];
		System.arraycopy(user_id, 0, data, index, user_id.length);
		index += user_id.length;
		System.arraycopy(nick_name_len, 0, data, index, nick_name_len.length);
		index += nick_name_len.length;
		System.arraycopy(nick_name_arr, 0, data, index, nick_name_arr.length);
		index += nick_name_arr.length;
		System.arraycopy(gender_arr, 0, data, index, gender_arr.length);
		index += gender_arr.length;
		// 省份
		System.arraycopy(province_len, 0, data, index, province_len.length);
		index += province_len.length;
		if (province_arr != null) {
			System.arraycopy(province_arr, 0, data, index, province_arr.length);
			index += province_arr.length;
		}
		//城市
		System.arraycopy(city_len, 0, data, index, city_len.length);
		index += city_len.length;
		if (city_arr != null) {
			System.arraycopy(city_arr, 0, data, index, city_arr.length);
			index += city_arr.length;
		}

		System.arraycopy(headImg_len, 0, data, index, headImg_len.length);
		index += headImg_len.length;
		if (headImg_arr != null) {
			System.arraycopy(headImg_arr, 0, data, index, headImg_arr.length);
			index += headImg_arr.length;
		}
		System.arraycopy(account_len, 0, data, index, account_len.length);
		index += account_len.length;
		if (account_arr != null) {
			System.arraycopy(account_arr, 0, data, index, account_arr.length);
			index += account_arr.length;
		}
		System.arraycopy(dev_group_id, 0, data, index, dev_group_id.length);
		index += dev_group_id.length;
		System.arraycopy(end_flat, 0, data, index, end_flat.length);
		return data;
	}

	/**
	 * Returns "0" on success, the server's "m" text on rejection, or the fixed failure text when
	 * the reply is missing, not flagged as encrypted, lacks m, or throws. g is added to the form
	 * only for a non-empty type.
	 */
	public String updatePhoneNum(String userId, String areaCode, String phoneNum, String password,
								 String old_areaCode, String old_phoneNum, String type) throws NetworkException{
		String result = "更换手机号失败";
		byte[] resByte;
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		if (httpClient == null)
			httpClient = new NetworkClient();
		String message = null;
		String url = UrlConfig.resolveUrl(ApiEndpoint.UPDATE_PHONE_NUM);
		String requestStr = "a="+userId+"&b=" + phoneNum + "&c=" + areaCode + "&d=" + old_areaCode + "&e=" + password + "&f=" + old_phoneNum;
		if (type != null && !type.isEmpty()){
			requestStr += "&g="+type;
		}
		try {
			resByte = httpClient.sendPostForBytes(url, AppUtils.encryptString(requestStr));
			if (resByte != null && KCryptor.isEncrypted(resByte)) {
				byte[] decryptedBytes = KCryptor.decrypt(resByte);
				String data = AppUtilsKt.bytesToString(decryptedBytes);
				JSONObject jsonObject = new JSONObject(data);
				if (jsonObject.isNull("o") || JsonUtil.getJsonInt(jsonObject, "o") != 0) {
					if (!jsonObject.isNull("m"))
						message = JsonUtil.getJsonString(jsonObject, "m");
				} else {
					message = "0";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		if (message != null && message.length() != 0)
			result = message;
		return result;
	}


	//账号验证
	public Pair<String, String> verifyPhoneNumber(String account, String areaCode, String phoneCode, String phoneCodeType) throws NetworkException{
		// Returns (status, info). status is "0", the server message, or a fixed failure text; info
		// is the "a" value on success and null otherwise. Unlike updatePhoneNum, an exception
		// falls through to the same return instead of returning early, with the same outcome.
		String info = null;
		String message = null;
		String result = "验证手机号失败";
		String url;
		byte[] resByte;
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		if (httpClient == null)
			httpClient = new NetworkClient();
		url = UrlConfig.resolveUrl(ApiEndpoint.VERIFY_PHONE_NUMBER_BIND);
		String requestStr = "a=" + account + "&b=" + areaCode + "&c=" + phoneCode
				+ "&d=" + phoneCodeType;
		try {
			resByte = httpClient.sendPostForBytes(url, AppUtils.encryptString(requestStr));

			if (resByte != null && KCryptor.isEncrypted(resByte)) {
				byte[] decryptedBytes = KCryptor.decrypt(resByte);
				String data = AppUtilsKt.bytesToString(decryptedBytes);
				JSONObject jsonObject = new JSONObject(data);
				if (jsonObject.isNull("o")
						|| JsonUtil.getJsonInt(jsonObject, "o") != 0) {
					if (!jsonObject.isNull("m"))
						message = JsonUtil.getJsonString(jsonObject, "m");
				} else {
					message = "0";
					if (!jsonObject.isNull("a"))
						info = jsonObject.getString("a");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (message != null && message.length() != 0)
			result = message;
		return new Pair<String, String>(result, info);
	}


	/**
	 * Layout: user id int, type int, info length and UTF-8 bytes, then a length and a payload
	 * whose content depends on type. For type 4 the payload is the PNG of the image at headPath;
	 * any other type sends headPath itself as UTF-8 text. Any exception is printed and null is
	 * returned.
	 */
	private byte[] packUpdateUserInfo(String userid, int type, String info,
									  String headPath) {
		byte[] fulldata = null;
		try {
			byte[] param1 = ByteUtils.intToBytes(Integer.parseInt(userid),
					false);
			byte[] param2 = ByteUtils.intToBytes(type, false);
			byte[] param5 = info.getBytes("UTF-8");
			byte[] param6 = ByteUtils.intToBytes(param5.length, false);
			byte[] param7;
			byte[] param8;
			if (type == 4) {
				Bitmap head = ImageUtils.decodeFilePath(headPath);
				param7 = ByteUtils.toPngBytes(head);
				param8 = ByteUtils.intToBytes(param7.length, false);
			} else {
				param7 = headPath.getBytes("UTF-8");
				param8 = ByteUtils.intToBytes(param7.length, false);
			}
			fulldata = new byte[param1.length + param2.length + param5.length
					+ param6.length + param7.length + param8.length];
			int index = 0;
			System.arraycopy(param1, 0, fulldata, index, param1.length);
			index += param1.length;
			System.arraycopy(param2, 0, fulldata, index, param2.length);
			index += param2.length;
			System.arraycopy(param6, 0, fulldata, index, param6.length);
			index += param6.length;
			System.arraycopy(param5, 0, fulldata, index, param5.length);
			index += param5.length;
			System.arraycopy(param8, 0, fulldata, index, param8.length);
			index += param8.length;
			System.arraycopy(param7, 0, fulldata, index, param7.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fulldata;
	}

	// 封装更新
	private byte[] packTalentUserInfo(String userId, String name,
									  String gender, String regsion, String city, String school,
									  Bitmap headbitmap, String phone,
									  String lmg_path) throws UnsupportedEncodingException {
		// Writes, in order: user id int; nickname length and UTF-8 bytes; gender int; region, city
		// and school, each as a length and default-charset bytes (length 0 when empty); head PNG
		// length and bytes; the ProfileInfoTail length and bytes; phone and lmg_path as length and
		// bytes. The tail bytes are not in totalLen and are added at allocation. userId and gender
		// must be numeric.
		byte[] user_id = ByteUtils.intToBytes(Integer.parseInt(userId), false);
		int index = 0;
		int totalLen = 0;
		totalLen += user_id.length;
		byte[] nick_name_arr = name.getBytes("UTF-8");
		totalLen += nick_name_arr.length;
		byte[] nick_name_len = ByteUtils
				.intToBytes(nick_name_arr.length, false);
		totalLen += nick_name_len.length;
		byte[] gender_t = ByteUtils
				.intToBytes(Integer.parseInt(gender), false);
		totalLen += gender_t.length;
		// 省份
		byte[] province_arr = null;
		byte[] province_len = null;
		if (regsion != null && regsion.length() > 0) {
			province_arr = regsion.getBytes();
			totalLen += province_arr.length;
			province_len = ByteUtils.intToBytes(province_arr.length, false);
			totalLen += province_len.length;
		} else {
			province_len = ByteUtils.intToBytes(0, false);
			totalLen += province_len.length;
		}
		// 城市
		byte[] city_arr = null;
		byte[] city_len = null;
		if (city != null && city.length() > 0) {
			city_arr = city.getBytes();
			totalLen += city_arr.length;
			city_len = ByteUtils.intToBytes(city_arr.length, false);
			totalLen += city_len.length;
		} else {
			city_len = ByteUtils.intToBytes(0, false);
			totalLen += city_len.length;
		}
		// 学校
		byte[] school_arr = null;
		byte[] school_len = null;
		if (school != null && school.length() > 0) {
			school_arr = school.getBytes();
			totalLen += school_arr.length;
			school_len = ByteUtils.intToBytes(school_arr.length, false);
			totalLen += school_len.length;
		} else {
			school_len = ByteUtils.intToBytes(0, false);
			totalLen += school_len.length;
		}
		byte[] headImg_arr;
		byte[] headImg_len;
		if (headbitmap == null) {
			headImg_len = ByteUtils.intToBytes(0, false);
			totalLen += headImg_len.length;
			headImg_arr = null;
		} else {
			headImg_arr = ByteUtils.toPngBytes(headbitmap);
			headImg_len = ByteUtils.intToBytes(headImg_arr.length, false);
			totalLen += headImg_len.length;
			totalLen += headImg_arr.length;
		}
		byte[] phone_arr;
		byte[] phone_len;
		if (phone != null && phone.length() > 0) {
			phone_arr = phone.getBytes();
			totalLen += phone_arr.length;
			phone_len = ByteUtils.intToBytes(phone_arr.length, false);
			totalLen += phone_len.length;
		} else {
			phone_len = ByteUtils.intToBytes(0, false);
			totalLen += phone_len.length;
			phone_arr = null;
		}
		byte[] lmg_path_arr;
		byte[] lmg_path_len;
		if (lmg_path != null && lmg_path.length() > 0) {
			lmg_path_arr = lmg_path.getBytes();
			totalLen += lmg_path_arr.length;
			lmg_path_len = ByteUtils.intToBytes(lmg_path_arr.length, false);
			totalLen += lmg_path_len.length;
		} else {
			lmg_path_len = ByteUtils.intToBytes(0, false);
			totalLen += lmg_path_len.length;
			lmg_path_arr = null;
		}
		// The tail is copied between the head image and the phone. That differs from the order in
		// which lengths were summed; only the copy order below decides the wire layout.
		String ifoTail = ProfileInfoTail.build(userId);
		byte[] ifo_t_l = ByteUtils.intToBytes(ifoTail.length(), false);
		totalLen += ifo_t_l.length;
		byte[] ifo_t = ifoTail.getBytes();
		// 合并
		byte[] data = new byte[totalLen + ifo_t.length];
		System.arraycopy(user_id, 0, data, index, user_id.length);
		index += user_id.length;
		System.arraycopy(nick_name_len, 0, data, index, nick_name_len.length);
		index += nick_name_len.length;
		System.arraycopy(nick_name_arr, 0, data, index, nick_name_arr.length);
		index += nick_name_arr.length;
		System.arraycopy(gender_t, 0, data, index, gender_t.length);
		index += gender_t.length;
		System.arraycopy(province_len, 0, data, index, province_len.length);
		index += province_len.length;
		if (province_arr != null) {
			System.arraycopy(province_arr, 0, data, index, province_arr.length);
			index += province_arr.length;
		}
		System.arraycopy(city_len, 0, data, index, city_len.length);
		index += city_len.length;
		if (city_arr != null) {
			System.arraycopy(city_arr, 0, data, index, city_arr.length);
			index += city_arr.length;
		}
		System.arraycopy(school_len, 0, data, index, school_len.length);
		index += school_len.length;
		if (school_arr != null) {
			System.arraycopy(school_arr, 0, data, index, school_arr.length);
			index += school_arr.length;
		}
		System.arraycopy(headImg_len, 0, data, index, headImg_len.length);
		index += headImg_len.length;
		if (headImg_arr != null) {
			System.arraycopy(headImg_arr, 0, data, index, headImg_arr.length);
			index += headImg_arr.length;
		}
		System.arraycopy(ifo_t_l, 0, data, index, ifo_t_l.length);
		index += ifo_t_l.length;
		System.arraycopy(ifo_t, 0, data, index, ifo_t.length);
		index += ifo_t.length;
		System.arraycopy(phone_len, 0, data, index, phone_len.length);
		index += phone_len.length;
		if (phone_arr != null) {
			System.arraycopy(phone_arr, 0, data, index, phone_arr.length);
			index += phone_arr.length;
		}
		System.arraycopy(lmg_path_len, 0, data, index, lmg_path_len.length);
		index += lmg_path_len.length;
		if (lmg_path_arr != null) {
			System.arraycopy(lmg_path_arr, 0, data, index, lmg_path_arr.length);
		}
		return data;
	}


	/**
	 * Maps type "1" to bind id 1 and "2" to bind id 3. Any other type, or a null m, returns false
	 * without a request; type itself must be non-null. It uses httpClient without creating it, so
	 * it relies on thirdPartyLogin having done so. Exceptions propagate to thirdPartyLogin, whose
	 * catch turns them into a null login result.
	 */
	private boolean isBindRegistered(String m, String type) throws Exception {
		AppLog.logKlog("AccountModeManager   userID  " + m + "    type   " + type);
		if (m == null)
			return false;
		int bindId = -1;
		if (type.equals("1")) {
			bindId = 1;
		} else if (type.equals("2")) {
			bindId = 3;
		}
		if (bindId < 0)
			return false;
		String params = "a=" + m + "&b=" + bindId;
		AppLog.logKlog("AccountModeManager   bindId    " + m);
		String url = UrlConfig.resolveUrl(ApiEndpoint.USER_CHECK_IS_REGISTER);
		byte[] resByte = httpClient.sendPostForBytes(url, AppUtils.encryptString(params));
		AppLog.logKlog("AccountModeManager    postByte    " + Arrays.toString(AppUtils.encryptString(params))
				+ "     resByte    " + Arrays.toString(resByte));
		byte[] decryptedBytes = (resByte != null && KCryptor.isEncrypted(resByte))
				? KCryptor.decrypt(resByte)
				: resByte;
		String res = AppUtilsKt.bytesToString(decryptedBytes);
		// 该账号是否与QQ、微信等帐号关联
		String result = parseBindResult(res);
		AppLog.logKlog("AccountModeManager    checkReg    res   " + res + "   result  " + result);
		// parseBindResult can return a server message instead of "true" or "false"; only the exact
		// text "true" counts as bound.
		return result.equals("true");
	}

	// 解析是否绑定
	private String parseBindResult(String data) {
		// o "1" returns the server's m text, or "false" when m is absent. Otherwise the result is
		// "true" only when a is 1; a missing o also gives "false".
		if (data == null || data.trim().length() <= 0)
			return "false";
		boolean isBind = false;
		try {
			JSONObject jsonObject = new JSONObject(data);
			AppLog.logKlog("AccountModeManager    jsonSB   "+jsonObject);
			if (!jsonObject.isNull("o")) {
				if ("1".equals(jsonObject.getString("o"))) {
					if (!jsonObject.isNull("m"))
						return jsonObject.getString("m");
					return "false";
				}
				if (!jsonObject.isNull("a") && jsonObject.getInt("a") == 1)
					isBind = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "false";
		}
		return "" + isBind;
	}


	// 获取我的歌曲
	private String fetchMySongs(String user_id, int index, int sring)
			throws NetworkException, DataFetchException {
		// The body is the plain query-style text, unencrypted. Any failure after the connectivity
		// check becomes DataFetchException. A null string from the client is returned as is, and
		// parseXmlList treats it as no list.
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		try {
			String request_str = "user_id=" + user_id + "&page=" + index
					+ "&page_size=" + sring;
			byte[] resByte = request_str.getBytes();
			if (httpClient == null)
				httpClient = new NetworkClient();
			String url = UrlConfig.resolveUrl(ApiEndpoint.GET_MY_SONGS_LIST);
			return httpClient.sendPostForString(url, resByte);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}
	}


	/**
	 * The type parameter is sent as the page number in the query. GET failures become
	 * DataFetchException, but a null or empty reply is returned unchanged and parseXmlSongs
	 * rejects it.
	 */
	private String fetchFavoriteList(String userID, int type, int size)
			throws NetworkException, DataFetchException {
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		if (httpClient == null)
			httpClient = new NetworkClient();
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.GET_MY_FAVORITE_LIST);
			String requestUrl = url + "?user_id=" + userID + "&page=" + type
					+ "&pageSize=" + size;
			return httpClient.sendGet2(requestUrl);
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

	// 分页获取列表
	private String fetchPagedList(String urlString, String userID, int page, int size) throws NetworkException, DataFetchException {
		// A null url returns null before the connectivity check. Transport errors and empty
		// replies both throw DataFetchException, so callers receive only non-blank text or null.
		if (urlString == null)
			return null;
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		if (httpClient == null)
			httpClient = new NetworkClient();
		String res;
		try {
			String requestUrl = urlString + "?userId=" + userID + "&page=" + page;
			res = httpClient.sendGet2(requestUrl);
		} catch (Exception e) {
			throw new DataFetchException();
		}
		if (res == null || res.trim().length() == 0)
			throw new DataFetchException();
		return res;
	}

	// 解析云歌列表
	ArrayList<CloudBackSongInfo> parseSongList(String data)
			throws JSONException {
		// Throws like parseFavoriteSongs: JSON errors and Integer.parseInt failures reach
		// searchCloudSongs's catch. o "-1" gives null, and a missing "a" gives an empty list. np,
		// when present, updates the static AppUtils.nextPage.
		ArrayList<CloudBackSongInfo> cactusSong = null;
		if (data == null || data.trim().length() == 0)
			return null;
		JSONObject jsonObj = new JSONObject(data);
		if (!jsonObj.isNull("o") && jsonObj.getString("o").equals("-1"))
			return null;
		if (!jsonObj.isNull("np"))
			AppUtils.nextPage = jsonObj.optString("np");
		cactusSong = new ArrayList<CloudBackSongInfo>();
		if (!jsonObj.isNull("a")) {
			String songInfo = jsonObj.getString("a");
			JSONArray jsonArray = new JSONArray(songInfo);
			for (int i = 0; i < jsonArray.length(); i++) {
				CloudBackSongInfo song = new CloudBackSongInfo();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (!jsonObject.isNull("a1"))
					song.setRecordId(jsonObject.getString("a1"));
				if (!jsonObject.isNull("a2"))
					song.setSongId(jsonObject.getString("a2"));
				if (!jsonObject.isNull("a3"))
					song.setSongName(jsonObject.getString("a3"));
				if (!jsonObject.isNull("a4"))
					song.setScore(Integer.parseInt(jsonObject
							.getString("a4")));
				if (!jsonObject.isNull("a5"))
					song.setRecordTime(jsonObject.getString("a5"));
				if (!jsonObject.isNull("a6"))
					song.setSinger(jsonObject.getString("a6"));
				if (!jsonObject.isNull("a7"))
					song.setRecMp3Url(jsonObject.getString("a7"));
				if (!jsonObject.isNull("a8"))
					song.setRecType(Integer.parseInt(jsonObject
							.getString("a8")));
				if (!jsonObject.isNull("a9"))
					song.setSources(jsonObject.getString("a9"));
				if (!jsonObject.isNull("a10"))
					song.setPartinChorusUserId(jsonObject.getString("a10"));
				if (!jsonObject.isNull("a11"))
					song.setLrcFileUrl(jsonObject.getString("a11"));
				if (!jsonObject.isNull("a12"))
					song.setToneFileUrl(jsonObject.getString("a12"));
				if (!jsonObject.isNull("a13"))
					song.setLrcFileSize(Integer.parseInt(jsonObject
							.getString("a13")));
				if (!jsonObject.isNull("a14"))
					song.setMp3FileSize(Integer.parseInt(jsonObject
							.getString("a14")));
				if (!jsonObject.isNull("a15"))
					song.setSingleScoreFileSize(Integer.parseInt(jsonObject
							.getString("a15")));
				if (!jsonObject.isNull("a16"))
					song.setStatus(Integer.parseInt(jsonObject
							.getString("a16")));
				if (!jsonObject.isNull("a17"))
					song.setTotalScoreFileSize(Integer.parseInt(jsonObject
							.getString("a17")));
				if (!jsonObject.isNull("a18"))
					song.setOriginSongId(jsonObject.getString("a18"));
				if (!jsonObject.isNull("a19"))
					song.setExtraName(jsonObject.getString("a19"));
				if (!jsonObject.isNull("a20")) {
					int lrcType = Integer.parseInt(jsonObject
							.getString("a20"));
					// An a20 value of 5 is stored as 2; every other value is kept as is.
					if (lrcType == 5)
						song.setLrcType(2);
					else
						song.setLrcType(lrcType);
				}
				if (!jsonObject.isNull("a23"))
					song.setSingleScoreFileUrl(jsonObject.getString("a23"));
				if (!jsonObject.isNull("a24"))
					song.setExtendsMp3Url(jsonObject.getString("a24"));
				if (!jsonObject.isNull("a25"))
					song.setRecPlayUrl(jsonObject.getString("a25"));
				if (!jsonObject.isNull("a26"))
					song.setPartinChorusUserName(jsonObject.getString("a26"));
				// Unlike the other fields, a27 is read through JsonUtil.getJsonInt without a
				// presence check.
				song.setProgressCount(JsonUtil.getJsonInt(jsonObject, "a27"));
				cactusSong.add(song);
			}
		}
		return cactusSong;
	}

	/**
	 * Connectivity is checked before the arguments, so an offline call with blank input still
	 * throws NetworkException. A blank userId, name or head returns null. index is passed as
	 * packUpdateUserInfo's type, so 4 makes head a file path encoded as PNG. Failures are rethrown
	 * as plain Exception carrying only the message.
	 */
	public RawResponse updateUserInfoByType(String userId, int index, String name, String head) throws Exception {
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		if (userId == null || userId.trim().length() <= 0 || name == null
				|| name.trim().length() <= 0 || head == null
				|| head.trim().length() <= 0)
			return null;
		if (httpClient == null)
			httpClient = new NetworkClient();
		String result;
		try {
			byte[] data = packUpdateUserInfo(userId, index, name, head);
			result = httpClient.sendPostForString(UrlConfig.resolveUrl(ApiEndpoint.UPDATE_USER_INFO_BY_TYPE),KCryptor.encrypt(data));
			AppLog.getInstance().logDebug("***********result:" + result);
			return parseStatusResult(result);
		} catch (Exception e){
			throw new Exception(e.getMessage());
		}finally {
			httpClient = null;
		}
	}

	/**
	 * Packs userID as the int and userId2 as the length-prefixed string, then follows the same
	 * encrypt, post and parseStatusResult path as addFavorite.
	 */
	public RawResponse addAttention(String userID, String userId2) {
		String response = postRequest(UrlConfig.resolveUrl(ApiEndpoint.ADD_ATTENTION),KCryptor.encrypt(packIdPair(userID, userId2)));
		RawResponse retval = parseStatusResult(response);
		return retval;
	}


	// 同意直播协议
	public void acceptLiveAgreement(final String version) {
		// Runs on a new thread with its own NetworkClient, so it neither uses nor can be cancelled
		// through the shared httpClient, and the caller gets no result. Failures, including no
		// connectivity, are only printed.
		new Thread() {
			@Override
			public void run() {
				NetworkClient client = new NetworkClient();
				try {
					if (!NetworkClient.isNetworkAvailable())
						throw new NetworkException();
					client.sendGet2(TextUtil.concat(UrlConfig.resolveUrl(ApiEndpoint.ACCEPT_LIVE_AGREEMENT),
							"?userId=", AccountDbManager.getInstance().getCurrentUserId(), "&version=", version));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	//最近登录
	public ItemList getRecentLoginList(int type) {
		// Returns null on any failure, or when parseRecentLoginList rejects the reply. The params
		// are UTF-8 encoded and encrypted with KCryptor directly, not through
		// AppUtils.encryptString. A null reply throws at resByte.length inside the try and is
		// caught there.
		ItemList retList = null;
		if(httpClient == null)
			httpClient = new NetworkClient();
		try{
			String params = "user_id=" + AccountDbManager.getInstance().getCurrentUserId() + "&page=" + type;
			String url = UrlConfig.resolveUrl(ApiEndpoint.GET_RECENT_LOGIN_LIST);
			AppLog.logKlog("getRecentLoginList url:" + url + ", params:" + params);
			byte[] resByte = httpClient.sendPostForBytes(url,KCryptor.encrypt((params.getBytes(CharsetConstants.UTF_8))));
			AppLog.logKlog("getRecentLoginList res len:" + resByte.length);
			String res;
			if (KCryptor.isEncrypted(resByte)){
				AppLog.logKlog("getRecentLoginList Encrypted res len:" + resByte.length);
				res = AppUtilsKt.bytesToString(KCryptor.decrypt(resByte));
			} else {
				res = AppUtilsKt.bytesToString(resByte);
			}
			AppLog.logKlog("getRecentLoginList res:" + res);
			if(res != null){
				retList = parseRecentLoginList(res);
			}
		}catch(Exception e){
			e.printStackTrace();
			AppLog.logKlog("getRecentLoginList err:" + e.getLocalizedMessage());
		}
		return retList;
	}

	// 解析最近登录的json数据
	private ItemList parseRecentLoginList(String res) {
		// Accepts only o == 0, and np == 1 turns on multi-select for the list. Each item's title
		// is a3 and a6 joined by a space, so "A" and "B" give "A B". a4 == 1 marks the item
		// selected. Any exception, even midway through the items, returns null rather than a
		// partial list.
		try {
			JSONObject object = new JSONObject(res);
			if (object.isNull("o") || object.getInt("o") != 0) {
				return null;
			}
			ItemList retList = new ItemList();
			if(!object.isNull("np") && object.getInt("np") == 1){
				retList.setMultiSelect(true);
			}
			if (!object.isNull("a")) {
				JSONArray array = object.getJSONArray("a");
				for (int i = 0; i < array.length(); ++i) {
					JSONObject item = array.getJSONObject(i);
					ItemData info = new ItemData();
					info.setItemId(JsonUtil.getJsonLong(item,"a1"));
					info.setCount(JsonUtil.getJsonInt(item,"a2"));
					info.setSelected(JsonUtil.getJsonInt(item,"a4") == 1);
					info.setDescription(JsonUtil.getJsonString(item,"a5"));
					info.setTitle(JsonUtil.getJsonString(item,"a3") + " " + JsonUtil.getJsonString(item,"a6"));
					retList.addItem(info);
				}
			}
			return retList;
		} catch (Exception e) {
		}
		return null;
	}

	// 下线最近登录的设备
	public boolean offlineDevice(long id) {
		// True only for a reply with o == 0; any failure, including a null reply, gives false. The
		// reply is decrypted only when it is flagged as encrypted.
		if (httpClient == null)
			httpClient = new NetworkClient();
		try {
			String params = "id=" + id;
			String url = UrlConfig.resolveUrl(ApiEndpoint.OFF_LINE_RECENT_LOGIN);
			AppLog.logKlog("offlineDevice url:" + url + ", params:" + params);
			byte[] resByte = httpClient.sendPostForBytes(url, KCryptor.encrypt(params.getBytes(CharsetConstants.UTF_8)));
			AppLog.logKlog("offlineDevice res len:" + resByte.length);
			String res;
			if (KCryptor.isEncrypted(resByte)) {
				AppLog.logKlog("offlineDevice Encrypted res len:" + resByte.length);
				res = AppUtilsKt.bytesToString(KCryptor.decrypt(resByte));
			} else {
				res = AppUtilsKt.bytesToString(resByte);
			}
			AppLog.logKlog("offlineDevice res:" + res);
			JSONObject object = new JSONObject(res);
			if (!object.isNull("o") && object.getInt("o") == 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.logKlog("getRecentLoginList err:" + e.getLocalizedMessage());
		}
		return false;
	}

	//检验账号登录状态
	public boolean validateLoginDevice(String userId, String loginType){
		// Only an encrypted reply with o == 1 counts as logged out. The user's exit state is saved
		// and the user removed before the dialog is queued, using the server's m or a fixed
		// fallback text. If the top activity is null, the exception is caught after loggedOut is
		// already true, so the method still returns true. The dialog is posted with runOnUiThread
		// because this check runs on the caller's thread.
		if(httpClient == null)
			httpClient = new NetworkClient();
		boolean loggedOut = false;
		String url = UrlConfig.resolveUrl(ApiEndpoint.VALIDATE_LOGIN_DEVICE);
		String param = "userId=" + userId + "&loginType=" + loginType;
		AppLog.logKlog("检查登录状态参数：" + param);
		try{
			byte[] res = httpClient.sendPostForBytes(url,AppUtils.encryptString(param));
			if(res != null && KCryptor.isEncrypted(res)){
				byte[] dec = KCryptor.decrypt(res);
				String r = new String(dec, CharsetConstants.UTF_8);
				AppLog.logKlog("检查账号状态结果：" + r);
				JSONObject object = new JSONObject(r);
				int o = JsonUtil.getJsonInt(object, "o");
				if(o == 1){
					loggedOut = true;
					String m = JsonUtil.getJsonString(object, "m");
					if(m == null || m.length() == 0){
						m = "您已通过手机退出当前设备,如非本人操作，建议您尽快修改密码以确保帐号安全";
					}

					AccountDbManager.getInstance().saveExitState(userId);
					AccountDbManager.getInstance().removeUser(userId);
					// 弹框提示
					Activity activity = ActivityStackManager.getInstance().getTopActivity();
					// m is reassigned above, so it is copied into finalM for the lambda to capture
					// an effectively final variable.
					String finalM = m;
					activity.runOnUiThread(() -> showLoginWarning(activity, finalM));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return loggedOut;
	}

	//歌星获取个人信息接口
	public UserInfo parseUserDetail(String res){
		// Rejects empty input and o "1". Otherwise each of the keys a through j fills one UserInfo
		// field in turn, and a JSON error returns the partly filled object.
		if(res == null || res.trim().length() <= 0)
			return null;
		UserInfo retUserInfo = null;
		try{
			JSONObject obj = new JSONObject(res);
			if(!obj.isNull("o") && "1".equals(obj.getString("o"))){
				return null;
			}
			retUserInfo = new UserInfo();
			if(!obj.isNull("a")){
				retUserInfo.setUserId(obj.getString("a"));
			}
			if(!obj.isNull("b")){
				retUserInfo.setToken(obj.getString("b"));
			}
			if(!obj.isNull("c")){
				retUserInfo.setLoginType(obj.getString("c"));
			}
			if(!obj.isNull("d")){
				retUserInfo.setNickname(obj.getString("d"));
			}
			if(!obj.isNull("e")){
				retUserInfo.setAvatar(obj.getString("e"));
			}
			if(!obj.isNull("f")){
				retUserInfo.setPhone(obj.getString("f"));
			}
			if(!obj.isNull("g")){
				retUserInfo.setEmail(obj.getString("g"));
			}
			if(!obj.isNull("h")){
				retUserInfo.setSex(obj.getString("h"));
			}
			if(!obj.isNull("i")){
				retUserInfo.setBirthday(obj.getString("i"));
			}
			if(!obj.isNull("j")){
				retUserInfo.setRegion(obj.getString("j"));
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return retUserInfo;
	}

	/**
	 * The reply is plain text "code|value", not JSON. Only a reply of exactly two parts with code
	 * "0" returns the value: "0|abc" gives "abc", while "1|abc" or "0|a|b" give null.
	 * currentUserId is sent as oldAppId and oldUserId as newAppId, in an unencrypted UTF-8 body.
	 */
	public String mergeAppId(String currentUserId, String oldUserId) throws NetworkException {
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		if (httpClient == null)
			httpClient = new NetworkClient();
		String result = null;
		try {
			String request_str = "oldAppId=" + currentUserId + "&" + "newAppId=" + oldUserId;
			byte[] body = request_str.getBytes("UTF-8");
			String url = UrlConfig.resolveUrl(ApiEndpoint.APP_MERGE);
			String data = httpClient.sendPostForString(url, body);
			if (data != null && data.trim().length() > 0) {
				String[] t = data.split("\\|");
				if (t != null && t.length == 2 && "0".equals(t[0])) {
					result = t[1];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 导入微博歌曲
	public String importWeiboSongs(String userId, int weiboType) {
		// Needs a non-empty userId and a stored table row whose third field is non-empty; that
		// field is sent as weibo_user_id. Otherwise it returns null without a request. On success
		// it returns the raw reply string, and on failure null.
		String result = null;
		if (userId != null && userId.length() > 0) {
			String[] account = AccountDbManager.getInstance().getTableRow("DB_SINA_OAUTH_TWO_ACCOUNT_TABLE");
			if (account != null && account.length > 0 && account[2] != null && account[2].length() > 0) {
				String weiboUserId = account[2];
				if (httpClient == null)
					httpClient = new NetworkClient();
				try {
					byte[] body = ("user_id=" + URLEncoder.encode(userId, "UTF-8") + "&weibo_user_id="
							+ URLEncoder.encode(weiboUserId, "UTF-8") + "&weibo_type=" + weiboType).getBytes();
					result = httpClient.sendPostForString(UrlConfig.resolveUrl(ApiEndpoint.TALENT_IMPORT_SINGS), body);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	//设置更新KG号接口
	public Object[] updateKgidInfo(String userId, String pswd, String kgId) throws Exception {
		// Returns {code, message} from parseCodeMessage, or null for a failed send or an empty
		// reply. The reply is decoded with AppUtils.decryptToString whenever bytes arrive.
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		String data = "userId=" + userId + "&passWord=" + pswd + "&kgId=" + kgId;
		String res = null;
		// 日志中不输出密码
		AppLog.logKlog("传过去的参数 params   " + "userId=" + userId + "&kgId=" + kgId);
		if (httpClient == null)
			httpClient = new NetworkClient();
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.UPINFO_KGID);
			byte[] resByte = httpClient.sendPostForBytes(url, AppUtils.encryptString(data));
			if (resByte != null) {
				res = AppUtils.decryptToString(resByte);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			httpClient = null;
		}
		AppLog.getInstance().logDebug("***********json:" + res);
		return parseCodeMessage(res);
	}

	/**
	 * code defaults to -1 and message to null. A JSON error keeps whatever was read before it, so
	 * any non-empty input yields the two-element array.
	 */
	private Object[] parseCodeMessage(String data) {
		Object[] result = null;
		if (data == null || data.trim().length() == 0)
			return null;
		int code = -1;
		String message = null;
		try {
			JSONObject obj = new JSONObject(data);
			if (!obj.isNull("o"))code = obj.getInt("o");
			if (!obj.isNull("m"))message = obj.getString("m");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		result = new Object[]{code, message};
		return result;
	}

	// 获取KG号信息
	public Object[] getKgidInfo(String userId) throws Exception {
		// Sends a GET with userId unencoded in the query, decodes the reply with
		// AppUtils.decryptToString, and parses it into six values.
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		String url = UrlConfig.resolveUrl(ApiEndpoint.GETUSER_KGIDINFO) + "?userId=" + userId;
		if (httpClient == null)
			httpClient = new NetworkClient();
		String res = null;
		try {
			byte[] resByte = httpClient.sendGetForBytes(url);
			if (resByte != null) {
				res = AppUtils.decryptToString(resByte);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient = null;
		}
		AppLog.getInstance().logDebug("***********json:" + res);
		return parseKgidInfo(res);
	}

	/**
	 * Returns {code, message, a, b as a list, c, d}, with defaults -1, a fixed failure text, 0, an
	 * empty list, 0 and 1. A JSON error keeps the values read so far; only empty input returns
	 * null.
	 */
	private Object[] parseKgidInfo(String data) {
		if (data == null || data.trim().length() == 0)
			return null;
		int code = -1;
		String message = "失败";
		ArrayList<String> items = new ArrayList<String>();
		int value = 0;
		int count = 0;
		int flag = 1;
		try {
			JSONObject obj = new JSONObject(data);
			if (!obj.isNull("o"))
				code = obj.getInt("o");
			if (!obj.isNull("m"))
				message = obj.getString("m");
			value = !obj.isNull("a") ? obj.getInt("a") : 0;
			if (!obj.isNull("b")) {
				JSONArray array = obj.getJSONArray("b");
				for (int i = 0; i < array.length(); i++) {
					items.add(array.getString(i));
				}
			}
			count = !obj.isNull("c") ? obj.getInt("c") : 0;
			if (!obj.isNull("d"))
				flag = obj.getInt("d");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new Object[]{code, message, value, items, count, flag};
	}

	// 获取替换信息
	public Object[] getReplaceInfo(String userId) throws Exception {
		// Same fetch and decode steps as getKgidInfo, against the replace endpoint.
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		String url = UrlConfig.resolveUrl(ApiEndpoint.UPINFO_REPLACE) + "?userId=" + userId;
		if (httpClient == null)
			httpClient = new NetworkClient();
		String res = null;
		try {
			byte[] resByte = httpClient.sendGetForBytes(url);
			if (resByte != null) {
				res = AppUtils.decryptToString(resByte);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient = null;
		}
		AppLog.getInstance().logDebug("***********json:" + res);
		return parseReplaceResult(res);
	}

	/**
	 * When m is missing or empty, code 1 and code -1 each get a fixed fallback message, and other
	 * codes keep a null message. A missing o counts as -1, so it also gets the -1 text.
	 */
	private Object[] parseReplaceResult(String data) {
		String message = null;
		if (data == null || data.trim().length() == 0)
			return null;
		int code = -1;
		try {
			JSONObject obj = new JSONObject(data);
			if (!obj.isNull("o"))
				code = obj.getInt("o");
			else
				code = -1;
			if (!obj.isNull("m"))
				message = obj.getString("m");
			if (message == null || message.length() <= 0) {
				if (code == 1)
					message = "您的余额不足，请前往充值";
				else if (code == -1)
					message = "扣除钻石失败，请重新尝试";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new Object[]{code, message};
	}

	//更新用户的详细资料信息
	public String updateTalentInfo(String nickName, String gender, String city,
								   String school, String region, Bitmap bitmap, String lmg, String verify) throws Exception {
		// Requires a current user id. Arguments fill packTalentUserInfo's slots by position: city
		// goes to the region slot, school to city, region to school, lmg to phone and verify to
		// the image path. The packed body is encrypted with KCryptor before posting, and the raw
		// reply string is returned.
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		String result = null;
		byte[] data;
		String currentUserId = AccountDbManager.getInstance().getCurrentUserId();
		if (currentUserId == null || currentUserId.trim().length() <= 0)
			return null;
		AppLog.getInstance().logDebug("***********head bitmap:" + bitmap);
		if (httpClient == null)
			httpClient = new NetworkClient();
		try {
			data = packTalentUserInfo(currentUserId, nickName, gender, city, school, region, bitmap, lmg, verify);
			result = httpClient.sendPostForString(UrlConfig.resolveUrl(ApiEndpoint.TALENT_UPDATE_USER_INFO), KCryptor.encrypt(data));
			AppLog.getInstance().logDebug("***********result:" + result);
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		} finally {
			httpClient = null;
		}
		return result;
	}


	/**
	 * Same request, decode and parse steps as updateKgidInfo, against a different endpoint and
	 * sending userId and passWord. Returns {code, message}, or null for a failed send or an empty
	 * reply.
	 */
	public Object[] kgidLogin(String userid, String psw) throws Exception {
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		String data = "userId=" + userid + "&passWord=" + psw;
		String res = null;
		// 日志中不输出密码
		AppLog.logKlog("传过去的参数 params" + "userId=" + userid);
		if (httpClient == null)
			httpClient = new NetworkClient();
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.UPDATA_KGID_PWD);
			byte[] resByte = httpClient.sendPostForBytes(url, AppUtils.encryptString(data));
			if (resByte != null) {
				res = AppUtils.decryptToString(resByte);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			httpClient = null;
		}
		AppLog.getInstance().logDebug("***********json:" + res);
		return parseCodeMessage(res);
	}
}
