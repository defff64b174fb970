/*
 * Wraps a KTV room service's room, car, collection, scoreboard and permission endpoints behind
 * methods that return each reply directly. Each request method checks connectivity and builds form
 * or query arguments. It sends them through the one shared NetworkClient and passes the reply text
 * to a matching parser. Most POST bodies are UTF-8 form strings encrypted with KCryptor, and byte
 * replies are decrypted only when KCryptor.isEncrypted flags them. Parsers map short-keyed JSON
 * onto reused beans (SongDetail, RoomDetail, UserInfo2, SongInfo, ListQuery) and swallow JSON
 * errors, so a caller may get a partial bean, null or a DataFetchException depending on the
 * method. Some calls also write shared state: cached reply text, per-user room flags, preferences,
 * and the Scoreboard and ChatBan singletons.
 */
package api;

import android.graphics.Bitmap;
import android.os.Message;

import com.welrafen.kcrypt.KCryptor;

import app.data.model.ListQuery;
import app.download2.AccountDbManager;
import app.download2.LoginManager;
import app.emoji.bean.RawResponse;
import app.emoji.bean.RoomSearchPage;
import app.emoji.bean.SearchResult;
import app.emoji.bean.SongDetail;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.gift2.GridConfig;
import app.gift2.LinkItem;
import app.gift2.ListSection;
import app.gift2.ListingInfo;
import app.gift2.RoomDetail;
import app.gift2.Segment;
import app.gift2.SongInfo;
import app.gift2.SongList;
import app.gift2.TagEntry;
import app.gift2.UserInfo;
import app.gift2.UserInfo2;
import app.live.theme.ShowMedia;
import app.live2.LiveRoomManager;
import app.message2.MessageManager;
import app.model2.ChatBan;
import app.model2.UpdateInfo;
import app.model2.VolumeMonitor;
import app.model3.Response;
import app.model4.Chapter;
import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.scoreboard.Scoreboard;
import app.share.CharsetConstants;
import app.ui.adapter4.TalentItem;
import app.ui.dialog.IosAlertDialog;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.AppUtilsKt;
import app.util2.ByteUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.ImageUtils;
import app.util2.JsonUtil;
import app.util2.PrefsHelper;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request method hands back its parsed reply as its return value, so the request itself runs
 * on the calling thread. Parsers are kept apart from the request methods, and some are public so
 * the same JSON can also be parsed from cached text.
 */
public class RoomApi {
	
	/**
	 * Public and shared by every request. Each request method rebuilds it when it is null instead
	 * of failing, so a caller that swaps or clears it still gets working calls.
	 */
	public NetworkClient client = null;

	public RoomApi() {
		client = new NetworkClient();
	}

