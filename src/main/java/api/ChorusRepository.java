/*
 * Loads chorus data for the app through one shared instance that owns a NetworkClient. Each public
 * method first checks connectivity and throws NetworkException when offline. It then builds a GET
 * URL with query parameters, fetches the body, and hands it to a dedicated XML parser through
 * Xml.parse, returning what that parser collected. getChorusUserList instead reads a JSON body
 * through parseChorusList. Fetch and parse failures become DataFetchException, except in
 * getChorusUserList, which returns null.
 */
package api;

import android.util.Xml;

import app.model.Record;
import app.model.RankedItem;

import java.util.ArrayList;

import app.chorus.xml.ChorusListParser;
import app.chorus.xml.ChorusRecordParser;
import app.chorus.xml.SongListParser;
import app.chorus.xml.SongRecordParser;
import app.chorus.xml.SpaceParser;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChorusRepository {

	private static ChorusRepository instance;
	private NetworkClient client = null;
	
	private ChorusRepository(){
		client = new NetworkClient();
	}
	
	public static ChorusRepository getInstance(){
		if(instance == null){
			instance = new ChorusRepository();
		}
		return instance;
	}
	
	/**
	 * Reads the JSON user list. It returns null for a blank body, for "o" equal to "1", or for a
	 * count "a" of zero or less. Otherwise it makes one RankedItem per element of "b", copying
	 * fields b1 to b4 only when present. For example, {"a":"1","b":[{"b1":"x"}]} gives one item
	 * with category "x".
	 */
	private ArrayList<RankedItem> parseChorusList(String body){
		if (body != null && body.trim().length() > 0) {
			ArrayList<RankedItem> list = null;
			try {
				JSONObject json = new JSONObject(body);
				if (!json.isNull("o") && json.getString("o").equals("1")) {
					return null;
				}
				// A non-numeric "a" throws NumberFormatException, which the JSONException catch
				// below does not stop, so it reaches the caller.
				if (!json.isNull("a") && Integer.parseInt(json.getString("a")) <= 0) {
					return null;
				}
				list = new ArrayList<RankedItem>();
				JSONArray array = json.getJSONArray("b");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					RankedItem item = new RankedItem();
					if (!obj.isNull("b1")) {
						item.setCategory(obj.getString("b1"));
					}
					if (!obj.isNull("b2")) {
						item.setImageUrl(obj.getString("b2"));
					}
					if (!obj.isNull("b3")) {
						item.setLabel(obj.getString("b3"));
					}
					if (!obj.isNull("b4")) {
						item.setPublishTime(obj.getString("b4"));
					}
					list.add(item);
				}
			} catch (JSONException e) {
				// A JSON error after the list exists returns the items added so far, or an empty
				// list when "b" is absent.
				e.printStackTrace();
			}
			return list;
		}
		return null;
	}

	/**
	 * 获取合唱详情
	 * @param recordId
	 * @param userId
	 * @param curpage
	 * @param pagesize
	 * @return
	 * @throws NetworkException
	 * @throws DataFetchException
	 */
	public Object[] getChorusDetail(String recordId,String userId, int curpage, int pagesize) throws NetworkException, DataFetchException {
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		if (client == null) client = new NetworkClient();
		// Slot 0 holds the parser's record and slot 1 its chorus list; callers must cast by
		// position.
		Object[] objs = new Object[2];
		String url = UrlConfig.resolveUrl(ApiEndpoint.CHORUS_DETAIL) + "?record_id=" + recordId 
				+ "&cur_user_id=" + userId + "&page=" + curpage + "&page_size=" + pagesize;
		try {
			String msg = client.sendGet2(url);
			SpaceParser parser = new SpaceParser();
			Xml.parse(msg, parser);
			objs[0] = parser.getRecord();
			objs[1] = parser.getChorusList();
		} catch (Exception e) {
			// Any failure, from the fetch or the parse, is printed and rethrown as
			// DataFetchException, so callers never receive a half-filled array.
			e.printStackTrace();
			throw new DataFetchException();
		}
		return objs;
	}

	/**
	 * 获取用户的合唱内容首页
	 * @param userId
	 * @param curpage
	 * @param pagesize
	 * @return
	 * @throws NetworkException
	 * @throws DataFetchException
	 */
	public ArrayList<RankedItem> getUserChorusList(String userId, int curpage, int pagesize) throws NetworkException, DataFetchException {
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		String url = UrlConfig.resolveApiUrl(ApiEndpoint.USER_CHOURS) + "?user_id=" + userId
				+ "&page=" + curpage + "&page_size=" + pagesize;
		if (client == null) {
			client = new NetworkClient();
		}
		try {
			String msg = client.sendGet2(url);
			ChorusRecordParser parser = new ChorusRecordParser();
			Xml.parse(msg, parser);
			// Returns whatever list the parser built; any fetch or parse error becomes
			// DataFetchException with the cause dropped.
			return parser.getChorusList();
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

	/**
	 * 获取好友合唱的合唱列表
	 * @param userId
	 * @param curpage
	 * @param pagesize
	 * @return
	 * @throws NetworkException
	 * @throws DataFetchException
	 */
	public ArrayList<RankedItem> getFriendPartChorusList(String userId, int curpage, int pagesize) throws NetworkException, DataFetchException {
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		String url = UrlConfig.resolveUrl(ApiEndpoint.FRIEND_PART_CHOURS) + "?user_id=" + userId
				+ "&page=" + curpage + "&page_size=" + pagesize;
		if (client == null) {
			client = new NetworkClient();
		}
		try {
			String msg = client.sendGet2(url);
			ChorusListParser parser = new ChorusListParser();
			Xml.parse(msg, parser);
			return parser.getChorusList();
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

	/**
	 * 获取好友合唱列表
	 * @param userId
	 * @param curpage
	 * @param pagesize
	 * @return
	 * @throws NetworkException
	 * @throws DataFetchException
	 */
	public ArrayList<Record> getFriendChorusList(String userId, int curpage, int pagesize) throws NetworkException, DataFetchException {
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		String url = UrlConfig.resolveApiUrl(ApiEndpoint.FRIEND_CHOURS) + "?user_id=" + userId
				+ "&page=" + curpage + "&page_size=" + pagesize;
		if (client == null) {
			client = new NetworkClient();
		}
		try {
			String msg = client.sendGet2(url);
			SongListParser parser = new SongListParser();
			Xml.parse(msg, parser);
			return parser.getSongs();
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

	/**
	 * Fetches one page of the chorus home list with no user id, using the same connectivity check
	 * and error mapping as the other list calls.
	 */
	public ArrayList<Record> getChorusHomeList(int curpage, int pagesize) throws NetworkException, DataFetchException {
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		if (client == null) client = new NetworkClient();
		String url = UrlConfig.resolveApiUrl(ApiEndpoint.CHORUS_HOME_PAGE) + "?page=" + curpage
				+ "&page_size=" + pagesize;
		try {
			String msg = client.sendGet2(url);
			SongRecordParser parser = new SongRecordParser();
			Xml.parse(msg, parser);
			return parser.getSongs();
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

	/**
	 * 获取合唱用户列表
	 * @param recordId
	 * @return
	 * @throws NetworkException
	 * @throws DataFetchException
	 */
	public ArrayList<RankedItem> getChorusUserList(String recordId) throws NetworkException, DataFetchException {
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		if (client == null) {
			client = new NetworkClient();
		}
		String url = UrlConfig.resolveUrl(ApiEndpoint.GET_CHOURS_USER_LIST) + "?record_id=" + recordId;
		// Unlike the other calls, failures here are only printed. The method returns null on any
		// fetch or parse error and also when parseChorusList rejects the body, so callers must
		// test for null rather than catch.
		ArrayList<RankedItem> rspList = null;
		try {
			String msg = client.sendGet2(url);
			rspList = parseChorusList(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rspList;
	}
	
}
