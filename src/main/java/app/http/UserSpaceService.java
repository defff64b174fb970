package app.http;

import android.app.Activity;
import android.content.Intent;

import com.app.hero.model.JsonUtilsKt;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

import api.AccountApi;
import api.GroupManager;
import api.SocialApi;
import app.emoji.bean.ErrorInfo;
import app.emoji.bean.ErrorResult;
import app.emoji.bean.RawResponse;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.model4.ContentGroup;
import app.ui.adapter4.SelectionState;
import app.net.ApiEndpoint;
import app.order.Item;
import app.order.Record;
import app.order.UserSelection;
import app.talent.model.ProfileInfo;
import app.ui.adapter4.TalentItem;
import app.util2.JsonUtil;

/**
 * Client of the user space relations: follows and fans (the account calls it inherits), groups,
 * remarks, the blacklist, and the user's own song and chorus lists with their order and priority.
 * Calls post form text through SocialApi (encrypted with KCryptor) and read a reply whose "o" is the status
 * ("0" is success), "m" the message and "l" the list.
 */
public class UserSpaceService extends AccountApi {

	private final SocialApi api = SocialApi.getInstance();

	/** The list "l" of a successful reply; null when the server refuses. */
	private <T> ArrayList<T> fetchList(ApiEndpoint endpoint, String args, Type type) throws NetworkException, DataFetchException {
		JSONObject json = api.json(api.post(endpoint, args));
		if (json == null) throw new DataFetchException();
		if (JsonUtil.getJsonInt(json, "o") != 0) return null;
		return api.list(json, "l", type);
	}

	// ---- follows and fans ----

	public ArrayList<ProfileInfo> getFollowList(String userId, int page, int size) throws DataFetchException, NetworkException {
		return getAttentionList(userId, page, size);
	}

	public ArrayList<ProfileInfo> fetchUsers(String userId, int page, int size) throws DataFetchException, NetworkException {
		return getAttentionList(userId, page, size);
	}

	public ArrayList<ProfileInfo> getFanList(String userId, int page, int size) throws DataFetchException, NetworkException {
		return getFansList(userId, page, size);
	}

	public ArrayList<ProfileInfo> loadFansPage(String userId, int page, int size) throws DataFetchException, NetworkException {
		return getFansList(userId, page, size);
	}

	/** type 1: the ids are followed users. */
	public RawResponse removeAttention(String userId, int type, String ids, String names) {
		return delAttentOrFans(userId, type, ids, names);
	}

	/** type 0: the ids are fans. */
	public RawResponse removeFans(String userId, int type, String ids, String names) {
		return delAttentOrFans(userId, type, ids, names);
	}

	/** Follows the target; the answer's code is the server's status. */
	public RawResponse queryAttention(String userId, String targetId) {
		return addAttention(userId, targetId);
	}

	public RawResponse checkBlacklist(String userId, String targetId) {
		return addAttention(userId, targetId);
	}

	/** Unfollows; the status as text, "-1" when there was no reply. */
	public String queryBlacklistCode(String userId, String userId2, String type) {
		return cancelAttention(userId, userId2, type);
	}

	public Record fetchUserInfo(String userId, String currentUserId) throws DataFetchException, NetworkException {
		JSONObject json = api.json(api.post(ApiEndpoint.GET_USER_SPACE_RELATION, "userId=" + userId + "&currentUserId=" + currentUserId));
		if (json == null) throw new DataFetchException();
		if (JsonUtil.getJsonInt(json, "o") != 0) return null;
		return JsonUtilsKt.getGSON().fromJson(json.toString(), Record.class);
	}

	/** Null on success, else the server's message. */
	public String setRemark(String userId, String remark) throws NetworkException {
		JSONObject json = api.json(api.post(ApiEndpoint.KURO_ADDATTENTIONREMARKNAME, "userId=" + userId + "&name=" + api.enc(remark)));
		if (json == null) return "";
		if (JsonUtil.getJsonInt(json, "o") == 0) return null;
		String m = JsonUtil.getJsonString(json, "m");
		return m == null ? "" : m;
	}

	// ---- groups ----

	/** The user's groups; null when they could not be read. */
	public ArrayList<UserSelection> fetchGroups() {
		try {
			return GroupManager.getInstance().fetchGroups();
		} catch (NetworkException | DataFetchException e) {
			return null;
		}
	}

	public ArrayList<UserSelection> getGroups() {
		return fetchGroups();
	}

	/** Puts the user into the groups given by name, as the group pickers hand them over. */
	public boolean setGroups(ArrayList<String> groupNames, String targetId) throws NetworkException {
		try {
			return GroupManager.getInstance().addGroupUser(groupNames, targetId);
		} catch (NetworkException e) {
			throw e;
		} catch (Exception e) {
			return false;
		}
	}

	/** Opens the group editor, where all groups are listed. */
	public void selectAllGroups(Activity activity) {
		openGroupEditor(activity);
	}

	/** The editor and the blacklist are user space screens, started by name from here. */
	public void openGroupEditor(Activity activity) {
		activity.startActivity(new Intent().setClassName(activity, "com.app.hero.ui.talentspace.UserSpaceEditGroupActivity"));
	}

	// ---- blacklist and reports ----

	/** Opens the blacklist screen. */
	public void launch(Activity activity) {
		activity.startActivity(new Intent().setClassName(activity, "com.app.hero.ui.talentspace.UserSpaceBlackListActivity"));
	}

