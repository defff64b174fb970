/*
 * Wraps the song-catalogue HTTP endpoints and turns their compact, single-letter-keyed JSON
 * replies into song, chorus record, rank and search-result beans. Network methods check
 * connectivity first and lazily create the shared NetworkClient. They append device fields from
 * DeviceInfo and, while a live activity is open, room fields from LiveRoomManager, then either
 * hand back raw bytes or run a private parser over the reply. Most parsers give null when the
 * status key "o" marks failure, and they leave absent keys at bean defaults. Search merges server
 * sections with local, downloading and chorus hits into one flat list, in which header strings
 * precede each section's items. KTV, ksong and hot-search data are written to DataCacheUtil by the
 * refresh and fetch methods and read back by the load and cached-read methods, with bundled assets
 * as a last resort for KTV info.
 */
package api;

import android.app.Activity;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.welrafen.kcrypt.KCryptor;

import app.emoji.bean.PlaylistInfo;
import app.emoji.bean.RawResponse;
import app.emoji.bean.SearchResultSet;
import app.emoji.bean.SingerRank;
import app.emoji.bean.SongItem2;
import app.emoji.bean.SongRank;
import app.emoji.bean.TrackDetail;
import app.emoji.bean.TrackPage;

import app.model.MediaItem;
import app.model.Record;

import app.error.DataFetchException;
import app.error.NetworkException;

import app.gift2.RoomDetail;

import app.download2.AccountDbManager;
import app.download2.ChorusDownloader;
import app.download2.LocalSongLoader;
import app.download2.SongDownloadManager;
import app.download2.SongListManager;
import app.download2.VersionInfoCache;

import app.live2.LiveRoomManager;