	/**
	 * Used by both getUpgradeRooms and getContinueRooms. Status o is read with getString, so a
	 * numeric 1 and the string "1" both end parsing with null. Otherwise the result carries b in
	 * extra and m in format, and one child SongDetail for each object in a.
	 */
	private SongDetail parseUpgradeRooms(String jsonStr) {
		
		if (jsonStr == null || jsonStr.length() < 0) return null;
		
		SongDetail ret = null;
		
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (!json.isNull("o")) {
				String o = json.getString("o");
				if ("1".equals(o)) return null;
			}
			
			ret = new SongDetail();
			ret.extra = JsonUtil.getJsonString(json, "b");
			ret.format = JsonUtil.getJsonString(json, "m");
			
			// 初始化房间列表
			if (!json.isNull("a")) {
				JSONArray jsonArray = json.getJSONArray("a");
				ArrayList<SongDetail> rooms = new ArrayList<SongDetail>();				
				if (jsonArray != null && jsonArray.length() > 0) {
				    for (int i = 0; i < jsonArray.length(); i++) {
				    	JSONObject jsonObj = jsonArray.getJSONObject(i);
						if (jsonObj == null) continue;
						
						SongDetail entity = new SongDetail();
	
						entity.coverUrl = JsonUtil.getJsonString(jsonObj, "a1");
						entity.path = JsonUtil.getJsonString(jsonObj, "a2");
						
						String a3 = JsonUtil.getJsonString(jsonObj, "a3");
						// Only an a3 of exactly "1" gives sourceType 1. Every other a3 value gives
						// 2, so no entry here ever gets 0.
						entity.sourceType = "1".equals(a3) ? 1 : 2;				
						
						entity.songId = JsonUtil.getJsonString(jsonObj, "a4");
						
						rooms.add(entity);
				    }
			    }
				
				// children is assigned whenever key a exists, so an empty a array still yields an
				// empty list rather than leaving children unset.
				ret.children = rooms;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Unlike parseUpgradeRooms, a failure status does not give null. The caller gets a SongDetail
	 * with only format set to the server message m, and must tell success from failure by the
	 * missing ids.
	 */
	private SongDetail parseCreateRoom(String jsonStr) {
		
		if (jsonStr == null || jsonStr.length() < 0) return null;
		
		SongDetail ret = null;
		
		try {
			JSONObject json = new JSONObject(jsonStr);
			
			ret = new SongDetail();
			
			if (!json.isNull("o")) {
				String o = json.getString("o");
				if ("1".equals(o)) {
					ret.format = JsonUtil.getJsonString(json, "m");
					return ret;
				} 
			}
			
			// The success fields are read only after the status check, so a failed reply never
			// carries a partially filled id.
			ret.songId = JsonUtil.getJsonString(json, "c");
			ret.artist = JsonUtil.getJsonString(json, "b");
			ret.lyricsId = JsonUtil.getJsonString(json, "a");
			ret.format = JsonUtil.getJsonString(json, "m");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Maps the collection list reply for getCollectionRooms. o goes to code and m to message. A
	 * non-zero np marks success. Each object in l becomes a RoomDetail in artists. A JSON error
	 * keeps whatever fields were set before it.
	 */
	private SearchResult parseCollectionRooms(String jsonStr) {
		
		if (jsonStr == null || jsonStr.trim().length() < 0) return null;
		
		SearchResult ret = null;
		
		try {
			JSONObject json = new JSONObject(jsonStr);
			
			ret = new SearchResult();
			if (!json.isNull("o")) {
				int o = json.optInt("o");
				ret.code = o;
			}
			
			if (!json.isNull("m")) {
				String m = json.optString("m");
				ret.message = m;
			}

			if (!json.isNull("np")) {
				int np = json.optInt("np");
				ret.success = np != 0;
			}		
			
			if (!json.isNull("l")) {

				JSONArray jsonArray = json.getJSONArray("l");
				if (jsonArray != null && jsonArray.length() > 0) {
					
					ArrayList<RoomDetail> rooms = new ArrayList<RoomDetail>();
					
				    for (int i = 0; i < jsonArray.length(); i++) {
				    	
				    	JSONObject jsonObj = jsonArray.getJSONObject(i);
						if (jsonObj != null) {
						
							RoomDetail room = new RoomDetail();
							
							// The numeric id is turned into text by concatenation, so an i of 42
							// is stored as "42".
							room.sourceKey = "" + JsonUtil.getJsonInt(jsonObj, "i");
							room.typeValue = JsonUtil.getJsonInt(jsonObj, "c");
							room.extra = JsonUtil.getJsonString(jsonObj, "n");
							
							// The top-level r acts as a shared prefix for each entry's u. For
							// example, r "img/" and u "7.png" give brief "img/7.png". If either
							// part is null, brief stays unset.
							if (!json.isNull("r") && !jsonObj.isNull("u")) {
								
								String r = json.getString("r");
								String u = jsonObj.getString("u");
					    		
								room.brief = r + u;
							}
							
							room.retryCount = JsonUtil.getJsonInt(jsonObj, "t");
							if (!jsonObj.isNull("e")) {
					    		String e = jsonObj.getString("e");
					    		// Any e value other than the string "0" counts as true, so "2" or
					    		// "yes" also set expanded.
					    		room.expanded = !"0".equals(e);
					    	}
							
							if (!jsonObj.isNull("f")) {
					    		String f = jsonObj.getString("f");
					    		room.checked = !"0".equals(f);
					    	}
							
							
							if (!jsonObj.isNull("g")) {
								String g = jsonObj.getString("g");
								// A g of "0" maps to sortOrder 0, and any other present value maps
								// to 1. parseRoomInfo maps its own j key the other way round.
								room.sortOrder = "0".equals(g) ? 0 : 1;
					    	}
							
							room.groupId = JsonUtil.getJsonInt(jsonObj, "h");
							
							if (!jsonObj.isNull("j")) {
					    		String j = jsonObj.getString("j");
					    		room.pinned = !"0".equals(j);
					    	}
							rooms.add(room);
						}
						ret.artists = rooms;
				    }
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * Wraps the room type list in a one-element list. For an a array with three objects, the
	 * result has size 1, and its first SongDetail holds the three types in children. The same
	 * parser reads the cached copy in parseCachedRooms, so the cached text must keep this shape.
	 */
	private ArrayList<SongDetail> parseRoomTypes(String jsonStr) {
		
		if (jsonStr == null || jsonStr.length() < 0) return null;
		
		ArrayList<SongDetail> ret = null;
		
		try {
			JSONObject json = new JSONObject(jsonStr);
			
			// A status of 1, as number or string, gives null. getRoomTypes then skips caching and
			// returns that null.
			if (!json.isNull("o")) {
				String o = json.getString("o");
				if ("1".equals(o)) {
					return null;
				} 
			}
			
			// With no a key the method returns an empty list, not null. getRoomTypes also declines
			// to cache that.
			ret = new ArrayList<SongDetail>();

			// 初始化房间列表
			if (!json.isNull("a")) {
				// The wrapper entity is added whenever a exists. An empty a array adds it with no
				// children assigned.
				SongDetail entity = new SongDetail();
				JSONArray jsonArray = json.getJSONArray("a");
				if (jsonArray != null && jsonArray.length() > 0) {
					ArrayList<SongDetail> rooms = new ArrayList<SongDetail>();					
				    for (int i = 0; i < jsonArray.length(); i++) {
				    	JSONObject jsonObj = jsonArray.getJSONObject(i);
						if (jsonObj == null) continue;
						
						SongDetail room = new SongDetail();
						
						room.trackNo = JsonUtil.getJsonInt(jsonObj, "a4");
						room.coverUrl = JsonUtil.getJsonString(jsonObj, "a2");
						room.name = JsonUtil.getJsonString(jsonObj, "a3");
						room.songId = JsonUtil.getJsonString(jsonObj, "a1");
						room.path = JsonUtil.getJsonString(jsonObj, "a5");
						
						rooms.add(room);
				    }
					entity.children = rooms;
				}
				ret.add(entity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * Returns a ListSection for any non-blank input, even JSON that fails to parse, in which case
	 * the section is empty. o is stored as sortIndex and m as title. expanded is true only when np
	 * equals 1.
	 */
	private ListSection parseKRoomFriends(String jsonStr) {
		
		if (jsonStr == null || jsonStr.trim().length() == 0) return null;
		
		ListSection ret = new ListSection();
		
		try {
			JSONObject json = new JSONObject(jsonStr);
			
			if (!json.isNull("o")) {
				int o = json.optInt("o");
				ret.sortIndex = o;
			}
			
			if (!json.isNull("m")) {
				String m = json.optString("m");
				ret.title = m;
			}

			if (!json.isNull("np")) {
				int np = json.optInt("np");
				ret.expanded = np == 1;
			}			
			// 房间列表
			if (!json.isNull("a")) {

				JSONArray jsonArray = json.getJSONArray("a");
				if (jsonArray != null && jsonArray.length() > 0) {
					
					ArrayList<SongList> rooms = new ArrayList<SongList>();
					
					// The a1..a12 keys map one to one onto SongList setters. Absent keys leave the
					// SongList defaults in place, except a6, a7 and a12, which have their own
					// handling below.
					for (int i = 0; i < jsonArray.length(); i++) {
				    	
				    	JSONObject jsonObj = jsonArray.getJSONObject(i);
						if (jsonObj == null) continue;
						
						SongList room = new SongList();
						
						int seqId = 0;
						if (!jsonObj.isNull("a1")) room.cursor = jsonObj.optString("a1");
						if (!jsonObj.isNull("a2")) room.setUserId(jsonObj.optString("a2"));
						if (!jsonObj.isNull("a3")) room.setDescription(jsonObj.optString("a3"));
						if (!jsonObj.isNull("a4")) room.setOwnerName(jsonObj.optString("a4"));						
						if (!jsonObj.isNull("a5")) room.setVersionName(jsonObj.optString("a5"));
						
						int playMode = 0; 
						// getInt throws on a non-numeric a6 or a7. The exception leaves the loop
						// through the outer catch, and songs is never assigned for this reply.
						if (!jsonObj.isNull("a6")) playMode = jsonObj.getInt("a6");
						int pageSize = 0; 
						if (!jsonObj.isNull("a7")) pageSize = jsonObj.getInt("a7");
						// Missing a6 or a7 is passed on as 0, so setPageRange always receives both
						// values.
						room.setPageRange(playMode, pageSize);

						if (!jsonObj.isNull("a8")) room.setCategory(jsonObj.optString("a8"));						
						if (!jsonObj.isNull("a9")) room.setVisible(jsonObj.optInt("a9") == 1);						
						if (!jsonObj.isNull("a10")) room.setFlags(jsonObj.optInt("a10"));
						if (!jsonObj.isNull("a11")) room.setSourceTag(jsonObj.optString("a11"));
						
						seqId = JsonUtil.getJsonInt(jsonObj, "a12");
						room.sequence = seqId;
						
						rooms.add(room);
				    }
					ret.songs = rooms;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Parses the room history reply from getEnterHistory into a SearchResult. Input null gives
	 * null, and so does a request that failed before any text arrived. JSON errors are swallowed
	 * without logging, so the caller may get a result whose songs are missing.
	 */
	private SearchResult parseEnterHistory(String jsonStr) {
		
		if (jsonStr == null || jsonStr.length() < 0) return null;
		
		SearchResult ret = null;
		
		try {
			JSONObject json = new JSONObject(jsonStr);
			
			ret = new SearchResult();
			if (!json.isNull("o")) {
				int o = json.optInt("o");
				ret.code = o;
			}
			
			if (!json.isNull("m")) {
				String m = json.optString("m");
				ret.message = m;
			}

			if (!json.isNull("np")) {
				int np = json.optInt("np");
				ret.success = np != 0;
			}

			// When r is absent, the code, message and success flag are still returned, so an empty
			// history page is not an error.
			if (json.isNull("r")) return ret;
			
			// 初始化房间列表
			JSONArray jsonArray = json.getJSONArray("r");
			if (jsonArray != null && jsonArray.length() > 0) {
				
				ArrayList<SongDetail> rooms = new ArrayList<SongDetail>();
				
				for (int i = 0; i < jsonArray.length(); i++) {
			    	
			    	JSONObject jsonObj = jsonArray.getJSONObject(i);
					if (jsonObj == null) continue;
					
					SongDetail room = new SongDetail();
					
					room.songId = JsonUtil.getJsonString(jsonObj, "a");
					room.artist = JsonUtil.getJsonString(jsonObj, "b");

					room.name = JsonUtil.getJsonString(jsonObj, "c");
					room.album = JsonUtil.getJsonString(jsonObj, "d");
					if (!jsonObj.isNull("e")) {
			    		String e = jsonObj.getString("e");
			    		// e and f become booleans: any value other than "0" is true. g becomes
			    		// sourceType 0 for "0" and 1 otherwise.
			    		room.isBackup = !"0".equals(e);
			    	}
					
					if (!jsonObj.isNull("f")) {
						String f = jsonObj.getString("f");
						room.isLocal = !"0".equals(f);
			    	}
					
					if (!jsonObj.isNull("g")) {
						String g = jsonObj.getString("g");
						room.sourceType = "0".equals(g) ? 0 : 1;
					}
		
					room.path = JsonUtil.getJsonString(jsonObj, "h");
					
					if (!jsonObj.isNull("i")) {
						// size is written only when key i exists, so an absent i keeps the
						// SongDetail default.
						room.size = JsonUtil.getJsonInt(jsonObj, "i");
					}
					
					// hasVideo comes from the long-named popularize key, not from a short key, and
					// is true only for the value 1.
					room.hasVideo = JsonUtil.getJsonInt(jsonObj, "popularize") == 1;		
					room.url = JsonUtil.getJsonString(jsonObj, "j");
					
					// k is parsed only when AppUtils.isNumeric accepts it. The inner catch keeps
					// one bad level from dropping the whole entry.
					try {
						String k = JsonUtil.getJsonString(jsonObj, "k");
						if (AppUtils.isNumeric(k)) {
							room.level = Integer.parseInt(k);
						}
					} catch (Exception e) {}
					
					rooms.add(room);
			    }
				ret.songs = rooms;
			}
		} catch (JSONException e) {
		}
		
		return ret;
	}
	
	/**
	 * Returns "0" for a success status. For any other status it returns the server message m, or
	 * null when m is missing or the JSON is bad. cancelCollectRooms hands this string back
	 * unchanged.
	 */
	private String parseCancelCollect(String jsonStr) {
		
		if (jsonStr == null || jsonStr.trim().length() == 0) return null;
		
		String ret = null;
		
		try {
			JSONObject json = new JSONObject(jsonStr);
			
			if (!json.isNull("o")) {
				String o = json.optString("o");
				if ("0".equals(o)) {
					return "0";
				} 
			}
			
			if (!json.isNull("m")) {
				ret = json.optString("m");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Search replies use the same o/np/r/l keys as the collection list, but m goes into nextToken
	 * and r into message. The result object exists before parsing, so malformed JSON still yields
	 * an empty RoomSearchPage.
	 */
	private RoomSearchPage parseKRoomSearch(String jsonStr) {
		
		if (jsonStr == null || jsonStr.trim().length() < 0) return null;
		
		RoomSearchPage ret = new RoomSearchPage();
		
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (!json.isNull("o")) {
				int o = json.optInt("o");
				ret.responseCode = o;
			}
			
			if (!json.isNull("m")) {
				String m = json.optString("m");
				ret.nextToken = m;
			}
			
			if (!json.isNull("np")) {
				int np = json.optInt("np");
				ret.hasMore = np != 0;
			}
			
			if (!json.isNull("r")) {
				String r = json.optString("r");
				ret.message = r;
			}
			
			if (!json.isNull("l")) {
				
				JSONArray jsonArray = json.getJSONArray("l");
				if (jsonArray != null && jsonArray.length() > 0) {
					
					ArrayList<RoomDetail> rooms = new ArrayList<RoomDetail>();
					
					for (int i = 0; i < jsonArray.length(); i++) {
				    	
				    	JSONObject jsonObj = jsonArray.getJSONObject(i);
						if (jsonObj == null) continue;
						
						RoomDetail room = new RoomDetail();
						
						String i0 = "" + JsonUtil.getJsonInt(jsonObj, "i");
						room.sourceKey = i0;
						
						int c = JsonUtil.getJsonInt(jsonObj, "c");
						room.typeValue = c;
						
						String n = JsonUtil.getJsonString(jsonObj, "n");
						room.extra = n;
						
						// The same top-level r that is stored in message also serves as the prefix
						// for each entry's u when building brief.
						if (!json.isNull("r") && !jsonObj.isNull("u")) {
							
							String r = json.getString("r");
							String u = jsonObj.getString("u");
				    		
							room.brief = r + u;
						}
						
						int j = JsonUtil.getJsonInt(jsonObj, "j");
						// pinned here is true only for j equal to 1. parseCollectionRooms instead
						// treats any non-"0" j string as true.
						room.pinned = j == 1;
						
						int t = JsonUtil.getJsonInt(jsonObj, "t");
						room.retryCount = t;
						
						rooms.add(room);
				    }
					ret.items = rooms;
				}
			}
		} catch (JSONException e) {
		}
		
		return ret;
	}

	/**
	 * Backs searchFamilyRooms. It catches every Exception, not just JSONException, so a failure
	 * midway returns the rooms read so far.
	 */
	private ArrayList<SongDetail> parseFamilyRoomSearch(String jsonStr) {
		
		if (jsonStr == null || jsonStr.length() < 0) return null;
		
		ArrayList<SongDetail> ret = null;
		
		try {
			JSONObject json = new JSONObject(jsonStr);
			
			// 检查服务器返回数据状态
			if (!json.isNull("o") && "1".equals(json.get("o"))) return null;

			ret = new ArrayList<SongDetail>();
			
			// 初始化房间列表
			if (!json.isNull("r")) {
				JSONArray jsonArray = json.getJSONArray("r");
				if (jsonArray != null && jsonArray.length() > 0) {
				    for (int i = 0; i < jsonArray.length(); i++) {
				    	JSONObject jsonObj = jsonArray.getJSONObject(i);
						if (jsonObj == null) continue;
						
						SongDetail room = new SongDetail();

						room.songId = JsonUtil.getJsonString(jsonObj, "a");
						room.artist = JsonUtil.getJsonString(jsonObj, "b");

						room.name = JsonUtil.getJsonString(jsonObj, "c");
						room.album = JsonUtil.getJsonString(jsonObj, "d");
						if (!jsonObj.isNull("e")) {
				    		String e = jsonObj.getString("e");
				    		room.hasVideo = !"0".equals(e);
				    	}
						
						// Integer.parseInt throws for a missing or non-numeric f. The outer catch
						// then returns the list built up to the previous entry.
						room.level = Integer.parseInt(JsonUtil.getJsonString(jsonObj, "f"));
						
						if (!jsonObj.isNull("i")) {
							String type = jsonObj.getString("i");
							room.sourceType = "0".equals(type) ? 0 : 1;
						}

						room.path = JsonUtil.getJsonString(jsonObj, "j");
						
						if (!jsonObj.isNull("g")) {
				    		String g = jsonObj.getString("g");
				    		room.isBackup = "1".equals(g);
				    	}
						
						// np is read from the top-level object, so every room on the page gets the
						// same isDownloaded value.
						if (!json.isNull("np")) room.isDownloaded = json.getInt("np") == 1;
						
						if (!jsonObj.isNull("h")) {
				    		String h = jsonObj.getString("h");
				    		room.isLocal = "1".equals(h);
				    	}

						ret.add(room);
				    }
			    }
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Used by continueRoom and upgradeRoom. On success the server message m goes into format and
	 * the a value into extra.
	 */
	private SongDetail parseContinueRoom(String jsonStr) {
		
		if (jsonStr == null || jsonStr.length() < 0) return null;
		
		SongDetail ret = null;
		
		try {
			JSONObject json = new JSONObject(jsonStr);
			
			if (!json.isNull("o")) {
				String o = json.getString("o");
				if ("1o".equals(o)) {
					return null;
				} 
			}
			
			ret = new SongDetail();
			ret.format = JsonUtil.getJsonString(json, "m");
			ret.extra = JsonUtil.getJsonString(json, "a");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * Returns null unless users is a non-empty array, so callers cannot tell an empty list from a
	 * failed parse.
	 */
	private ArrayList<UserInfo> parseActorList(String jsonStr) {
		
		if (jsonStr == null || jsonStr.trim().length() <= 0) return null;
		
		ArrayList<UserInfo> ret = null;
		
		try {
			JSONObject json = new JSONObject(jsonStr);
			
			// 检查服务器返回数据状态
			if (!json.isNull("o") && "1".equals(json.get("o"))) return null;
			
			// 演唱者列表
			if (!json.isNull("users")) {
			
				JSONArray jsonArray = json.getJSONArray("users");
				
				if (jsonArray != null && jsonArray.length() > 0) {
					
					ret = new ArrayList<UserInfo>();
					
					for (int i = 0; i < jsonArray.length(); i++) {
				    	
				    	JSONObject jsonObj = jsonArray.getJSONObject(i);
						if (jsonObj == null) continue;
						
						UserInfo r = new UserInfo();
						
						// Each actor's fields are copied one to one from the named keys. Absent
						// keys are resolved by JsonUtil, not by isNull checks.
						r.setUserIcon(JsonUtil.getJsonString(jsonObj, "imgUrl"));
						r.setTotalAssets(JsonUtil.getJsonInt(jsonObj, "assets"));
						r.setMasterName(JsonUtil.getJsonString(jsonObj, "ownerName"));
						r.setActorPrice(JsonUtil.getJsonInt(jsonObj, "price"));
						r.setMasterUserId(JsonUtil.getJsonString(jsonObj, "ownerId"));
						r.setLevelImg(JsonUtil.getJsonString(jsonObj, "levelImg"));
						r.setUserId(JsonUtil.getJsonString(jsonObj, "userId"));
						r.setUserName(JsonUtil.getJsonString(jsonObj, "userName"));
						r.setLevelImgW(JsonUtil.getJsonInt(jsonObj, "imgWidth"));
						r.setUserWorth(JsonUtil.getJsonInt(jsonObj, "worth"));
						r.setLevelImgH(JsonUtil.getJsonInt(jsonObj, "imgHeight"));
						
						ret.add(r);
				    }
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Always returns a Response for non-blank input. Each field is set only when its key exists,
	 * so missing keys keep the Response defaults.
	 */
	private Response parseEnterRoom(String jsonStr) {
		
		if (jsonStr == null || jsonStr.trim().length() <= 0) return null;
		
		Response res = new Response();
		try {
			
			JSONObject jObject = new JSONObject(jsonStr);
			
			// 检查服务器返回数据状态
			if (!jObject.isNull("o")) {			
				res.setStatus(jObject.getInt("o"));
			}
			
			if (!jObject.isNull("a")) {
				// a, b and d are read with getInt, so a non-numeric value throws. The remaining
				// keys, including the state save below, are then skipped.
				res.setStart(jObject.getInt("a"));
			}
			
			if (!jObject.isNull("b")) {
				res.setTotal(jObject.getInt("b"));
			}
			
			if (!jObject.isNull("c")) {
				// The error code is stored as an absolute value, so -5 and 5 both become 5.
				res.setErrorCode(Math.abs(jObject.getInt("c")));
			}
			
			if (!jObject.isNull("d")) {
				res.setDuration(jObject.getInt("d"));
			}
			
			// d is read before e on purpose: saveEnterState receives the duration from this same
			// reply. The flags are saved only when status is 0 and key e exists.
			if (!jObject.isNull("e")) {
				res.setFlags(jObject.getInt("e"));
				
				if (res.getStatus() == 0) {
					// 保存当前的用户配置状态
					saveEnterState(res.getDuration(), res.getFlags());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	/**
	 * Writes src into dest starting at index and returns the next free index. A null src is
	 * skipped and index comes back unchanged, matching addByteLength, which counts null as zero.
	 * For pieces of 4, 4 and 6 bytes, the copies land at 0, 4 and 8, and 14 is returned.
	 */
	private int copyBytesAt(byte[] src, byte[] dest, int index) {
    	if (src != null) {
    		System.arraycopy(src, 0, dest, index, src.length);
    		index += src.length;
    	}
    	return index;
    }
	
	/**
	 * Builds a room member profile for getRoomMemberInfo. Any exception, including a bad cast or a
	 * JSON type error, discards the whole profile. Status 1 as a string also returns null.
	 */
	private UserInfo2 parseRoomMember(String jsonStr) {
		
		if (jsonStr == null || jsonStr.trim().length() <= 0) return null;
		
		UserInfo2 ret = null;
		
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			
			// 检查服务器返回数据状态
			if (!jsonObj.isNull("o") && "1".equals(jsonObj.get("o"))) return null;
			
			ret = new UserInfo2();
			
			if (!jsonObj.isNull("a")) ret.setIconUrl(jsonObj.getString("a"));
			
			// stripParentheses is applied only to the nickname. The other text fields are stored
			// as received.
			if (!jsonObj.isNull("b")) ret.setNickName(AppUtils.stripParentheses(jsonObj.getString("b")));
			
			if (!jsonObj.isNull("c")) ret.setUserSex(jsonObj.getString("c"));
			
			if (!jsonObj.isNull("d")) ret.setUserLevel(jsonObj.getString("d"));
			
			if (!jsonObj.isNull("e")) ret.setGrade(jsonObj.getString("e"));

			// 头衔
			if (!jsonObj.isNull("f")) ret.setTitle(jsonObj.getString("f"));

			// 座驾名称
			if (!jsonObj.isNull("f1")) ret.setCarName(jsonObj.getString("f1"));
			
			if (!jsonObj.isNull("g")) ret.setVip(!"0".equals(jsonObj.getString("g")));
			
			if (!jsonObj.isNull("h")) ret.setRoomName(jsonObj.getString("h"));
			
			if (!jsonObj.isNull("i")) ret.setClubName(jsonObj.getString("i"));
			
			ret.setLevelTier(JsonUtil.getJsonInt(jsonObj, "j"));
			
			if (!jsonObj.isNull("k")) ret.setSignature(jsonObj.getString("k"));
			
			if (!jsonObj.isNull("l")) ret.setRemark(jsonObj.getString("l"));
			
			if (!jsonObj.isNull("kgId")) ret.setDeviceId(jsonObj.getString("kgId"));
			
			// 用户拥有车辆列表
			if (!jsonObj.isNull("cl")) {
				
				ArrayList<SongInfo> carsList = new ArrayList<SongInfo>();
			
				JSONArray jsonArray = jsonObj.getJSONArray("cl");
				if (jsonArray != null && jsonArray.length() > 0) {

					for (int i = 0; i < jsonArray.length(); i++) {
				    	
				    	JSONObject jObject = jsonArray.getJSONObject(i);
						if (jObject == null) continue;
						
						SongInfo r = new SongInfo();
						
						// Each car's i is stored as the title text and c as its quality. The album
						// is the top-level cr prefix plus the car's m, and is set only when both
						// exist.
						r.setTitle("" + JsonUtil.getJsonInt(jObject, "i"));
						r.setQuality(JsonUtil.getJsonInt(jObject, "c"));
						
						if (!jsonObj.isNull("cr") && !jObject.isNull("m")) {
							r.setAlbum(jsonObj.getString("cr") + jObject.getString("m"));
						}
						
						carsList.add(r);
				    }
				}
				
				ret.setCarList(carsList);
			}

			ret.setNobleName(JsonUtil.getJsonString(jsonObj, "cu"));			
			
			if (!jsonObj.isNull("ac")) ret.setAvatarFrame(jsonObj.getString("ac"));
			ret.setRankType(JsonUtil.getJsonInt(jsonObj, "ad"));
			ret.setSeatType(JsonUtil.getJsonInt(jsonObj, "ae"));
			if (!jsonObj.isNull("af")) ret.setUserLiveLevel(jsonObj.getInt("af"));
			if (!jsonObj.isNull("headDress")) ret.setHeadDress(jsonObj.optString("headDress"));
			ret.headDressType = JsonUtil.getJsonInt(jsonObj, "headDressType");
			ret.setRanking(JsonUtil.getJsonInt(jsonObj, "point"));
			ret.setVipLevel(JsonUtil.getJsonInt(jsonObj, "dpoint"));
			
			ret.setBadgeName(JsonUtil.getJsonString(jsonObj, "fname"));
			ret.setFansCount(JsonUtil.getJsonInt(jsonObj, "at"));
			
			// If either fs or fb exists, images and backgrounds go into a ShowMedia and the five
			// figure/fi fields are ignored. Otherwise those fields are read instead. fs entries
			// give three strings, and fb entries give three strings and two ints.
			if (!jsonObj.isNull("fs") || !jsonObj.isNull("fb")) {
				ShowMedia showMedia = new ShowMedia();
				JSONArray array = JsonUtil.getJsonArray(jsonObj, "fs");
				if (array != null) {
					for (int i = 0; i < array.length(); ++i) {
						// Each element is cast to JSONObject, so a non-object element throws
						// ClassCastException and the outer catch makes the result null.
						JSONObject item = (JSONObject) array.opt(i);
						showMedia.addImage(JsonUtil.getJsonString(item, "a1"),
								JsonUtil.getJsonString(item, "a2"),
								JsonUtil.getJsonString(item, "a3"));
					}
				}
				JSONArray array2 = JsonUtil.getJsonArray(jsonObj, "fb");
				if (array2 != null) {
					for (int i = 0; i < array2.length(); ++i) {
						JSONObject item = (JSONObject) array2.opt(i);
						showMedia.addBackground(JsonUtil.getJsonString(item, "a1"),
								JsonUtil.getJsonString(item, "a4"),
								JsonUtil.getJsonString(item, "a5"),
								JsonUtil.getJsonInt(item, "a2"),
								JsonUtil.getJsonInt(item, "a3"));
					}
				}
				ret.setRoomInfo(showMedia);
			} else {
				if (!jsonObj.isNull("figureImgUrl")) ret.setNobleLevelName(jsonObj.getString("figureImgUrl"));
				if (!jsonObj.isNull("fi1")) ret.setDefaultName(jsonObj.optString("fi1"));
				if (!jsonObj.isNull("fi2")) ret.setDefaultAvatarUrl(jsonObj.optString("fi2"));
				if (!jsonObj.isNull("fi3")) ret.setLevelType(jsonObj.optInt("fi3"));
				if (!jsonObj.isNull("fi4")) ret.setDefaultRoomLevel(jsonObj.optInt("fi4"));
			}
			ret.sortWeight = JsonUtil.getJsonInt(jsonObj, "ri");
			JSONArray array3 = JsonUtil.getJsonArray(jsonObj, "cp");
			// Only the first cp element is used, and a linked user is attached only when that
			// element has a c2 id.
			if (array3 != null && array3.length() > 0) {
				JSONObject item = array3.getJSONObject(0);
				if (!item.isNull("c2")) {
					UserInfo2 mate = new UserInfo2();
					mate.setUserId(JsonUtil.getJsonString(item, "c2"));
					mate.setIconUrl(JsonUtil.getJsonString(item, "c1"));
					mate.setHeadDress(JsonUtil.getJsonString(item, "c3"));
					mate.headDressType = JsonUtil.getJsonInt(item, "c5");
					mate.setUserSex(JsonUtil.getJsonString(item, "c4"));
					ret.linkedUser = mate;
				}
			}
			JSONArray array4 = JsonUtil.getJsonArray(jsonObj, "rl");
			if (array4 != null && array4.length() > 0) {
				ret.stageItems = new ArrayList<Chapter>();
				for (int i = 0; i < array4.length(); ++i) {
					JSONObject item = array4.getJSONObject(i);
					Chapter range = new Chapter();
					range.title = JsonUtil.getJsonString(item, "r1");
					range.subtitle = JsonUtil.getJsonString(item, "r2");
					range.iconUrl = JsonUtil.getJsonString(item, "r5");
					range.id = JsonUtil.getJsonString(item, "r4");
					ret.stageItems.add(range);
				}
			}
			// The photo array is read as plain strings into the tags list, in server order.
			JSONArray array5 = JsonUtil.getJsonArray(jsonObj, "photo");
			if (array5 != null && array5.length() > 0) {
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < array5.length(); ++i) {
					String str = array5.getString(i);
					list.add(str);
				}
				ret.setTags(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 解析不完整时不返回部分数据
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Builds a mixed list for the car market screen. Consumers must check each element's class: a
	 * Segment for the seller header, SongInfo rows for cars in use, GridConfig markers, then
	 * ArrayList pairs of other cars. A status of string "1" gives null.
	 */
	private ArrayList<Object> parseCarMarket(String jsonStr) {
		
		if (jsonStr == null || jsonStr.trim().length() <= 0) return null;
		
		// The list is created before the JSON is parsed, so malformed input returns an empty list
		// rather than null.
		ArrayList<Object> ret = new ArrayList<Object>();;
		
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			
			// 检查服务器返回数据状态
			if (!jsonObj.isNull("o") && "1".equals(jsonObj.get("o"))) return null;
			
			if (!jsonObj.isNull("a")) {

				JSONObject jObject = jsonObj.getJSONObject("a");
				
				Segment obj = new Segment();
				
				obj.setEndIndex(JsonUtil.getJsonInt(jObject, "userPoint"));
				
				if (!jObject.isNull("roomExperience")) obj.setLevel(jObject.getInt("roomExperience"));
				
				if (!jObject.isNull("nickName")) obj.setDescription(jObject.getString("nickName"));
				
				if (!jObject.isNull("diamond")) obj.setStartIndex(jObject.getInt("diamond"));
				
				if (!jObject.isNull("userId")) obj.setLabel(jObject.getString("userId"));
				
				if (!jObject.isNull("carUserId")) obj.setHint(jObject.getString("carUserId"));
				
				ret.add(obj);
			}
			
			// 车商当前使用车辆列表
			if (!jsonObj.isNull("b")) {
			
				JSONArray jsonArray = jsonObj.getJSONArray("b");
				if (jsonArray != null && jsonArray.length() > 0) {
					
					for (int i = 0; i < jsonArray.length(); i++) {
				    	
				    	JSONObject jObject = jsonArray.getJSONObject(i);
						if (jObject != null) {
							SongInfo r = new SongInfo();
							
							// In this section remainTime is stored as coverUrl text, isUsing other
							// than "0" sets favorite, and Id is read through JsonUtil rather than
							// guarded by isNull.
							if (!jObject.isNull("carImg")) r.setAlbum(jObject.getString("carImg"));
							if (!jObject.isNull("remainTime")) r.setCoverUrl(jObject.getString("remainTime"));
							if (!jObject.isNull("isUsing")) r.setFavorite(!"0".equals(jObject.getString("isUsing")));
							r.setLyrics(JsonUtil.getJsonString(jObject, "Id"));
							if (!jObject.isNull("carName")) r.setArtist(jObject.getString("carName"));
							if (!jObject.isNull("carId")) r.setTitle(jObject.getString("carId"));
							if (!jObject.isNull("carUserId")) r.setGenre(jObject.getString("carUserId"));
							
							ret.add(r);
						}						
				    }
				} else {
					// 记录当前使用车辆的列表分块 
					GridConfig conf = new GridConfig();
					conf.setColumns(4);
					ret.add(conf);
				}
			}
			
			// 记录使用车辆其它车辆的列表分块 
			GridConfig conf = new GridConfig();
			conf.setColumns(5);
			ret.add(conf);
			
			// 车商其它可使用车辆列表
			if (!jsonObj.isNull("c")) {
			
				JSONArray jsonArray = jsonObj.getJSONArray("c");
				if (jsonArray != null && jsonArray.length() > 0) {
					
					ArrayList<SongInfo> carsList = new ArrayList<SongInfo>();
					
					for (int i = 0; i < jsonArray.length(); i++) {
						
				    	JSONObject jObject = jsonArray.getJSONObject(i);
				    	// A SongInfo is created before the null check, so a null array slot still
				    	// adds an empty car and keeps the pairing below aligned.
				    	SongInfo r = new SongInfo();
				    	if (jObject != null) {

				    		if (!jObject.isNull("carId")) r.setTitle(jObject.getString("carId"));				    			
			    			if (!jObject.isNull("imgWidth")) r.setBitrate(jObject.getInt("imgWidth"));
			    			if (!jObject.isNull("imgHeight")) r.setSampleRate(jObject.getInt("imgHeight"));
			    			if (!jObject.isNull("carImg")) r.setAlbum(jObject.getString("carImg"));
			    			if (!jObject.isNull("needPoint")) r.setYear(jObject.getInt("needPoint"));
			    			if (!jObject.isNull("needDiamond")) r.setDuration(jObject.getInt("needDiamond"));
			    			if (!jObject.isNull("needRoomExp")) r.setTrackNumber(jObject.getInt("needRoomExp"));

			    			if (!jObject.isNull("carName")) r.setArtist(jObject.getString("carName"));
			    			if (!jObject.isNull("dayOfTenancy")) r.setFileUrl(jObject.getString("dayOfTenancy"));
			    			if (!jObject.isNull("needRoomExpImg")) r.setFilePath(jObject.getString("needRoomExpImg"));
						}
						
				    	carsList.add(r);
				    }
					
					if (carsList.size() > 0) {
						
						// 每行两辆车
						int carWidth = 2;
						
						// This rounds up to whole rows of two. For 5 cars, 5 % 2 is 1, so 5 / 2 +
						// 1 = 3 rows are built: [0,1], [2,3], [4].
						int pageSize = carsList.size() % carWidth == 0 ? 
								carsList.size()/carWidth : carsList.size()/carWidth + 1;
						
						for (int i = 0; i < pageSize; i++) {
							
							ArrayList<SongInfo> tmp = new ArrayList<SongInfo>();
							tmp.add(carsList.get(i * carWidth));
							
							// The second slot is filled only when it exists, so the last row of an
							// odd count holds a single car.
							if (i * carWidth + 1 < carsList.size()) tmp.add(carsList.get(i * carWidth + 1));
							
							ret.add(tmp);
						}
					}
				}	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Backs searchCars. The four top-level prefixes cr, ur, lr and dr are joined to each user's
	 * relative paths. Returns null when ul is missing or empty.
	 */
	private ArrayList<UserInfo2> parseCarSearch(String jsonStr) {
		
		if (jsonStr == null || jsonStr.trim().length() < 0) return null;
		
		ArrayList<UserInfo2> rets = null;
		
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			
			// 检查服务器返回数据状态
			if (!jsonObj.isNull("o") && "1".equals(jsonObj.get("o"))) return null;
			
			// 座驾效果图
			String baseCar = JsonUtil.getJsonString(jsonObj, "cr");
			
			// 头像地址
			String iconUrl = JsonUtil.getJsonString(jsonObj, "ur");
			
			// 用户头像框等地址
			String baseUrl = JsonUtil.getJsonString(jsonObj, "lr");
			
			// 默认车型地址
			String baseDefault = JsonUtil.getJsonString(jsonObj, "dr");
			
			// 用户列表
			if (!jsonObj.isNull("ul")) {
			
				JSONArray jsonArray = jsonObj.getJSONArray("ul");
				if (jsonArray != null && jsonArray.length() > 0) {
				
					rets = new ArrayList<UserInfo2>();
					
				    for (int i = 0; i < jsonArray.length(); i++) {
				    	
				    	JSONObject jsonMem = jsonArray.getJSONObject(i);
						if (jsonMem == null) continue;
						
						UserInfo2 r = new UserInfo2();
						
						// The numeric id is turned into a string, so an id of 1001 becomes "1001".
						r.setUserId("" + JsonUtil.getJsonInt(jsonMem, "id"));
						r.setNickName(JsonUtil.getJsonString(jsonMem, "n"));
						r.setIconUrl(iconUrl + JsonUtil.getJsonString(jsonMem, "h"));
						r.setCarModel(baseDefault + JsonUtil.getJsonString(jsonMem, "d"));						
						r.setAvatarFrame(baseUrl + JsonUtil.getJsonString(jsonMem, "i"));
						r.setRankType(JsonUtil.getJsonInt(jsonMem, "iw"));
						r.setSeatType(JsonUtil.getJsonInt(jsonMem, "ih"));
						
						// Paging data, meaning the hm ban flag and the np stage level, is attached
						// only to the last user in the list. Readers must look there.
						if (i == jsonArray.length() -1) {
							r.setBanned("0".equals(jsonObj.getString("hm")) ? false : true);
							
							r.setStageLevel(JsonUtil.getJsonInt(jsonObj, "np"));			
						}
						
						// 用户车列表
						if (!jsonMem.isNull("cl")) {
						
							ArrayList<SongInfo> carsList = new ArrayList<SongInfo>();
							
							JSONArray jsArray = jsonMem.getJSONArray("cl");
							
							if (jsArray != null && jsArray.length() > 0) {
								
								for (int j = 0; j < jsArray.length(); j++) {
						    		
									JSONObject jObject = jsArray.getJSONObject(j);
									if (jObject == null) continue;
									
									SongInfo sinfo = new SongInfo();
									
									sinfo.setTitle("" + JsonUtil.getJsonInt(jObject, "i"));
									sinfo.setQuality(JsonUtil.getJsonInt(jObject, "c"));
									sinfo.setAlbum(baseCar + JsonUtil.getJsonString(jObject, "m"));
									
									carsList.add(sinfo);
							    }								
						    }							
							r.setCarList(carsList);
						}
						rets.add(r);
				    }
			    }
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return rets;
	}

	/**
	 * Returns the a field, or null for a blank reply, a string status of "1" or bad JSON.
	 */
	private String parseLiverLink(String jsonStr) {
		
		if (jsonStr == null || jsonStr.trim().length() <= 0) return null;
		String ret = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			
			// 检查服务器返回数据状态
			if (!jsonObj.isNull("o") && "1".equals(jsonObj.get("o"))) return null;
			
			ret = JsonUtil.getJsonString(jsonObj, "a");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Builds a car owner's profile plus its riders from the dl list. ucId is the car id the caller
	 * asked about. When it is non-blank it wins over the server's cc value for drivingCarId.
	 */
	private UserInfo2 parseUserCar(String jsonStr, String ucId) {
		
		if (jsonStr == null || jsonStr.trim().length() < 0) return null;
		
		UserInfo2 ret = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			
			// 检查服务器返回数据状态
			if (!jsonObj.isNull("o") && "1".equals(jsonObj.get("o"))) return null;
			
			ret = new UserInfo2();
			
			ret.setUserId("" + JsonUtil.getJsonInt(jsonObj, "id"));
			ret.setNickName(JsonUtil.getJsonString(jsonObj, "n"));
			ret.setAvatarFrame(JsonUtil.getJsonString(jsonObj, "i"));
			ret.setRankType(JsonUtil.getJsonInt(jsonObj, "iw"));
			ret.setSeatType(JsonUtil.getJsonInt(jsonObj, "ih"));
			ret.setContribution(JsonUtil.getJsonInt(jsonObj, "dc"));
			ret.setDrivingCarId((ucId == null || ucId.trim().length() <= 0) ? 
					JsonUtil.getJsonString(jsonObj, "cc") : ucId);
			
			// 乘车列表
			if (!jsonObj.isNull("dl")) {
			
				ArrayList<UserInfo2> carsList = new ArrayList<UserInfo2>();
				JSONArray jsonArray = jsonObj.getJSONArray("dl");
				if (jsonArray != null && jsonArray.length() > 0) {
					
					for (int i = 0; i < jsonArray.length(); i++) {
						
				    	JSONObject jObject = jsonArray.getJSONObject(i);
				    	if (jObject == null) continue;

			    		UserInfo2 userCarInfo = new UserInfo2();
					    		
			    		// Each rider's bio joins the top-level r prefix with the rider's h, and is
			    		// set only when both exist.
			    		if (!jsonObj.isNull("r") && !jObject.isNull("h")) {
			    			userCarInfo.setBio(jsonObj.getString("r") + jObject.getString("h"));
			    		}
					    		
			    		userCarInfo.setProvince(JsonUtil.getJsonString(jObject, "n"));
			    		// The rider's numeric i is stored as text in country, and the s, e and p
			    		// counts go into giftCount, exp and followingCount.
			    		userCarInfo.setCountry("" + JsonUtil.getJsonInt(jObject, "i"));
			    		userCarInfo.setGiftCount(JsonUtil.getJsonInt(jObject, "s"));
			    		userCarInfo.setExp(JsonUtil.getJsonInt(jObject, "e"));
			    		userCarInfo.setFollowingCount(JsonUtil.getJsonInt(jObject, "p"));
						
						carsList.add(userCarInfo);
				    }
				}
				
				ret.setMembers(carsList);
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	// 按是否有时长保存当前用户的进房标记
	private void saveEnterState(int duration, int flags) {
		// The user id is read at call time, so the flags are stored for whoever is logged in when
		// the enter-room reply is parsed.
		String userId = AccountDbManager.getInstance().getCurrentUserId();
		if (duration == 0) {
			MessageManager.getInstance().saveRoomFlags(userId, flags);
		} else {
			MessageManager.getInstance().saveTimedRoomFlags(userId, flags);
		}
	}
	
	// 填写房间信息占位符
	private String fillRoomPlaceholders(String defaultText, String roomTitle, String roomId) {
    	
		String sourceText = defaultText;
		
		if (sourceText != null && sourceText.length() > 0 && roomTitle != null && roomId != null) {
			String replacedText = sourceText.replace("$room_name$", roomTitle);
			if (replacedText != null) sourceText = replacedText.replace("$room_id$", roomId);
		}
    	
    	return sourceText;
    }
	
	/**
	 * 获取房间类型列表
	 * @return 房间类型列表
	 */
	public ArrayList<SongDetail> getRoomTypes(int status) 
			throws NetworkException, DataFetchException {
		
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();
		
		String url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_ROOM_TYPE_LIST);
		try {
			String jsonStr = client.sendGet2(url);
			
			ArrayList<SongDetail> rets = parseRoomTypes(jsonStr);
			
			//保存房间类型
			if (rets != null && rets.size() > 0) {
				DataCacheUtil.INSTANCE.saveText(CacheKeys.AccountInfo.getRoomTypesPath(), jsonStr);
			}
			
			return rets;
			
		} catch (Exception e){
			e.printStackTrace(); 
		}
		throw new DataFetchException();
	}
	
	/**
	 * 搜索家族房间
	 * @param word 关键词
	 * @param platform 页码
	 * @param page 每页条数
	 * @return 房间列表
	 */
	public ArrayList<SongDetail> searchFamilyRooms(String word, int platform, int page) 
			throws NetworkException, DataFetchException {
		
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();
		
		String url = UrlConfig.resolveApiUrl(ApiEndpoint.SEARCH_FAMILY_ROOM);
		
		StringBuilder args = new StringBuilder();
		// encodeWord URL-encodes the keyword, so spaces and non-ASCII text survive the form body.
		args.append("word=").append(encodeWord(word));
		args.append("&page=").append(platform);
		args.append("&pagesize=").append(page);
		
		try {
			byte[] postData = args.toString().getBytes(StandardCharsets.UTF_8);
			
			String jsonStr = client.sendPostForString(url, postData);
			
			return parseFamilyRoomSearch(jsonStr);
			
		} catch (Exception e){
			e.printStackTrace();
		}
		
		throw new DataFetchException();
	}
	
	// 根据关键词搜索K房列表
	public RoomSearchPage searchKRooms(
			String userId, int groupId, String keyword) throws NetworkException {
		
		// Only the offline case throws. Any later failure, including encryption or parsing, is
		// swallowed and the method returns null.
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();
		
		String url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_SEARCH_KROOM_LIST);
		
		StringBuilder args = new StringBuilder();
		args.append("userId=").append(userId);
		// groupId is sent as the page value of the request.
		args.append("&page=").append(groupId);
		args.append("&word=").append(encodeWord(keyword));
			
		RoomSearchPage songListInfo = null;
		
		try {
			
			byte[] postData = args.toString().getBytes(StandardCharsets.UTF_8);

			byte[] enData = KCryptor.encrypt(postData);
			
			String jsonStr = client.sendPostForString(url, enData);
			
			songListInfo = parseKRoomSearch(jsonStr);
			
		} catch (Exception e) {
		}
		return songListInfo;
	}
	
	// 获取系统KTV房间列表
	public ArrayList<SongDetail> getSysRooms(int page, int pagesize) 
			throws NetworkException, DataFetchException {
		
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();
		
		StringBuilder sb = new StringBuilder();
		sb.append(UrlConfig.resolveApiUrl(ApiEndpoint.GET_SYS_ROOM_LIST));
		sb.append("?page=").append(page);
		sb.append("&page_size=").append(pagesize);
		
		String url = sb.toString();
		
		try {
			String jsonStr = client.sendGet2(url);
				
			// The page 1 reply is cached as raw text under a fixed path, so a later read of that
			// path gets the first page only.
			ArrayList<SongDetail> rets = parseSysRoomList(jsonStr);
			
			if (page == 1 && rets != null && rets.size()>0) {
				String fileName = "/room/room_public";
				DataCacheUtil.INSTANCE.saveText(fileName, jsonStr);
			}
			
			return rets;
			
		} catch (Exception e){
			e.printStackTrace(); 
		}
			
		throw new DataFetchException();
	}

	/**
	 * 获取升级的房间列表
	 * 
	 * @param roomId  房间ID
	 * @return 房间信息
	 */
	public SongDetail getUpgradeRooms(String roomId) 
			throws NetworkException, DataFetchException {
		
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();
		
		String url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_UPGRADE_ROOM_LIST);
		
		StringBuilder args = new StringBuilder();
		args.append("roomId=").append(roomId);
		
		try {
			byte[] postData = args.toString().getBytes(StandardCharsets.UTF_8);
			
			byte[] enData = KCryptor.encrypt(postData);
			
			String jsonStr = client.sendPostForString(url, enData);
			
			return parseUpgradeRooms(jsonStr);
			
		} catch (Exception e){
			e.printStackTrace(); 
		}
		
		throw new DataFetchException();
	}
	
	// 获取用户进入房间的历史记录
	public SearchResult getEnterHistory(String userId, int page) throws NetworkException {
		
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();
		
		StringBuilder args = new StringBuilder();
		// A null or blank userId is sent as "0" instead of being rejected.
		String uID = (userId == null || userId.trim().length() <= 0) ? "0" : userId;
		args.append("userId=").append(uID);
		args.append("&page=").append(page);
		
		String jsonStr = null;
		try {
			byte[] postData = args.toString().getBytes(StandardCharsets.UTF_8);
			// A failed request leaves jsonStr null, and the parser then returns null, so this
			// method never throws for server errors.
			jsonStr = client.sendPostForString(
					UrlConfig.resolveApiUrl(ApiEndpoint.GET_USER_ROOM_ENTER_HISTORY), 
					postData);			
		} catch (Exception e) {
		}
		
		return parseEnterHistory(jsonStr);
	}
	
	/**
	 * 下载歌词文件
	 * @param songInfo  歌曲信息
	 * @param lrcFilePath 歌词文件保存路径
	 * @return 是否下载成功
	 */
	public boolean downloadLyric(SongList songInfo, 
			String lrcFilePath) throws NetworkException, DataFetchException {
		
		if (songInfo == null) return false;

		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) {
			client = new NetworkClient();
		}
		
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(UrlConfig.resolveApiUrl(ApiEndpoint.GET_SONG_LRC));
			sb.append("?song_id=");		

			String songUId= "0";
			String songId = "-1";
			// getMode picks the ids. Mode 0 sends the group as song_id and record_id "0". Mode 2
			// sends the group as both. Any other mode sends song_id "-1" and record_id "0".
			if (songInfo.getMode() == 0) {
				songId = songInfo.getGroup();
			} else if (songInfo.getMode() == 2) {
				songUId = songInfo.getGroup();
				songId = songInfo.getGroup();
			}		
			sb.append(songId);
			
			// lrc_type carries the SongList page size, and song_name the URL-encoded category.
			sb.append("&lrc_type=").append(songInfo.getPageSize());

			sb.append("&song_name=");
			sb.append(URLEncoder.encode(songInfo.getCategory(), String.valueOf(StandardCharsets.UTF_8)));
					
			sb.append("&record_id=").append(songUId);
			
			String url = sb.toString();

			return client.sendGetToFile(url, lrcFilePath);
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}
	
	/**
	 * 获取KTV房间广告信息
	 * @param currentUserId 查看该房间用户ID
	 * @param roomId 房间ID
	 * @return KTV房间广告信息
	 */
	public String loadKtvAdPoint(final String currentUserId, final String roomId) 
			throws NetworkException {
		
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();
		
		StringBuilder args = new StringBuilder();
		// The room id goes in a and the viewer id in b. The body is encoded with
		// CharsetConstants.DEFAULT_CHARSET rather than UTF-8, then encrypted.
		args.append("a=").append(roomId);
		args.append("&b=").append(currentUserId);
		
		AppLog.logChunked("scoreboard", "loadKtvRoomAd:", args.toString());
		
		String jsonStr = null;
		try {
			String url = UrlConfig.resolveApiUrl(ApiEndpoint.KTV_ROOM_AD_POINT);
			
			byte[] postData = args.toString().getBytes(CharsetConstants.DEFAULT_CHARSET);

			byte[] enData = KCryptor.encrypt(postData);
			
			byte[] jsonBytes = client.sendPostForBytes(url, enData);
			if (jsonBytes != null) {
				if (KCryptor.isEncrypted(jsonBytes)) {
					jsonBytes = KCryptor.decrypt(jsonBytes);
				}
			}
			// A null reply reaches the String constructor and throws. The catch logs it and the
			// method returns null.
			jsonStr = new String(jsonBytes, CharsetConstants.DEFAULT_CHARSET);
		} catch (Exception e) {
			AppLog.logChunked("adPoint", "loadKtvRoomAd err:" + e.getMessage());
		}
		
		return jsonStr;
	}
	
	public void submitAuction(String originator, 
			String buyerId, String buyerName, String beUserId, String beUserName, int price, 
			String roomId, int type) throws NetworkException, DataFetchException {
		
		// A blank buyer, target or room makes the method return silently, before the connectivity
		// check, so the caller sees no error.
		if (buyerId == null || buyerId.trim().length() <= 0) return;
		if (buyerName == null || buyerName.trim().length() <= 0) return;
		if (beUserId == null || beUserId.trim().length() <= 0) return;
		if (beUserName == null || beUserName.trim().length() <= 0) return;
		if (roomId == null || roomId.trim().length() <= 0) return;
		
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();
		
		// The service field is 1 for type 0 and 2 for any other type.
		int server = type == 0 ? 1 : 2;
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("originator", originator);
		map.put("buyerId", buyerId);
		map.put("buyerName", buyerName);
		map.put("beUserId", beUserId);
		map.put("beUserName", beUserName);
		map.put("price", "" + price);
		map.put("roomId", roomId);
		map.put("roomServer", "" + server);
		
		try {
			// The map is sent as a JSON body, then encrypted. The server reply is ignored, and
			// only a thrown exception is reported as DataFetchException.
			byte[] postData = JsonUtil.toJsonString(map).getBytes(StandardCharsets.UTF_8);
			byte[] enData = KCryptor.encrypt(postData);
			
			client.sendPostForString(UrlConfig.resolveApiUrl(ApiEndpoint.AUCTION), enData);
			
		} catch (Exception e){
			e.printStackTrace(); 
			throw new DataFetchException();
		}
	}

	// 解析房间状态
	public RawResponse parseRoomStatus(String jsonStr) {
		
		if (jsonStr == null || jsonStr.length() < 0) return null;
		
		RawResponse ret = null;
		
		try {
			JSONObject json = new JSONObject(jsonStr);
			
			ret = new RawResponse();
			
			if (!json.isNull("o")) {
				int o = json.optInt("o");
				ret.code = o;
			}
			
			if (!json.isNull("m")) {
				String m = json.optString("m");
				ret.message = m;
			}
			
			// All four of a, b, c and e must exist to build requestId. Doubles print with a
			// decimal point: a 1.5, c 7, b 2 and e 9 give "1.5|7|2.0|9".
			if (!json.isNull("a") && !json.isNull("c") && !json.isNull("b") && !json.isNull("e")) {
				double beginTimeBefore = json.optDouble("a");
				int roomIdBefore = json.optInt("c");
				double beginTimeNow = json.optDouble("b");
				int roomIdNow = json.optInt("e");
				
				ret.requestId = beginTimeBefore + "|" + roomIdBefore + "|" + beginTimeNow + "|" + roomIdNow;
			}
			
			if (!json.isNull("hoo")) {
				// When hoo exists, the whole JSON object is kept as the payload for the caller to
				// read further.
				ret.payload = json;
			}
			
		} catch (JSONException e) {
		}
		
		return ret;
	}
	
	/**
	 * 解析推荐房间列表
	 * @param jsonStr 服务器返回数据
	 * @return 房间列表
	 */
	public ArrayList<SongDetail> parseRecommRooms(final String jsonStr) {
		
		if (jsonStr == null || jsonStr.length() < 0) return null;
		
		ArrayList<SongDetail> ret = new ArrayList<SongDetail>();
		
		try {
			JSONObject json = new JSONObject(jsonStr);
			
			// 检查服务器返回数据状态
			if (!json.isNull("o") && !String.valueOf(0).equals(json.get("o"))) return null;
			
			// 初始化房间列表
			if (!json.isNull("r")) {
			
				JSONArray jsonArray = json.getJSONArray("r");
				if (jsonArray != null && jsonArray.length() > 0) {
					
				    for (int i = 0; i < jsonArray.length(); i++) {
				    	JSONObject jsonObj = jsonArray.getJSONObject(i);
						if (jsonObj == null) continue;
						
						SongDetail room = new SongDetail();
						
						room.songId = JsonUtil.getJsonString(jsonObj, "a");
						room.artist = JsonUtil.getJsonString(jsonObj, "b");
			
						room.name = JsonUtil.getJsonString(jsonObj, "c");
						room.album = JsonUtil.getJsonString(jsonObj, "d");
						// The numeric flags become booleans: any non-zero e, l or k is true. g
						// becomes sourceType 0 only for 0.
						room.isBackup = JsonUtil.getJsonInt(jsonObj, "e") == 0 ? false : true;
						room.hasVideo = JsonUtil.getJsonInt(jsonObj, "l") == 0 ? false : true;
						
						room.level = JsonUtil.getJsonInt(jsonObj, "f");
						room.isLocal = JsonUtil.getJsonInt(jsonObj, "k") == 0 ? false : true;
						
						room.sourceType = JsonUtil.getJsonInt(jsonObj, "g") == 0 ? 0 : 1;
						room.path = JsonUtil.getJsonString(jsonObj, "h");
						// size is reset to 0 and becomes 1 only when i is exactly 1, so larger
						// values do not carry through.
						room.size = 0;
						if (JsonUtil.getJsonInt(jsonObj, "i") == 1) {
							room.size = 1;
						}
						room.url = JsonUtil.getJsonString(jsonObj, "j");
						
						ret.add(room);
				    }
			    }
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Parses the system room page for getSysRooms. It reads the same keys as parseEnterHistory,
	 * except that isDownloaded comes from the top-level np and applies to every room.
	 */
	public ArrayList<SongDetail> parseSysRoomList(String jsonStr) {
		
		if (jsonStr == null || jsonStr.length() < 0) return null;
		
		ArrayList<SongDetail> ret = null;
		
		try {
			JSONObject json = new JSONObject(jsonStr);
			
			// 检查服务器返回数据状态
			if (!json.isNull("o") && "1".equals(json.get("o"))) return null;
			
			ret = new ArrayList<SongDetail>();
			
			// 初始化房间列表
			if (!json.isNull("r")) {
			
				JSONArray jsonArray = json.getJSONArray("r");
				if (jsonArray != null && jsonArray.length() > 0) {
				
				    for (int i = 0; i < jsonArray.length(); i++) {
				    	JSONObject jsonObj = jsonArray.getJSONObject(i);
						if (jsonObj == null) continue;
						
						SongDetail room = new SongDetail();
						
						room.songId = JsonUtil.getJsonString(jsonObj, "a");
						room.artist = JsonUtil.getJsonString(jsonObj, "b");
			
						room.name = JsonUtil.getJsonString(jsonObj, "c");
						room.album = JsonUtil.getJsonString(jsonObj, "d");				
						
						if (!jsonObj.isNull("e")) {
							String a = jsonObj.getString("e");
							room.isBackup = !"0".equals(a);
						}
						
						if (!json.isNull("np")) {
							room.isDownloaded = json.getInt("np") == 1;
						}				
						
						if (!jsonObj.isNull("f")) {
							String a = jsonObj.getString("f");
							room.isLocal = !"0".equals(a);
						}
						
						if (!jsonObj.isNull("g")) {
							String a = jsonObj.getString("g");
							room.sourceType = "0".equals(a) ? 0 : 1;
						}

						room.path = JsonUtil.getJsonString(jsonObj, "h");
						
						if (!jsonObj.isNull("i")) {
							room.size = JsonUtil.getJsonInt(jsonObj, "i");
						}
						
						room.hasVideo = JsonUtil.getJsonInt(jsonObj, "popularize") == 1;
						
						room.url = JsonUtil.getJsonString(jsonObj, "j");
						
						// A non-numeric k leaves level at its default, and the inner catch keeps
						// one bad value from dropping the room.
						try {
							String k = JsonUtil.getJsonString(jsonObj, "k");
							if (AppUtils.isNumeric(k)) {
								room.level = Integer.parseInt(k);
							}
						} catch (Exception e) {}
						
						ret.add(room);
				    }
			    }
			}
		} catch (JSONException e) {
		}
		
		return ret;
	}
	
	/**
	 * The ListQuery is created before parsing, so malformed JSON gives an empty query rather than
	 * null. o is stored as sortType and m as keyword.
	 */
	public ListQuery parseResult(final String jsonStr) {
		
		if (jsonStr == null || jsonStr.trim().length() <= 0) return null;
		
		ListQuery query = null;

		try {
			query = new ListQuery();
			JSONObject jObject = new JSONObject(jsonStr);
			query.setSortType(JsonUtil.getJsonInt(jObject, "o"));
			query.setKeyword(JsonUtil.getJsonString(jObject, "m"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return query;
	}
	
	/**
	 * Prefixes each p path of every animation with the top-level ru. For example, ru "cdn/" and
	 * "car.png" give "cdn/car.png". Returns null when p is absent, and a list when it exists.
	 */
	public ArrayList<ListingInfo> parseCarAnimations(String jsonStr) {
		
		ArrayList<ListingInfo> ret = null;
		
		if (jsonStr == null || jsonStr.length() <= 0) return ret;
		
		try {
			JSONObject jObject = new JSONObject(jsonStr);
			String serverUrl = JsonUtil.getJsonString(jObject, "ru");
			if (!jObject.isNull("p")) {
				ret = new ArrayList<ListingInfo>();
				JSONArray jsonArray = jObject.getJSONArray("p");
			    for (int i = 0; i < jsonArray.length(); i++) {
			    	
			    	JSONObject jsonObj = jsonArray.getJSONObject(i);
			    	ListingInfo playing = new ListingInfo();
			    	
			    	playing.setKeyword(JsonUtil.getJsonString(jsonObj, "c"));
			    	playing.setPageSize(JsonUtil.getJsonInt(jsonObj, "r"));
			    	playing.setPage(JsonUtil.getJsonInt(jsonObj, "x"));
			    	playing.count = JsonUtil.getJsonInt(jsonObj, "a");

			    	if (!jsonObj.isNull("p")) {
			    		JSONArray jsonCDNArray = jsonObj.getJSONArray("p");
			    		
			    		ArrayList<String> tagList = new ArrayList<String>();
			    		for (int j = 0; j < jsonCDNArray.length(); ++j) {
			    			tagList.add(serverUrl + jsonCDNArray.getString(j));
			    		}
			    		playing.setTags(tagList);
			    	}
			    	
			    	// For an entry whose x is 3 and that has aurl, the image list is dropped and
			    	// aurl is kept as the name instead.
			    	if (playing.getPage() == 3 && !jsonObj.isNull("aurl")) {
			    		
			    		playing.setTags(null);
			    		playing.name = jsonObj.getString("aurl");
			    	}
			    	
			    	ret.add(playing);
			    }
			    
			    // The version v is saved in preferences only after the whole p list has been read,
			    // so a JSON error midway leaves the stored version unchanged.
			    PrefsHelper.putIntPref("KURO_OK_CAR_ANI_VERSION", 
			    		JsonUtil.getJsonInt(jObject, "v"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * 车商添加车辆接口
	 * @param userId 用户ID
	 * @param userCarId 用户车辆ID
	 * @return 车商添加车辆是否执行成功
	 */	
	public ListQuery addCarDrive(String userId, String userCarId) throws NetworkException {
		
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();
		
		StringBuilder args = new StringBuilder();
		args.append("uId=").append(userId);
		args.append("&ucId=").append(userCarId);
		
		ListQuery query = null;
		try {
			byte[] postData = args.toString().getBytes(StandardCharsets.UTF_8);
			byte[] enData = KCryptor.encrypt(postData);
			
			String results = client.sendPostForString(
					UrlConfig.resolveApiUrl(ApiEndpoint.ADD_CAR_DRIVE), 
					enData);
			query = parseResult(results);
		} catch (Exception e){
			e.printStackTrace();
		}
		return query;
	}
	
	/**
	 * Unlike parseResult, each field is set only when its key exists, and the text comes from
	 * error rather than m. a goes to offset.
	 */
	public ListQuery parseCarResult(final String jsonStr) {
		
		if (jsonStr == null || jsonStr.trim().length() <= 0) return null;

		ListQuery query = null;
		try {
			query = new ListQuery();
			JSONObject jObject = new JSONObject(jsonStr);
			if (!jObject.isNull("o")) query.setSortType(JsonUtil.getJsonInt(jObject, "o"));
			if (!jObject.isNull("a")) query.setOffset(JsonUtil.getJsonInt(jObject, "a"));
			if (!jObject.isNull("error")) query.setKeyword(JsonUtil.getJsonString(jObject, "error"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return query;
	}
	
	/**
	 * 车商购买车辆
	 * @param userId 查看用户ID
	 * @param carId 车型ID
	 * @param day flag参数
	 * @return 购买结果
	 */
	public ListQuery buyCar(String userId, String carId, int day, 
			int userPoint, int carPoint) throws NetworkException {
		
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();
		
		StringBuilder args = new StringBuilder();
		args.append(UrlConfig.resolveApiUrl(ApiEndpoint.BUY_CAR));
		args.append("?userId=").append(userId);
		args.append("&carId=").append(carId);
		args.append("&flag=").append(day);
		args.append("&platform=").append(DeviceInfo.getPlatformType());
		args.append("&page=").append(userPoint);
		args.append("&pageSize=").append(carPoint);

		ListQuery query = null;
		try {
			String results = client.sendGet2(args.toString());
			query = parseCarResult(results);
		} catch (Exception e){
			e.printStackTrace();
		}
		return query;
	}
	
	/**
	 * 解析房间信息
	 * @param jsonStr 服务器返回数据
	 * @return KTV房间基本信息
	 */
	public RoomDetail parseRoomInfo(String jsonStr) {
		
		// The raw reply is logged before the blank check, so null replies are logged too.
		AppLog.logKlog("--->>> 房间信息信息 res:\r\n" +jsonStr);
		if (jsonStr == null || jsonStr.trim().length() <= 0) return null;
		
		// Created before parsing, so a non-blank reply that fails to parse still returns a
		// RoomDetail holding defaults.
		RoomDetail roomInfo = new RoomDetail();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			
			// 检查服务器返回数据状态
			if (!jsonObject.isNull("o")) {
				// selected is false only when o is the string "1". Any other present status counts
				// as a successful load.
				roomInfo.selected = !"1".equals(jsonObject.get("o"));
			}
			
			if (!jsonObject.isNull("error")) {
				roomInfo.prefix = jsonObject.getString("error");
			}

			if (!jsonObject.isNull("blackListCheckTime")) {
				int blackListCheckTime = jsonObject.getInt("blackListCheckTime");
				// blackListCheckTime goes straight into the static ChatBan manager and is not
				// stored on roomInfo.
				ChatBan.Manager.setDurationSeconds(blackListCheckTime);
			}
			
			if (!jsonObject.isNull("id")) roomInfo.sourceKey = jsonObject.getString("id");
			
			if (!jsonObject.isNull("a")) roomInfo.sourceTitle = jsonObject.getString("a");
			
			if (!jsonObject.isNull("ad_wait_time")) roomInfo.zIndex = 
					jsonObject.getInt("ad_wait_time");
			
			// 房间成员列表
			if (!jsonObject.isNull("a1")) {
			
				JSONArray jsonArray = jsonObject.getJSONArray("a1");
				if (jsonArray != null && jsonArray.length() > 0) {

					roomInfo.subItems = new ArrayList<UserInfo2>();
					for (int i = 0; i < jsonArray.length(); i++) {
				    	
				    	JSONObject jsonObj = jsonArray.getJSONObject(i);
						if (jsonObj == null) continue;
						
						UserInfo2 user = new UserInfo2();
						
						// Members with no a2 are still added, with a null user id.
						if (!jsonObj.isNull("a2")) {
							user.setUserId(jsonObj.getString("a2"));
							
							if (user.getUserId() != null) {
								AccountDbManager.getInstance().getCurrentUserId().equals(user.getUserId());
							}
						}
						
						if (!jsonObj.isNull("a3")) user.setNickName(jsonObj.getString("a3"));
						
						if (!jsonObj.isNull("a4")) user.setIconUrl(jsonObj.getString("a4"));
						
						if (!jsonObj.isNull("a5")) user.setHeadDress(jsonObj.getString("a5"));

						user.headDressType = JsonUtil.getJsonInt(jsonObj, "a6");
						
						roomInfo.subItems.add(user);
				    }
				}
			}
			
			if (!jsonObject.isNull("b")) roomInfo.extra = jsonObject.getString("b");

			if (!jsonObject.isNull("utl")) roomInfo.visible = AppUtilsKt.optBoolean(jsonObject, "utl");;
						
			if (!jsonObject.isNull("c")) roomInfo.typeName = jsonObject.getString("c");

			if (!jsonObject.isNull("d")) roomInfo.brief = jsonObject.getString("d");	
			
			roomInfo.tagline = JsonUtil.getJsonString(jsonObject, "ud");			
			
			if (!jsonObject.isNull("f")) roomInfo.hidden = !"0".equals(jsonObject.getString("f"));	
			
			if (!jsonObject.isNull("g")) roomInfo.category = jsonObject.getString("g");			
			
			if (!jsonObject.isNull("h")) roomInfo.locked = !"0".equals(jsonObject.getString("h"));
			
			if (!jsonObject.isNull("i")) roomInfo.checked = !"0".equals(jsonObject.getString("i"));
			
			if (!jsonObject.isNull("j")) {
				String j = jsonObject.getString("j");
				// The mapping here is inverted compared with parseCollectionRooms: a j of "0"
				// gives sortOrder 1, and any other value gives 0.
				roomInfo.sortOrder = "0".equals(j) ? 1 : 0;
			}
			
			if (!jsonObject.isNull("k")) roomInfo.groupId = jsonObject.getInt("k");
			
			if (!jsonObject.isNull("l")) roomInfo.iconUrl = jsonObject.getString("l");
			
			if (!jsonObject.isNull("m")) roomInfo.enabledFlag = !"0".equals(jsonObject.getString("m"));
			
			if (!jsonObject.isNull("n")) roomInfo.maxCount = jsonObject.getInt("n");
			
			if (!jsonObject.isNull("p")) roomInfo.minCount = jsonObject.getInt("p");
			
			if (!jsonObject.isNull("t")) roomInfo.step = jsonObject.getInt("t");
			
			if (!jsonObject.isNull("q")) {
				// sourceKey + " " is never null, so placeholder filling depends only on extra
				// being set. A null sourceKey is inserted as the text "null ".
				roomInfo.format = fillRoomPlaceholders(
						jsonObject.getString("q"), roomInfo.extra, roomInfo.sourceKey + " ");
			}
			
			if (!jsonObject.isNull("shareTip")) {
				roomInfo.extraData = jsonObject.optString("shareTip");
			}

			if (!jsonObject.isNull("r")) roomInfo.rank = jsonObject.getInt("r");
			
			if (!jsonObject.isNull("s")) {
				String s = jsonObject.getString("s");
				roomInfo.muted = "1".equals(s);
			}
			
			if (!jsonObject.isNull("y")) roomInfo.unit = jsonObject.getString("y");
			
			if (!jsonObject.isNull("myf")) roomInfo.finished = JsonUtil.isJsonStringEqual(jsonObject, "myf", "1");
			
			if (!jsonObject.isNull("u")) roomInfo.errorText = AppUtils.stripParentheses(jsonObject.getString("u"));
			
			if (!jsonObject.isNull("v")) roomInfo.hint = jsonObject.getString("v");
			
			if (!jsonObject.isNull("z")) roomInfo.label = jsonObject.getString("z");
			
			if (!jsonObject.isNull("aa")) roomInfo.position = jsonObject.getInt("aa");

			if (!jsonObject.isNull("ac")) roomInfo.placeholder = jsonObject.getString("ac");
			
			roomInfo.minValue = JsonUtil.getJsonDouble(jsonObject, "curRoomExp");
			roomInfo.maxValue = JsonUtil.getJsonDouble(jsonObject, "nextRoomExp");
			
			if (!jsonObject.isNull("af")) roomInfo.action = jsonObject.getString("af");
			
			if (!jsonObject.isNull("ai")) roomInfo.viewCount = jsonObject.getInt("ai");
			
			roomInfo.columns = JsonUtil.getJsonInt(jsonObject, "aj");
			roomInfo.rows = JsonUtil.getJsonInt(jsonObject, "ak");
			roomInfo.scrollDirection = JsonUtil.getJsonInt(jsonObject, "al");
			roomInfo.key = JsonUtil.getJsonString(jsonObject, "am");
			roomInfo.valueText = JsonUtil.getJsonString(jsonObject, "an");
			roomInfo.secondaryText = JsonUtil.getJsonString(jsonObject, "ao");
			// The image key depends on the column count read just above: columns 1 uses e, and
			// every other value uses ap.
			if (roomInfo.columns == 1) {
				roomInfo.imageUrl = JsonUtil.getJsonString(jsonObject, "e");
			} else {
				roomInfo.imageUrl = JsonUtil.getJsonString(jsonObject, "ap");
			}
			roomInfo.updateTime = JsonUtil.getJsonLong(jsonObject, "aq");
			roomInfo.loading = JsonUtil.isJsonStringEqual(jsonObject, "ar", "1");
			
			roomInfo.retryCount = JsonUtil.getJsonInt(jsonObject, "as");
			
			roomInfo.autoPlay = JsonUtil.isJsonStringEqual(jsonObject, "at", "1");
			roomInfo.repeat = JsonUtil.isJsonStringEqual(jsonObject, "au", "1");
			
			String imgIcon = JsonUtil.getJsonString(jsonObject, "menuiocn");
			
			if (!jsonObject.isNull("menuitem")) {
				
				JSONArray jsonArray = jsonObject.getJSONArray("menuitem");
				if (jsonArray != null && jsonArray.length() > 0) {
					
					ArrayList<TagEntry> items = new ArrayList<TagEntry>();
				    for (int i = 0; i < jsonArray.length(); i++) {
				    	
				    	JSONObject jsonObj = jsonArray.getJSONObject(i);
						if (jsonObj == null) continue;
						
						String uri = jsonObj.getString("u"); 
						uri.equals("http://ktv_room_scoreboard");
						
						TagEntry entity = new TagEntry();
						
						entity.setKey(jsonObj.getString("t"));
						// Each menu label is the top-level menuiocn prefix joined with the item's
						// i. t, i and u are read with getString and must all exist.
						entity.setLabel(imgIcon + jsonObj.getString("i"));
						entity.setValue(jsonObj.getString("u"));
						
						items.add(entity);
				    }				    
					roomInfo.entries = items;
				}
			}
			
			// 查看车辆信息
			if (!jsonObject.isNull("car")) {
				
				// car is read as a string and parsed again, so both a nested object and a
				// JSON-encoded string are accepted.
				JSONObject jObject = new JSONObject(jsonObject.getString("car"));
				
				SongInfo sinfo = new SongInfo();
				sinfo.setArtist(JsonUtil.getJsonString(jObject, "n"));
				sinfo.setAlbum(JsonUtil.getJsonString(jObject, "m"));
				sinfo.setTitle(JsonUtil.getJsonString(jObject, "i"));
				sinfo.setSelected(JsonUtil.getJsonInt(jObject, "ucg") == 1);
				
				roomInfo.song = sinfo;
				
				// v and t from the car object become the room's durationSec and startOffset.
				roomInfo.durationSec = JsonUtil.getJsonInt(jObject, "v");
				roomInfo.startOffset = JsonUtil.getJsonInt(jObject, "t");
			}
			
			roomInfo.statusText = JsonUtil.getJsonString(jsonObject, "uci");
			
			roomInfo.targetId = JsonUtil.getJsonString(jsonObject, "eh");
			
			roomInfo.deleted = JsonUtil.isJsonStringEqual(jsonObject, "ch", "1");
			
			roomInfo.statusCode = JsonUtil.getJsonInt(jsonObject, "mh");
			
			if (!jsonObject.isNull("regex")) {
				roomInfo.subTitle = JsonUtil.getJsonString(jsonObject, "regex");
			}
			
			// itemList is always set, even without lines, so the insertion below cannot hit null.
			ArrayList<UpdateInfo> infoList = new ArrayList<UpdateInfo>();
			if (!jsonObject.isNull("lines")) {
				JSONArray jsonArray = jsonObject.getJSONArray("lines");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					UpdateInfo info = new UpdateInfo();
					info.setNotes(JsonUtil.getJsonString(jsonObj, "l2"));
					info.setVersionCode(JsonUtil.getJsonInt(jsonObj, "l3"));
					info.setUrl(JsonUtil.getJsonString(jsonObj, "l4"));
					infoList.add(info);
				}
			}
			roomInfo.itemList = infoList;
			
			// 版本号为-1的首项
			UpdateInfo up = new UpdateInfo();
			up.setVersionCode(-1);
			up.setNotes(roomInfo.iconUrl);
			roomInfo.itemList.add(0, up);
			
			if (!jsonObject.isNull("chartImgUrl")) {
				roomInfo.guideText = jsonObject.optString("chartImgUrl");
			}
			
			if (!jsonObject.isNull("chartImgList")) {
				JSONArray jObject = jsonObject.getJSONArray("chartImgList");
				ArrayList<LinkItem> carsList = new ArrayList<LinkItem>();
				for (int i = 0; i < jObject.length(); i++) {
			    	JSONObject jsonMoney = jObject.getJSONObject(i);
			    	LinkItem charge = new LinkItem();
					if (!jsonMoney.isNull("img1")) charge.title = jsonMoney.optString("img1");
					if (!jsonMoney.isNull("img2")) charge.url = jsonMoney.optString("img2");
					carsList.add(charge);
			    }
				roomInfo.options = carsList;
			}
			
			if (!jsonObject.isNull("showAudio")) {
				roomInfo.errorCode = jsonObject.optInt("showAudio");
			}
			
			if (!jsonObject.isNull("time")) {
				roomInfo.lastSeen = jsonObject.optLong("time");
			}
			
			if (!jsonObject.isNull("g1")) {
				roomInfo.weight = jsonObject.optInt("g1");
			}
			
			if (!jsonObject.isNull("g2")) {
				roomInfo.margin = jsonObject.optInt("g2");
			}
			
			if (!jsonObject.isNull("g3")) {
				roomInfo.padding = jsonObject.optInt("g3");
			}
			
			if (!jsonObject.isNull("g4")) {
				roomInfo.helpText = jsonObject.optString("g4");
			}
			
			if (!jsonObject.isNull("isUploadHonourUser")) {
				roomInfo.minLevel = jsonObject.optInt("isUploadHonourUser");
			}

			if (!jsonObject.isNull("QM")) {
				roomInfo.maxLevel = jsonObject.optInt("QM");
			}
			
			// The same ShowMedia rule as in parseRoomMember applies: with fs or fb the media list
			// is built and the dynamic and figure fields are skipped. showTYpe 2 marks the room
			// locked.
			if (!jsonObject.isNull("fs") || !jsonObject.isNull("fb")) {
				ShowMedia showMedia = new ShowMedia();
				JSONArray array = JsonUtil.getJsonArray(jsonObject, "fs");
				if (array != null) {
					for (int i = 0; i < array.length(); ++i) {
						JSONObject item = (JSONObject) array.opt(i);
						showMedia.addImage(JsonUtil.getJsonString(item, "a1"),
								JsonUtil.getJsonString(item, "a2"),
								JsonUtil.getJsonString(item, "a3"));
					}
				}
				JSONArray array1 = JsonUtil.getJsonArray(jsonObject, "fb");
				if (array1 != null) {
					for (int i = 0; i < array1.length(); ++i) {
						JSONObject item = (JSONObject) array1.opt(i);
						showMedia.addBackground(JsonUtil.getJsonString(item, "a1"),
								JsonUtil.getJsonString(item, "a4"),
								JsonUtil.getJsonString(item, "a5"),
								JsonUtil.getJsonInt(item, "a2"),
								JsonUtil.getJsonInt(item, "a3"));
					}
				}
				roomInfo.setRoomInfo(showMedia);
			} else {
				if (!jsonObject.isNull("dynamicImgUrl")) {
					roomInfo.setRoomOwner(jsonObject.optString("dynamicImgUrl"));
				}
				if (!jsonObject.isNull("figureImgUrl")) {
					roomInfo.setRoomTitle(jsonObject.optString("figureImgUrl"));
				}
				if (!jsonObject.isNull("dynamicImgType")) {
					roomInfo.setRoomLevel(jsonObject.optInt("dynamicImgType"));
				}
				if (!jsonObject.isNull("showTYpe")){
					roomInfo.setRoomLocked(jsonObject.optInt("showTYpe") == 2);
				}
			}
			
			if (!jsonObject.isNull("headDress")) {
				roomInfo.nickname = jsonObject.optString("headDress");
			}
			roomInfo.avatarUrl = JsonUtil.getJsonString(jsonObject, "headDressUrl");
			roomInfo.rankValue = JsonUtil.getJsonInt(jsonObject, "headDressType");

			if (!jsonObject.isNull("rl")) {
				roomInfo.bgUrl = JsonUtil.getJsonString(jsonObject, "rl");
			}
			
			// For two fixed room ids with no rl value, bgUrl falls back to a fixed websocket URL
			// carrying the device id plus "d".
			if (roomInfo.sourceKey != null && roomInfo.bgUrl == null) {
				if (roomInfo.sourceKey.equals("19855") || roomInfo.sourceKey.equals("64358")) {
					String cid = DeviceInfo.loadDeviceId() + "d";
					roomInfo.bgUrl = "ws://203.0.113.10:9000/UserConnect?clientver=1.0.2&devid=" + cid + "&platform=2";
				}
			}
			
			roomInfo.pendingSend = false;
			if (!jsonObject.isNull("maxSingClientTimeOut")) {
				roomInfo.timeoutSeconds = JsonUtil.getJsonInt(jsonObject, "maxSingClientTimeOut");
			}
			
			roomInfo.badgeUrl = JsonUtil.getJsonString(jsonObject, "youtubeSingAlert");
			roomInfo.blocked = JsonUtil.getJsonInt(jsonObject, "ytSing") ==  1 ? true : false;

			roomInfo.token = JsonUtil.getJsonString(jsonObject, "effectFileUrl");
			roomInfo.selectedIndex = JsonUtil.getJsonInt(jsonObject, "effectFileVersion");
			
			roomInfo.showIcon = true;
			roomInfo.showTitle = (JsonUtil.getJsonInt(jsonObject, "isM") ==  1 ? true : false);
			// Rooms listed in testRoomId get showTitle and premium forced to true, whatever isM
			// and hostMic say.
			String testRoomId[] = { "64358", "19855", "54661", "63541", "65621", "60519", "64074", "60367", "67415", "57764", "72080" };
			if (!roomInfo.showTitle && roomInfo.sourceKey != null) {
				for (int i = 0; i < testRoomId.length; i++) {
					if (testRoomId[i].equals(roomInfo.sourceKey)) {
						roomInfo.showTitle = true;
						break;
					}
				}
			}
			if (roomInfo.sourceKey != null) {
				roomInfo.premium = JsonUtil.getJsonInt(jsonObject, "hostMic") == 1 ? true : false;
				for (int i = 0; i < testRoomId.length; i++) {
					if (testRoomId[i].equals(roomInfo.sourceKey)) {
						roomInfo.premium = true;
						break;
					}
				}
			}
			
			roomInfo.count2 = JsonUtil.getJsonInt(jsonObject, "outM");
			
			roomInfo.desc = JsonUtil.getJsonString(jsonObject, "bangTitle");
			roomInfo.tip = JsonUtil.getJsonString(jsonObject, "giftPackTitle");
			// In debug mode a missing giftPackTitle is replaced by a fixed title.
			if (roomInfo.tip == null && UrlConfig.isDebugMode()) roomInfo.tip = "礼物大作战";
			
			if (!jsonObject.isNull("tipDiamond")) {
				roomInfo.confirmLimit = JsonUtil.getJsonInt(jsonObject, "tipDiamond");
			}
			if (!jsonObject.isNull("maxPayTripStr")) {
				roomInfo.confirmTemplate = JsonUtil.getJsonString(jsonObject, "maxPayTripStr");
			}
			if (!jsonObject.isNull("luckyStar")) {
				roomInfo.displayName = JsonUtil.getJsonString(jsonObject, "luckyStar");
			}
			roomInfo.freeCount = JsonUtil.getJsonInt(jsonObject, "fy");
			if (!jsonObject.isNull("fy_m")) {
				roomInfo.disabledText = JsonUtil.getJsonString(jsonObject, "fy_m");
			}
			if (!jsonObject.isNull("showRule")) {
				roomInfo.confirmed = JsonUtil.getJsonInt(jsonObject, "showRule") == 1;
			}
			if (!jsonObject.isNull("ruleVersion")) {
				roomInfo.note = JsonUtil.getJsonString(jsonObject, "ruleVersion");
			}
			if (!jsonObject.isNull("community_rule_time")) {
				roomInfo.retryLimit = JsonUtil.getJsonInt(jsonObject, "community_rule_time");
			}
			
			if (!jsonObject.isNull("mute_check")) {
				JSONObject parmObj = jsonObject.getJSONObject("mute_check");
				VolumeMonitor limit = new VolumeMonitor();
				limit.setMinGap(JsonUtil.getJsonDouble(parmObj, "a"));
				limit.setLoudThreshold(JsonUtil.getJsonDouble(parmObj, "b"));
				roomInfo.limits = limit;
			}
			
			roomInfo.score = JsonUtil.getJsonInt(jsonObject, "lv");
			if (!jsonObject.isNull("showActivityVersion")) {
				roomInfo.sourceUrl = jsonObject.optString("showActivityVersion");
			}
			
			if (!jsonObject.isNull("userGender")) {
				roomInfo.setPageIndex(JsonUtil.getJsonInt(jsonObject, "userGender"));
			}
			// 等级
			if (!jsonObject.isNull("userLevel")) {
				roomInfo.pageStep = JsonUtil.getJsonInt(jsonObject, "userLevel");
			}
			if (!jsonObject.isNull("KStartBufTime")) {
				roomInfo.alpha = JsonUtil.getJsonFloat(jsonObject, "KStartBufTime");
			}
			
			if (!jsonObject.isNull("fwl")) {
				roomInfo.dismissible = JsonUtil.getJsonInt(jsonObject, "fwl") == 1 ? true : false;
			}
			if (!jsonObject.isNull("fws")) {
				roomInfo.removable = JsonUtil.getJsonInt(jsonObject, "fws") == 1 ? true : false;
			}
			if (!jsonObject.isNull("fwr")) {
				roomInfo.autoRefresh = JsonUtil.getJsonInt(jsonObject, "fwr") == 1 ? true : false;
			}
			
			// 记分牌，人数不足1时按4处理
			int scoreboardUsers = JsonUtil.getJsonInt(jsonObject, "score_user_count");
			// A user count below 1 is treated as 4 seats, so 0 or a negative value gives 4.
			if (scoreboardUsers < 1) scoreboardUsers = 4;
			if (!jsonObject.isNull("score_board_history")) {
				Scoreboard.Companion.getInstance().setCustomTitle(jsonObject.optString("score_board_history"));
			}
			
			// The seats must be set up before enterKtvRoom hands over the score_board object,
			// which may be null when the key is absent.
			Scoreboard.Companion.getInstance().initSeats(scoreboardUsers);
			
			JSONObject scoreboardJson = jsonObject.optJSONObject("score_board");
			boolean isCurrentUserOwner = false;
			// Ownership compares the room's a value with the current user id. A null a means not
			// the owner.
			if (roomInfo.sourceTitle != null) {
				isCurrentUserOwner = roomInfo.sourceTitle.equals(
						AccountDbManager.getInstance().getCurrentUserId());
			}
			Scoreboard.Companion.getInstance().enterKtvRoom(scoreboardJson, isCurrentUserOwner);
			
			// 房间动画开关状态
			if (!jsonObject.isNull("room_animation")) {
				JSONObject animObj = jsonObject.getJSONObject("room_animation");
				AppLog.logKlog("animSwitch--->>> room_animation:"+animObj);
				roomInfo.frameIndex = animObj.optInt("room_gift");
				roomInfo.frameCount = animObj.optInt("room_car");
			}
			
			if (!jsonObject.isNull("heartbeatTime")) {
				roomInfo.fps = JsonUtil.getJsonFloat(jsonObject, "heartbeatTime");
				AppLog.logKlog("liveInfo.heartbeatTime:"+roomInfo.fps);
			}
			if (!jsonObject.isNull("uInfoCacheDur")) {
				PrefsHelper.setUserInfoCacheDuration(
						JsonUtil.getJsonInt(jsonObject, "uInfoCacheDur"));
			}
			
			// 是否为主唱用户 1:是
			if (!jsonObject.isNull("isLeadSinger")) {
				roomInfo.animated = JsonUtil.getJsonInt(jsonObject, "isLeadSinger") == 1;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return roomInfo;
	}
	
	/**
	 * 取消收藏房间
	 * @param userId 查看用户ID
	 * @param roomIds 家族房间IDs
	 * @return 取消收藏结果
	 */
	public String cancelCollectRooms(String userId, String roomIds)
			throws NetworkException {
		
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();
		
		StringBuilder args = new StringBuilder();
		args.append("userId=").append(userId);
		args.append("&roomIds=").append(roomIds);
				
		String songListInfo = null;
				
		try {
			byte[] postData = args.toString().getBytes(StandardCharsets.UTF_8);
			
			byte[] enData = KCryptor.encrypt(postData);
			
			String jsonStr = client.sendPostForString(
					UrlConfig.resolveApiUrl(ApiEndpoint.CANCLE_COLLECT_KROOMS), 
					enData);
			songListInfo = parseCancelCollect(jsonStr);
			
		} catch (Exception e) {
		}
				
		return songListInfo;
	}
	
	/**
	 * Used by setCarUsing. It sets sortType from o and keyword from error, each only when its key
	 * exists. Malformed JSON gives an empty query.
	 */
	public ListQuery parseCollectionResult(final String jsonStr) {
		
		if (jsonStr == null || jsonStr.trim().length() <= 0) return null;

		ListQuery query = null;

		try {
			query = new ListQuery();
			JSONObject jObject = new JSONObject(jsonStr);
			if (!jObject.isNull("o")) query.setSortType(JsonUtil.getJsonInt(jObject, "o"));
			if (!jObject.isNull("error")) query.setKeyword(JsonUtil.getJsonString(jObject, "error"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return query;
	}
	
	/**
	 * Returns a Message and never throws. what is 0 when the server's a is 1, and otherwise stays
	 * -1 with obj holding the reason. Unlike most methods here, it makes no connectivity check
	 * first.
	 */
	public Message checkDeleteSongPermission(String roomId, long userRelId, long songUserId, int type) {
		
		if (client == null) client = new NetworkClient();
		
		Message message = new Message();
		message.what = -1;
		
		// 返回a为1表示可以切歌
		String url = UrlConfig.resolveApiUrl(ApiEndpoint.CHECK_USER_REL_SONG);
		String userId = AccountDbManager.getInstance().getCurrentUserId();
		StringBuilder args = new StringBuilder();
		args.append("userId=").append(userId);
		args.append("&songId=").append(userRelId);
		args.append("&roomId=").append(roomId);
		args.append("&songUserId=").append(songUserId);
		args.append("&opType=").append(type);
		
		try {
			byte[] retVal = client.sendPostForBytes(url, 
					AppUtils.encryptString(args.toString()));
			if (retVal != null) {
				if (KCryptor.isEncrypted(retVal)) {
					retVal = KCryptor.decrypt(retVal);
				}
				
				String jsonStr = new String(retVal, StandardCharsets.UTF_8);
				AppLog.getInstance().logDebug("检查是否可以删歌:  " + jsonStr);
				
				JSONObject jObject = new JSONObject(jsonStr);
				int iRet = JsonUtil.getJsonInt(jObject, "a");
				if (iRet == 1) {// 可以删歌
					message.what = 0;
				} else {
					message.obj = JsonUtil.getJsonString(jObject, "m");
				}
			}
		} catch (Exception e) {
			message.obj = "服务器异常!";
			e.printStackTrace();
		} finally {
			// The finally block makes sure a refusal always carries text. With no server message,
			// type 1 gets a cut-song refusal and other types a delete-song refusal.
			if (message.what != 0) {
				
				if (message.obj == null || message.obj.toString().length() == 0) {
					
					if (type == 1) {
						message.obj = "您没有权限切歌!";
					} else {
						message.obj = "您没有权限删除歌曲!";
					}
				}
			}
		}
		
		return message;
	}
	
	/**
	 * Reads only the o status into sortType. setCollectionRoom uses it because that reply carries
	 * no message.
	 */
	public ListQuery parseCollectionResultEmpty(final String jsonStr) {
		
		if (jsonStr == null || jsonStr.trim().length() <= 0) return null;
		
		ListQuery query = null;
		try {
			query = new ListQuery();
			JSONObject jObject = new JSONObject(jsonStr);
			if (!jObject.isNull("o")) query.setSortType(JsonUtil.getJsonInt(jObject, "o"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return query;
	}

	/**
	 * 踢人检查
	 * @return 检查结果，what为0表示可以踢人
	 */
	public Message checkKickPermission(String currentUserId, long currentRoomId) {
		
		if (client == null) client = new NetworkClient();
		
		// 返回a为1表示可以踢人
		Message message = new Message();
		message.what = -1;
		
		String url = UrlConfig.resolveApiUrl(ApiEndpoint.CHECK_USER_REL_USER);
		String userId = AccountDbManager.getInstance().getCurrentUserId();
		StringBuilder args = new StringBuilder();
		args.append("kickUserId=").append(userId);
		args.append("&kickedUserId=").append(currentRoomId);
		args.append("&roomId=").append(currentUserId);
		
		try {
			byte[] retVal = client.sendPostForBytes(url, 
					AppUtils.encryptString(args.toString()));
			if (retVal != null) {
				if (KCryptor.isEncrypted(retVal)) {
					retVal = KCryptor.decrypt(retVal);
				}
				
				String jsonStr = new String(retVal, StandardCharsets.UTF_8);
				AppLog.getInstance().logDebug("检查是否可以踢人:  " + jsonStr);
				
				JSONObject jObject = new JSONObject(jsonStr);
				
				int iRet = JsonUtil.getJsonInt(jObject, "a");
				if (iRet == 1) {// 可以踢人
					message.what = 0;
				} else {
					message.obj = JsonUtil.getJsonString(jObject, "m");
				}
			}
		} catch (Exception e) {
			message.obj = "服务器异常!";	
			e.printStackTrace();
		} finally {
			if (message.what != 0) {
				
				if (message.obj == null || message.obj.toString().length() == 0) {
					message.obj = "您没有权限进行该操作!";
				}
			}
		}
		
		return message;
	}
	
	/**
	 * Returns true only when an encrypted reply has a equal to 1. For a 2, the reason is shown as
	 * a login prompt, and other refusals and errors show an alert, both on the UI thread.
	 */
	public boolean checkLinkMicPermission(int roomId, int userId) {
		
		if (client == null) client = new NetworkClient();
		
		// 返回a为1表示可以连麦
		String message = null;
		String defaultMsg = "您暂时无法申请连麦!";
		String url = UrlConfig.resolveApiUrl(ApiEndpoint.CHECK_USER_REL_LM);
		
		StringBuilder args = new StringBuilder();
		args.append("userId=").append(userId);
		args.append("&roomId=").append(roomId);
		
		boolean result = false;
 		try {
			byte[] retVal = client.sendPostForBytes(url, 
					AppUtils.encryptString(args.toString()));
			if (retVal != null) {
				if (KCryptor.isEncrypted(retVal)) {
					retVal = KCryptor.decrypt(retVal);
					// The reply is read only after decryption succeeds. An unencrypted reply shows
					// nothing and returns false.
					String jsonStr = new String(retVal, CharsetConstants.DEFAULT_CHARSET);
					AppLog.getInstance().logDebug("检查是否可以连麦:  " + jsonStr);
					
					JSONObject jObject = new JSONObject(jsonStr);
					int iRet = JsonUtil.getJsonInt(jObject, "a");
					if (iRet == 1) return true;
					
					message = JsonUtil.getJsonString(jObject, "m");
					if (message == null || message.length() == 0) {
						message = defaultMsg;
					}
					
					if (iRet == 2) {
						LoginManager.getInstance().showLoginOnUiThread(message);
					} else {
						IosAlertDialog.showOnUiThread(message);
					}
				}
			}
		} catch (Exception e) {
			// On an exception the server text is kept if one was already read, otherwise the
			// default refusal is shown.
			message = (message == null || message.length() == 0) ? defaultMsg : message;
			IosAlertDialog.showOnUiThread(message);
		}
 		
		return result;
	}
	
	/**
	 * Closes the shared client but leaves the field set.
	 */
	public void release() {
		
		if (client != null) {
			client.close();
		}
	}
	
	/**
	 * 关闭房间记分牌
	 * @param roomId 房间ID
	 * @param type 任务ID
	 * @return 服务器返回数据
	 */
	public String closeKtvScoreboard(String roomId, int type) 
			throws NetworkException {
		
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();
		
		StringBuilder sb = new StringBuilder();
		
		String userId = AccountDbManager.getInstance().getCurrentUserId();
		
		sb.append("user_id=").append(userId);
		sb.append("&room_id=").append(roomId);
		sb.append("&task_id=").append(type);
		AppLog.logChunked("scoreboard", "closeKtvScoreboard:", sb.toString());
		
		String retVal = null;
		try {
			byte[] postData = sb.toString().getBytes(CharsetConstants.DEFAULT_CHARSET);

			byte[] enData = KCryptor.encrypt(postData);
			
			byte[] jsonBytes = client.sendPostForBytes(
					UrlConfig.resolveApiUrl(ApiEndpoint.CLOSE_KTV_SCOREBOARD), 
					enData);
			if (jsonBytes != null) {
				if (KCryptor.isEncrypted(jsonBytes)) {
					jsonBytes = KCryptor.decrypt(jsonBytes);
				}
			}
			retVal = new String(jsonBytes, CharsetConstants.DEFAULT_CHARSET);
		} catch (Exception e) {
		}
		
		return retVal;
	}
	
	/**
	 * 举报房间
	 * @param info 举报信息
	 * @return 是否执行成功
	 */
	public boolean reportRoom(TalentItem info) throws NetworkException {
		
		boolean result = false;
		
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		
		if (info == null) {
			return result;
		}

		// 初始化网络接口
		if (client == null) {
			client = new NetworkClient();
		}
		
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(UrlConfig.resolveApiUrl(ApiEndpoint.REPORT_ROOM));
			
			// The TalentItem getters are mapped onto the report fields: name to user_id, score to
			// room_id, comment to content, level to type and title to family_id.
			sb.append("?user_id=").append(info.getName());
			sb.append("&room_id=").append(info.getScore());
			sb.append("&content=");
			sb.append(URLEncoder.encode(info.getComment()));
			sb.append("&type=").append(info.getLevel());
			sb.append("&family_id=").append(info.getTitle());
			
			 String response = client.sendGet2(sb.toString());
			 if (response == null || response.trim().length() == 0) return result;

			JSONObject jObject = new JSONObject(response);
			// 检查服务器返回数据状态
			if (!jObject.isNull("o") && "1".equals(jObject.get("o"))) return result;

			if (!jObject.isNull("a")) result = !"1".equals(jObject.get("a"));
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException();
		}
		
		return result;
	}
	
	/**
	 * 继续房间
	 * 
	 * @param uId 用户ID
	 * @param roomId 房间ID
	 * @param orderId bId参数
	 * @return 房间信息
	 */
	public SongDetail continueRoom(String uId, String roomId, String orderId) 
			throws NetworkException, DataFetchException {
		
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();
		
		String url = UrlConfig.resolveApiUrl(ApiEndpoint.CONTINUE_ROOM);
		
		StringBuilder args = new StringBuilder();
		args.append("uId=").append(uId);
		args.append("&roomId=").append(roomId);
		args.append("&bId=").append(orderId);
		
		try {
			byte[] postData = args.toString().getBytes(StandardCharsets.UTF_8);
			
			byte[] enData = KCryptor.encrypt(postData);

			String jsonStr = client.sendPostForString(url, enData);
			
			return parseContinueRoom(jsonStr);
			
		} catch (Exception e){
			e.printStackTrace();
		}
		
		throw new DataFetchException();
	}
	
	/**
	 * 个人历史房间列表添加
	 * 
	 * @param userId 用户ID
	 * @param roomId 房间ID
	 */
	public void saveRoomEnterHistory(String userId, String roomId) {
		
		if (userId == null || userId.trim().length() == 0) return ;
		
		if (roomId == null || roomId.trim().length() == 0) return ;
		
		if (!NetworkClient.isNetworkAvailable()) return ;
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();
		
		StringBuilder args = new StringBuilder();
		args.append("userId=").append(userId);
		args.append("&roomId=").append(roomId);

		try {
			byte[] postData = args.toString().getBytes(StandardCharsets.UTF_8);
			client.sendPostForString(UrlConfig.resolveApiUrl(
					ApiEndpoint.SAVE_ROOM_ENTER_HISTORY), postData);
		} catch (Exception e){
		}
		
	}
	
	/**
	 * 创建房间
	 * 
	 * @param uId 用户ID
	 * @param roomId bId参数
	 * @param orderId 钻石数
	 * @param height 花费类型
	 * @return 房间信息
	 */
	public SongDetail createRoom(String uId, String roomId, String orderId, String height) 
			throws Exception {
		
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();
		
		String url = UrlConfig.resolveApiUrl(ApiEndpoint.CREATE_ROOM);
		
		StringBuilder args = new StringBuilder();
		args.append("uId=").append(uId);
		args.append("&bId=").append(roomId);
		args.append("&diamond=").append(orderId);
		args.append("&costType=").append(height);
		
		try {
			byte[] postData = args.toString().getBytes(StandardCharsets.UTF_8);

			byte[] enData = KCryptor.encrypt(postData);
			
			String jsonStr = client.sendPostForString(url, enData);
			
			return parseCreateRoom(jsonStr);
			
		} catch (Exception e){
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * On status 0, the reply is stored in the level config cache with pLevelVersion set to the
	 * platform argument. Readers of that cache can compare it later. Every failure is swallowed.
	 */
	public void fetchUserLevelInfo(int platform) {
		try {
			// 如果网络环境不可用，直接返回
			if (!NetworkClient.isNetworkAvailable()) return;

			// 初始化网络接口
			if (client == null) client = new NetworkClient();

			StringBuilder buffer = new StringBuilder();
			buffer.append(UrlConfig.resolveApiUrl(ApiEndpoint.GET_USER_LEVEL_INFO));
			buffer.append("?").append("user_id=").append(
					AccountDbManager.getInstance().getCurrentUserId());
			buffer.append("&").append("channel_id=").append(
					DeviceInfo.getChannelId());
			buffer.append("&").append("platform=").append(
					DeviceInfo.getPlatformType());

			String url = buffer.toString();
			AppLog.getInstance().logDebug("url:" + url);

			String jsonStr = client.sendGet2(url);
			if ((jsonStr != null) && (jsonStr.trim().length() > 0)) {
				JSONObject jObject = new JSONObject(jsonStr);
				if (!jObject.isNull("o")) {
					int status = JsonUtil.getJsonInt(jObject, "o");
					if (status == 0) {
						jObject.put("pLevelVersion", platform);
						jsonStr = jObject.toString();
						
						// 将数据保存到本地
						DataCacheUtil.INSTANCE.saveText(
								CacheKeys.AccountInfo.getLevelConfigPath(), jsonStr);
					}
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * A blank userId returns null before the connectivity check. A failed request passes null to
	 * parseRoomStatus, which then returns null.
	 */
	public RawResponse deleteEnterHistory(String userId) throws NetworkException {
		
		if (userId == null || userId.trim().length() <= 0) return null;
		
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();
		
		StringBuilder args = new StringBuilder();
		args.append("userId=").append(userId);
		
		String jsonStr = null;
		try {
			byte[] postData = args.toString().getBytes(StandardCharsets.UTF_8);
			jsonStr = client.sendPostForString(
					UrlConfig.resolveApiUrl(ApiEndpoint.DEL_ROOM_ENTER_HISTORY), 
					postData);
		} catch (Exception e) {
		}
		
		return parseRoomStatus(jsonStr);
	}
	
	/**
	 * A null word is sent as the text "null" by StringBuilder. Parser nulls are returned, and any
	 * exception, including an encoding failure, becomes a DataFetchException.
	 */
	public ArrayList<UserInfo2> searchCars(String word, int platform, int page) 
			throws NetworkException, DataFetchException {
		
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();
		
		StringBuilder args = new StringBuilder();
		
		try {
			String key = word != null ? 
					URLEncoder.encode(word, String.valueOf(StandardCharsets.UTF_8)) : word;
			args.append("key=").append(key);
			args.append("&type=").append(platform);
			args.append("&pos=").append(page);
			
			byte[] postData = args.toString().getBytes(StandardCharsets.UTF_8);

			byte[] enData = KCryptor.encrypt(postData);
			
			String jsonStr = client.sendPostForString(
					UrlConfig.resolveApiUrl(ApiEndpoint.SEARCH_CAR), enData);
			
			return parseCarSearch(jsonStr);
			
		} catch (Exception e){
		}
		
		throw new DataFetchException();
	}

	/**
	 * Downloads only images whose cache file is missing. Each bitmap is scaled with factors 0.7
	 * and 0.7 and saved as PNG. A failure for one URL is logged and the loop moves on.
	 */
	public void cacheImages(ArrayList<String> urlLists) {
		
		if (urlLists == null || urlLists.size() <= 0) return;
		
		if (client == null) client = new NetworkClient();
		
		for (int i = 0; i < urlLists.size(); ++i) {
			
			String path = DataCacheUtil.INSTANCE.getCarImagesPath(urlLists.get(i));
			
			if (!DataCacheUtil.INSTANCE.fileExists(path)) {
				try {
					Bitmap bmp = client.downloadBitmap(urlLists.get(i));
					if (bmp != null) {
						// 图像尺寸缩放
						bmp = ImageUtils.scaleBitmap(bmp, 0.7f, 0.7f, true);
						ImageUtils.savePng(path, bmp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * 车商使用车辆
	 * @param userId 用户ID
	 * @param carId 车型ID
	 * @param userCarId 用户车辆ID
	 * @param status 是否使用
	 * @return 车商使用车辆是否执行成功
	 */
	public ListQuery setCarUsing(String userId, String carId, String userCarId, 
			int status, int userPoint, int carPoint) throws NetworkException {
		
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();
		
		StringBuilder args = new StringBuilder();
		args.append("userId=").append(userId);
		args.append("&carId=").append(carId);
		args.append("&userCarId=").append(userCarId);
		args.append("&isUsing=").append(status);
		args.append("&platform=").append(DeviceInfo.getPlatformType());
		args.append("&page=").append(userPoint);
		args.append("&pageSize=").append(carPoint);
		
		ListQuery query = null;
		try {
			byte[] postData = args.toString().getBytes(StandardCharsets.UTF_8);
			
			String results = client.sendPostForString(
					UrlConfig.resolveApiUrl(ApiEndpoint.SET_CAR_USING), 
					postData);
			query = parseCollectionResult(results);
		} catch (Exception e){
			e.printStackTrace();
		}
		return query;
	}
	
	/**
	 * 签入房间
	 * @param userId 用户ID
	 * @param roomId 房间唯一标识
	 * @return Response
	 */
	public Response enterRoom(String userId, String roomId) 
			throws NetworkException, DataFetchException {
		
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();		

		StringBuilder args = new StringBuilder();
		args.append(UrlConfig.resolveApiUrl(ApiEndpoint.ENTER_ROOM));
		args.append("?user_id=").append(userId);
		args.append("&room_id=").append(roomId);
		
		String url = args.toString();
		
		try {
			String jsonStr = client.sendGet2(url);
			if (jsonStr != null && jsonStr.trim().length() > 0) {
				return parseEnterRoom(jsonStr);
			}
		} catch (Exception e){
			e.printStackTrace();
			throw new DataFetchException();
		}
		
		return null;
	}
	
	/**
	 * 设置收藏房间
	 * @param userId 查看用户ID
	 * @param roomId 家族房间ID
	 * @param status 操作类型
	 * @return 执行结果
	 */
	public ListQuery setCollectionRoom(String userId, String roomId, int status)
			throws NetworkException {
		
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
				
		// 初始化网络接口
		if (client == null) client = new NetworkClient();
		
		StringBuilder args = new StringBuilder();
		args.append("userId=").append(userId);
		args.append("&roomId=").append(roomId);
		args.append("&type=").append(status);
		
		ListQuery query = null;
		try {
			byte[] postData = args.toString().getBytes(StandardCharsets.UTF_8);
			
			byte[] enData = KCryptor.encrypt(postData);
			
			String jsonStr = client.sendPostForString(
					UrlConfig.resolveApiUrl(ApiEndpoint.SET_COLLECTION_ROOM), 
					enData);
			
			query = parseCollectionResultEmpty(jsonStr);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return query;
	}
	
	/**
	 * 获取演唱者列表
	 * @param mainId 用户ID
	 * @return 演唱者列表
	 */
	public ArrayList<UserInfo> getActorList(String mainId) 
			throws NetworkException, DataFetchException {
		
		if (mainId == null || mainId.trim().length() <= 0) return null;
		
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();
		
		String url = UrlConfig.resolveApiUrl(ApiEndpoint.ACTOR_LIST);
		
		StringBuilder args = new StringBuilder();
		args.append("userId=").append(mainId);
		
		try {
			byte[] postData = args.toString().getBytes(StandardCharsets.UTF_8);
			
			byte[] enData = KCryptor.encrypt(postData);
			
			String jsonStr = client.sendPostForString(url, enData);
			
			return parseActorList(jsonStr);
			
		} catch (Exception e){
			e.printStackTrace(); 
		}
		
		throw new DataFetchException();
	}
	
	/**
	 * 发送动画开关状态请求
	 * @param isGift true:礼物 false:座驾
	 * @param status 开关状态
	 * @return 是否成功
	 */
	public boolean setAnimationSwitch(boolean isGift, int status) throws NetworkException {
		
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();

		StringBuilder sb = new StringBuilder();
		String userId = AccountDbManager.getInstance().getCurrentUserId();
		sb.append("user_id=").append(userId);
		if (isGift) {
			sb.append("&room_gift=").append(status);
		} else {
			sb.append("&room_car=").append(status);
		}
		
		AppLog.logKlog("animSwitch--->>> params:"+sb.toString());
		
		String jsonStr = null;
		try {
			String url = UrlConfig.resolveApiUrl(ApiEndpoint.SET_KROOM_ANIMATION_SWITCH);
			
			byte[] postData = sb.toString().getBytes(CharsetConstants.DEFAULT_CHARSET);

			byte[] enData = KCryptor.encrypt(postData);
			
			byte[] jsonBytes = client.sendPostForBytes(url, enData);
			if (jsonBytes != null) {
				if (KCryptor.isEncrypted(jsonBytes)) {
					jsonBytes = KCryptor.decrypt(jsonBytes);
				}
			}
			// A null reply throws in the String constructor, and the catch logs it and returns
			// false.
			jsonStr = new String(jsonBytes, CharsetConstants.DEFAULT_CHARSET);
			
			AppLog.logKlog("animSwitch--->>> res:"+jsonStr);
			
			JSONObject json = new JSONObject(jsonStr);
			
			if (!json.isNull("o")) {
				if (json.getInt("o") == 0) {
					LiveRoomManager.getInstance().setSingState(isGift, status);
					return true;
				}
			}
			
		} catch (Exception e) {
			AppLog.logChunked("adPoint", "loadKtvRoomAd err:" + e.getMessage());
		}
		
		return false;
	}
	
	/**
	 * 获取车商首页列表
	 * @param carUserId 车商用户ID
	 * @param userId 登陆用户ID
	 * @return 车商首页列表
	 */
	public ArrayList<Object> getCarMarketList(String carUserId, String userId, 
			int userPoint, int carPoint) throws NetworkException, DataFetchException {	
		
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();
		
		StringBuilder args = new StringBuilder();
		args.append(UrlConfig.resolveApiUrl(ApiEndpoint.GET_CAR_MARKET_LIST));
		args.append("?carUserId=").append(carUserId);
		args.append("&userId=").append(userId);
		args.append("&platform=").append(DeviceInfo.getPlatformType());
		args.append("&page=").append(userPoint);
		args.append("&pageSize=").append(carPoint);
		
		String url = args.toString();
		
		try {
			String jsonStr = client.sendGet2(url);
			return parseCarMarket(jsonStr);
		} catch (Exception e){
			throw new DataFetchException();
		}
	}
	
	/**
	 * 升级房间接口
	 * 
	 * @param userId 用户ID
	 * @param orderId 房间ID
	 * @param bId bId参数
	 * @return 房间信息
	 */
	public SongDetail upgradeRoom(String userId, String orderId, String bId) 
			throws NetworkException, DataFetchException {
		
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();
		
		String url = UrlConfig.resolveApiUrl(ApiEndpoint.UP_GRADE_ROOM);
		
		StringBuilder args = new StringBuilder();
		args.append("uId=").append(userId);
		args.append("&roomId=").append(orderId);
		args.append("&bId=").append(bId);
		
		try {
			byte[] postData = args.toString().getBytes(StandardCharsets.UTF_8);

			byte[] enData = KCryptor.encrypt(postData);

			String jsonStr = client.sendPostForString(url, enData);
			
			return parseContinueRoom(jsonStr);
			
		} catch (Exception e){
			e.printStackTrace(); 
		}
		
		throw new DataFetchException();
	}
	
	/**
	 * 获取收藏房间列表
	 * @param userId 查看用户ID
	 * @param platform 页码
	 * @return 收藏房间列表
	 */
	public SearchResult getCollectionRooms(String userId, int platform)
			throws NetworkException {
		
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();
		
		SearchResult query = null;
		try {
			StringBuilder args = new StringBuilder();
			args.append("userId=").append(userId);
			args.append("&page=").append(platform);
			
			byte[] postData = args.toString().getBytes(StandardCharsets.UTF_8);
			byte[] enData = KCryptor.encrypt(postData);
			
			String jsonStr = client.sendPostForString(
					UrlConfig.resolveApiUrl(ApiEndpoint.GET_COLECTION_ROOM_LIST), 
					enData);
			query = parseCollectionRooms(jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return query;
	}
		
	/**
	 * 获取继续的房间列表
	 * 
	 * @param roomId 房间ID
	 * @return 房间信息
	 */
	public SongDetail getContinueRooms(String roomId) 
			throws NetworkException, DataFetchException {
		
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();
		
		String url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_CONTINUE_ROOM_LIST);
		
		StringBuilder args = new StringBuilder();
		args.append("roomId=").append(roomId);
		
		try {
			byte[] postData = args.toString().getBytes(StandardCharsets.UTF_8);
			
			byte[] enData = KCryptor.encrypt(postData);
			
			String jsonStr = client.sendPostForString(url, enData);
			
			return parseUpgradeRooms(jsonStr);
			
		} catch (Exception e){
			e.printStackTrace(); 
		}
		
		throw new DataFetchException();
	}
	
	/**
	 * 更新房间记分牌
	 * @param roomId 房间ID
	 * @param type 任务ID
	 * @param volume 目标用户ID
	 * @return 服务器返回数据
	 */
	public String updateKtvScoreboard(String roomId, 
			int type, String volume) throws NetworkException {
		
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		
		// 初始化网络接口
		if (client == null) {
			client = new NetworkClient();
		}
		
		StringBuilder sb = new StringBuilder();
		
		String userId = AccountDbManager.getInstance().getCurrentUserId();
		
		sb.append("user_id=").append(userId);
		sb.append("&room_id=").append(roomId);
		sb.append("&task_id=").append(type);
		sb.append("&target_user_id=").append(volume);
		sb.append("&type=").append(Scoreboard.Companion.getInstance().getMode().ordinal());
		
		try {
			AppLog.logChunked("scoreboard", "updateKtvScoreboard:", sb.toString());
			Charset charset = CharsetConstants.DEFAULT_CHARSET;
			byte[] postData = sb.toString().getBytes(charset);

			byte[] enData = KCryptor.encrypt(postData);
			AppLog.logChunked("scoreboard", "updateKtvScoreboard: dataLen=", enData.length);
			
			byte[] jsonBytes = client.sendPostForBytes(
					UrlConfig.resolveApiUrl(ApiEndpoint.UPDATE_KTV_SCOREBOARD), 
					enData);
			if (jsonBytes != null) {
				if (KCryptor.isEncrypted(jsonBytes)) {
					jsonBytes = KCryptor.decrypt(jsonBytes);
				}
			}
			// Returns the decrypted text. A null reply makes the constructor throw, and the method
			// then returns null.
			return new String(jsonBytes, charset);
		} catch (Exception e) {}
		
		return null;
	}
	
	/**
	 * 获取房间好友列表
	 * 
	 * @param roomId K房间ID
	 * @param type 页码
	 * @return 好友列表
	 */
	public ListSection getKRoomFriends(String roomId, int type) throws NetworkException {
		
		ListSection ret = null;
		
		if (roomId == null || roomId.trim().length() == 0) return ret;
		
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("roomId=").append(roomId);
		sb.append("&page=").append(type);
		
		String userId = AccountDbManager.getInstance().getLoginUserIdOrDefault();
		
		sb.append("&userId=").append(userId);
		
		// 初始化网络接口
		if (client == null) {
			client = new NetworkClient();
		}
		
		try {
			String url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_LIVE_K_ROOM_FRIEND);
			
			byte[] postData = AppUtils.encryptString(sb.toString());
			
			String jsonStr = client.sendPostForString(url, postData);

			ret = parseKRoomFriends(jsonStr);
			
		} catch (Exception e){
		}
		
		return ret;
	}
	
	/**
	 * 观众变主播
	 * @param userId 当前用户ID
	 * @param linkRoomId 连线ID
	 * @param type 麦位类型
	 * @return 服务器返回信息
	 */
	public String updateLiverLink(String userId, 
			String linkRoomId, int type) throws NetworkException, DataFetchException {
		
		String message = null;
		
		if (userId == null || userId.trim().length() <= 0) return message;
		
		if (linkRoomId == null || linkRoomId.trim().length() <= 0) return message;
		
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();		

		ArrayList<Object> values = new ArrayList<Object>();
		values.add(AppUtils.parseIntSafe(userId));
		values.add(AppUtils.parseIntSafe(linkRoomId));
		values.add(type);
		
		try {
			byte[] postData = AppUtils.packMessageBytes(values);
			
			String jsonStr = client.sendPostForString(
					UrlConfig.resolveApiUrl(ApiEndpoint.UPDATE_LIVER_LINK), 
					postData);
			
			if (jsonStr != null && jsonStr.trim().length() > 0) {
				
				return parseLiverLink(jsonStr);
			}
			
		} catch (Exception e){
			e.printStackTrace();
			throw new DataFetchException();
		}
		
		return message;
	}
	
	/**
	 * Returns the time value, or 0 on any failure or a null reply. The form is encoded with the
	 * platform default charset and is neither encrypted nor checked for connectivity first.
	 */
	public int getRoomExtendTime(String roomId) {
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();
		
		// 剩余时间: int
		String url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_ROOM_EXTEND_TIME);
		
		String param = "familyId=" + roomId;
		try {
			String retVal = client.sendPostForString(url, param.getBytes());
			AppLog.getInstance().logDebug("推广剩余时间:  " + retVal);
			
			if (retVal != null) {
				JSONObject jObject = new JSONObject(retVal);
				return JsonUtil.getJsonInt(jObject, "time");
			}
		} catch (Exception e) {}
		
		return 0;
	}

	/**
	 * 更新房间信息
	 * @param room 房间信息
	 * @return 是否成功
	 */
	public boolean updateRoomInfo(RoomDetail room) throws NetworkException {
		
		boolean result = false;
		
		if (room == null) return result;
		
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		
		// 初始化网络接口
		if (client == null) {
			client = new NetworkClient();
		}
		
		try {
			int posIndex = 0;

			String userId = AccountDbManager.getInstance().getCurrentUserId();		
			// parseInt throws for a non-numeric user id or room key, and the catch turns that into
			// a NetworkException.
			byte[] uBytes = ByteUtils.intToBytes(Integer.parseInt(userId), false);
			byte[] rBytes = null;
			if (room.sourceKey != null) {
				rBytes = ByteUtils.intToBytes(Integer.parseInt(room.sourceKey), false);
			}
			byte[] nBytes = null;
			byte[] l1Bytes = null;
			// The name and URL fields are left out entirely when null, with no length written.
			// Category and image file instead write a zero length, so the record layout changes
			// with which values exist.
			if (room.extra != null) {
				nBytes = room.extra.getBytes(StandardCharsets.UTF_8);
				l1Bytes = ByteUtils.intToBytes(nBytes.length, false);
			}
			byte[] l2Bytes = null;
			byte[] eBytes = null;
			if (room.imageUrl != null) {
				eBytes = room.imageUrl.getBytes(StandardCharsets.UTF_8);
				l2Bytes = ByteUtils.intToBytes(eBytes.length, false);
			}

			byte[] uuBytes = ByteUtils.intToBytes(room.muted ? 1 : 0, false);

			byte[] l3Bytes = null;
			byte[] gBytes = null;
			if (room.category != null && room.category.length() > 0) {
				gBytes = room.category.getBytes(StandardCharsets.UTF_8);
				l3Bytes = ByteUtils.intToBytes(gBytes.length, false);
			} else {
				l3Bytes = ByteUtils.intToBytes(0, false);
			}
			
			byte[] nfBytes = null;
			byte[] l4Bytes = null;
			if (room.imagePath != null) {
				// The image file is read through DataCacheUtil's decrypting reader, and its length
				// prefix counts those returned bytes.
				nfBytes = DataCacheUtil.INSTANCE.readDecryptedBytes(room.imagePath);
				l4Bytes = ByteUtils.intToBytes(nfBytes.length, false);
			} else {
				l4Bytes = ByteUtils.intToBytes(0, false);
			}
			byte[] aBytes = ByteUtils.intToBytes(room.loading ? 1 : 0, false);
			
			// The sizing pass adds the same pieces in the same order as the copy pass below, so
			// posIndex ends exactly at data.length.
			int length = 0;
			length = addByteLength(uBytes, length);
			length = addByteLength(rBytes, length);
			length = addByteLength(l1Bytes, length);
			length = addByteLength(nBytes, length);
			length = addByteLength(l2Bytes, length);
			length = addByteLength(eBytes, length);
			
			length = addByteLength(uuBytes, length);
			length = addByteLength(l3Bytes, length);
			length = addByteLength(gBytes, length);
			length = addByteLength(l4Bytes, length);
			length = addByteLength(nfBytes, length);
			length = addByteLength(aBytes, length);

			byte[] data = new byte[length];
			
			posIndex = copyBytesAt(uBytes, data, posIndex);
			posIndex = copyBytesAt(rBytes, data, posIndex);
			posIndex = copyBytesAt(l1Bytes, data, posIndex);
			posIndex = copyBytesAt(nBytes, data, posIndex);
			posIndex = copyBytesAt(l2Bytes, data, posIndex);
			posIndex = copyBytesAt(eBytes, data, posIndex);			

			posIndex = copyBytesAt(uuBytes, data, posIndex);
			posIndex = copyBytesAt(l3Bytes, data, posIndex);
			posIndex = copyBytesAt(gBytes, data, posIndex);
			posIndex = copyBytesAt(l4Bytes, data, posIndex);
			posIndex = copyBytesAt(nfBytes, data, posIndex);
			posIndex = copyBytesAt(aBytes, data, posIndex);
			
			String response = client.shareWeibo(UrlConfig.resolveApiUrl(
					ApiEndpoint.UPDATE_ROOM_INFO), data);
			
			if (response != null) {
				JSONObject jObject = new JSONObject(response);
				if (!jObject.isNull("a")) {
					Object retVal = jObject.get("a");
					if ("0".equals(retVal)) result = true;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException();
		}
		
		return result;
	}
	
	/**
	 * 切换房间记分牌类型
	 * @param roomId 房间ID
	 * @param type 任务ID
	 * @param score 记分牌类型
	 * @return 服务器返回数据
	 */
	public String updateRoomScoreboardType(String roomId, int type, int score) 
			throws NetworkException {
		
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		
		// 初始化网络接口
		if (client == null) {
			client = new NetworkClient();
		}
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("room_id=").append(roomId);
		sb.append("&task_id=").append(type);
		sb.append("&type=").append(score);
		
		AppLog.logChunked("scoreboard", "updateRoomScoreboardType:", sb.toString());
		try {
			Charset charset = CharsetConstants.DEFAULT_CHARSET;
			byte[] postData = sb.toString().getBytes(charset);

			byte[] enData = KCryptor.encrypt(postData);
			
			byte[] jsonBytes = client.sendPostForBytes(
					UrlConfig.resolveApiUrl(ApiEndpoint.UPDATE_KTV_SCOREBOARD_TYPE), 
					enData);
			if (jsonBytes != null) {
				if (KCryptor.isEncrypted(jsonBytes)) {
					jsonBytes = KCryptor.decrypt(jsonBytes);
				}
			}
			return new String(jsonBytes, charset);
		} catch (Exception e) {
		}
		
		return null;
	}

	/**
	 * Any exception becomes a DataFetchException. A parsed profile has its user id set to the
	 * requested userId, so it always matches the request.
	 */
	public UserInfo2 getRoomMemberInfo(String userId, String roomId)
			throws NetworkException, DataFetchException {

		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}

		// 初始化网络接口
		if (client == null) {
			client = new NetworkClient();
		}

		AppLog.logKlog("获取用户资料:" + userId);

		String result = null;

		try {
			StringBuilder sb = new StringBuilder();
			sb.append(UrlConfig.resolveApiUrl(
					ApiEndpoint.GET_ROOM_MEMBER_INFO));
			sb.append("?cur_user_id=").append(
					AccountDbManager.getInstance().getCurrentUserId());
			sb.append("&user_id=").append(userId);
			sb.append("&room_id=").append(roomId);
			
			result = client.sendGet2(sb.toString());
			
			UserInfo2 info = parseRoomMember(result);
			if (info != null) {
				info.setUserId(userId);
			}
			return info;
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}
	
	public UserInfo2 getUserCarInfo(String userId, String carId) throws NetworkException {
		
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();
		
		UserInfo2 songListInfo = null;
		
		try {
			
			// A non-blank carId selects the query by user car id, ucId. Otherwise the query uses
			// the owner's uId. The same carId is then passed on so parseUserCar can prefer it.
			String jsonStr = (carId == null || carId.trim().length() <= 0) ? 
					client.sendPostForString(UrlConfig.resolveApiUrl(ApiEndpoint.USER_CAR_INFO), 
							KCryptor.encrypt(("uId=" + userId).getBytes(StandardCharsets.UTF_8))) 
					:
						client.sendPostForString(UrlConfig.resolveApiUrl(ApiEndpoint.USER_CAR_INFO), 
							KCryptor.encrypt(("ucId=" + carId).getBytes(StandardCharsets.UTF_8)));
			
			songListInfo = parseUserCar(jsonStr, carId);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return songListInfo;
	}
	
	/**
	 * A null parser result is returned as is. Every exception, including a null reply reaching the
	 * String constructor, becomes a DataFetchException. Only the first page is cached.
	 */
	public ArrayList<SongDetail> getRecommRooms(int page, int pageSize) 
			throws DataFetchException, NetworkException {
		
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) client = new NetworkClient();
		
		String url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_RECOMM_ROOM_LIST);
		
		StringBuilder args = new StringBuilder();
		args.append("page=").append(page);
		args.append("&page_size=").append(pageSize);
		
		String userId = AccountDbManager.getInstance().getLoginUserIdOrDefault(); 		
		args.append("&c_user_id=").append(userId);
		
		try {
			byte[] postData = args.toString().getBytes(StandardCharsets.UTF_8);
			byte[] enData = KCryptor.encrypt(postData);
			
			byte[] retBytes = client.sendPostForBytes(url, enData);
			if (retBytes != null) {
				if (KCryptor.isEncrypted(retBytes)) {
					retBytes = KCryptor.decrypt(retBytes);
				}
			}
			
			String jsonStr = new String(retBytes, StandardCharsets.UTF_8);
			
			ArrayList<SongDetail> rets = parseRecommRooms(jsonStr);
			
			if (page == 1 && rets != null && rets.size()>0) {
				String filePath = "/room/room_recomm";
				DataCacheUtil.INSTANCE.saveText(filePath, jsonStr);
			}
			
			return rets;
		} catch (Exception e){
		}
		
		throw new DataFetchException();
	}
	
	/**
	 * Returns the raw reply, decrypted when KCryptor flags it, and leaves parsing to the caller,
	 * usually parseRoomInfo. Exceptions are not caught here.
	 */
	public byte[] getRoomInfoBytes(String userId, String roomId, int type) 
			throws Exception {
		
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		
		// 初始化网络接口
		if (client == null) {
			client = new NetworkClient();
		}
		
		StringBuilder data = new StringBuilder();
		data.append("?user_id=").append(userId);
		data.append("&room_id=").append(roomId);
		data.append("&version=").append(DeviceInfo.getAppVersionName());
		data.append("&platform=").append(DeviceInfo.getPlatformType());
		data.append("&inType=").append(type);
		
		String url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_ROOM_INFO);
		byte[] retBytes = client.sendGetForBytes(url + data.toString());
		
		if (KCryptor.isEncrypted(retBytes)) {
			retBytes = KCryptor.decrypt(retBytes);
		}
		
		return retBytes;
	}
	
	/**
	 * Companion to copyBytesAt. It adds the array's length to len, and a null array adds nothing,
	 * so optional fields can be skipped in both passes.
	 */
	private int addByteLength(byte[] bytes, int len) {
		if (bytes != null) len += bytes.length;
		return len;
	}

	// URL-encodes a form value as UTF-8. A null value stays null.
	private String encodeWord(String word) {
		if (word == null) return word;
		try {
			return URLEncoder.encode(word, String.valueOf(StandardCharsets.UTF_8));
		} catch (Exception e) {
			return word;
		}
	}

	/**
	 * Reads text cached by getRoomTypes and parses it with the same parser, so the result has the
	 * same one-wrapper shape as a live reply.
	 */
	public ArrayList<SongDetail> parseCachedRooms(String filePath) {
		String jsonStr = DataCacheUtil.INSTANCE.readText(filePath);
		return parseRoomTypes(jsonStr);
	}
}
