/*
 * Manages the current user's contact groups and remark names through one shared instance with a
 * NetworkClient. Requests use the current user id from AccountDbManager. Groups fetched as JSON
 * can be kept in one preference string. saveLocalGroups writes that string in a "herok@"/"herok#"
 * delimited form, getLocalGroups reads it back, and clearLocalGroups empties it. Adding a followed
 * user to groups and pushing group edits report success as a boolean, while setAttentionRemark
 * returns an error text or null.
 */
package api;

import com.welrafen.kcrypt.KCryptor;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import app.error.DataFetchException;
import app.error.NetworkException;
import app.download2.AccountDbManager;
import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.order.UserSelection;
import app.util2.DeviceInfo;
import app.util2.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupManager {

	private NetworkClient client = null;
	private final String okCode = "0";
	private final String errorCode = "1";

	private static GroupManager instance;

	private GroupManager() {
		client = new NetworkClient();
	}

	public static GroupManager getInstance() {
		if (instance == null) {
			instance = new GroupManager();
		}
		return instance;
	}

	/**
	 * Returns true unless "o" equals "1". An empty body or a missing "o" gives false, and
	 * malformed JSON throws to the caller.
	 */
	private boolean parseStatus(String body) throws JSONException {
		if (body != null && body.trim().length() != 0) {
			JSONObject json = new JSONObject(body);
			if (!json.isNull("o")) {
				return !(json.getString("o").equals("1"));
			}
		}
		return false;
	}

	/**
	 * "a" is read as text and parsed again, so it works whether it arrives as an array or as a
	 * string holding one. A missing "a" yields an empty list, and "o" equal to errorCode yields
	 * null.
	 */
	private ArrayList<UserSelection> parseGroupList(String body) throws JSONException {
		if (body != null && body.trim().length() != 0) {
			ArrayList<UserSelection> list = null;
			JSONObject json = new JSONObject(body);
			if (!json.isNull("o") && json.getString("o").equals(errorCode)) {
				return null;
			}
			list = new ArrayList<UserSelection>();
			if (!json.isNull("a")) {
				JSONArray array = new JSONArray(json.getString("a"));
				for (int i = 0; i < array.length(); i++) {
					UserSelection info = new UserSelection();
					JSONObject obj = array.getJSONObject(i);
					if (!obj.isNull("a1")) {
						info.setGroupId(obj.getString("a1"));
					}
					if (!obj.isNull("a2")) {
						info.setGroupName(obj.getString("a2"));
					}
					list.add(info);
				}
			}
			return list;
		}
		return null;
	}

	public boolean addGroupUser(ArrayList<String> infoList, String attentionUserId)
			throws NetworkException, Exception {
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		if (client == null) {
			client = new NetworkClient();
		}
		String userId = AccountDbManager.getInstance().getCurrentUserId();
		if (infoList != null && attentionUserId != null && userId != null) {
			// Joins the group names with "|" and drops the trailing one, so ["A","B"] becomes
			// "A|B" and an empty list sends "". A null argument or no current user returns false
			// without any request.
			StringBuffer sb = new StringBuffer();
			for (String info : infoList) {
				sb.append(info).append("|");
			}
			String jf = "";
			if (sb.length() != 0) {
				jf = sb.substring(0, sb.length() - 1);
			}
			String reqUrl = UrlConfig.resolveUrl(ApiEndpoint.ADD_GROUP_USER) + "?user_id="
					+ userId + "&attention_user_id=" + attentionUserId + "&group_name="
					+ URLEncoder.encode(jf, "utf-8");
			String msg = client.sendGet2(reqUrl);
			// Success only when the body is exactly "0".
			return msg.equals("0");
		}
		return false;
	}


	public ArrayList<UserSelection> getLocalGroups() {
		ArrayList<UserSelection> list = null;
		String allGroupInfo = PrefsHelper.getStringPref("KURO_OK_GROUP_INFO", "");
		if (allGroupInfo != null && allGroupInfo.trim().length() > 0) {
			list = new ArrayList<UserSelection>();
			// Splits entries on "herok#", then each one into id and name on "herok@". For example,
			// "1herok@Friendsherok#2herok@Work" gives groups 1 and 2. Entries without exactly two
			// parts are skipped, and an empty preference gives null, not an empty list.
			String[] infoArray = allGroupInfo.split("herok#");
			for (int i = 0; i < infoArray.length; i++) {
				String[] gi = infoArray[i].split("herok@");
				if (gi != null && gi.length == 2) {
					UserSelection info = new UserSelection();
					info.setGroupId(gi[0]);
					info.setGroupName(gi[1]);
					list.add(info);
				}
			}
		}
		return list;
	}

	public ArrayList<UserSelection> fetchGroups() throws NetworkException, DataFetchException {
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		if (client == null) {
			client = new NetworkClient();
		}
		String userId = AccountDbManager.getInstance().getCurrentUserId();
		String reqUrl = UrlConfig.resolveUrl(ApiEndpoint.GET_USER_GROUP) + "?user_id=" + userId + "&platform="
				+ DeviceInfo.getPlatformType() + "&channel_id="
				+ DeviceInfo.getChannelId();
		ArrayList<UserSelection> list = null;
		try {
			list = parseGroupList(client.sendGet2(reqUrl));
			// 过滤不可显示的分组
			if (list != null && list.size() > 0) {
				// Walks backwards so a removal does not shift the items still to visit. A null
				// group name throws here and surfaces as DataFetchException.
				for (int i = list.size() - 1; i >= 0; i--) {
					if (list.get(i).getGroupName().trim().length() <= 0) {
						list.remove(i);
					}
				}
			}
		} catch (Exception e) {
			throw new DataFetchException();
		}
		return list;
	}

	public void saveLocalGroups(ArrayList<UserSelection> list) {
		if (list != null && list.size() > 0) {
			// Removes null or blank names from the caller's own list, so the list passed in is
			// changed.
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).getGroupName() == null
						|| list.get(i).getGroupName().trim().length() <= 0) {
					list.remove(i);
				}
			}
			if (list != null && list.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < list.size(); i++) {
					sb.append("" + list.get(i).getGroupId()).append("herok@")
							.append(list.get(i).getGroupName()).append("herok#");
				}
				String str = sb.toString();
				// Cuts the final "herok#", six characters, so groups 1:Friends and 2:Work are
				// stored as "1herok@Friendsherok#2herok@Work", the form getLocalGroups reads.
				PrefsHelper.putStringPref("KURO_OK_GROUP_INFO",
						str.substring(0, str.length() - 6));
			} else {
				PrefsHelper.putStringPref("KURO_OK_GROUP_INFO", "");
			}
		} else {
			PrefsHelper.putStringPref("KURO_OK_GROUP_INFO", "");
		}
	}

	public boolean updateGroups(ArrayList<UserSelection> list) throws NetworkException, Exception {
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		if (client == null) {
			client = new NetworkClient();
		}
		String userId = AccountDbManager.getInstance().getCurrentUserId();
		if (list != null && userId != null) {
			Iterator<UserSelection> it = list.iterator();
			StringBuffer sb = new StringBuffer();
			while (it.hasNext()) {
				UserSelection info = it.next();
				// Each group becomes "id|encodedName|count", joined by commas, for example
				// "1|Friends|3,2|Work|0"; the outcome comes from parseStatus.
				sb.append(info.getGroupId() + "|").append(URLEncoder.encode(info.getGroupName(),"utf-8") + "|")
						.append(info.getCount());
				if (it.hasNext()) {
					sb.append(",");
				}
			}
			String substr = sb.toString();
			String reqUrl = UrlConfig.resolveUrl(ApiEndpoint.UPDATE_GROUPS) + "?user_id=" + userId
					+ "&is_update=" + substr;
			String msg = client.sendGet2(reqUrl);
			return parseStatus(msg);
		}
		return false;
	}
	/**
	 * Returns null when the server answers "o" equal to 0. Otherwise it returns the server's "m"
	 * text when that is not blank, else the default failure text; an empty reply or a missing "o"
	 * also keeps the default. Any error while encrypting, posting or parsing is rethrown as a bare
	 * Exception, losing the cause.
	 */
	public String setAttentionRemark(String attentionuserid, String remarkname) throws Exception{
		if(!NetworkClient.isNetworkAvailable())throw new NetworkException();
		if(client == null)client = new NetworkClient();
		String errorMessage = "设置备注名失败";
		String userid = AccountDbManager.getInstance().getCurrentUserId();
		String url = UrlConfig.resolveUrl(ApiEndpoint.KURO_ADDATTENTIONREMARKNAME);
		// The values are concatenated, with only the name URL-encoded, before the whole string is encrypted.
		String param = "userId=" + userid + "&attUserId=" + attentionuserid + "&name=" + URLEncoder.encode(remarkname, "utf-8");
		try {
			byte[] content = KCryptor.encrypt(param.getBytes());
			String xml = client.sendPostForString(url, content);
			if(xml!=null&&xml.trim().length()>0){
				JSONObject json = new JSONObject(xml);
				if(!json.isNull("o")){
					int status = Integer.parseInt(json.getString("o"));
					if(status == 0){
						errorMessage = null;
					}
					else{
						String msg = json.optString("m", "");
						if(msg!=null&&msg.trim().length()>0){
							errorMessage = msg;
						}
					}
				}
			}
		} catch (Exception e) {
			throw new Exception();
		}
		return errorMessage;
	}
	
	/**
	 * Afterwards getLocalGroups returns null.
	 */
	public void clearLocalGroups(){
		PrefsHelper.putStringPref("KURO_OK_GROUP_INFO", "");
	}
}