	public boolean removeBlackList(String targetId, String userId) throws NetworkException {
		return api.status(api.post(ApiEndpoint.DEL_BLACK_LIST, "userId=" + userId + "&targetId=" + targetId)) == 0;
	}

	public boolean reportComment(TalentItem item) throws NetworkException {
		// The report helper puts the reported user in iconUrl, the reason's type in level and the detail in singer.
		return api.status(api.post(ApiEndpoint.USER_ADD_COMPLAINTS, "name=" + api.enc(item.getName()) + "&targetId=" + api.enc(item.getIconUrl())
				+ "&type=" + item.getLevel() + "&title=" + api.enc(item.getTitle()) + "&content=" + api.enc(item.getComment())
				+ "&time=" + api.enc(item.getTime()) + "&detail=" + api.enc(item.getSinger()))) == 0;
	}

	// ---- own songs and choruses ----

	/** Plays the record of that code. */
	public void openRecord(Activity activity, String recordId, String userId) {
		OnlinePlayerActivity.start(activity, recordId, false);
	}

	public ContentGroup getMySongs(String userId, String targetId, int page, int size, int sortType, int orderId)
			throws NetworkException, DataFetchException {
		return contentGroup(api.post(ApiEndpoint.GET_MY_RECORD_CHORUS, "userId=" + userId + "&targetId=" + targetId + "&page=" + page
				+ "&size=" + size + "&type=1&sort=" + sortType + "&orderId=" + orderId));
	}

	public ContentGroup getChorusList(String userId, String targetId, int page, int size, int type, int sortType)
			throws NetworkException, DataFetchException {
		return contentGroup(api.post(ApiEndpoint.GET_MY_RECORD_CHORUS, "userId=" + userId + "&targetId=" + targetId + "&page=" + page
				+ "&size=" + size + "&type=" + type + "&sort=" + sortType));
	}

	private ContentGroup contentGroup(String jsonStr) throws DataFetchException {
		JSONObject json = api.json(jsonStr);
		if (json == null) throw new DataFetchException();
		if (JsonUtil.getJsonInt(json, "o") != 0) return null;
		ContentGroup group = new ContentGroup();
		group.setItems(api.<Item>list(json, "l", new TypeToken<ArrayList<Item>>() {}.getType()));
		// The page state that the song screen needs besides the list: the count "c", and "np" 1 while more pages follow.
		SelectionState page = new SelectionState();
		page.setSelectedIndex(JsonUtil.getJsonInt(json, "c"));
		page.setSelectAll(JsonUtil.getJsonInt(json, "np") == 1);
		group.setSource(page);
		return group;
	}

	public ArrayList<Item> searchSongs(String userId, String targetId, int page, int size, String word)
			throws NetworkException, DataFetchException {
		return fetchList(ApiEndpoint.SEARCH_USER_RECORD, "userId=" + userId + "&targetId=" + targetId + "&page=" + page
				+ "&size=" + size + "&word=" + api.enc(word), new TypeToken<ArrayList<Item>>() {}.getType());
	}

	public ArrayList<Item> searchSongs(String userId, String targetId, int page, int size, String word, int type)
			throws NetworkException, DataFetchException {
		return fetchList(ApiEndpoint.SEARCH_USER_CHORUS_RECORD, "userId=" + userId + "&targetId=" + targetId + "&page=" + page
				+ "&size=" + size + "&word=" + api.enc(word) + "&type=" + type, new TypeToken<ArrayList<Item>>() {}.getType());
	}

	/** The order types of the song (1) or chorus lists. */
	/** Null when the server gives no readable reply. */
	public ErrorResult getSortList(int type) throws NetworkException {
		JSONObject json = api.json(api.post(ApiEndpoint.GET_SONG_ORDER_LIST, "type=" + type));
		if (json == null) return null;
		ErrorResult result = new ErrorResult();
		result.code = JsonUtil.getJsonInt(json, "o");
		result.message = JsonUtil.getJsonString(json, "m");
		result.errors = api.list(json, "l", new TypeToken<ArrayList<ErrorInfo>>() {}.getType());
		return result;
	}

	public ErrorResult getOrderList(int type) throws NetworkException, DataFetchException {
		return getSortList(type);
	}

	/** 0 on success. */
	public int setSongPriority(String recordId, int priority, int type) throws NetworkException {
		return api.setRecWeightByType(recordId, priority, type);
	}

	public int setPriority(String recordId, int priority, int type) throws NetworkException {
		return setSongPriority(recordId, priority, type);
	}

	/** Shows (1) or hides the chorus' pictures. */
	public RawResponse setPhotoStatus(String recordId, int status) throws NetworkException {
		return api.rawResponse(api.post(ApiEndpoint.UPDATE_CHORUS_PHOTO_SETTING, "recordId=" + recordId + "&status=" + status));
	}

	/** The search screen sets the status under this name. */
	public RawResponse getPhotoStatus(String recordId, int status) throws NetworkException {
		return setPhotoStatus(recordId, status);
	}

	/** The status as text, "-1" when there was no reply. */
	public String deleteFavoriteSongs(String userId, String songIds) {
		try {
			return String.valueOf(api.status(api.post(ApiEndpoint.DEL_FAVORITE, "userId=" + userId + "&ids=" + songIds)));
		} catch (NetworkException e) {
			return "-1";
		}
	}
}