import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.ConfigStore;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.JsonUtil;
import app.util2.PermissionUtils;
import app.util2.PrefsHelper;
import app.util2.SongFileUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongRepository {

	/**
	 * Shared by every method that issues a request. The constructor fills it, and each of those
	 * methods re-creates it when it is null before sending anything.
	 */
	private NetworkClient httpClient = null;
	
	public SongRepository(){
		httpClient = new NetworkClient();
	}
	
	/**
	 * Maps "o" to id, "m" to name, "a" to cover and "b" to desc; keys that are absent or JSON null
	 * keep the bean's defaults. Null or blank input, or text that is not a JSON object, yields
	 * null. The status key is copied, not checked, so a failed reply still produces a bean.
	 */
	private PlaylistInfo parseRankInfo(String info){
		PlaylistInfo songRank = null;
		if(info != null && info.trim().length() > 0){
			try {
				JSONObject jsonObj = new JSONObject(info);
				songRank = new PlaylistInfo();
				if(!jsonObj.isNull("o"))  
					songRank.id = jsonObj.optInt("o");
				if(!jsonObj.isNull("m"))  
					songRank.name = jsonObj.optString("m");
				if(!jsonObj.isNull("a"))  
					songRank.cover = jsonObj.optString("a");
				if(!jsonObj.isNull("b"))  
					songRank.desc = jsonObj.optString("b");
			 
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return songRank;
	}
	
	/**
	 * Same pattern as parseRankInfo for the reward reply: "o" becomes code, "m" message and "a"
	 * requestId. Blank or malformed text gives null, while a reply with none of the keys gives an
	 * empty bean rather than null.
	 */
	private RawResponse parseTaskReward(String rewards){
		RawResponse taskRewardPair = null;
		if(rewards != null && rewards.trim().length() > 0){
			try {
				JSONObject jsonObj = new JSONObject(rewards);
				taskRewardPair = new RawResponse();
				if(!jsonObj.isNull("o"))  
					taskRewardPair.code = jsonObj.optInt("o");
				if(!jsonObj.isNull("m"))  
					taskRewardPair.message = jsonObj.optString("m");
				if(!jsonObj.isNull("a"))  
					taskRewardPair.requestId = jsonObj.optString("a");
				
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return taskRewardPair;
	}
	
	/**
	 * Every parsed song is marked as a week task. hasMore is true only when "np" is 1 (without "np" it keeps its default, true). tracks
	 * is set only when "a" has at least one entry.
	 */
	private TrackPage parseWeekTaskList(String songList){
		// The bean is created before the song array is read. A JSONException part way through
		// therefore returns it with code, message, hasMore and token filled but tracks unset.
		TrackPage res = null;
		if(songList != null && songList.trim().length() > 0){
			try {
				JSONObject jsonObj = new JSONObject(songList);
				res = new TrackPage();
				if(!jsonObj.isNull("o"))  
					res.code = jsonObj.optInt("o");
				if(!jsonObj.isNull("m"))  
					res.message = jsonObj.optString("m");
				if(!jsonObj.isNull("np"))  
					res.hasMore = (jsonObj.optInt("np") == 1);
				if(!jsonObj.isNull("d"))  
					res.token = jsonObj.optString("d");
				if(!jsonObj.isNull("a")){
					JSONArray sjsonArray = jsonObj.getJSONArray("a");
					if(sjsonArray != null && sjsonArray.length() > 0){
						ArrayList<SongItem2> songs = new ArrayList<SongItem2>();
						JSONObject jsonObjSong;
						// Entries that are JSON null are skipped. Size, platform, category, task
						// type, source type and VIP fields go through Integer.parseInt, whose
						// NumberFormatException is not caught by the JSONException handler here.
						// It reaches fetchWeekTaskList, whose catch-all turns it into a null page.
						for(int i = 0; i < sjsonArray.length(); i++){
							jsonObjSong = sjsonArray.getJSONObject(i);
							if(jsonObjSong != null){
								SongItem2 song = new SongItem2();
								song.weekTask = true;
								if(!jsonObjSong.isNull("a1"))  
									song.setSongId(jsonObjSong.getString("a1"));
								if(!jsonObjSong.isNull("a2"))  
									song.setAlbum(jsonObjSong.getString("a2"));
								if(!jsonObjSong.isNull("a3"))  
									song.setSongName(jsonObjSong.getString("a3"));
								if(!jsonObjSong.isNull("a4")){
				      				// Free mode overrides the price only when "a4" is present. A
				      				// song without "a4" keeps the bean's default price in either
				      				// mode.
				      				if(AppUtils.freeMode) song.setPrice("0");
				      				else song.setPrice(jsonObjSong.getString("a4"));
								}
								if(!jsonObjSong.isNull("a5"))  
									song.setSongPath(jsonObjSong.getString("a5"));
								if(!jsonObjSong.isNull("a6"))  
									song.setSongSize(Integer.parseInt(jsonObjSong.getString("a6")));
								if(!jsonObjSong.isNull("a7"))  
									song.setAccompanyPath(jsonObjSong.getString("a7"));
								if(!jsonObjSong.isNull("a8"))  
									song.setAccompanySize(Integer.parseInt(jsonObjSong.getString("a8")));
								if(!jsonObjSong.isNull("a9"))  
									song.setOriginalPath(jsonObjSong.getString("a9"));
								if(!jsonObjSong.isNull("a10"))  
									song.setOriginalSize(Integer.parseInt(jsonObjSong.getString("a10")));
								if(!jsonObjSong.isNull("a11"))  
									song.setMp3Path(jsonObjSong.getString("a11"));
								if(!jsonObjSong.isNull("a12"))  
									song.setMp3Size(Integer.parseInt(jsonObjSong.getString("a12")));
								if(!jsonObjSong.isNull("a13"))  
									song.setVideoPath(jsonObjSong.getString("a13"));
				     			if(!jsonObjSong.isNull("a14"))  
				     				song.setVideoSize(Integer.parseInt(jsonObjSong.getString("a14")));
				     			if(!jsonObjSong.isNull("a15"))  
				     				song.setBriefUrl(jsonObjSong.getString("a15"));
				     			if(!jsonObjSong.isNull("a16"))  
				     				song.setCoverUrl(jsonObjSong.getString("a16"));
				     			if(!jsonObjSong.isNull("a17"))  
				     				song.setStoragePath(jsonObjSong.getString("a17"));
				     			if(!jsonObjSong.isNull("a18")) 
				     				song.setPlatform(Integer.parseInt(jsonObjSong.getString("a18")));
								if(!jsonObjSong.isNull("a19"))
									song.setPatchPath(jsonObjSong.getString("a19"));
								if(!jsonObjSong.isNull("a20"))
									song.setPatchSize(jsonObjSong.getString("a20"));
								if(!jsonObjSong.isNull("a21"))
									song.setMp4Background(jsonObjSong.getString("a21"));
								if(!jsonObjSong.isNull("a22"))
									song.setMaxCutOffTime(jsonObjSong.getString("a22"));
								if(!jsonObjSong.isNull("a23"))
									song.setCategory(Integer.parseInt(jsonObjSong.getString("a23")));
								if(!jsonObjSong.isNull("a24"))
									song.setTaskName(jsonObjSong.getString("a24"));
								if(!jsonObjSong.isNull("a25"))
									song.setTaskScore(jsonObjSong.getString("a25"));
								if(!jsonObjSong.isNull("a26"))
									song.setTaskType(Integer.parseInt(jsonObjSong.getString("a26")));
								if(!jsonObjSong.isNull("a27"))
									song.setTaskReward(jsonObjSong.getString("a27"));
								if(!jsonObjSong.isNull("a28"))
									song.setDefaultSingDuration(jsonObjSong.getString("a28"));
								if(!jsonObjSong.isNull("a29"))
									song.setPatchSize(jsonObjSong.getString("a29"));
								if(!jsonObjSong.isNull("a30"))
				     				song.setFavoriteState(toFavoriteState(jsonObjSong.getString("a30")));
								if(!jsonObjSong.isNull("a31"))
				     				song.setSourceType(Integer.parseInt(jsonObjSong.getString("a31")));
								// Any present value other than "1", for example "0" or "2", marks
								// the song as not free. Only an absent or JSON null "a32" leaves
								// the default.
								if(!jsonObjSong.isNull("a32")){
									String a32 = jsonObjSong.getString("a32");
									if("1".equals(a32)){
										song.setFree(true);
									}else {
										song.setFree(false);
									}
								}
								if(!jsonObjSong.isNull("a33")){
									String a33 = jsonObjSong.getString("a33");
					     			if(a33 != null){
					     				// Server VIP code 5 is folded into 2 and every other code
					     				// is stored as is, so "5" gives 2 and "3" gives 3. A
					     				// non-numeric value throws, as described for the loop
					     				// above.
					     				if(Integer.parseInt(a33) == 5){
					     					song.setVipType(2);
					     				}else{
					     					song.setVipType(Integer.parseInt(a33));
					     				}
					     			}
								}
								// From here on the fields are set without isNull guards. "a34"
								// counts as original only when it equals "1", and "a35" and "a36"
								// come through the JsonUtil helpers.
								song.setOriginal(JsonUtil.isJsonStringEqual(jsonObjSong, "a34", "1"));
								song.setVadInfo(JsonUtil.getJsonString(jsonObjSong, "a35"));
								song.setGrade(JsonUtil.getJsonInt(jsonObjSong, "a36"));
								
								// optInt and optString give 0 and an empty string for absent keys,
								// so progress, title, reward text and icon are assigned even when
								// the reply omits them.
								song.taskProgress = jsonObjSong.optInt("a37");
								song.taskRewardDesc = jsonObjSong.optString("a39");
								song.taskTitle = jsonObjSong.optString("a38");
								song.taskIcon = jsonObjSong.optString("a40");
								songs.add(song);
							}
				     	}
				     	// tracks is assigned only when "a" has entries, so callers see no list
				     	// rather than an empty one.
				     	res.tracks = songs;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return res;
	}
	
	/**
	 * Returns null for blank or malformed text, when "o" is absent, or when "o" equals the string
	 * "1"; otherwise it returns an empty or filled list. The failure test compares with the string
	 * "1", so it fires only when "o" arrives as a JSON string. Each element of "a" goes through
	 * parseChorusSong with prefix "a", which reads keys "a1" to "a18".
	 */
	private ArrayList<Record> parseChorusSongs(String retResult){
		ArrayList<Record> recordList = null;
		if(retResult != null && retResult.trim().length() > 0){
			try {
				JSONObject jsonObj = new JSONObject(retResult);
				if(!jsonObj.isNull("o")){
					if("1".equals(jsonObj.get("o"))) return recordList;
					else recordList = new ArrayList<Record>();
					if(!jsonObj.isNull("a")){
						// "a" is fetched as text and parsed again, which accepts both a nested
						// array and an array encoded inside a string.
						JSONArray result = new JSONArray(jsonObj.getString("a"));
						for(int i = 0; i < result.length(); i++){
							Record record = parseChorusSong(result.getJSONObject(i), "a");
							recordList.add(record);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return recordList;
	}
	
	/**
	 * Returns null on blank or malformed text, a missing "o", or "o" equal to the string "1". The
	 * reply-level "a" and "b" hold path prefixes that parseNetSong puts before each song's
	 * relative song path and original path. Entries of "j" are added first through
	 * parseSimpleSong, then entries of "c" through parseNetSong, so the two layouts share one
	 * list.
	 */
	private ArrayList<SongItem2> parseNetSongs(String songList){
		ArrayList<SongItem2> songs = null;
		if(songList != null && songList.trim().length() > 0){
			try {
				JSONObject jsonObj = new JSONObject(songList);
				if(!jsonObj.isNull("o")){
					if("1".equals(jsonObj.get("o"))) return songs;
					String songPathPrefix = JsonUtil.getJsonString(jsonObj, "a");
					String originalPathPrefix = JsonUtil.getJsonString(jsonObj, "b");
					songs = new ArrayList<SongItem2>();
					JSONArray sjsonArray;
					SongItem2 song;
					if(!jsonObj.isNull("j")){
						sjsonArray = new JSONArray(jsonObj.getString("j"));
						for(int i = 0; i < sjsonArray.length(); i++){
							song = parseSimpleSong(sjsonArray.getJSONObject(i), "j");
							songs.add(song);
						}
					}
					if(!jsonObj.isNull("c")){
						sjsonArray = new JSONArray(jsonObj.getString("c"));
			     		for(int i = 0; i < sjsonArray.length(); i++){
			     			song = parseNetSong(sjsonArray.getJSONObject(i), "c", songPathPrefix, originalPathPrefix);
				     		songs.add(song);
				     	}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return songs;
	}
	
	/**
	 * Builds a flat list in which each section adds a header string from the resources, then its
	 * items, then an optional "more" string. Sections come in this order: source-5 entries from
	 * "k", system songs from "d", net songs from "j" and "e", local songs, chorus records from
	 * "f", then downloads. A reply whose "o" is the string "1", or which lacks "o", gives null.
	 * Headers and markers are Strings and items are SongItem2 or Record objects, so readers must
	 * test each element's type.
	 */
	private ArrayList<Object> parseSearchResult(String songList, String word){
		ArrayList<Object> searchResult = null;
		if(songList != null && songList.trim().length() > 0){
			try {
				JSONObject jsonObj = new JSONObject(songList);
				if(!jsonObj.isNull("o")){
					if("1".equals(jsonObj.get("o"))) return searchResult;
					else searchResult = new ArrayList<Object>();
					
					// YouTube 结果只在直播间且房间配置允许时显示
					 boolean isTableNeedShowYTB = false;
						if (ActivityStackManager.getInstance().hasLiveActivity()) {
							RoomDetail config = LiveRoomManager.getInstance().getRoomInfo();
							if (config != null) {
								// The "k" section is shown only when a live activity exists and
								// the room info says blocked. Every other path leaves the flag
								// false.
								if (config.blocked) {
									isTableNeedShowYTB = true;
								} else {
									isTableNeedShowYTB = false;
								}
							} else {
								isTableNeedShowYTB = false;
							}
						} else {
							isTableNeedShowYTB = false;
						}
					if(isTableNeedShowYTB && !jsonObj.isNull("k")){
						AppLog.logKlog("ytb--->>> parserQuerySongInfo k:" + jsonObj.getString("k"));
						
						 JSONArray sjsonArray = new JSONArray(jsonObj.getString("k"));
						 if (sjsonArray.length() > 0) {
							 // The header is added only when "k" has at least one entry. The
							 // "more" flag hasMoreExogenous is checked only in that case.
							 searchResult.add(AppUtils.getStringRes(R.string.song_from_youtube));
							 for(int i = 0; i < sjsonArray.length(); i++){
							 	JSONObject sObject = sjsonArray.getJSONObject(i);
							    SongItem2 song = new SongItem2();
							    song.setSourceType(5);
							    song.sourceId = JsonUtil.getJsonString(sObject, "k1");
							    song.youtubeId = JsonUtil.getJsonString(sObject, "k2");
							    song.offset = JsonUtil.getJsonLong(sObject, "k3");
							    song.isBackupsSong = JsonUtil.getJsonInt(sObject, "k4");
							    song.backupsSongPath =  JsonUtil.getJsonString(sObject, "k5");
							    song.backupsSongSize =  JsonUtil.getJsonInt(sObject, "k6");
							    song.youtubeState =  JsonUtil.getJsonInt(sObject, "k19");
							    // Ids from this source get the "yt_" prefix. fetchSongDetail
							    // strips it again before asking the server for detail.
							    song.setSongId("yt_" + JsonUtil.getJsonString(sObject, "k7"));
							    song.setSongName(JsonUtil.getJsonString(sObject, "k9"));
							    song.setCoverUrl(JsonUtil.getJsonString(sObject, "k10"));
							    song.setOriginalPath(JsonUtil.getJsonString(sObject, "k11"));
							    song.setVipType(JsonUtil.getJsonInt(sObject, "k16"));
							    // Songs with VIP type 0 are free; any other type marks them as
							    // paid.
							    song.setFree(song.getVipType() == 0 ? true: false);
							    searchResult.add(song);
							 }
							 int idMore = JsonUtil.getJsonInt(jsonObj, "hasMoreExogenous");
							 if(idMore == 1){
								 searchResult.add(AppUtils.getStringRes(R.string.song_from_youtube_more));
							 }
						 }
					}
					
					JSONArray sjsonArray;
					int idMore;
					int song_count;
					// The "d" header needs at least one entry. The section's "more" flag, the
					// reply's "a" key, is read whenever "d" is present, even when it is empty.
					if(!jsonObj.isNull("d")){
						sjsonArray = new JSONArray(jsonObj.getString("d"));
						song_count = sjsonArray.length();
						if(song_count > 0)
							searchResult.add(AppUtils.getStringRes(R.string.song_from_system_pf));
						for(int i = 0; i < song_count; i++)
							searchResult.add(parseSystemSong(sjsonArray.getJSONObject(i), "d"));
						idMore = JsonUtil.getJsonInt(jsonObj, "a");
						if(idMore == 1)
							searchResult.add(AppUtils.getStringRes(R.string.song_from_system_more));
					}
					
					JSONArray ejsonArray = null;
					JSONArray jjsonArray = null;
					// "e" and "j" share one header and one "more" flag, "b". Simple songs from "j"
					// are listed before net songs from "e", and "g" and "h" supply the path
					// prefixes for "e".
					if(!jsonObj.isNull("e") || !jsonObj.isNull("j")){
						if(!jsonObj.isNull("e"))
							ejsonArray = new JSONArray(jsonObj.getString("e"));
						if(!jsonObj.isNull("j"))
							jjsonArray = new JSONArray(jsonObj.getString("j"));
						String songPathPrefix = JsonUtil.getJsonString(jsonObj, "g");
						String originalPathPrefix = JsonUtil.getJsonString(jsonObj, "h");
						if((ejsonArray != null && ejsonArray.length() > 0) ||
		     			   (jjsonArray != null && jjsonArray.length() > 0))
							searchResult.add(AppUtils.getStringRes(R.string.song_from_net));	
						if(jjsonArray != null && jjsonArray.length() > 0)
							for(int i = 0; i < jjsonArray.length(); i++)
								searchResult.add(parseSimpleSong(jjsonArray.getJSONObject(i), "j"));
						if(ejsonArray != null && ejsonArray.length() > 0)
							for(int i = 0; i < ejsonArray.length(); i++){
								searchResult.add(parseNetSong(ejsonArray.getJSONObject(i), "e", songPathPrefix, originalPathPrefix));	
							}
						idMore = JsonUtil.getJsonInt(jsonObj, "b");
						if(idMore == 1)
							searchResult.add(AppUtils.getStringRes(R.string.song_from_net_more));
					}
					
					// Local matches sit between the net and chorus sections. collectLocalSongs
					// brings its own header and its three-item cap.
					ArrayList<Object> localSongs = collectLocalSongs(word);
					if(localSongs != null && localSongs.size() > 0){
						searchResult.addAll(localSongs);
					}
					
					// Chorus rows use prefix "f", so parseChorusSong reads "f1" to "f18". "c" is
					// their "more" flag.
					if(!jsonObj.isNull("f")){
						sjsonArray = new JSONArray(jsonObj.getString("f"));
						song_count = sjsonArray.length();
						if(song_count > 0)
							searchResult.add(AppUtils.getStringRes(R.string.song_from_chorus));
						for(int i = 0; i < song_count; i++)
							searchResult.add(parseChorusSong(sjsonArray.getJSONObject(i), "f"));
						idMore = JsonUtil.getJsonInt(jsonObj, "c");
						if(idMore == 1)
							searchResult.add(AppUtils.getStringRes(R.string.song_from_chorus_more));
					}
					
					// Downloading and downloaded chorus hits close the list, with the header and
					// "more" string added by collectDownloadedSongs.
					ArrayList<Object> downloadedSongs = collectDownloadedSongs(word);
					if(downloadedSongs != null && downloadedSongs.size() > 0){
						searchResult.addAll(downloadedSongs);
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return searchResult;
	}
	
	/**
	 * Returns null for blank or malformed text, a missing "o", or "o" equal to the string "1".
	 * Otherwise each "a" entry is read by parseSystemSong with prefix "a".
	 */
	private ArrayList<SongItem2> parseSystemSongs(String root) {
		ArrayList<SongItem2> result = null;
		if (root != null && root.trim().length() > 0) {
			try {
				JSONObject jsonObj = new JSONObject(root);
				if (!jsonObj.isNull("o")) {
					if ("1".equals(jsonObj.get("o"))) {
						return result;
					} else {
						result = new ArrayList<SongItem2>();
						if (!jsonObj.isNull("a")) {
							JSONArray info = new JSONArray(jsonObj.getString("a"));
							for (int i = 0; i < info.length(); i++) {
								SongItem2 si =  parseSystemSong(info.getJSONObject(i), "a");
								result.add(si);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 解析搜索数据
	 */
	private ArrayList<String> parseSearchWords(String root) throws JSONException{
		// Unlike the other parsers, this one rethrows JSONException to its caller. getString turns
		// a numeric status into text, so "o" equal to 1, as a number or as a string, returns null.
		// A missing "a" gives an empty list, and an entry without "a1" adds a null element rather
		// than being skipped.
		try {
			if (root != null && root.trim().length() != 0) {
				JSONObject jsonObj = new JSONObject(root);
				if(!jsonObj.isNull("o")){
					String code = jsonObj.getString("o");
					if(code.equals("1"))
						return null;
				}
				ArrayList<String> recommendation = new ArrayList<String>();
				if (!jsonObj.isNull("a")){
					JSONArray info = new JSONArray(jsonObj.getString("a"));
					for (int i = 0; i < info.length(); i++) {
						JSONObject jo = info.getJSONObject(i);
						String of = jo.isNull("a1") ? null : jo.getString("a1");
						recommendation.add(of);
					}
				}
				return recommendation;
			}
		} catch(JSONException e) {
			throw e;
		}
		
		return null;
	}
	/**
	 * Same contract as parseSearchWords: JSONException escapes, status "1" gives null and a
	 * missing "a" gives an empty list. Each "a" entry is parsed as a system song with prefix "a".
	 */
	private ArrayList<SongItem2> parseSongList(String root) throws JSONException {
		try {
			if (root != null && root.trim().length() != 0) {
				JSONObject jsonObj = new JSONObject(root);
				if (!jsonObj.isNull("o")) {
					String code = jsonObj.getString("o");
					if (code.equals("1"))
						return null;
				}
				ArrayList<SongItem2> recommendation = new ArrayList<SongItem2>();
				if (!jsonObj.isNull("a")) {
					JSONArray info = new JSONArray(jsonObj.getString("a"));
					for (int i = 0; i < info.length(); i++) {
						SongItem2 song = parseSystemSong(info.getJSONObject(i), "a");
						recommendation.add(song);
					}
				}
				return recommendation;
			}
		} catch(JSONException e) {
			throw e;
		}
		
		return null;
	}
	
	/**
	 * 转换收藏状态："0" 为 0，"-1" 为 1，"1" 为 2，其余为 0
	 */
	public static int toFavoriteState(String favorite){
		int res = 0;
		if("0".equals(favorite)){
			res = 0;
		}else if("-1".equals(favorite)){
			res = 1;
		}else if("1".equals(favorite)){
			res = 2;
		}
		return res;
	}
	
	
	/**
	 * Collects at most three items: downloading tasks first, then downloaded chorus files. The
	 * chorus store is searched only when at most three tasks match, since more tasks already fill
	 * the cap. For example, 2 tasks and 5 chorus files give the header, 2 tracks, 1 record and the
	 * "more" string, because 7 exceeds 3. 4 tasks give the header, 3 tracks and "more". Returns
	 * null when nothing matches.
	 */
	private ArrayList<Object> collectDownloadedSongs(String word){
		ArrayList<Object> downloadedSongs = null;

		// 收集正在下载的歌曲
		ArrayList<TrackDetail> downloadingTracks = SongDownloadManager.getInstance().searchDownloadingTasks(word);
		int downloadingContentCount = 0;
		if (downloadingTracks != null && downloadingTracks.size() > 0) {
			downloadingContentCount = downloadingTracks.size();
		}

		// 收集本地合唱文件
		ArrayList<MediaItem> downloadedChorusSongs = null;
		int downloadedContentCount = 0;
		if (downloadingContentCount <= 3) {
			downloadedChorusSongs = ChorusDownloader.getInstance().searchSongs(word);
			if (downloadedChorusSongs != null && downloadedChorusSongs.size() > 0) {
				downloadedContentCount = downloadedChorusSongs.size();
			}
		}

		if (downloadingContentCount + downloadedContentCount > 0) {
			downloadedSongs = new ArrayList<Object>();

			if (downloadingContentCount > 0) { // 下载的歌
				for (int i = 0; i < downloadingContentCount; i++) {
					if (downloadedSongs.size() >= 3) {
						break;
					}
					downloadedSongs.add(downloadingTracks.get(i).toTrackItem());
				}
			}

			if (downloadedContentCount > 0) { // 下载的合唱歌曲
				for (int i = 0; i < downloadedContentCount; i++) {
					if (downloadedSongs.size() >= 3) {
						break;
					}
					downloadedSongs.add(downloadedChorusSongs.get(i).toRecord());
				}
			}

			// The header is inserted at index 0 only after the loops, so the size-3 checks above
			// count items alone.
			downloadedSongs.add(0, AppUtils.getStringRes(R.string.song_from_download));
			// "more" compares the total number of matches, not the items added, so exactly 3 tasks
			// plus any chorus file still shows it.
			if (downloadingContentCount + downloadedContentCount > 3)
				downloadedSongs.add(AppUtils.getStringRes(R.string.song_from_download_more));
		}

		return downloadedSongs;
	}
	
	/**
	 * Returns null when nothing matches, else the header followed by at most three songs. For
	 * example, 5 matches give the header, the first 3 and the "more" string, while 3 matches give
	 * the header and all 3 without it.
	 */
	private ArrayList<Object> collectLocalSongs(String word){
		ArrayList<Object> localSongs = null;
		ArrayList locals = LocalSongLoader.getInstance().loadHostSongs(word);
		int localContentCount = 0;
		if(locals != null && locals.size() > 0){
			localSongs = new ArrayList<Object>();
			
			localContentCount = locals.size();
			if(localContentCount > 0){
				localSongs.add(AppUtils.getStringRes(R.string.song_from_local));
			}
			//本地歌曲搜索结果只显示3首，多个显示更多标记
			if(localContentCount > 3){
				for(int i = 0; i < 3; i++){
					localSongs.add(locals.get(i));
				}
				localSongs.add(AppUtils.getStringRes(R.string.song_from_local_more));
			}else{
				localSongs.addAll(locals);
			}
		}
		return localSongs;
	}
	
	/**
	 * The artist is URL-encoded as UTF-8, which is where UnsupportedEncodingException could come
	 * from. Inside a live activity, the room's sourceKey is sent as roomId (or 0 when there is no
	 * room info), plus supportYT=1 for a blocked room. Outside one, neither parameter is sent. Any
	 * failure of the request becomes DataFetchException.
	 */
	private byte[] fetchArtistSongsRaw(int currentPage,int pageSize,String artist) throws NetworkException, DataFetchException, UnsupportedEncodingException{
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}

		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		String url = UrlConfig.resolveUrl(ApiEndpoint.GET_SONG_LIST_BY_SINGER);
		url += "?page="+currentPage+"&page_size="+pageSize+"&platform="+DeviceInfo.getPlatformType()+"&artist="+URLEncoder.encode(artist,"UTF-8")+"&channel_id="+DeviceInfo.getChannelId()+"&version="+DeviceInfo.getAppVersionName();
		//以下参数为提供ytb逻辑
	    RoomDetail config = null;
	    if (ActivityStackManager.getInstance().hasLiveActivity()) {
	        config = LiveRoomManager.getInstance().getRoomInfo();
	        if(config !=null){
	            url += "&roomId=" + config.sourceKey;
	        }else{
	            url += "&roomId=0";
	        }
	        if (config != null && config.blocked) {
	        	url += "&supportYT=1";
	        }          
	    }
		
		try {
			byte[] ret = httpClient.sendGetForBytes(url);
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}
	}

	/**
	 * Accepts the reply only when "o" is missing or its optInt value is 0; a non-numeric "o" also
	 * reads as 0. The raw "a" string is returned unparsed, and getCachedHotSearch later splits it
	 * on "|". Malformed JSON quietly yields null.
	 */
	private String parseHotSearch(String result) {
		String res = null;
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject jsonObj = new JSONObject(result);
				if(!jsonObj.isNull("o")){
					int o = jsonObj.optInt("o");
					if(o != 0)
						return res;
				}
				if(!jsonObj.isNull("a")){
					res = jsonObj.optString("a");
				}
				
			} catch(JSONException ignored) {
				
			}
		}
		return res;
	}

	/**
	 * A result needs "o" present and equal to 0; a missing "o" or a non-zero code gives null. "o"
	 * goes through Integer.parseInt, so a non-numeric code throws NumberFormatException, which the
	 * JSONException handler does not catch. Song ranks come from "a" (a1 to a4) and singer ranks
	 * from "c" (c3 to c5). hasMore is true only when "b" equals "search".
	 */
	public SearchResultSet parseKtvInfo(String result){
		SearchResultSet srs = null;
		if(result != null && result.trim().length() > 0){
			try {
				JSONObject jsonObj = new JSONObject(result);
				if(!jsonObj.isNull("o")){
					int o = Integer.parseInt(jsonObj.optString("o"));
					if(o != 0)
						return srs;
					srs = new SearchResultSet();
					srs.setCode(jsonObj.optInt("o"));
				}
				if(srs == null)
					return srs;
				if(!jsonObj.isNull("m"))
					srs.setMessage(jsonObj.optString("m"));
				if(!jsonObj.isNull("b"))
					srs.hasMore = ("search".equals(jsonObj.optString("b")));
				if(!jsonObj.isNull("a")){
					JSONArray jsonArray = jsonObj.getJSONArray("a");
					if(jsonArray != null && jsonArray.length() > 0){
						SongRank sr;
						JSONObject temp_obj;
						ArrayList<SongRank> rank = new ArrayList<SongRank>();
						for(int i = 0; i < jsonArray.length(); i++){
							temp_obj = jsonArray.getJSONObject(i);
							if(temp_obj != null){
								sr = new SongRank();
								sr.setId(temp_obj.optString("a1"));
								sr.setName(temp_obj.optString("a2"));
								sr.setIcon(temp_obj.optString("a3"));
								sr.setOrder(temp_obj.optInt("a4"));
								rank.add(sr);
							}
						}
						// A SongRank instance serves as the Comparator, and reversing after the
						// sort flips that comparator's order.
						Collections.sort(rank, new SongRank());
						Collections.reverse(rank);// 降序
						srs.setSongRanks(rank);
					}
				}
				if(!jsonObj.isNull("c")){
					JSONArray jsonArray = jsonObj.getJSONArray("c");
					if(jsonArray != null && jsonArray.length() > 0){
						SingerRank sr;
						ArrayList<SingerRank> rank = new ArrayList<SingerRank>();
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject temp_obj = jsonArray.getJSONObject(i);
							if(temp_obj != null){
								sr = new SingerRank();
								sr.singerId = temp_obj.optString("c3");
								sr.singerName = temp_obj.optString("c4");
								sr.rank = temp_obj.optString("c5");
								rank.add(sr);
							}
						}
						
						// Singer ranks keep the comparator's order with no reversal, unlike the
						// song ranks above.
						Collections.sort(rank, new SingerRank());
						srs.setSingerRanks(rank);
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return srs;
	}
	
	/**
	 * Picks the cache key the same way refreshKtvInfo writes it. The default key applies unless a
	 * live activity is open; then a premium room uses the premium key, and a blocked room uses the
	 * host key, or the premium-host key when it is also premium. For example, a premium, blocked
	 * room reads getPremiumHostKtvInfoPath. Outside a live activity, isPremium stays false
	 * whatever the room info says. If the cache is missing or fails to parse, a bundled encrypted
	 * asset is decrypted and parsed; any failure there leaves null.
	 */
	public SearchResultSet loadKtvInfo(){		
		SearchResultSet ret = null;
		RoomDetail config = null;
		boolean isPremium = false;
		
		config = LiveRoomManager.getInstance().getRoomInfo();
		String cacheKeyStr = CacheKeys.AccountInfo.getKtvInfoPath();
		if(config != null){
		    if(ActivityStackManager.getInstance().hasLiveActivity()){
		    	 if (config.premium) {
		             isPremium = true;
		             cacheKeyStr = CacheKeys.AccountInfo.getPremiumKtvInfoPath();
		         }
		    	 if (config.blocked) {
		             if (isPremium) {
		                 cacheKeyStr = CacheKeys.AccountInfo.getPremiumHostKtvInfoPath();
		             } else {
		                 cacheKeyStr = CacheKeys.AccountInfo.getHostKtvInfoPath();
		             }
		         }
		    }
		}
		DataCacheUtil cacheManager = DataCacheUtil.INSTANCE;
        
		if (cacheManager.fileExistsAtPath(cacheKeyStr)) {
			String songs = cacheManager.readText(cacheKeyStr);
			ret = parseKtvInfo(songs);
		}
		// 没有可用缓存时读取内置资源
		if (ret == null) {
			byte[] returnByte = null;
			try {
				Activity activity = ActivityStackManager.getInstance().getTopActivity();
				InputStream inputStream = null;
				// The asset choice follows isPremium alone, so a blocked room without premium
				// reads the same asset as a plain room.
				if(config != null && isPremium){
					inputStream = activity.getAssets().open("KRoom_infoHostMicKey");
				}else{
					inputStream = activity.getAssets().open("KRoom_info");
				}
				if(inputStream != null){
					try {
						returnByte = KCryptor.decrypt(SongFileUtils.readStreamBytes(inputStream));
					} finally {
						inputStream.close();
					}
					// new String without a charset decodes with the platform default.
					ret = parseKtvInfo(new String(returnByte));
				}
			} catch (Exception localException) {
			}
		}

		return ret;
	}
	
	
		
    /*查询KTV信息*/
    public SearchResultSet parseKtvSongs(final String result){
    	// Same status rules as parseKtvInfo. Song ranks come from "b" (b1 to b4) and stay in the
    	// comparator's order without reversal. Singers from "a" and "c" are merged into one map
    	// keyed by singer id and then sorted by the SingerRank comparator.
    	SearchResultSet srs = null;
		if(result != null && result.trim().length() > 0){
			AppLog.logKlog("ytb--->>> parseKtvSongInfo:" + result);
			try {
				JSONObject jsonObj = new JSONObject(result);
				if(!jsonObj.isNull("o")){
					int o = Integer.parseInt(jsonObj.optString("o"));
					if(o != 0)
						return srs;
					srs = new SearchResultSet();
					srs.setCode(jsonObj.optInt("o"));
				}
				if(srs == null)
					return srs;
				if(!jsonObj.isNull("m"))
					srs.setMessage(jsonObj.optString("m"));
				if(!jsonObj.isNull("b")){
					JSONArray jsonArray = jsonObj.getJSONArray("b");
					if(jsonArray != null && jsonArray.length() > 0){
						SongRank sr;
						JSONObject temp_obj;
						ArrayList<SongRank> rank = new ArrayList<SongRank>();
						for(int i = 0; i < jsonArray.length(); i++){
							temp_obj = jsonArray.getJSONObject(i);
							if(temp_obj != null){
								sr = new SongRank();
								sr.setId(temp_obj.optString("b1"));
								sr.setName(temp_obj.optString("b2"));
								sr.setIcon(temp_obj.optString("b3"));
								sr.setOrder(temp_obj.optInt("b4"));
								rank.add(sr);
							}
						}
						Collections.sort(rank, new SongRank());
						srs.setSongRanks(rank);
					}
				}
				
				// 合并 a 和 c 中的歌手信息，按歌手 id 去重
				Map<String,SingerRank> singerMap = new HashMap<String,SingerRank>();
				// An "a" entry is kept only when its id "a1" is present and not "0" and its rank
				// "a3" parses as an int. Otherwise rnk stays -1 and the entry is dropped.
				if(!jsonObj.isNull("a")){
					JSONArray jsonArray = jsonObj.getJSONArray("a");
					JSONObject temp_obj;
					if(jsonArray != null && jsonArray.length() > 0){
						SingerRank sr;
						for(int i = 0; i < jsonArray.length(); i++){
							temp_obj = jsonArray.getJSONObject(i);
							if(temp_obj != null){
								if(!temp_obj.isNull("a1") && !temp_obj.optString("a1").equals("0")){
									int rnk = -1;
									try {
										rnk = Integer.parseInt(temp_obj.optString("a3"));
									} catch (Exception e) {
									}
									if(rnk != -1){
										sr = new SingerRank();
										sr.singerId = temp_obj.optString("a1");
										sr.singerName = temp_obj.optString("a2");
										sr.rank = temp_obj.optString("a3");
										singerMap.put(sr.singerId, sr);
									}
								}
							}
						}
					}
				}
				
				// "c" entries need only an id "c3" that is present and not "0", with no rank
				// check. They are merged after "a", so HashMap.put lets a "c" entry replace an "a"
				// entry with the same id. For example, "a" id "7" with rank "3", followed by "c"
				// id "7" with rank "9", keeps rank "9".
				if(!jsonObj.isNull("c")){
					JSONArray jsonArray = jsonObj.getJSONArray("c");
					if(jsonArray != null && jsonArray.length() > 0){
						SingerRank sr;
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject temp_obj = jsonArray.getJSONObject(i);
							if(temp_obj != null){
								if(!temp_obj.isNull("c3") && !temp_obj.optString("c3").equals("0")){
									sr = new SingerRank();
									sr.singerId = temp_obj.optString("c3");
									sr.singerName = temp_obj.optString("c4");
									sr.rank = temp_obj.optString("c5");
									singerMap.put(sr.singerId, sr);
								}
							}
						}
					}
				}
				if(singerMap != null && !singerMap.isEmpty()){
					ArrayList<SingerRank> rank = new ArrayList<SingerRank>(singerMap.values());
					Collections.sort(rank, new SingerRank());
					srs.setSingerRanks(rank);
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return srs;
    }
    /**
     * 若没有缓存，返回的是空。
     * @return SearchResultSet
     */
    public SearchResultSet getCachedKtvInfo(){
    	 // Reads the "/KTV_info1" entry that refreshKtvInfoCache writes, so it has nothing to
    	 // parse until that refresh has saved a non-blank reply.
    	 DataCacheUtil cacheManager = DataCacheUtil.INSTANCE;
    	 return parseKtvSongs(cacheManager.readText("/KTV_info1"));
    }
    
    /**
     * Returns null only when the object or the prefix is null. Fields are read in key order and
     * any exception is only logged, so a failure keeps the fields read before it. recordType 2 is
     * set last, so after a failure it stays at the Record default.
     */
    public Record parseChorusSong(JSONObject jsonObj, String prefixSign){
    	Record r = null;
    	if(jsonObj != null && prefixSign != null){
    		r = new Record();
    		try {
				// chorusId, recordId and the title (the chorus rows' and downloader's key) share one
				// value. Keys are the prefix plus a number, e.g. "f1" to "f18" for prefix "f".
				r.title = r.chorusId = r.recordId = JsonUtil.getJsonString(jsonObj, prefixSign + "1");
				// the rows show the song and singer names from lyricUrl and cover, as a downloaded chorus carries them
				r.lyricUrl = r.songName = JsonUtil.getJsonString(jsonObj, prefixSign + "2");
				r.singer = JsonUtil.getJsonString(jsonObj, prefixSign + "3");
				r.coverUrl = JsonUtil.getJsonString(jsonObj, prefixSign + "4");
				r.userId = JsonUtil.getJsonString(jsonObj, prefixSign + "5");
				r.cover = r.nickName = JsonUtil.getJsonString(jsonObj, prefixSign + "6");
				r.accompanyPath = JsonUtil.getJsonString(jsonObj, prefixSign + "7");
				r.lyricPath = JsonUtil.getJsonString(jsonObj, prefixSign + "8");
				if(!jsonObj.isNull(prefixSign + "9")){
	     			String a32 = jsonObj.getString(prefixSign + "9");
	     			if(a32 != null){
	     				// VIP code 5 is stored as 2, the same folding used for songs; other codes
	     				// are kept.
	     				if(Integer.parseInt(a32) == 5) r.vipType = 2;
	     				else r.vipType = Integer.parseInt(a32);
	     			}
				}
				r.playCount = JsonUtil.getJsonInt(jsonObj, prefixSign + "10");
				r.createTime = JsonUtil.getJsonString(jsonObj, prefixSign + "11");
				// the singer's head, which the chorus rows show from lyric
				r.lyric = r.avatarUrl = JsonUtil.getJsonString(jsonObj, prefixSign + "12");
				r.accompanySize = JsonUtil.getJsonInt(jsonObj, prefixSign + "13");
				r.lyricSize = JsonUtil.getJsonInt(jsonObj, prefixSign + "14");
				r.originalPath = JsonUtil.getJsonString(jsonObj, prefixSign + "15");
				r.originalSize = JsonUtil.getJsonInt(jsonObj, prefixSign + "16");
				r.videoPath = JsonUtil.getJsonString(jsonObj, prefixSign + "17");
				r.videoSize = JsonUtil.getJsonInt(jsonObj, prefixSign + "18");
				r.recordType = 2;
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	return r;
    }
    
    /**
     * Path prefixes come from the reply root. For example, prefix "c" reads "c4" and stores
     * songPathPrefix followed by that value. Net songs carry no id key, so the id is built
     * afterwards from the parsed fields. Source type 1 is set last, so an exception earlier leaves
     * both id and type at their defaults.
     */
    public SongItem2 parseNetSong(JSONObject jsonObj, String prefixSign, 
    		String songPathPrefix, String originalPathPrefix){
    	SongItem2 s = null;
    	if(jsonObj != null && prefixSign != null){
    		s = new SongItem2();
    		try {
    			if(!jsonObj.isNull(prefixSign + "1"))
	     			s.setSongName(jsonObj.getString(prefixSign + "1"));
	     		if(!jsonObj.isNull(prefixSign + "2"))
	     			s.setCoverUrl(jsonObj.getString(prefixSign + "2"));
	     		if(!jsonObj.isNull(prefixSign + "3"))
	     			s.setSingerName(jsonObj.getString(prefixSign + "3"));
	     		if(!jsonObj.isNull(prefixSign + "4"))
	     			s.setSongPath(songPathPrefix + jsonObj.getString(prefixSign + "4"));
	     		if(!jsonObj.isNull(prefixSign + "5"))
	     			s.setOriginalPath(originalPathPrefix + jsonObj.getString(prefixSign + "5"));
	     		if(!jsonObj.isNull(prefixSign + "6")){
	     			String a32 = jsonObj.getString(prefixSign + "6");
	     			if(a32 != null){
	     				if(Integer.parseInt(a32) == 5)
	     					s.setVipType(2);
	     				else
	     					s.setVipType(Integer.parseInt(a32));
	     			}
	     		}
	     		if(!jsonObj.isNull(prefixSign + "7"))
	     			s.setSongSize(Integer.parseInt(jsonObj.getString(prefixSign + "7")));
	     		if(!jsonObj.isNull(prefixSign + "8"))
	     			s.setOriginalSize(Integer.parseInt(jsonObj.getString(prefixSign + "8")));
	     		// Computed after every field is read, so AppUtils.buildHashKey sees the final
	     		// name, singer and full prefixed paths.
	     		String mid = AppUtils.buildHashKey(s.getSongName(), s.getSingerName(), s.getSongPath(), s.getOriginalPath());
	     		s.setSongId(mid);
	     		s.setSourceType(1); //网络歌曲
	     		
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	return s;
    }
    
    /**
     * Reads the prefix plus 1 to 36, 38 and 39; for the "d" search section, prefix "d" reads "d1"
     * to "d39". When two keys write the same field, the later one wins, so "38" overrides the
     * source type from "31". When the final source type is 5, the id gets the "yt_" prefix and
     * extra fields are read from unprefixed keys such as "youtubeId" and "offset". For example,
     * "d1" = "123" with "d38" = 5 gives id "yt_123". Exceptions are only logged and leave a partly
     * filled song.
     */
    public SongItem2 parseSystemSong(JSONObject jsonObj, String prefixSign){
    	SongItem2 song = null;
    	if(jsonObj != null && prefixSign != null){
    		song = new SongItem2();
    		try {
				if(!jsonObj.isNull(prefixSign + "1"))
	     			song.setSongId(jsonObj.getString(prefixSign + "1"));
	     		if(!jsonObj.isNull(prefixSign + "2"))
	     			song.setAlbum(jsonObj.getString(prefixSign + "2"));
	     		if(!jsonObj.isNull(prefixSign + "3"))
	     			song.setSongName(jsonObj.getString(prefixSign + "3"));
	     		if(!jsonObj.isNull(prefixSign + "4")){
	     			if(AppUtils.freeMode) song.setPrice("0");
	     			else song.setPrice(jsonObj.getString(prefixSign + "4"));
	     		}
	     		if(!jsonObj.isNull(prefixSign + "5"))
	     			song.setSongPath(jsonObj.getString(prefixSign + "5"));
	     		if(!jsonObj.isNull(prefixSign + "6"))
	     			song.setSongSize(Integer.parseInt((jsonObj.getString(prefixSign + "6"))));
	     		if(!jsonObj.isNull(prefixSign + "7"))
	     			song.setAccompanyPath(jsonObj.getString(prefixSign + "7"));
	     		if(!jsonObj.isNull(prefixSign + "8"))
	     			song.setAccompanySize(Integer.parseInt(jsonObj.getString(prefixSign + "8")));
	     		if(!jsonObj.isNull(prefixSign + "9"))
	     			song.setOriginalPath(jsonObj.getString(prefixSign + "9"));
	     		if(!jsonObj.isNull(prefixSign + "10"))
	     			song.setOriginalSize(Integer.parseInt(jsonObj.getString(prefixSign + "10")));
	     		if(!jsonObj.isNull(prefixSign + "11"))
	     			song.setMp3Path(jsonObj.getString(prefixSign + "11"));
	     		if(!jsonObj.isNull(prefixSign + "12"))
	     			song.setMp3Size(Integer.parseInt(jsonObj.getString(prefixSign + "12")));
	     		if(!jsonObj.isNull(prefixSign + "13"))
	     			song.setVideoPath(jsonObj.getString(prefixSign + "13"));
	     		if(!jsonObj.isNull(prefixSign + "14"))
	     			song.setVideoSize(Integer.parseInt(jsonObj.getString(prefixSign + "14")));
	     		if(!jsonObj.isNull(prefixSign + "15"))
	     			song.setBriefUrl(jsonObj.getString(prefixSign + "15"));
	     		if(!jsonObj.isNull(prefixSign + "16"))
	     			song.setCoverUrl(jsonObj.getString(prefixSign + "16"));
	     		if(!jsonObj.isNull(prefixSign + "17"))
	     			song.setStoragePath(jsonObj.getString(prefixSign + "17"));
	     		if(!jsonObj.isNull(prefixSign + "18")) 
	     			song.setPlatform(Integer.parseInt(jsonObj.getString(prefixSign + "18")));	
	     		if(!jsonObj.isNull(prefixSign + "19"))
	     			song.setPatchPath(jsonObj.getString(prefixSign + "19"));
	     		if(!jsonObj.isNull(prefixSign + "20"))
	     			song.setPatchSize(jsonObj.getString(prefixSign + "20"));
	     		if(!jsonObj.isNull(prefixSign + "21"))
	     			song.setMp4Background(jsonObj.getString(prefixSign + "21"));
	     		if(!jsonObj.isNull(prefixSign + "22"))
	     			song.setMaxCutOffTime(jsonObj.getString(prefixSign + "22"));
	     		if(!jsonObj.isNull(prefixSign + "23"))
	     			song.setCategory(Integer.parseInt(jsonObj.getString(prefixSign + "23")));
	     		if(!jsonObj.isNull(prefixSign + "24"))
	     			song.setTaskName(jsonObj.getString(prefixSign + "24"));
	     		if(!jsonObj.isNull(prefixSign + "25"))
	     			song.setTaskScore(jsonObj.getString(prefixSign + "25"));
	     		if(!jsonObj.isNull(prefixSign + "26"))
	     			song.setTaskType(Integer.parseInt(jsonObj.getString(prefixSign + "26")));
	     		if(!jsonObj.isNull(prefixSign + "27"))
	     			song.setTaskReward(jsonObj.getString(prefixSign + "27"));
	     		if(!jsonObj.isNull(prefixSign + "28"))
	     			song.setDefaultSingDuration(jsonObj.getString(prefixSign + "28"));
	     		
	     		// When both "20" and "29" are present, "29" runs later and its value is the one
	     		// kept.
	     		if(!jsonObj.isNull(prefixSign + "29"))
	     			song.setPatchSize(jsonObj.getString(prefixSign + "29"));
	     		if(!jsonObj.isNull(prefixSign + "30")) {
	     			String favoriteState = jsonObj.getString(prefixSign + "30");
	     			song.setFavoriteState(toFavoriteState(favoriteState));
	     		}
	     		if(!jsonObj.isNull(prefixSign + "31")) 
	     			song.setSourceType(Integer.parseInt(jsonObj.getString(prefixSign + "31")));	
	     		if(!jsonObj.isNull(prefixSign + "32")){
	     			String a32 = jsonObj.getString(prefixSign + "32");
	     			if("1".equals(a32)){
	     				song.setFree(true);
	     			}else {
	     				song.setFree(false);
					}
	     		}
	     		
	     		if(!jsonObj.isNull(prefixSign + "33")){
	     			String a33 = jsonObj.getString(prefixSign + "33");
	     			if(a33 != null){
	     				if(Integer.parseInt(a33) == 5) song.setVipType(2);
	     				else song.setVipType(Integer.parseInt(a33));
	     			}
	     			
	     		}
	     		song.setOriginal(JsonUtil.isJsonStringEqual(jsonObj, prefixSign + "34", "1"));
	     		song.setVadInfo(JsonUtil.getJsonString(jsonObj, prefixSign + "35"));
	     		song.setGrade(JsonUtil.getJsonInt(jsonObj, prefixSign + "36"));
	     		if(!jsonObj.isNull(prefixSign + "38"))
	     			song.setSourceType(JsonUtil.getJsonInt(jsonObj, prefixSign + "38"));
	     		if(song.getSourceType() == 5){
	     			song.setSongId("yt_" + song.getSongId());
	     			song.youtubeState = JsonUtil.getJsonInt(jsonObj, prefixSign + "39");
	     			song.youtubeId = JsonUtil.getJsonString(jsonObj, "youtubeId");
	     			song.sourceId = JsonUtil.getJsonString(jsonObj, "sourceId");
	     			song.offset = JsonUtil.getJsonLong(jsonObj, "offset");
	     			song.isBackupsSong = JsonUtil.getJsonInt(jsonObj, "isBackupsSong");
					song.backupsSongPath = JsonUtil.getJsonString(jsonObj, "backupsSongPath");
					song.backupsSongSize = JsonUtil.getJsonInt(jsonObj, "backupsSongSize");
	     		}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	return song;
    }
    
    /**
     * Layout for "j" entries, which differs from the system layout: "2" is the name, "7" the song
     * path and "10" the VIP type. VIP code 5 is stored as is here, not folded into 2. Source type
     * -1 is set last and marks these entries; an earlier exception leaves the default.
     */
    public SongItem2 parseSimpleSong(JSONObject jsonObj, String prefixSign){
    	SongItem2 song = null;
    	if(jsonObj != null && prefixSign != null){
    		song = new SongItem2();
    		try {
				if(!jsonObj.isNull(prefixSign + "1"))
	     			song.setSongId(jsonObj.getString(prefixSign + "1"));
	     		if(!jsonObj.isNull(prefixSign + "2"))
	     			song.setSongName(jsonObj.getString(prefixSign + "2"));
	     		if(!jsonObj.isNull(prefixSign + "3"))
	     			song.setMp4Background(jsonObj.getString(prefixSign + "3"));
	     		if(!jsonObj.isNull(prefixSign + "4"))
	     			song.remark = jsonObj.getString(prefixSign + "4");
	     		if(!jsonObj.isNull(prefixSign + "5"))
	     			song.setVideoPath(jsonObj.getString(prefixSign + "5"));
	     		if(!jsonObj.isNull(prefixSign + "6"))
	     			song.setCoverUrl(jsonObj.getString(prefixSign + "6"));
	     		if(!jsonObj.isNull(prefixSign + "7"))
	     			song.setSongPath(jsonObj.getString(prefixSign + "7"));
	     		if(!jsonObj.isNull(prefixSign + "8"))
	     			song.setSongSize(Integer.parseInt(jsonObj.getString(prefixSign + "8")));
	     		if(!jsonObj.isNull(prefixSign + "9"))
	     			song.setOriginalPath(jsonObj.getString(prefixSign + "9"));
	     		if(!jsonObj.isNull(prefixSign + "10"))
	     			song.setVipType(Integer.parseInt(jsonObj.getString(prefixSign + "10")));
	     		if(!jsonObj.isNull(prefixSign + "11"))
	     			song.setOriginalSize(Integer.parseInt(jsonObj.getString(prefixSign + "11")));
	     		song.setSourceType(-1);
    		} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	return song;
    }

	/**
     * 聚合本地歌曲和下载好的歌曲。
     * @param word 查询关键字
     * @return ArrayList<Object>
     */
    public ArrayList<Object> collectLocalAndDownloads(String word){
    	// Each helper contributes its own header and "more" string, so the result is the local
    	// section followed by the download section. Returns null when both are empty.
    	ArrayList<Object> hybridSearchResult = null;
    	ArrayList<Object> localSongs = collectLocalSongs(word);
    	ArrayList<Object> downloadedSongs = collectDownloadedSongs(word);
    	
    	if(localSongs != null && localSongs.size() > 0){
    		hybridSearchResult = new ArrayList<Object>();
    		hybridSearchResult.addAll(localSongs);
    	}
    	if(downloadedSongs != null && downloadedSongs.size() > 0){
    		if(hybridSearchResult == null) hybridSearchResult = new ArrayList<Object>();
    		hybridSearchResult.addAll(downloadedSongs);
    	}
    	
    	return hybridSearchResult;
    }
    
    /**
     * Unlike collectDownloadedSongs, there is no three-item cap and no header or "more" strings.
     * Every downloading task comes first, then every chorus file, and null is returned when
     * neither matches.
     */
    public ArrayList<Object> collectDownloadsAndCached(String word){
    	ArrayList<Object> downloadedSongs = null;
    	
    	ArrayList<TrackDetail> downloadingTracks = SongDownloadManager.getInstance().searchDownloadingTasks(word);
    	ArrayList<MediaItem> gatheredSongs = ChorusDownloader.getInstance().searchSongs(word);
    	if(downloadingTracks != null && downloadingTracks.size() > 0){
    		downloadedSongs = new ArrayList<Object>();
    		for(int i = 0; i < downloadingTracks.size(); i++)
    			downloadedSongs.add(downloadingTracks.get(i).toTrackItem());
    	}
    	if(gatheredSongs != null && gatheredSongs.size() > 0){
    		if(downloadedSongs == null) downloadedSongs = new ArrayList<Object>();
    		for(int i = 0; i < gatheredSongs.size(); i++)
    			downloadedSongs.add(gatheredSongs.get(i).toRecord());
    	}
    	
    	return downloadedSongs;
    }
	
	/**
	 * Outside a live activity the query carries inRoom=0 and roomId=0. Inside one it carries
	 * inRoom=1, the current singer id as roomId and, for a blocked room, supportYT=1.
	 * parseSearchResult checks the room state again when deciding whether to show the "k" section.
	 * Any exception from the request or the parse becomes DataFetchException. Otherwise the list,
	 * which may be null, is handed to VersionInfoCache and SongListManager before returning.
	 */
	public ArrayList<Object> searchSongs(String word) throws NetworkException, DataFetchException {
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		
		if(httpClient == null)
			httpClient = new NetworkClient();
		
		ArrayList<Object> songs = null;
		
		boolean isNeedShowYTB = false;
        if (ActivityStackManager.getInstance().hasLiveActivity()) {
            isNeedShowYTB = true;
        }
        
        boolean isInRoom = false;
        String url = UrlConfig.resolveUrl(ApiEndpoint.QUERY_SONG) + "?word=" + URLEncoder.encode(word)
				+ "&platform=" + DeviceInfo.getPlatformType() + "&channelId=" + DeviceInfo.getChannelId()
				+ "&version=" + DeviceInfo.getAppVersionName();
        
        if(isNeedShowYTB){
        	isInRoom = true;
        	String singerId = "";
        	singerId = LiveRoomManager.getInstance().getCurrentSingerId();
        	
        	url += "&inRoom="+(isInRoom?1:0)+"&roomId="+singerId;
        }else{
        	url += "&inRoom="+(0)+"&roomId="+0;
        }
        RoomDetail config = null;
        if (isNeedShowYTB) {
        	config = LiveRoomManager.getInstance().getRoomInfo();
        	if(config != null && config.blocked){
        		url += "&supportYT=1";
        	}
        }
				
		try {
			String searchResults = httpClient.sendGet2(url);
			
			songs = parseSearchResult(searchResults, word);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}

		VersionInfoCache.getInstance().onListLoaded(songs);
		SongListManager.getInstance().attachSongMetadata(songs);

		return songs;
	}
	
	/**
	 * Page size is fixed at 24. Returns null when "o" is missing or is the string "1", and an
	 * empty list when "k" is absent. Otherwise it returns source-5 songs whose ids carry the "yt_"
	 * prefix. A null reply or malformed JSON ends in DataFetchException.
	 */
	public ArrayList<SongItem2> searchYoutubeSongs(final String word, int pageIndex) throws NetworkException, DataFetchException{
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		
		if(httpClient == null)
			httpClient = new NetworkClient();
		
		ArrayList<SongItem2> retSongList = null;
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.QUERY_YOUTUBE_SONG) + "?word=" + URLEncoder.encode(word, "utf-8");
			url += "&platform="+DeviceInfo.getPlatformType()+"&channelId="+DeviceInfo.getChannelId()
				+"&version="+DeviceInfo.getAppVersionName();
			url += "&page="+pageIndex+"&pageSize="+"24";

			byte[] requestBytes = httpClient.sendGetForBytes(url);
			// The encryption test here looks at the whole reply, while fetchSearchWords and
			// fetchSongsByArtist test only the first 16 bytes. The decrypted or plain bytes are
			// then decoded as UTF-8.
			if(requestBytes != null && KCryptor.isEncrypted(requestBytes)){
				requestBytes = KCryptor.decrypt(requestBytes);
			}
			String searchResults = new String(requestBytes,"utf-8");
			
			JSONObject tob = new JSONObject(searchResults);
			if (!tob.isNull("o")) {
				if ("1".equals(tob.get("o"))) {
					return retSongList;
				}
				retSongList = new ArrayList<SongItem2>();
				if (!tob.isNull("k")) {
					JSONArray sjsonArray = new JSONArray(tob.getString("k"));
					for (int i = 0; i < sjsonArray.length(); i++) {
						JSONObject sObject = sjsonArray.getJSONObject(i);
						 SongItem2 song = new SongItem2();
						 song.sourceId = JsonUtil.getJsonString(sObject, "k1");
						 song.youtubeId = JsonUtil.getJsonString(sObject, "k2");
						 song.offset = JsonUtil.getJsonLong(sObject, "k3");
						 song.isBackupsSong = JsonUtil.getJsonInt(sObject, "k4");
						 song.backupsSongPath =  JsonUtil.getJsonString(sObject, "k5");
						 song.backupsSongSize =  JsonUtil.getJsonInt(sObject, "k6");
						 song.youtubeState =  JsonUtil.getJsonInt(sObject, "k19");
						 song.setSongId("yt_" + JsonUtil.getJsonString(sObject, "k7"));
						 song.setSongName(JsonUtil.getJsonString(sObject, "k9"));
						 song.setCoverUrl(JsonUtil.getJsonString(sObject, "k10"));
						 song.setOriginalPath(JsonUtil.getJsonString(sObject, "k11"));
						 song.setOriginalSize(JsonUtil.getJsonInt(sObject, "k12"));
						 song.setVipType(JsonUtil.getJsonInt(sObject, "k16"));
						 song.setPlatform(JsonUtil.getJsonInt(sObject, "k13"));
						 song.setMp4Background(JsonUtil.getJsonString(sObject, "k14"));
						 song.setTaskName(JsonUtil.getJsonString(sObject, "k15"));
						 song.setSourceType(5);
						retSongList.add(song);
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new  DataFetchException();
		}
		return retSongList;
	}
	
	/**
	 * The mac, url and subUrl arguments are sent as userId, songId and score in a form body, which
	 * AppUtils.encryptString encodes before the POST. Only a missing network surfaces as an
	 * exception. Request failures are printed and dropped, so callers cannot tell whether the
	 * score arrived.
	 */
	public void uploadWeekTaskScore(String mac, final String url, final String subUrl) throws NetworkException{
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		
		if(httpClient == null)
			httpClient = new NetworkClient();

		try {
			String body = "userId="+mac+"&songId="+url+"&score="+subUrl;
			String uploadScoreResult =  httpClient.sendPostForString(UrlConfig.resolveUrl(ApiEndpoint.UPLOAD_WEEK_TASK_SCORE),AppUtils.encryptString(body));
			AppLog.getInstance().logDebug("周任务分数上传："+uploadScoreResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Chooses the same cache key as loadKtvInfo, so the two stay paired. The server is asked only
	 * when the cached file is older than ten minutes. hostMic is 1 for a premium room, and
	 * supportYT=1 needs both a blocked room and the overseas-IP preference. A non-blank reply
	 * replaces the cache and syncs ConfigStore's song-info version; every failure is silently
	 * ignored.
	 */
	public void refreshKtvInfo(){
		if (!NetworkClient.isNetworkAvailable()) return;
		
		RoomDetail config = null;
		boolean isPremium = false;
		boolean isBlocked = false;
		
		config = LiveRoomManager.getInstance().getRoomInfo();
		String cacheKeyStr = CacheKeys.AccountInfo.getKtvInfoPath();
		if(config != null){
		    if(ActivityStackManager.getInstance().hasLiveActivity()){
		    	 if (config.premium) {
		             isPremium = true;
		             cacheKeyStr = CacheKeys.AccountInfo.getPremiumKtvInfoPath();
		         }
		    	 if (config.blocked) {
		             isBlocked = true;
		    		 if (isPremium) {
		                 cacheKeyStr = CacheKeys.AccountInfo.getPremiumHostKtvInfoPath();
		             } else {
		                 cacheKeyStr = CacheKeys.AccountInfo.getHostKtvInfoPath();
		             }
		         }
		    }
		}
		DataCacheUtil cacheManager = DataCacheUtil.INSTANCE;
        
		String url="";
		if (httpClient == null)
			httpClient = new NetworkClient();
		boolean isExpire = cacheManager.isExpired(cacheKeyStr, 600000L); // 10 minutes
		if (isExpire) {
			try {
				
				String singerId = LiveRoomManager.getInstance().getCurrentSingerId();
				String premium = isPremium?"1":"0";
				String param_str = "?platform="+DeviceInfo.getPlatformType()+"&channel_id="+DeviceInfo.getChannelId()
						+"&version="+DeviceInfo.getAppVersionName()
						+"&roomId="+singerId+"&hostMic="+premium;
				
				boolean isAbroadIp = PrefsHelper.getBooleanPref("KURO_OK_OVERSEAS_IP", false);
				if(isBlocked && isAbroadIp)
					param_str += "&supportYT=1";

				url = httpClient.sendGet2(UrlConfig.resolveApiUrl(ApiEndpoint.GET_KROOM_INFO) + param_str);
				if (url != null && url.trim().length() > 0) {
					cacheManager.saveText(cacheKeyStr, url);
					ConfigStore.INSTANCE.syncSongInfoVersion();
				}
			} catch (Exception e) {
			}
		}
	}
	
	
	/**
	 * Stored versions are read from preferences only with storage permission; otherwise both start
	 * at 0. Each is reconciled with ConfigStore by keeping the larger value. For example,
	 * preference 5 against stored 3 raises the store to 5, while preference 0 against 3 keeps 3.
	 * The file is downloaded when the server version exceeds the current one or "/ksong_info" is
	 * missing, then saved and the versions synced. Failures are ignored.
	 */
	public void refreshKsongInfo() {
		if (!NetworkClient.isNetworkAvailable())
			return;
		String url = "";
		int remoteVerion = 0;
		int localVersion = 0;
		
		if (PermissionUtils.hasStoragePermission()) {
			remoteVerion = PrefsHelper.getIntPref("KURO_OK_KSONG_INFO_SERVER_VERION", 0);
			localVersion = PrefsHelper.getIntPref("KURO_OK_KSONG_INFO_CURR_VERION", 0);
		}
		
		ConfigStore cs = ConfigStore.INSTANCE;
		if(remoteVerion > cs.getSongInfoServerVer())
			cs.setSongInfoServerVer(remoteVerion);
		else
			remoteVerion = cs.getSongInfoServerVer();
		
		if(localVersion > cs.getSongInfoCurrVer())
			cs.setSongInfoCurrVer(localVersion);
		else
			localVersion = cs.getSongInfoCurrVer();
		
		if (remoteVerion > localVersion || !DataCacheUtil.INSTANCE.fileExistsAtPath("/ksong_info")) {
			try {
				if (httpClient == null)
					httpClient = new NetworkClient();
				url = UrlConfig.resolveUrl(ApiEndpoint.GET_KSONG_INFO) + "?api_version=" + cs.getSongInfoServerVer();
				url = httpClient.sendGet2(url);
				if (url != null && url.trim().length() > 0) {
					DataCacheUtil.INSTANCE.saveText("/ksong_info", url);
					cs.syncSongInfoVersion();
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Refreshes "/KTV_info1", the entry getCachedKtvInfo reads, only once it is more than ten
	 * minutes old. The request carries version, platform and screen size. A blank reply leaves the
	 * old cache in place, and every failure is ignored.
	 */
	public void refreshKtvInfoCache() {
		if (!NetworkClient.isNetworkAvailable())
			return;
		
		String url="";
		if (httpClient == null)
			httpClient = new NetworkClient();
		
		DataCacheUtil cacheManager = DataCacheUtil.INSTANCE;
		boolean isExpire = cacheManager.isExpired("/KTV_info1", 600000L); // 10 minutes
		if (isExpire) {
			try {
				String param_str = "?version="+DeviceInfo.getAppVersionName()+"&platform="
				+DeviceInfo.getPlatformType()+"&size="+DeviceInfo.getScreenResolution();
				url = UrlConfig.resolveUrl(ApiEndpoint.GET_KTV_INFO);
				AppLog.logKlog("ytb--->>> downloadKtvInfo url:" + (url + param_str));
				url = httpClient.sendGet2(url + param_str);
				AppLog.logKlog("ytb--->>> downloadKtvInfo:" + url);
				if (url != null && url.trim().length() > 0) {
					cacheManager.saveText("/KTV_info1", url);
					ConfigStore.INSTANCE.syncSongInfoVersion();
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Returns the raw auction list bytes without query parameters; decoding is left to the caller.
	 */
	public byte[] fetchAuctionSongList() throws NetworkException, DataFetchException{
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		
		if(httpClient == null)
			httpClient = new NetworkClient();
		byte[] res = null;
		String url = UrlConfig.resolveUrl(ApiEndpoint.AUCTION_SONG_LIST);
		
		try {
			res = httpClient.sendGetForBytes(url);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}
		
		return res;
	}
	
	/**
	 * Reads the string that fetchHotSearchList cached for this type and splits it on "|", escaped
	 * because split takes a regex: "a|b|c" gives three words. Arrays.asList gives a fixed-size
	 * list, so callers cannot add or remove entries. Returns null when nothing is cached.
	 */
	public List<String> getCachedHotSearch(int type){
		List<String> hwl = null;
		DataCacheUtil cacheManager = DataCacheUtil.INSTANCE;
		String key = CacheKeys.AccountInfo.getHotSearchKeyPrefix()+type;
		String retString = cacheManager.readText(key);
		if (retString != null && retString.length() > 0) {
			try {
				String[] results = retString.split("\\|");
				if (results != null && results.length > 0)
					hwl = Arrays.asList(results);
			} catch (Exception e) {
			}
		}
		return hwl;
	}

	/**
	 * The word is URL-encoded with the platform default charset. parseChorusSongs may return null
	 * for a failed reply, and that null is passed through as is.
	 */
	public ArrayList<Record> queryChorusSongs(String word, int page, int size) throws NetworkException, DataFetchException{
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		
		if(httpClient == null)
			httpClient = new NetworkClient();
		
		ArrayList<Record> chorusSongs = null;
		
		String url = UrlConfig.resolveUrl(ApiEndpoint.QUERY_CHORUS_SONG) + "?word=" + URLEncoder.encode(word);
		url += "&page="+page+"&page_size="+size;
				
		try {
			String searchResults = httpClient.sendGet2(url);			
			chorusSongs = parseChorusSongs(searchResults);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}

		return chorusSongs;
	}

	/**
	 * Parses the reply with parseHotSearch and caches only a successful result, under the
	 * hot-search prefix plus type, which getCachedHotSearch reads. Request or parse failures are
	 * printed and give null; only a missing network throws.
	 */
	public String fetchHotSearchList(int type) throws NetworkException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
	
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}
		DataCacheUtil cacheManager = DataCacheUtil.INSTANCE;
		String key = CacheKeys.AccountInfo.getHotSearchKeyPrefix()+type;
		
		String url = null;
		String res = null;
		
		url = UrlConfig.resolveUrl(ApiEndpoint.GET_HOT_SEARCH_LIST)+"?type="+type+"&platform="+DeviceInfo.getPlatformType()+"&veriosn="+DeviceInfo.getAppVersionName();
		
		try {
			String retString = httpClient.sendGet2(url);
			res = parseHotSearch(retString);
			if (res != null)
				cacheManager.saveText(key, res);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Sends the current user id from AccountDbManager. Any request or parse failure gives null
	 * rather than an exception.
	 */
	public PlaylistInfo fetchKsongRank() throws NetworkException{
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		if(httpClient == null)
			httpClient = new NetworkClient();
		
		PlaylistInfo songRank = null;
		String userID = AccountDbManager.getInstance().getCurrentUserId();
		
		String url = UrlConfig.resolveUrl(ApiEndpoint.GET_KSONG_RANK)+"?userId="+userID;

		try {
			String result = httpClient.sendGet2(url);
			AppLog.logChunked("http", "获取k歌排位赛信息:", result);
			songRank = parseRankInfo(result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return songRank;
	}
	
	/**
	 * Same flow as querySystemSongs, but parsing with parseNetSongs, so the result mixes simple
	 * "j" songs and net "c" songs.
	 */
	public ArrayList<SongItem2> queryNetSongs(String word, int page, int size) throws NetworkException, DataFetchException{
		if (!NetworkClient.isNetworkAvailable()) 
			throw new NetworkException();
		
		if(httpClient == null)
			httpClient = new NetworkClient();

		ArrayList<SongItem2> songs = null;
		
		String url = UrlConfig.resolveUrl(ApiEndpoint.QUERY_NET_SONG) + "?word=" + URLEncoder.encode(word);
		url += "&page="+page+"&page_size="+size;
		
		try {
			String songList = httpClient.sendGet2(url);
			songs = parseNetSongs(songList);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}

		VersionInfoCache.getInstance().onListLoaded(songs);
		SongListManager.getInstance().attachSongMetadata(songs);

		return songs;
	}
	
	/**
	 * Returns raw bytes for one page; any request failure becomes DataFetchException.
	 */
	public byte[] fetchOrgVoiceList(int page, int pageSize) throws NetworkException, DataFetchException{
		if (!NetworkClient.isNetworkAvailable()) 
			throw new NetworkException();
		
		if(httpClient == null)
			httpClient = new NetworkClient();
		
		byte[] retBytes = null;
		
		String url = UrlConfig.resolveUrl(ApiEndpoint.GET_ORG_VOICE_LIST)+"?page="+page+"&page_size="+pageSize+"&platform="+DeviceInfo.getPlatformType();
		try {
			retBytes = httpClient.sendGetForBytes(url);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}

		return retBytes;
	}
	
	/**
	 * Returns the raw detail bytes; the record id is appended to the URL without encoding.
	 */
	public byte[] fetchRecordDetail(String songId) throws NetworkException, DataFetchException{
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		
		if(httpClient == null)
			httpClient = new NetworkClient();
		
		byte[] retBytes = null;
		
		try{
			String url = UrlConfig.resolveUrl(ApiEndpoint.GET_RECORD_INFO_DETAIL)+"?recordId="+songId;
			retBytes = httpClient.sendGetForBytes(url);
		}catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}
		
		return retBytes;
	}
	
	/**
	 * A reply shorter than 16 bytes returns null. The first 16 bytes decide whether KCryptor
	 * decrypts the whole array before parseSearchWords reads it with the platform default charset.
	 * A JSONException it rethrows becomes DataFetchException here.
	 */
	public ArrayList<String> fetchSearchWords(int type, int id, String page) throws NetworkException, DataFetchException, UnsupportedEncodingException{
		if (!NetworkClient.isNetworkAvailable()) 
			throw new NetworkException();
		
		if(httpClient == null) 
			httpClient = new NetworkClient();
		
		ArrayList<String> searchWords = null;
		byte[] b = null;
		byte[] searchWordByte;
		
		try{
			b = fetchSearchWordRaw(type, id, page);
			if(b != null && b.length >= 16){
				byte[] signFlag = new byte[16];
				System.arraycopy(b, 0, signFlag, 0, signFlag.length);
				if(KCryptor.isEncrypted(signFlag)){
					searchWordByte = KCryptor.decrypt(b);
					searchWords = parseSearchWords(new String(searchWordByte));
				}else{
					searchWords = parseSearchWords(new String(b));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new DataFetchException();
		}
		
		return searchWords;
	}
	
	/**
	 * The page argument is sent as the search word, URL-encoded as UTF-8.
	 */
	public byte[] fetchSearchWordRaw(int type, int id, String page) throws NetworkException, DataFetchException{
		if (!NetworkClient.isNetworkAvailable()) 
			throw new NetworkException();
		
		if(httpClient == null)
			httpClient = new NetworkClient();
		
		String url = null;
		byte[] retBytes = null;
		
		try {
			url = UrlConfig.resolveUrl(ApiEndpoint.GET_SEARCH_WORD_LIST) + "?word=" + URLEncoder.encode(page, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			retBytes = httpClient.sendGetForBytes(url);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}

		return retBytes;
	}

	/**
	 * Returns the raw reply text of the song-type group endpoint without parsing it.
	 */
	public String fetchSongTypeGroup() throws NetworkException, DataFetchException{
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		
		if(httpClient == null)
			httpClient = new NetworkClient();
		
		String url = null;
		String ret = null;
		
		url = UrlConfig.resolveUrl(ApiEndpoint.GET_SONG_TYPE_GROUP);
		try {
			ret = httpClient.sendGet2(url);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}
		return ret;
	}

	/**
	 * Returns the raw bytes of one page of songs for the given type; a request failure becomes
	 * DataFetchException.
	 */
	public byte[] fetchSongsByType(int currentPage, int pageSize, int songType) throws NetworkException, DataFetchException{	
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		
		if (!NetworkClient.isNetworkAvailable()) 
			throw new NetworkException();
		
		if(httpClient == null)
			httpClient = new NetworkClient();
		
		String url = null;
		byte[] ret = null;
		
		url = UrlConfig.resolveUrl(ApiEndpoint.GET_SONG_INFO_BY_SONG_TYPE);
		url += "?page="+currentPage+"&page_size="+pageSize+"&platform="+DeviceInfo.getPlatformType()+"&song_type="+songType;
		try {
			ret = httpClient.sendGetForBytes(url);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}
		return ret;
	}
	
	/**
	 * replace drops every "yt_" in the id, undoing the prefix the parsers add for source-5 songs.
	 * Inside a live activity, a blocked room adds supportYT=1. A null id throws inside the try and
	 * surfaces as DataFetchException.
	 */
	public byte[] fetchSongDetail(String songId) throws NetworkException, DataFetchException{
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		
		if(httpClient == null)
			httpClient = new NetworkClient();
		
		byte[] ret = null;
		
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.GET_SONG_INFO_DETAIL)+"?platform="+DeviceInfo.getPlatformType()
					+"&song_id="+songId.replace("yt_", "")+"&version="+DeviceInfo.getAppVersionName()
					+"&channel_id="+DeviceInfo.getChannelId();
			boolean isNeedShowYTB = false;
	        if (ActivityStackManager.getInstance().hasLiveActivity()) {
	            isNeedShowYTB = true;
	        }
	        RoomDetail config = null;
	        if (isNeedShowYTB) {
	        	config = LiveRoomManager.getInstance().getRoomInfo();
	        	if(config != null && config.blocked){
	        		url += "&supportYT=1";
	        	}
	        }
			ret =  httpClient.sendGetForBytes(url);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}
		
		return ret;
	}
	
	/**
	 * A reply under 16 bytes returns null before the VersionInfoCache and SongListManager hooks
	 * run. The first 16 bytes decide whether the array is decrypted; either way the text goes
	 * through parseSongList, whose JSONException becomes DataFetchException.
	 */
	public ArrayList<SongItem2> fetchSongsByArtist(int currentPage, int pageSize, String artist) throws NetworkException, DataFetchException{
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		
		if(httpClient == null)
			httpClient = new NetworkClient();

		ArrayList<SongItem2> songsByArtist = null;
		
		try {
			byte[] ret = fetchArtistSongsRaw(currentPage, pageSize, artist);
			if(ret == null || ret.length < 16)
				return null;
			byte[] signFlag = new byte[16];
			System.arraycopy(ret, 0, signFlag, 0, signFlag.length);
			if(KCryptor.isEncrypted(signFlag)){
				ret = KCryptor.decrypt(ret);
				songsByArtist = parseSongList(new String(ret));
			}else{
				songsByArtist = parseSongList(new String(ret));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}

		VersionInfoCache.getInstance().onListLoaded(songsByArtist);
		SongListManager.getInstance().attachSongMetadata(songsByArtist);

		return songsByArtist;
	}

	/**
	 * Type 9 switches to the new recommendation endpoint only when the USE_NEW_SONG_RECOMMEND
	 * preference is on; every other type uses the default list endpoint. Inside a live activity, a
	 * blocked room adds supportYT=1.
	 */
	public byte[] fetchSongRecommend(int currentPage, int pageSize, int type) throws NetworkException, DataFetchException{
		if (!NetworkClient.isNetworkAvailable()) 
			throw new NetworkException();
		
		if(httpClient == null)
			httpClient = new NetworkClient();
		
		String url = null;
		byte[] ret = null;
		
		url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_SONG_LIST);
		boolean isUsedNewSongRecommend = PrefsHelper.getBooleanPref("USE_NEW_SONG_RECOMMEND", false);
		if(type == 9){
			if(isUsedNewSongRecommend)
				url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_SONG_RECOM_LIST);
		}
		
		url += "?page="+currentPage+"&page_size="+pageSize+"&platform="+DeviceInfo.getPlatformType()+"&model="+type
				+"&channel_id="+DeviceInfo.getChannelId()+"&version="+DeviceInfo.getAppVersionName();
		boolean isNeedShowYTB = false;
	    RoomDetail config = null;
	    if (ActivityStackManager.getInstance().hasLiveActivity()) {
	    	isNeedShowYTB = true;
	    }
	    if (isNeedShowYTB) {
	    	config = LiveRoomManager.getInstance().getRoomInfo();
	    	if(config != null && config.blocked){
	    		url += "&supportYT=1";
	    	}
	    }
		
		try {
			ret = httpClient.sendGetForBytes(url);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}

		return ret;
	}

	/**
	 * The word is URL-encoded with the platform default charset. The parsed list, possibly null,
	 * goes through VersionInfoCache and SongListManager only when both the request and the parse
	 * succeed.
	 */
	public ArrayList<SongItem2> querySystemSongs(String word, int page, int size) throws NetworkException, DataFetchException{
		if (!NetworkClient.isNetworkAvailable()) 
			throw new NetworkException();
		
		if(httpClient == null)
			httpClient = new NetworkClient();
		
		ArrayList<SongItem2> songs = null;
		
		String url = UrlConfig.resolveUrl(ApiEndpoint.QUERY_SYSTEM_SONG) + "?word=" + URLEncoder.encode(word);
		url += "&page="+page+"&page_size="+size;

		try {
			String songList = httpClient.sendGet2(url);

			songs = parseSystemSongs(songList);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}

		VersionInfoCache.getInstance().onListLoaded(songs);
		SongListManager.getInstance().attachSongMetadata(songs);

		return songs;
	}

	/**
	 * mac is sent as userId. Any failure, including a NumberFormatException from
	 * parseWeekTaskList, is printed and gives null; only a missing network throws.
	 */
	public TrackPage fetchWeekTaskList(String mac, int page) throws NetworkException {
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		
		if(httpClient == null)
			httpClient = new NetworkClient();
		
		TrackPage res = null;
		
		String url = UrlConfig.resolveUrl(ApiEndpoint.GET_WEEK_TASK_LIST)+"?userId="+mac+"&page="+page;
		try {
			String resString = httpClient.sendGet2(url);
			AppLog.getInstance().logDebug("周任务歌曲列表："+resString);
			AppLog.logChunked("http", "周任务歌曲列表：", resString);
			res =  parseWeekTaskList(resString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * mac and url are sent as userId and songId in a POST body encoded by AppUtils.encryptString.
	 * Failures give null, and only a missing network throws.
	 */
	public RawResponse fetchWeekTaskReward(String mac, String url) throws NetworkException {
		if (!NetworkClient.isNetworkAvailable())
			throw new NetworkException();
		
		if(httpClient == null)
			httpClient = new NetworkClient();
		
		RawResponse res = null;
		
		String param = "userId="+mac+"&songId="+url;
		try {
			String resString = httpClient.sendPostForString(UrlConfig.resolveUrl(ApiEndpoint.GET_WEEK_TASK_REWARD),AppUtils.encryptString(param));
			AppLog.getInstance().logDebug("周任务奖励："+resString);
			res =  parseTaskReward(resString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

}
