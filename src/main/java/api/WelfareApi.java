/*
 * Wraps the app's welfare, gift, mailbox, vote and star-song server calls and turns each
 * short-keyed JSON reply into model objects. Most public request methods follow one path: check
 * NetworkClient.isNetworkAvailable, recreate httpClient if it is null, build a query string or a
 * body (plain, KCryptor-encrypted, AppUtils.encryptString, or a binary layout from the build*Body
 * helpers), send it, then hand the text to a matching private parser. Several parsers also push
 * results into app singletons such as GiftPackManager, LiveRoomManager, MessageManager, Scoreboard
 * and NotifyManager. State shared across calls is httpClient, the hasMore flag, and DataCacheUtil
 * entries for web URLs and message counts.
 */
package api;

import com.app.hero.ui.R;
import com.welrafen.kcrypt.KCryptor;

import app.emoji.bean.BadgeInfo;
import app.emoji.bean.EntryList;
import app.emoji.bean.OrderRecord;
import app.emoji.bean.PagedItems;
import app.emoji.bean.RawResponse;

import app.error.DataFetchException;
import app.error.NetworkException;

import app.gift2.CountRecord;
import app.gift2.UserEnjoyInfo;
import app.gift2.SongList;
import app.gift2.RoomDetail;

import app.gift3.GiftPackManager;
import app.gift3.GiftResourceManager;
import app.gift3.SoundEffectManager;

import app.jsonparse.ItemPage;
import app.live2.LiveRoomManager;
import app.model2.CouponInfo;

import app.model3.Batch;
import app.model3.Catalog;
import app.model3.RewardItem;
import app.model3.GiftSongList;
import app.model3.Config;
import app.model3.StarSongResult;
import app.model3.DownloadTask;
import app.model3.GiftCategory;
import app.model3.LyricGroup;
import app.model3.Lyrics;
import app.model3.VoteListPage;
import app.model3.Offset;
import app.model3.Pagination;
import app.model3.PlayState;
import app.model3.PlaylistItem;
import app.model3.PosterItem;
import app.model3.Preferences;
import app.model3.Progress;
import app.model3.LevelReward;
import app.model3.Response;
import app.model3.Score;
import app.model3.SearchResult;
import app.model3.Selection;
import app.model3.GiftItem;
import app.model3.Size;
import app.model3.Song;
import app.model3.TrackInfo;

import app.model4.ContentInfo;
import app.model4.CountStats;
import app.model4.Relation;
import app.model4.UserRankInfo;

import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;

import app.order.Item;
import app.order.SongListResult;

import app.scoreboard.Scoreboard;

import app.download2.AccountDbManager;
import app.message2.MessageManager;
import app.share.CharsetConstants;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.ByteUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.JsonUtil;
import app.util2.PrefsHelper;
import app.util2.TextUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance owns one NetworkClient that each request method sends through, and parseGiftList
 * also leaves the hasMore flag on the instance, so callers read that flag from the same object
 * they called.
 */
public class WelfareApi {

	/**
	 * Created in the constructor; each request method recreates it when the field is null, and
	 * close() releases it through NetworkClient.close().
	 */
	private NetworkClient httpClient = null;

	/**
	 * Set by parseGiftList from key "n" (true only when it reads as 1) before the error check on
	 * "o", so an error reply still updates it.
	 */
	public boolean hasMore = false;

	public WelfareApi() {
		httpClient = new NetworkClient();
	}

	/**
	 * Maps the task-list reply into a SearchResult: "a" and "b" become the page width and height,
	 * the "c" array becomes PlayState items, and the first entry of "d" fills title, subtitle and
	 * url. Blank input gives null. A JSONException is printed and the partly filled result
	 * returned; a non-numeric "a", "b", "c2" or "c3" throws NumberFormatException out of this
	 * method, which getTaskList turns into DataFetchException.
	 */
	private SearchResult parseTask(String tag) {
		if (tag != null && tag.trim().length() > 0) {
			SearchResult o = null;
			try {
				JSONObject jsonObject = new JSONObject(tag);
				// get returns the raw JSON value, so only the string "1" stops parsing here; a
				// numeric 1 does not equal the string and parsing continues.
				if (!jsonObject.isNull("o") && "1".equals(jsonObject.get("o"))) {
					return null;
				}
				o = new SearchResult();
				Size page = new Size();
				if (!jsonObject.isNull("a")) {
					page.setWidth(Integer.parseInt(jsonObject.getString("a")));
				}
				if (!jsonObject.isNull("b")) {
					page.setHeight(Integer.parseInt(jsonObject.getString("b")));
				}
				o.setPage(page);
				ArrayList<Object> items = new ArrayList<Object>();
				// A single-pass loop: the breaks skip item parsing when "c" is missing or empty,
				// and the break at the end stops it after one pass.
				do {
					JSONObject jsonObj;
					if (jsonObject.isNull("c")) {
						break;
					}
					JSONArray array = jsonObject.getJSONArray("c");
					if (array == null || array.length() <= 0) {
						break;
					}
					for (int i = 0; i < array.length(); i++) {
						PlayState songInfo = new PlayState();
						jsonObj = array.getJSONObject(i);
						if (jsonObj != null) {
							if (!jsonObj.isNull("c8")) {
								songInfo.setCover(jsonObj.getString("c8"));
							}
							if (!jsonObj.isNull("c1")) {
								songInfo.setTitle(jsonObj.getString("c1"));
							}
							if (!jsonObj.isNull("c2")) {
								songInfo.setPosition(Integer.parseInt(jsonObj.getString("c2")));
							}
							if (!jsonObj.isNull("c3")) {
								songInfo.setDuration(Integer.parseInt(jsonObj.getString("c3")));
							}
							if (!jsonObj.isNull("c4")) {
								songInfo.setArtist(jsonObj.getString("c4"));
							}
							if (!jsonObj.isNull("c5")) {
								songInfo.setAlbum(jsonObj.getString("c5"));
							}
							if (!jsonObj.isNull("c6")) {
								songInfo.setUrl(jsonObj.getString("c6"));
							}
							if (!jsonObj.isNull("c7")) {
								// c7 and c9 are flags: only the string "0" means false, and any
								// other value, such as "2", means true.
								songInfo.setPlaying(!"0".equals(jsonObj.getString("c7")));
							}
							if (!jsonObj.isNull("c9")) {
								songInfo.setRepeat(!"0".equals(jsonObj.getString("c9")));
							}
						}
						items.add(songInfo);
					}
					// Items stay unset on the result when the array produced none.
					if (items.size() > 0) {
						o.setItems(items);
					}
					break;
				} while (true);
				if (!jsonObject.isNull("d")) {
					JSONArray array2 = jsonObject.getJSONArray("d");
					if (array2 != null && array2.length() > 0) {
						for (int j = 0; j < array2.length(); j++) {
							JSONObject banner = array2.getJSONObject(j);
							// The loop visits every banner but only index 0 is read, so later
							// entries in "d" have no effect on the result.
							if (banner != null && j == 0) {
								o.setTitle(banner.optString("d1"));
								o.setSubtitle(banner.optString("d2"));
								o.setUrl(banner.optString("d3"));
							}
						}
						items.add(o);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return o;
		}
		return null;
	}

	/**
	 * Merges web URLs from a GET_WEB reply into the cached JSON at the web-URLs path, keyed by
	 * string resources. flag 1 stores "a" under CAR_URL; flag 2 stores "a" under FREE_REWARD_URL
	 * and "b" under FAMILY_TASK_URL. Each value is written as the URL, a '|', and the current time
	 * in milliseconds, e.g. "u1|1000", which getCachedWebUrl strips again. Keys written for the
	 * other flag are kept because the old object is read back and updated rather than replaced.
	 */
	private void cacheWebUrls(int flag, String tag) {
		if (tag != null && tag.trim().length() > 0) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(tag);
				if (!jsonObject.isNull("o") && "1".equals(jsonObject.get("o"))) {
					return;
				}
				JSONObject jsonObject2;
				DataCacheUtil dataCache = DataCacheUtil.INSTANCE;
				// An empty or missing cache starts a fresh object; unparsable cached text throws
				// JSONException and the method returns without saving.
				String handleLegacyCheck = dataCache.readText(CacheKeys.AccountInfo.getWebUrlsPath());
				if (handleLegacyCheck != null && handleLegacyCheck.length() > 0) {
					jsonObject2 = new JSONObject(handleLegacyCheck);
				} else {
					jsonObject2 = new JSONObject();
				}
				// One timestamp is taken before the writes, so every entry saved in this call
				// shares it.
				String currentTime = "" + System.currentTimeMillis();
				if (!jsonObject.isNull("a")) {
					if (flag == 1) {
						String string = jsonObject.getString("a");
						jsonObject2.put(AppUtils.getStringRes(R.string.CAR_URL), string + "|" + currentTime);
					} else if (flag == 2) {
						String string = jsonObject.getString("a");
						jsonObject2.put(AppUtils.getStringRes(R.string.FREE_REWARD_URL), string + "|" + currentTime);
					}
				}
				if (!jsonObject.isNull("b") && flag == 2) {
					String string = jsonObject.getString("b");
					jsonObject2.put(AppUtils.getStringRes(R.string.FAMILY_TASK_URL), string + "|" + currentTime);
				}
				// The whole object is written back even when the flag matched nothing, e.g. flag
				// 3.
				dataCache.saveText(CacheKeys.AccountInfo.getWebUrlsPath(), jsonObject2.toString());
				return;
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
		}
	}

	/**
	 * Reads the buy-coin reply: "o" status, "a" start, "b" total. Blank text gives null; a
	 * JSONException leaves the fields set before it and still returns the object.
	 */
	private Response parseConsumeResult(String tag) {
		if (tag != null && tag.trim().length() > 0) {
			Response response = new Response();
			try {
				JSONObject obj = new JSONObject(tag);
				if (!obj.isNull("o")) {
					response.setStatus(obj.getInt("o"));
				}
				if (!obj.isNull("a")) {
					response.setStart(obj.getInt("a"));
				}
				if (!obj.isNull("b")) {
					response.setTotal(obj.getInt("b"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return response;
		}
		return null;
	}

	/**
	 * Same pattern for the buy-vote reply, mapping "o", "a", "b" and "c" to page size, page, total
	 * and offset. org.json's getInt also accepts numeric strings, so "5" and 5 both parse.
	 */
	private Pagination parseBuyVoteResult(String tag) {
		if (tag != null && tag.trim().length() > 0) {
			Pagination pagination = new Pagination();
			try {
				JSONObject obj = new JSONObject(tag);
				if (!obj.isNull("o")) {
					pagination.setPageSize(obj.getInt("o"));
				}
				if (!obj.isNull("a")) {
					pagination.setPage(obj.getInt("a"));
				}
				if (!obj.isNull("b")) {
					pagination.setTotal(obj.getInt("b"));
				}
				if (!obj.isNull("c")) {
					pagination.setOffset(obj.getInt("c"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return pagination;
		}
		return null;
	}

	/**
	 * Builds a Config only when "o" is present; otherwise the result is null. Code 0 and 1 pick
	 * the success and failure texts; code 2 picks the shortage text and, when "a" is present,
	 * replaces '#' in it with that amount and stores it as lackAmount, so "a":"30" gives
	 * lackAmount 30. Any other code keeps the code with no message.
	 */
	private Config parseExchangeGold(String tag) {
		Config config = null;
		if (tag != null && tag.trim().length() > 0) {
			try {
				JSONObject obj = new JSONObject(tag);
				if (!obj.isNull("o")) {
					config = new Config();
					int _errcode = Integer.parseInt(obj.getString("o"));
					config.code = _errcode;
					// Comparing the decimal text with "0" is the same test as _errcode == 0; the
					// two branches below work the same way for 1 and 2.
					if ("0".equals(_errcode + "")) {
						config.message = AppUtils
								.getStringRes(R.string.exch_gold_succ);
					} else if ("1".equals(_errcode + "")) {
						config.message = AppUtils
								.getStringRes(R.string.exch_gold_fail);
					} else if ("2".equals(_errcode + "")) {
						if (!obj.isNull("a")) {
							config.message = AppUtils
									.getStringRes(R.string.exch_gold_lack)
									.replace("#", obj.getString("a"));
							config.lackAmount = Integer.parseInt(obj.getString("a"));
						} else {
							config.message = AppUtils
									.getStringRes(R.string.exch_gold_lack2);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return config;
	}

	/**
	 * Reads the free-gift reply into a fixed Object[6] the caller indexes by position: [0] status
	 * "o" (default -1), [1] message "m" (default null), [2] to [4] counts "a", "b", "c" (default
	 * -1), [5] "c_2" (default 0). It also replaces GiftPackManager's gift receive info with the
	 * coupons in "d", posts a success notification with the returned position when status is 0,
	 * and sets the button sound effect. A JSONException stops further parsing but still returns
	 * the array with whatever slots were filled.
	 */
	private Object[] parseFreeGiftCount(String tag) {
		if (tag == null || tag.trim().length() <= 0) {
			return null;
		}
		Object[] result = new Object[6];
		result[0] = -1;
		result[1] = null;
		result[2] = -1;
		result[3] = -1;
		result[4] = -1;
		result[5] = 0;
		try {
			JSONObject obj = new JSONObject(tag);
			if (!obj.isNull("o")) {
				result[0] = obj.getInt("o");
			}
			if (!obj.isNull("m")) {
				result[1] = obj.optString("m");
			}
			if (!obj.isNull("a")) {
				result[2] = obj.optInt("a");
			}
			if (!obj.isNull("b")) {
				result[3] = obj.optInt("b");
			}
			if (!obj.isNull("c")) {
				result[4] = obj.optInt("c");
			}
			if (!obj.isNull("c_2")) {
				result[5] = obj.optInt("c_2");
			}
			ArrayList<CouponInfo> couponList = new ArrayList<CouponInfo>();
			if (!obj.isNull("d")) {
				JSONArray arr = obj.getJSONArray("d");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject jsonObject = arr.getJSONObject(i);
					CouponInfo couponInfo = new CouponInfo();
					couponInfo.setName(JsonUtil.getJsonString(jsonObject, "gid"));
					String join = JsonUtil.getJsonString(jsonObject, "g_types");
					if (join != null) {
						// g_types holds '|'-separated tags: "1|3" gives ["1", "3"]. Arrays.asList
						// returns a fixed-size list, so the tag list cannot grow afterwards.
						String[] betList = join.split("\\|");
						couponInfo.setTags(Arrays.asList(betList));
					}
					String detailUrl = JsonUtil.getJsonString(jsonObject, "gdetailUrl");
					couponInfo.setSubtitle(detailUrl);
					int count = JsonUtil.getJsonInt(jsonObject, "gcount");
					couponInfo.setCount(count);
					// Each revGInfo entry becomes a CountRecord of count and expiry appended to
					// the coupon's item list.
					JSONArray ginfoArr = JsonUtil.getJsonArray(jsonObject, "revGInfo");
					if (ginfoArr != null) {
						for (int j = 0; j < ginfoArr.length(); j++) {
							CountRecord countRecord = new CountRecord();
							JSONObject info = ginfoArr.getJSONObject(j);
							countRecord.count = JsonUtil.getJsonInt(info, "count");
							countRecord.expire = JsonUtil.getJsonLong(info, "expire");
							couponInfo.getItems().add(countRecord);
						}
					}

					couponList.add(couponInfo);
				}
			}
			// Runs whatever the status, with an empty list when "d" is absent; only the
			// notification below depends on status 0.
			int position = GiftPackManager.Companion.getOrCreateInstance().replaceGiftRevInfos(couponList);
			// result[0] holds an Integer here, either the default -1 or the int from getInt, so
			// the cast and unboxing hold.
			if ((Integer) result[0] == 0) {
				NotifyManager.getInstance().notifyKey("LiveRoomBottomGiftViewGetGiftFreeCountSuccess",
						position);
			}
			String piaoFile = "";
			int piaoSize = 0;
			if (!obj.isNull("pushBtnSound")) {
				piaoFile = obj.getString("pushBtnSound");
			}
			if (!obj.isNull("pushBtnSoundVersion")) {
				piaoSize = obj.getInt("pushBtnSoundVersion");
			}
			// The effect is only set when the file name is not blank; a missing version falls back
			// to 0.
			if (TextUtil.isNotBlank(piaoFile)) {
				SoundEffectManager.Companion.getInstance().setPressedEffect(piaoFile, piaoSize);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null when "o" is present and not "0", an empty list when "o" is "0" and "a" is
	 * absent, and a one-element list when "a" is present: {"o":"0","a":5} gives one Offset with
	 * top 0 and left 5. With neither key the result is null.
	 */
	private ArrayList<Offset> parseStarRewardList(String tag) {
		ArrayList<Offset> list = null;
		if (tag != null && tag.trim().length() > 0) {
			try {
				JSONObject obj = new JSONObject(tag);
				if (!obj.isNull("o")) {
					list = new ArrayList<Offset>();
					if (!"0".equals(obj.getString("o"))) {
						return null;
					}
				}
				if (!obj.isNull("a")) {
					if (list == null) {
						list = new ArrayList<Offset>();
					}
					Offset giftInfo = new Offset();
					giftInfo.setTop(0);
					giftInfo.setLeft(obj.getInt("a"));
					list.add(giftInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Returns the server message as a String when "o" is "1" and "m" exists; otherwise a
	 * GiftSongList. Callers must check with instanceof.
	 */
	private Object parseUserGiftList(String tag) {
		// Blank text gives null; a JSONException returns whatever GiftSongList was filled, or null
		// if the error came before it was created.
		if (tag != null && tag.trim().length() > 0) {
			GiftSongList gifts = null;
			try {
				JSONObject obj = new JSONObject(tag);
				// getString turns a numeric 1 into "1", so unlike the get-based checks elsewhere
				// this matches both forms. A failure status without "m" falls through and is
				// parsed as a list.
				if (!obj.isNull("o") && "1".equals(obj.getString("o")) && !obj.isNull("m")) {
					return obj.optString("m");
				}
				gifts = new GiftSongList();
				if (!obj.isNull("a")) {
					JSONArray arr = obj.getJSONArray("a");
					if (arr != null && arr.length() > 0) {
						ArrayList<Song> list = new ArrayList<Song>();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject object = arr.getJSONObject(i);
							if (object != null) {
								Song song = new Song();
								if (!object.isNull("a1")) {
									song.setTitle(object.getString("a1"));
								}
								if (!object.isNull("a2")) {
									song.setArtist(object.getString("a2"));
								}
								if (!object.isNull("a3")) {
									song.setAlbum(object.getString("a3"));
								}
								if (!object.isNull("a4")) {
									song.setCoverUrl(object
											.getString("a4"));
								}
								if (!object.isNull("a5")) {
									song.setGenre(object.getString("a5"));
								}
								if (!object.isNull("a7")) {
									song.setLyricist(object.getString("a7"));
								}
								if (!object.isNull("a8")) {
									song.setDuration(object.getInt("a8"));
								}
								if (!object.isNull("a9")) {
									// a9 is a flag: any value other than "0" marks the song as
									// favorite.
									song.setFavorite(!"0".equals(object.getString("a9")));
								}
								if (!object.isNull("a10")) {
									song.setStreamUrl(object.getString("a10"));
								}
								if (!object.isNull("a12")) {
									song.setTrackNumber(object.getInt("a12"));
								}

								list.add(song);
							}

						}
						gifts.setSongs(list);
					}
				}
				if (!obj.isNull("c")) {
					gifts.setTimestamp(obj.getLong("c"));
				}
				gifts.name = JsonUtil.getJsonString(obj, "cStr");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return gifts;
		}
		return null;
	}

	/**
	 * Parses the send-gift reply and applies its side effects. Order matters: status is read first
	 * because the room-experience update, the read-state save and the success notification all
	 * test it, and "d" must be read before "e" since saveReadState takes the duration as its type.
	 * Later keys override earlier ones: "i" and "h" replace the start and total from "a" and "b",
	 * and "n" reading as 0 clears the error code taken from "c".
	 */
	private Response parseGiveGiftResult(String tag) {
		if (tag != null && tag.trim().length() > 0) {
			Response response = new Response();
			try {
				JSONObject obj = new JSONObject(tag);
				if (!obj.isNull("o")) {
					response.setStatus(obj.getInt("o"));
				}
				if (!obj.isNull("m")) {
					response.body = obj.optString("m");
				}
				// On success the current room's experience and level are overwritten in place on
				// LiveRoomManager's RoomDetail, when there is one.
				if (response.getStatus() == 0) {
					RoomDetail roomDetail = LiveRoomManager.getInstance().getRoomInfo();
					if (roomDetail != null) {
						roomDetail.curRoomExp = JsonUtil.getJsonDouble(obj, "curRoomExp");
						roomDetail.nextRoomExp = JsonUtil.getJsonDouble(obj, "nextRoomExp");
						roomDetail.curRoomLevel = JsonUtil.getJsonInt(obj, "curRoomLevel");
					}
				}
				if (!obj.isNull("a")) {
					response.setStart(obj.getInt("a"));
				}
				if (!obj.isNull("b")) {
					response.setTotal(obj.getInt("b"));
				}
				if (!obj.isNull("c")) {
					// The error code is stored without its sign, so -3 and 3 both become 3.
					response.setErrorCode(Math.abs(obj.getInt("c")));
				}
				if (!obj.isNull("d")) {
					response.setDuration(obj.getInt("d"));
				}
				if (!obj.isNull("i")) {
					response.setStart(obj.getInt("i"));
				}
				if (!obj.isNull("h")) {
					response.setTotal(obj.getInt("h"));
				}
				if (!obj.isNull("n") && JsonUtil.getJsonInt(obj, "n") == 0) {
					response.setErrorCode(0);
				}
				if (!obj.isNull("e")) {
					response.setFlags(obj.getInt("e"));
					if (response.getStatus() == 0) {
						// Duration doubles as the type: 0 stores the flags as the message count,
						// any other value stores them as the status (see saveReadState).
						saveReadState(response.getDuration(),
								response.getFlags());
					}
				}
				if (!obj.isNull("f")) {
					// Success is true only for the exact string "0" in "f".
					response.setSuccess("0".equals(obj.getString("f")));
				}
				if (!obj.isNull("g")) {
					response.setMessage(obj.getString("g"));
				}
				if (!obj.isNull("h_2")) {
					response.flag = obj.optInt("h_2");
				}
				response.appendGiftMsg = JsonUtil.getJsonString(obj, "appendGiftMsg");
				// j, k and l are read through JsonUtil without an isNull check, so size, limit and
				// hits are set on every reply that parses this far.
				int giftCount = JsonUtil.getJsonInt(obj, "j");
				response.setSize(giftCount);
				giftCount = JsonUtil.getJsonInt(obj, "k");
				response.setLimit(giftCount);
				giftCount = JsonUtil.getJsonInt(obj, "l");
				response.setHits(giftCount);
				// Starts at 0, so with no gInfo array the success notification carries 0.
				int gifts = 0;
				if (!obj.isNull("gInfo")) {
					JSONArray ginfoArr = obj.getJSONArray("gInfo");
					for (int i = 0; i < ginfoArr.length(); i++) {
						JSONObject info = ginfoArr.getJSONObject(i);
						CouponInfo couponInfo = new CouponInfo();
						couponInfo.setName(JsonUtil.getJsonString(info, "gid"));
						String join = JsonUtil.getJsonString(info, "g_types");
						if (join != null) {
							String[] betList = join.split("\\|");
							couponInfo.setTags(Arrays.asList(betList));
						}
						String detailUrl = JsonUtil.getJsonString(info,
								"gdetailUrl");
						couponInfo.setSubtitle(detailUrl);
						int count = JsonUtil.getJsonInt(info, "gcount");
						couponInfo.setCount(count);
						JSONArray ginfoArr2 = JsonUtil.getJsonArray(info, "revGInfo");
						if (ginfoArr2 != null) {
							for (int j = 0; j < ginfoArr2.length(); j++) {
								CountRecord countRecord = new CountRecord();
								JSONObject info2 = ginfoArr2.getJSONObject(j);
								countRecord.count = JsonUtil
										.getJsonInt(info2, "count");
								countRecord.expire = JsonUtil.getJsonLong(info2,
										"expire");
								couponInfo.getItems().add(countRecord);
							}
						}

						int j = GiftPackManager.Companion.getOrCreateInstance().updateGiftRevInfo(couponInfo);
						// gifts keeps the last nonzero value returned by updateGiftRevInfo, except
						// that once it is 1 it stays 1: returns 2, 0, 1, 3 give 2, 2, 1, 1.
						if (gifts != 1 && j != 0)
							gifts = j;
					}
				}
				if (!obj.isNull("p")) {
					response.extraData = obj.getJSONObject("p");
				}
				if (!obj.isNull("q")) {
					JSONObject jsonObject = obj.getJSONObject("q");
					// Score changes in "q" are applied to the Scoreboard whatever the status.
					Scoreboard.Companion.getInstance().changeScore(jsonObject);
				}

				if (response.getStatus() == 0) {
					NotifyManager.getInstance().notifyKey(
							"LiveRoomBottomGiftViewSendGiftSuccess", gifts);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return response;
		}
		return null;
	}

	/**
	 * This endpoint answers with the long keys "errcode" and "msg" instead of the short keys the
	 * other parsers read.
	 */
	private Response parseAddDiamondResult(String tag) {
		if (tag != null && tag.trim().length() > 0) {
			Response response = new Response();
			try {
				JSONObject obj = new JSONObject(tag);
				response.setStatus(JsonUtil.getJsonInt(obj, "errcode"));
				response.setMessage(JsonUtil.getJsonString(obj, "msg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return response;
		}
		return null;
	}

	/**
	 * Parses the honor reply: "a" goes to body and "c" to size. "b" is saved as the current user's
	 * status through saveReadState type 1, and "b_2" is both stored on the response and pushed to
	 * MessageManager as the user's flag.
	 */
	private Response parseHonorResult(String tag) {
		if (tag != null && tag.trim().length() > 0) {
			Response response = new Response();
			try {
				JSONObject obj = new JSONObject(tag);
				if (!obj.isNull("o")) {
					response.setStatus(obj.getInt("o"));
				}
				if (!obj.isNull("a")) {
					String invalid = obj.optString("a");
					response.body = invalid;
				}
				if (!obj.isNull("b")) {
					int invalid = JsonUtil.getJsonInt(obj, "b");
					saveReadState(1, invalid);
				}
				if (!obj.isNull("c")) {
					response.setSize(JsonUtil.getJsonInt(obj, "c"));
				}
				if (!obj.isNull("b_2")) {
					response.flag = obj.optInt("b_2");
					String userId2 = AccountDbManager.getInstance().getCurrentUserId();
					MessageManager.getInstance().setFlag(userId2, response.flag);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return response;
		}
		return null;
	}

	/**
	 * Null for blank text or "o" equal to "1". Key "a" is remapped before it is stored as weight:
	 * 0 becomes 1, 1 becomes 0, 2 becomes 5; any other value leaves the weight at its Score
	 * default.
	 */
	private Score parseMulSongPay(String tag) {
		if (tag != null && tag.trim().length() > 0) {
			Score score = null;
			try {
				JSONObject obj = new JSONObject(tag);
				if (!obj.isNull("o") && "1".equals(obj.getString("o"))) {
					return null;
				}
				score = new Score();
				if (!obj.isNull("a")) {
					int limit = obj.getInt("a");
					if (limit == 0) {
						score.setWeight(1);
					} else if (limit == 1) {
						score.setWeight(0);
					} else if (limit == 2) {
						score.setWeight(5);
					}
				}
				if (!obj.isNull("b")) {
					int limit = obj.getInt("b");
					score.setRank(limit);
				}
				if (!obj.isNull("c")) {
					int limit = obj.getInt("c");
					score.setBonus(limit);
				}
				if (!obj.isNull("d")) {
					String limit = obj.getString("d");
					score.setGrade(limit);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return score;
		}
		return null;
	}

	/**
	 * Returns null for blank text or a string "o" of "1", an empty list when "a" is missing or
	 * empty, and otherwise one DownloadTask per entry. A JSONException midway returns the entries
	 * parsed so far.
	 */
	private ArrayList<DownloadTask> parseMailboxList(String tag) {
		ArrayList<DownloadTask> list = null;
		if (tag != null && tag.trim().length() > 0) {
			JSONObject obj;
			try {
				obj = new JSONObject(tag);
				if (!obj.isNull("o") && "1".equals(obj.get("o"))) {
					return null;
				}
				list = new ArrayList<DownloadTask>();
				if (obj.isNull("a")) {
					return list;
				}
				JSONArray arr = obj.getJSONArray("a");
				if (arr == null || arr.length() <= 0) {
					return list;
				}
				for (int i = 0; i < arr.length(); i++) {
					DownloadTask item = new DownloadTask();
					JSONObject jsonObject = arr.getJSONObject(i);
					if (jsonObject != null) {
						if (!jsonObject.isNull("a1")) {
							item.setMailId(jsonObject.getString("a1"));
						}
						if (!jsonObject.isNull("a2")) {
							item.setTitle(jsonObject.getString("a2"));
						}
						if (!jsonObject.isNull("a3")) {
							item.setContent(jsonObject.getString("a3"));
						}
						if (!jsonObject.isNull("a4")) {
							item.setType(jsonObject.getInt("a4"));
						}
						if (!jsonObject.isNull("a5")) {
							item.setSendTime(jsonObject.getString("a5"));
						}
						if (!jsonObject.isNull("a6")) {
							item.setAvatarUrl(jsonObject.getString("a6"));
						}
						if (!jsonObject.isNull("a7")) {
							// The flag is inverted: "0" means unread, anything else means read.
							if ("0".equals(jsonObject.getString("a7"))) {
								item.setUnread(true);
							} else {
								item.setUnread(false);
							}
						}
						if (!jsonObject.isNull("a8")) {
							item.setRewardType(jsonObject.getInt("a8"));
						}
						if (!jsonObject.isNull("a9")) {
							item.setRewardCount(jsonObject.getInt("a9"));
						}
						if (!jsonObject.isNull("a10")) {
							item.setSenderId(jsonObject.getString("a10"));
						}
						if (!jsonObject.isNull("a11")) {
							item.setSenderName(jsonObject.getString("a11"));
						}
						if (!jsonObject.isNull("a12")) {
							item.setLinkUrl(jsonObject.getString("a12"));
						}
						if (!jsonObject.isNull("a13")) {
							item.setStatus(jsonObject.getInt("a13"));
						}
						if (!jsonObject.isNull("a14")) {
							item.setExtra(jsonObject.getString("a14"));
						}
					}
					list.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return list;
		}
		return null;
	}

	/**
	 * Null for blank text or a string "o" of "1"; otherwise a Batch with rewards from "a" (type
	 * a1, count a2), diamond from "b" and coin from "c". An empty "a" leaves rewards unset, unlike
	 * parseAllMailboxReward, which adds a default entry.
	 */
	private Batch parseMailboxReward(String tag) {
		if (tag != null && tag.trim().length() > 0) {
			Batch batch = null;
			try {
				JSONObject obj = new JSONObject(tag);
				if (!obj.isNull("o") && "1".equals(obj.get("o"))) {
					return null;
				}
				batch = new Batch();
				if (!obj.isNull("a")) {
					JSONArray arr = obj.getJSONArray("a");
					if (arr != null && arr.length() > 0) {
						ArrayList<RewardItem> gifts = new ArrayList<RewardItem>();
						for (int i = 0; i < arr.length(); i++) {
							RewardItem gift = new RewardItem();
							JSONObject artist = arr.getJSONObject(i);
							if (artist != null) {
								if (!artist.isNull("a1")) {
									gift.setRewardType(artist.getInt("a1"));
								}
								if (!artist.isNull("a2")) {
									gift.setRewardCount(artist.getInt("a2"));
								}
							}
							gifts.add(gift);
						}
						batch.setRewards(gifts);
					}
				}
				if (!obj.isNull("b")) {
					int a1 = obj.getInt("b");
					batch.setDiamond(a1);
				}
				if (!obj.isNull("c")) {
					int a1 = obj.getInt("c");
					batch.setCoin(a1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return batch;
		}
		return null;
	}

	/**
	 * Builds per-category unread counts, each gated by one character of AppUtils.progressMask: a
	 * '0' at a position takes the server value, any other character forces 0, and positions past
	 * the mask's length take the server value. Zero-based position 3 gates both "d" and "f". With
	 * mask "01", totalCount comes from "a", chapterCount is 0, and the rest follow the reply. A
	 * non-numeric count throws NumberFormatException, which this JSONException catch does not
	 * take, so it reaches getMsgCount's catch.
	 */
	private CountStats parseMsgCount(String tag) {
		if (tag != null && tag.trim().length() > 0) {
			CountStats stats = null;
			// Logs the whole raw reply before parsing.
			AppLog.logKlog("newTag--->>> " + tag);
			try {
				JSONObject obj = new JSONObject(tag);
				if (!obj.isNull("o") && "1".equals(obj.get("o"))) {
					return null;
				}
				stats = new CountStats();

				// Each position of the mask marks a counter as already read ('0' = still unread)
				String stateStr = AppUtils.progressMask;
				AppLog.getInstance().logDebug("stateStr = " + stateStr + ", Utils.msgCountReadStateStr = " + AppUtils.progressMask);

				// One scratch variable is reused for every count; only the setter calls keep the
				// values.
				int a = 0;
				if (stateStr.length() >= 1) {
					if ('0' == stateStr.charAt(0)) {
						if (!obj.isNull("a")) {
							a = Integer.parseInt(obj.getString("a"));
							stats.setTotalCount(a);
						}
					} else {
						stats.setTotalCount(0);
					}
				} else {
					if (!obj.isNull("a")) {
						a = Integer.parseInt(obj.getString("a"));
						stats.setTotalCount(a);
					}
				}
				if (stateStr.length() >= 2) {
					if ('0' == stateStr.charAt(1)) {
						if (!obj.isNull("b")) {
							a = Integer.parseInt(obj.getString("b"));
							stats.setChapterCount(a);
						}
					} else {
						stats.setChapterCount(0);
					}
				} else {
					if (!obj.isNull("b")) {
						a = Integer.parseInt(obj.getString("b"));
						stats.setChapterCount(a);
					}
				}
				if (stateStr.length() >= 3) {
					if ('0' == stateStr.charAt(2)) {
						if (!obj.isNull("c")) {
							a = Integer.parseInt(obj.getString("c"));
							stats.setPendingCount(a);
						}
					} else {
						stats.setPendingCount(0);
					}
				} else {
					if (!obj.isNull("c")) {
						a = Integer.parseInt(obj.getString("c"));
						stats.setPendingCount(a);
					}
				}
				if (stateStr.length() >= 4) {
					if ('0' == stateStr.charAt(3)) {
						if (!obj.isNull("d")) {
							a = Integer.parseInt(obj.getString("d"));
							stats.setDownloadCount(a);
						}
						if (!obj.isNull("f")) {
							a = Integer.parseInt(obj.getString("f"));
							stats.setSkipCount(a);
						}
					} else {
						stats.setDownloadCount(0);
						stats.setSkipCount(0);
					}
				} else {
					if (!obj.isNull("d")) {
						a = Integer.parseInt(obj.getString("d"));
						stats.setDownloadCount(a);
					}
					if (!obj.isNull("f")) {
						a = Integer.parseInt(obj.getString("f"));
						stats.setSkipCount(a);
					}
				}
				if (stateStr.length() >= 5) {
					if ('0' == stateStr.charAt(4)) {
						if (!obj.isNull("e")) {
							a = Integer.parseInt(obj.getString("e"));
							stats.setErrorCount(a);
						}
					} else {
						stats.setErrorCount(0);
					}
				} else {
					if (!obj.isNull("e")) {
						a = Integer.parseInt(obj.getString("e"));
						stats.setErrorCount(a);
					}
				}

				if (stateStr.length() >= 6) {
					if ('0' == stateStr.charAt(5)) {
						if (!obj.isNull("g")) {
							a = Integer.parseInt(obj.getString("g"));
							stats.setReadCount(a);
						}
					} else {
						stats.setReadCount(0);
					}
				} else {
					if (!obj.isNull("g")) {
						a = Integer.parseInt(obj.getString("g"));
						stats.setReadCount(a);
					}
				}
				if (stateStr.length() >= 7) {
					if ('0' == stateStr.charAt(6)) {
						if (!obj.isNull("h")) {
							a = Integer.parseInt(obj.getString("h"));
							stats.setQueueCount(a);
						}
					} else {
						stats.setQueueCount(0);
					}
				} else {
					if (!obj.isNull("h")) {
						a = Integer.parseInt(obj.getString("h"));
						stats.setQueueCount(a);
					}
				}
				if (stateStr.length() >= 8) {
					if ('0' == stateStr.charAt(7)) {
						if (!obj.isNull("i")) {
							a = Integer.parseInt(obj.getString("i"));
							stats.setFinishedCount(a);
						}
					} else {
						stats.setFinishedCount(0);
					}
				} else {
					if (!obj.isNull("i")) {
						a = Integer.parseInt(obj.getString("i"));
						stats.setFinishedCount(a);
					}
				}

				// j is an array of objects whose "a" ints are kept as strings in order; entries
				// without "a" are skipped, so the list can be shorter than the array.
				if (!obj.isNull("j")) {
					ArrayList<String> typeCounts = new ArrayList<String>();
					JSONArray arr = obj.getJSONArray("j");

					for (int i = 0; i < arr.length(); i++) {
						JSONObject artist = arr.getJSONObject(i);
						if (!artist.isNull("a")) {
							a = artist.getInt("a");
							typeCounts.add(String.valueOf(a));
						}
					}
					stats.typeCounts = typeCounts;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return stats;
		}
		return null;
	}

	/**
	 * Maps the diamond and coin consume reply: "o" current, "a" and "b" the amounts, "c" and "d"
	 * the balances, "e" a message. Blank gives null; a JSONException returns the fields read
	 * before it.
	 */
	private Progress parseDiamondConsume(String tag) {
		if (tag != null && tag.trim().length() > 0) {
			Progress progress = new Progress();
			try {
				JSONObject obj = new JSONObject(tag);
				if (!obj.isNull("o")) {
					progress.setCurrent(obj.getInt("o"));
				}
				if (!obj.isNull("a")) {
					progress.setDiamond(obj.getInt("a"));
				}
				if (!obj.isNull("b")) {
					progress.setCoin(obj.getInt("b"));
				}
				if (!obj.isNull("c")) {
					progress.setDiamondBalance(obj.getInt("c"));
				}
				if (!obj.isNull("d")) {
					progress.setCoinBalance(obj.getInt("d"));
				}
				if (!obj.isNull("e")) {
					progress.setMessage(obj.getString("e"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return progress;
		}
		return null;
	}

	/**
	 * Returns the verify code from "a", or null for blank text, "o" of "1", a missing "a" or bad
	 * JSON. consumeDiamondCoin and receiveTaskReward treat null or blank as no code and stop.
	 */
	private String parsePaySecret(String tag) {
		if (tag != null && tag.trim().length() > 0) {
			String outStr = null;
			try {
				JSONObject obj = new JSONObject(tag);
				if (!obj.isNull("o") && "1".equals(obj.getString("o"))) {
					return null;
				}
				if (!obj.isNull("a")) {
					outStr = obj.getString("a");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return outStr;
		}
		return null;
	}

	/**
	 * Unlike the other parsers, any exception here, including bad JSON, is rethrown as
	 * DataFetchException with its message. optInt and optString are used, so a non-numeric "o"
	 * gives 0 rather than failing.
	 */
	private RawResponse parseTaskReward(String tag) throws DataFetchException {
		if (tag != null && tag.trim().length() > 0) {
			RawResponse rawResponse = new RawResponse();
			try {
				JSONObject obj = new JSONObject(tag);
				if (!obj.isNull("o")) {
					rawResponse.code = obj.optInt("o");
				}
				if (!obj.isNull("error_msg")) {
					rawResponse.message = obj.optString("error_msg");
				}
			} catch (Exception e) {
				throw new DataFetchException(e.getMessage());
			}
			return rawResponse;
		}
		return null;
	}

	/**
	 * Null for blank text, an "o" other than "0", or a missing or empty "a"; otherwise one Offset
	 * per entry with a1 as top and a2 as left.
	 */
	private ArrayList<Offset> parseStarRecordReward(String tag) {
		ArrayList<Offset> list = null;
		if (tag != null && tag.trim().length() > 0) {
			try {
				JSONObject obj = new JSONObject(tag);
				if (!obj.isNull("o")) {
					if (!"0".equals(obj.getString("o"))) {
						return null;
					}
				}
				if (!obj.isNull("a")) {
					JSONArray arr = obj.getJSONArray("a");
					if (arr != null && arr.length() > 0) {
						list = new ArrayList<Offset>();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject artist = arr.getJSONObject(i);
							if (artist != null) {
								Offset gift = new Offset();
								if (!artist.isNull("a1")) {
									gift.setTop(artist.getInt("a1"));
								}
								if (!artist.isNull("a2")) {
									gift.setLeft(artist.getInt("a2"));
								}
								list.add(gift);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Here the failure code is "-1" and the check uses get, so only the string "-1" matches. Every
	 * exception is swallowed without logging, and the PagedItems filled so far is returned.
	 */
	private PagedItems parseFootMarkList(String tag) {
		PagedItems list = null;
		if (tag != null && tag.trim().length() > 0) {
			try {
				JSONObject obj = new JSONObject(tag);
				if (!obj.isNull("o") && "-1".equals(obj.get("o"))) {
					return null;
				}
				list = new PagedItems();
				if (!obj.isNull("m")) {
					list.setKeyword(obj.optString("m"));
				}
				if (!obj.isNull("n")) {
					list.setNextPage(obj.optString("n"));
				}
				if (!obj.isNull("a")) {
					JSONArray arr = obj.getJSONArray("a");
					if (arr != null && arr.length() > 0) {
						ArrayList<PlaylistItem> items = new ArrayList<PlaylistItem>();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject artist = arr.getJSONObject(i);
							PlaylistItem item = new PlaylistItem();
							if (artist != null) {
								if (!artist.isNull("a1")) {
									item.setUserId(artist
											.optString("a1"));
								}
								if (!artist.isNull("a2")) {
									item.setAvatarUrl(artist
											.optString("a2"));
								}
								if (!artist.isNull("a3")) {
									item.setNickname(artist
											.optString("a3"));
								}
							}
							items.add(item);
						}
						list.setItems(items);
					}
				}
			} catch (Exception e) {

			}
			return list;
		}
		return null;
	}

	/**
	 * For non-blank text a Catalog comes back even after a JSONException; no status value stops
	 * parsing, and "o" is kept as the revision. Entries in "d" carry reward type d1 and count d2.
	 */
	private Catalog parseVoteStarRecord(String tag) {
		if (tag != null && tag.trim().length() > 0) {
			Catalog catalog = new Catalog();
			try {
				JSONObject obj = new JSONObject(tag);
				if (!obj.isNull("o")) {
					catalog.setRevision(obj.getInt("o"));
				}
				if (!obj.isNull("m")) {
					catalog.setName(obj.getString("m"));
				}
				if (!obj.isNull("a")) {
					catalog.setCount(obj.getInt("a"));
				}
				if (!obj.isNull("b")) {
					catalog.setPageIndex(obj.getInt("b"));
				}
				if (!obj.isNull("c")) {
					catalog.setLimit(obj.getInt("c"));
				}
				if (!obj.isNull("d")) {
					JSONArray arr = obj.getJSONArray("d");
					if (arr != null && arr.length() > 0) {
						ArrayList<RewardItem> list = new ArrayList<RewardItem>();
						for (int i = 0; i < arr.length(); i++) {
							RewardItem item = new RewardItem();
							JSONObject jsonObject = arr.getJSONObject(i);
							if (!jsonObject.isNull("d1")) {
								item.setRewardType(jsonObject.getInt("d1"));
							}
							if (!jsonObject.isNull("d2")) {
								item.setRewardCount(jsonObject.getInt("d2"));
							}

							list.add(item);

						}
						catalog.setEntries(list);
					}
				}
				if (!obj.isNull("e")) {
					catalog.setOffset(obj.getInt("e"));
				}
				if (!obj.isNull("f")) {
					catalog.setTotal(obj.getInt("f"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return catalog;
		}
		return null;
	}

	/**
	 * Null for blank text, a string "o" of "1", or a missing "a"; "b" and "c" are applied only
	 * once "a" has created the page. Each entry maps keys a1 to a14 into a Lyrics record, with a14
	 * handed to parseFrom together with the record itself.
	 */
	private VoteListPage parseStartRecList(String tag) {
		if (tag != null && tag.trim().length() > 0) {
			VoteListPage list = null;
			try {
				JSONObject obj = new JSONObject(tag);
				if (!obj.isNull("o") && "1".equals(obj.get("o"))) {
					return null;
				}
				if (!obj.isNull("a")) {
					list = new VoteListPage();
					JSONArray arr = obj.getJSONArray("a");
					if (arr != null && arr.length() > 0) {
						ArrayList<Lyrics> records = new ArrayList<Lyrics>();
						for (int i = 0; i < arr.length(); i++) {
							Lyrics record = new Lyrics();
							JSONObject artist = arr.getJSONObject(i);
							if (artist != null) {
								if (!artist.isNull("a1")) {
									record.setContent(artist.getString("a1"));
								}
								if (!artist.isNull("a2")) {
									record.setTitle(artist.getString("a2"));
								}
								if (!artist.isNull("a3")) {
									record.setArtist(artist.getString("a3"));
								}
								if (!artist.isNull("a4")) {
									record.setCoverUrl(artist.getString("a4"));
								}
								if (!artist.isNull("a5")) {
									record.setDuration(artist.getInt("a5"));
								}
								if (!artist.isNull("a6")) {
									record.setNickname(artist.getString("a6"));
								}
								if (!artist.isNull("a8")) {
									record.setAlbum(artist.getString("a8"));
								}
								if (!artist.isNull("a9")) {
									record.setCreateTime(artist.getString("a9"));
								}
								if (!artist.isNull("a10")) {
									record.setUserId(artist.getString("a10"));
								}
								if (!artist.isNull("a11")) {
									record.setRank(artist.getInt("a11"));
								}
								if (!artist.isNull("a12")) {
									record.headDress = artist.optString("a12");
								}
								if (!artist.isNull("a13")) {
									record.headDressType = artist.optInt("a13");
								}
								if (!artist.isNull("a14")) {
									record.parseFrom(artist.optString("a14"), record);
								}
							}
							records.add(record);
						}
						list.setRecords(records);
					}
				}
				if (!obj.isNull("b") && list != null) {
					list.setTotal(obj.getInt("b"));
				}
				if (!obj.isNull("c") && list != null) {
					list.setRemain(obj.getInt("c"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return list;
		}
		return null;
	}

	/**
	 * Defaults to 1, which is returned alike for blank text, a missing "o" and any exception.
	 */
	private int parseResultCount(String tag) {
		int i = 1;
		if (tag != null && tag.trim().length() > 0) {
			try {
				JSONObject obj = new JSONObject(tag);
				if (!obj.isNull("o")) {
					i = obj.getInt("o");
				}
			} catch (Exception e) {

			}
		}
		return i;
	}

	/**
	 * Status "o" is copied into the name first. "1" gives null, "2" returns a TrackInfo holding
	 * only that name, and any other code goes on to read level name, experience, rewards and the
	 * "process" note. E.g. {"o":"0","a":"Lv3","b":120} gives name "0", level name "Lv3" and
	 * current exp 120.
	 */
	private TrackInfo parseUserLevel(String tag) {
		if (tag != null && tag.trim().length() > 0) {
			TrackInfo userLevel = new TrackInfo();
			try {
				JSONObject obj = new JSONObject(tag);
				if (!obj.isNull("o")) {
					String errCode = obj.getString("o");
					userLevel.setName(errCode);
					if ("1".equals(errCode)) {
						return null;
					}
					if ("2".equals(errCode)) {
						return userLevel;
					}
				}
				if (!obj.isNull("a")) {
					userLevel.setLevelName(obj.getString("a"));
				}
				if (!obj.isNull("b")) {
					userLevel.setCurrentExp(obj.getLong("b"));
				}
				if (!obj.isNull("c")) {
					userLevel.setNextExp(obj.getLong("c"));
				}
				userLevel.note = JsonUtil.getJsonString(obj, "process");
				if (!obj.isNull("d")) {
					JSONArray arr = obj.getJSONArray("d");
					if (arr != null && arr.length() > 0) {
						ArrayList<LevelReward> done = new ArrayList<LevelReward>();
						for (int i = 0; i < arr.length(); i++) {
							LevelReward song = new LevelReward();
							JSONObject artist = arr.getJSONObject(i);
							if (artist != null) {
								if (!artist.isNull("d1")) {
									song.setRewardType(artist.getInt("d1"));
								}
								if (!artist.isNull("d2")) {
									song.setRewardCount(artist.getInt("d2"));
								}
							}
							done.add(song);
						}
						userLevel.setRewards(done);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return userLevel;
		}
		return null;
	}

	/**
	 * Shared by getUserRecordList and searchMyRecList. Null for blank text or a string "o" of "1";
	 * otherwise items is set, to an empty list when "c" is missing or empty, unless a
	 * JSONException interrupts.
	 */
	private Selection parseUserRecordList(String tag) {
		if (tag != null && tag.trim().length() > 0) {
			Selection list = null;
			try {
				JSONObject obj = new JSONObject(tag);
				if (!obj.isNull("o") && "1".equals(obj.get("o"))) {
					return null;
				}
				list = new Selection();
				if (!obj.isNull("a")) {
					list.setPage(obj.getInt("a"));
				}
				if (!obj.isNull("b")) {
					list.setTotal(obj.getInt("b"));
				}
				ArrayList<Item> items = new ArrayList<Item>();
				// A one-pass loop used only so the missing-"c" case can break out before reading
				// the array.
				do {
					if (obj.isNull("c")) {
						break;
					}
					JSONArray arr = obj.getJSONArray("c");
					if (arr != null && arr.length() > 0) {
						for (int i = 0; i < arr.length(); i++) {
							Item item = new Item();
							JSONObject artist = arr.getJSONObject(i);
							if (artist != null) {
								if (!artist.isNull("c1")) {
									item.setRecordId(artist.getString("c1"));
								}
								if (!artist.isNull("c2")) {
									item.setSongName(artist.getString("c2"));
								}
								if (!artist.isNull("c3")) {
									item.setCoverUrl(artist.getString("c3"));
								}
								if (!artist.isNull("c4")) {
									item.setPlayCount(artist.getInt("c4"));
								}
								if (!artist.isNull("c5")) {
									item.setScore(artist.getInt("c5"));
								}
								if (!artist.isNull("c6")) {
									item.setCreateTime(artist.getString("c6"));
								}
								if (!artist.isNull("c7")) {
									// Starred only for the exact string "1".
									item.setStarred("1".equals(artist.getString("c7")));
								}
								if (!artist.isNull("c8")) {
									item.setSongId(artist.getString("c8"));
								}

							}
							items.add(item);
						}
					}
					break;
				} while(true);
				list.setItems(items);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return list;
		}
		return null;
	}

	/**
	 * Never null for non-blank text: a string "o" of "1" gives an empty list with next page "0".
	 * Otherwise items hold one Preferences per "a" entry and "np" sets the next page. Any
	 * exception is printed and the partial list returned.
	 */
	private EntryList parseUserStarSongList(String tag) {
		if (tag != null && tag.trim().length() > 0) {
			EntryList list = new EntryList();
			try {
				JSONObject obj = new JSONObject(tag);
				if (!obj.isNull("o") && "1".equals(obj.get("o"))) {
					list.setNextPage("0");
					list.setItems(new ArrayList<Preferences>());
					return list;
				}
				ArrayList<Preferences> items = new ArrayList<Preferences>();
				if (!obj.isNull("a")) {
					JSONArray arr = obj.getJSONArray("a");
					if (arr != null && arr.length() > 0) {
						for (int i = 0; i < arr.length(); i++) {
							JSONObject artist = arr.getJSONObject(i);
							Preferences item = new Preferences();
							if (artist != null) {
								if (!artist.isNull("a2")) {
									item.setRecordId(artist.getString("a2"));
								}
								if (!artist.isNull("a3")) {
									item.setSongName(artist.getString("a3"));
								}
								if (!artist.isNull("a4")) {
									item.setCoverUrl(artist.getString("a4"));
								}
								if (!artist.isNull("a5")) {
									item.setCreateTime(artist.getString("a5"));
								}
								if (!artist.isNull("a6")) {
									item.setVoteCount(artist.getInt("a6"));
								}
								if (!artist.isNull("a7")) {
									item.setRank(artist.getInt("a7"));
								}
								if (!artist.isNull("a8")) {
									item.setRewardCount(artist.getInt("a8"));
								}
								if (!artist.isNull("a9")) {
									int val = artist.getInt("a9");
									item.setState(val);
									// a9 above 0 selects status type 1; 0 or a negative value
									// selects 5.
									if (val > 0) {
										item.setStatusType(1);
									} else {
										item.setStatusType(5);
									}
								}
							}
							items.add(item);
						}
						// The last record's id becomes the list's lastId; getUserStarSongList
						// sends its str argument as the last_id cursor.
						list.setLastId(items.get(items.size() - 1).getRecordId());
					}
				}
				list.setItems(items);
				if (!obj.isNull("np")) {
					String temp = obj.optString("np");
					list.setNextPage(temp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}
		return null;
	}

	/**
	 * Only getMailboxList calls this. Query values are appended without URL encoding, so they must
	 * already be URL-safe. No network gives NetworkException before any request; any send or parse
	 * failure becomes DataFetchException.
	 */
	private ArrayList<DownloadTask> fetchMailboxList(String userId_a, int type, String starRecordId, int page,
			int pageSize) throws NetworkException, DataFetchException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		String url = UrlConfig.resolveUrl(ApiEndpoint.GET_MAILBOX_LIST) + "?platform="
				+ DeviceInfo.getPlatformType() + "&channel_id=" + DeviceInfo.getChannelId() + "&user_id=" + userId_a
				+ "&type=" + type + "&star_record_id=" + starRecordId + "&page=" + page + "&page_size=" + pageSize;
		try {
			String tag = httpClient.sendGet2(url);
			return parseMailboxList(tag);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}
	}

	/**
	 * z is sent as the total parameter. The parser returns null on a failure status, so callers
	 * check for null as well as catching DataFetchException.
	 */
	public VoteListPage getStartRecList(String userId_a, int z) throws NetworkException, DataFetchException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		String url = UrlConfig.resolveUrl(ApiEndpoint.GET_START_REC_LIST) + "?platform="
				+ DeviceInfo.getPlatformType() + "&channel_id=" + DeviceInfo.getChannelId() + "&user_id=" + userId_a + "&total=" + z;
		try {
			String tag = httpClient.sendGet2(url);
			VoteListPage response = null;

			response = parseStartRecList(tag);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}
	}

	/**
	 * z and z2 are sent as page and page size; the reply shares parseUserRecordList with
	 * searchMyRecList.
	 */
	public Selection getUserRecordList(String userId_a, int z, int z2) throws DataFetchException, NetworkException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		String url = UrlConfig.resolveUrl(ApiEndpoint.GET_USER_RECORD_LIST) + "?platform="
				+ DeviceInfo.getPlatformType() + "&channel_id=" + DeviceInfo.getChannelId() + "&user_id=" + userId_a + "&page=" + z + "&page_size=" + z2;
		try {
			String tag = httpClient.sendGet2(url);
			Selection response = null;

			response = parseUserRecordList(tag);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}
	}

	/**
	 * A null str becomes "0", so the first request sends last_id=0; later pages can send the
	 * lastId the parser stored. Both the URL and the raw reply go to the debug log.
	 */
	public EntryList getUserStarSongList(String userId_a, String str) throws DataFetchException, NetworkException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}
		if (str == null) {
			str = "0";
		}
		String url = UrlConfig.resolveUrl(ApiEndpoint.GET_USER_STAR_RECORD_LIST) + "?platform="
				+ DeviceInfo.getPlatformType() + "&channel_id=" + DeviceInfo.getChannelId() + "&user_id=" + userId_a + "&last_id=" + str;
		AppLog.getInstance().logDebug("getUserStarSongList url = " + url);
		try {
			String tag = httpClient.sendGet2(url);
			EntryList response = null;
			AppLog.getInstance().logDebug("getUserStarSongList res = " + tag);
			response = parseUserStarSongList(tag);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}
	}

	/**
	 * Reads the current user's vote count as a bare integer body. Every failure path returns -1:
	 * no network (the NetworkException thrown here is caught below), a blank body, a non-integer
	 * body, or a send error.
	 */
	public int getUserVote() {
		try {
			if (!NetworkClient.isNetworkAvailable()) {
				throw new NetworkException();
			}
			if (httpClient == null) {
				httpClient = new NetworkClient();
			}

			String url = UrlConfig.resolveUrl(ApiEndpoint.GET_USER_VOTE) + "?platform="
					+ DeviceInfo.getPlatformType() + "&channel_id=" + DeviceInfo.getChannelId() + "&user_id=" + AccountDbManager.getInstance().getCurrentUserId();
			String tag = httpClient.sendGet2(url);
			int response = -1;
			if (tag != null && tag.trim().length() > 0) {
				response = Integer.parseInt(tag);
			}
			return response;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Reads a cached web URL by string resource id, only while the cache is under an hour old
	 * (3600000 ms). A missing cache, a missing key or bad JSON gives null.
	 */
	public String getCachedWebUrl(int resId) {
		DataCacheUtil dataCache = DataCacheUtil.INSTANCE;
		String str = null;
		if (!dataCache.isExpired(CacheKeys.AccountInfo.getWebUrlsPath(), 3600000L)) {
			try {
				String hexStr = dataCache.readText(CacheKeys.AccountInfo.getWebUrlsPath());
				JSONObject json = new JSONObject(hexStr);
				str = json.getString(AppUtils.getStringRes(resId));
			} catch (Exception e) {
				str = null;
			}
		}
		// The last '|' splits off the timestamp, so "a|b|123" returns "a|b".
		if (str != null && str.trim().length() > 0) {
			// Cached values are stored as "<url>|<timestamp>"
			return str.substring(0, str.lastIndexOf('|'));
		}
		return null;
	}

	/**
	 * Sends a gift. The arguments reach buildGiveGiftBody under other names: recommendSongId
	 * becomes its userId, fromUserId its targetId, description its remark, amounts numCash, id
	 * gameRemark, receiver title, source type, mode songId, node iType and extra payload; version
	 * is the literal "0". The body is KCryptor-encrypted and posted, and a non-blank reply goes
	 * through parseGiveGiftResult with its side effects; a blank one gives null.
	 */
	public Response giveUserGift(String playNonce, String recommendSongId,
			String fromUserId, int giftType, String giftName, String giftCode,
			String description, int amounts, String id, String receiver,
			int source, String mode, int node, String extra)
			throws NetworkException, DataFetchException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		Response response = null;
		try {
			// A blank gift code is sent as "0" because the builder returns null for a blank one.
			if (giftCode == null || giftCode.trim().length() <= 0) {
				giftCode = "0";
			}
			// The self flag is true only when a song is playing and its user id equals
			// recommendSongId.
			SongList playingSong = LiveRoomManager.getInstance()
					.getPlayingSong();
			String userId = null;
			if (playingSong != null) {
				userId = LiveRoomManager.getInstance().getPlayingSong()
						.getUserId();
			}
			byte[] body = KCryptor.encrypt((buildGiveGiftBody(playNonce,
					recommendSongId, fromUserId, giftType, giftName, giftCode,
					"0", description, amounts, id, receiver, source, mode, node,
					extra, userId != null && userId.equals(recommendSongId))));
			String url = UrlConfig.resolveApiUrl(ApiEndpoint.GIVE_USER_GIFT);
			String tag = httpClient.sendPostForString(url, body);
			AppLog.logKlog("welfare--->>>GiveUserGift3 res:" + tag);
			if (tag != null && tag.trim().length() > 0) {
				response = parseGiveGiftResult(tag);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}
		return response;
	}

	/**
	 * Posts an honor. The body from buildHonorBody is sent as is, without the KCryptor step
	 * giveUserGift uses. amounts feeds both the description gate and the source code in the
	 * builder. A blank reply gives null; a non-blank one goes through parseHonorResult, which
	 * updates MessageManager.
	 */
	public Response giveHonor(String playNonce, String recommendSongId,
			String fromUserId, String remark, int honor, String description,
			String id, int amounts, String receiver, String str5)
			throws NetworkException, DataFetchException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		Response response = null;
		try {
			String url = UrlConfig.resolveApiUrl(ApiEndpoint.HONOR);
			String tag = httpClient
					.sendPostForString(
							url,
							buildHonorBody(playNonce,
									recommendSongId, fromUserId, remark, honor, description, id, amounts, receiver, str5));
			AppLog.logKlog("welfare--->>>giveHonor res:" + tag);
			if (tag != null && tag.trim().length() > 0) {
				response = parseHonorResult(tag);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}
		return response;
	}

	/**
	 * Reports a completed purchase: the order fields are put into a map, serialised with
	 * JsonUtil.toJsonString, encoded with the platform default charset, KCryptor-encrypted and
	 * posted. A blank reply gives null; any exception, including one from a null orderRecord,
	 * becomes DataFetchException.
	 */
	public Response googlePayAddDiamond(OrderRecord orderRecord) throws NetworkException, DataFetchException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		Response response = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("userId", orderRecord.getUserId());
			map.put("pId", orderRecord.getProductId());
			map.put("orderId", orderRecord.getOrderId());
			map.put("token", orderRecord.getToken());
			map.put("signature", orderRecord.getSignature());
			map.put("date", orderRecord.getDate());
			String url = UrlConfig.resolveUrl(ApiEndpoint.GOOGLE_PAY_ADD_DIAMOND);

			byte[] body = KCryptor.encrypt(JsonUtil.toJsonString(map).getBytes());
			String tag = httpClient.sendPostForString(url, body);
			if (tag != null && tag.trim().length() > 0) {
				response = parseAddDiamondResult(tag);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}
		return response;
	}

	/**
	 * When the web-URL cache is an hour old or more, fetches types 1 and 2 in turn on the calling
	 * thread; fetchWebUrl swallows its own request failures.
	 */
	public void refreshWebUrlsIfExpired() {
		boolean expired = DataCacheUtil.INSTANCE.isExpired(CacheKeys.AccountInfo.getWebUrlsPath(), 3600000L);
		if (expired) {
			fetchWebUrl(1);
			fetchWebUrl(2);
		}
	}

	/**
	 * Used by receiveAllMailboxReward. Null for blank text or a string "o" of "1". A non-empty "a"
	 * gives one RewardItem per entry, with type and count read through JsonUtil.
	 */
	public Batch parseAllMailboxReward(String tag) {
		Batch batch = null;
		if (tag != null && tag.trim().length() > 0) {
			try {
				JSONObject obj = new JSONObject(tag);
				if (!obj.isNull("o") && "1".equals(obj.get("o"))) {
					return null;
				}
				batch = new Batch();
				if (!obj.isNull("a")) {
					JSONArray arr = obj.getJSONArray("a");
					ArrayList<RewardItem> gifts = new ArrayList<RewardItem>();
					if (arr != null && arr.length() > 0) {
						for (int i = 0; i < arr.length(); i++) {
							JSONObject artist = arr.getJSONObject(i);
							if (artist != null) {
								RewardItem gift = new RewardItem();
								gift.setRewardType(JsonUtil.getJsonInt(artist, "a1"));
								gift.setRewardCount(JsonUtil.getJsonInt(artist, "a2"));
								gifts.add(gift);
							}
						}
						batch.setRewards(gifts);
					} else {
						// An empty "a" array still yields one default reward, RewardItem(3, 0); an
						// absent "a" leaves rewards unset.
						ArrayList<RewardItem> defaults = new ArrayList<RewardItem>();
						defaults.add(new RewardItem(3, 0));
						batch.setRewards(defaults);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return batch;
		}
		return null;
	}

	/**
	 * Parses the full gift catalogue. Category lists from "e" are built first because each gift in
	 * "a" is looked up in them. Returns null for blank text, an "o" of "1" (string or number,
	 * since getString is used), or no gifts in "a"; a JSONException returns whatever list was
	 * built. Besides the list, it sets hasMore and registers each gift's effect resource with
	 * GiftResourceManager.
	 */
	public ArrayList<GiftItem> parseGiftList(String tag) {
		ArrayList<GiftItem> list = null;
		if (tag != null && tag.trim().length() > 0) {
			try {
				JSONObject obj = new JSONObject(tag);
				hasMore = JsonUtil.getJsonInt(obj, "n") == 1;
				if (!obj.isNull("o") && "1".equals(obj.getString("o"))) {
					return null;
				}
				if (!obj.isNull("d")) {
					obj.getInt("d");
				}
				AppLog.logKlog("\u89e3\u6790\u793c\u7269\u5217\u8868");
				List<String> luxuryIds = new ArrayList<String>();
				List<String> hotIds = new ArrayList<String>();
				List<String> vipIds = new ArrayList<String>();
				ArrayList<GiftCategory> categories = new ArrayList<GiftCategory>();
				if (!obj.isNull("e")) {
					JSONArray arr = obj.getJSONArray("e");
					if (arr != null && arr.length() > 0) {
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jsonObject = arr.getJSONObject(i);
							if (jsonObject != null) {
								GiftCategory category = new GiftCategory();
								String name = jsonObject.optString("e1");
								String ids = jsonObject.optString("e2");
								int sort = jsonObject.optInt("e3");
								// e2 holds '|'-separated gift ids, e.g. "7|9" gives ids "7" and
								// "9".
								String[] idArr = ids.split("\\|");
								if (idArr != null && idArr.length > 0) {
									category.setGiftIds(Arrays.asList(idArr));
									// Three category names are picked out by exact match into the
									// hot, luxury and VIP id lists; a later category with the same
									// name replaces the earlier list.
									if ("\u70ed\u95e8".equals(name)) {
										hotIds = Arrays.asList(idArr);
									} else if ("\u8c6a\u534e".equals(name)) {
										luxuryIds = Arrays.asList(idArr);
									} else if ("VIP".equals(name)) {
										vipIds = Arrays.asList(idArr);
									}
								}
								category.setName(name);
								category.setSort(sort);
								categories.add(category);
							}
						}
					}
				}
				if (!obj.isNull("a")) {
					JSONArray arr = obj.getJSONArray("a");
					if (arr != null && arr.length() > 0) {
						list = new ArrayList<GiftItem>();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jsonObject = arr.getJSONObject(i);
							if (jsonObject != null) {
								GiftItem item = new GiftItem();
								if (!jsonObject.isNull("a1")) {
									String giftId = jsonObject.optString("a1");
									item.setGiftId(giftId);
									item.setHost(giftId);
									// Indexes are stored one-based: i2 is incremented before it is
									// saved, so with hot ids ["7", "9"] gift "9" gets hotIndex 2.
									// The break stops at the first match, so the increment does
									// not affect the loop; the VIP and luxury lookups below work
									// the same way.
									for (int i2 = 0; i2 < hotIds.size(); i2++) {
										String id = hotIds.get(i2);
										if (id != null && id.equals(giftId)) {
											item.setHotFlag(1);
											i2++;
											item.hotIndex = i2;
											break;
										}
									}
									for (int i2 = 0; i2 < vipIds.size(); i2++) {
										String id = vipIds.get(i2);
										if (id != null && id.equals(giftId)) {
											item.setGiftType(2);
											i2++;
											item.vipIndex = i2;
											break;
										}
									}
									for (int i2 = 0; i2 < luxuryIds.size(); i2++) {
										String id = luxuryIds.get(i2);
										if (id != null && id.equals(giftId)) {
											item.setLuxury(true);
											i2++;
											item.luxuryIndex = i2;
											break;
										}
									}
								}
								if (!jsonObject.isNull("a2")) {
									item.setToken(jsonObject.getString("a2"));
								}
								if (!jsonObject.isNull("a3")) {
									item.setRegion(jsonObject.getString("a3"));
								}
								if (!jsonObject.isNull("a4")) {
									item.setRetryCount(jsonObject.getInt("a4"));
								}
								if (!jsonObject.isNull("a5")) {
									item.setAnimUrl(jsonObject.getString("a5"));
								}
								if (!jsonObject.isNull("a6")) {
									item.setVersion(jsonObject.getInt("a6"));
								}
								if (!jsonObject.isNull("a7")) {
									item.setDescription(jsonObject.getString("a7"));
								}
								if (!jsonObject.isNull("a8")) {
									item.setPreviewUrl(jsonObject.getString("a8"));
								}
								if (!jsonObject.isNull("a9")) {
									item.setUnit(jsonObject.getString("a9"));
								}
								if (!jsonObject.isNull("a18")) {
									item.sortIndex = jsonObject.optInt("a18");
								}
								if (!jsonObject.isNull("a19")) {
									item.setLimitCount(jsonObject.optInt("a19"));
								}
								if (!jsonObject.isNull("a20")) {
									item.setLevelLimit(jsonObject.optInt("a20"));
								}
								if (!jsonObject.isNull("a21")) {
									item.setTagUrl(jsonObject.optString("a21"));
								}
								if (!jsonObject.isNull("a22")) {
									item.setTagType(jsonObject.optInt("a22"));
								}
								if (!jsonObject.isNull("a23")) {
									item.setVipLevel(jsonObject.optInt("a23"));
								}
								item.setExtra(JsonUtil.getJsonString(jsonObject, "a10"));
								item.effectUrl = JsonUtil.getJsonString(jsonObject, "a24");
								item.effectVersion = JsonUtil.getJsonInt(jsonObject, "a25");
								item.displayMode = JsonUtil.getJsonInt(jsonObject, "a26");
								item.displayOrder = JsonUtil.getJsonInt(jsonObject, "a27");
								item.comboMode = JsonUtil.getJsonInt(jsonObject, "a28");
								item.extraInfo = JsonUtil.getJsonString(jsonObject, "a29");
								// Called for every gift, with whatever effect URL and version a24
								// and a25 gave.
								GiftResourceManager.Companion.getInstance().updateResource(item.getGiftId(),
										item.effectUrl, item.effectVersion);
								item.setGiftType(JsonUtil.getJsonInt(jsonObject, "a11"));
								// Only activity gifts, type 1 from a11, read the a12 to a16
								// activity fields; a13 is URL-decoded with the one-argument
								// URLDecoder.decode, which uses the platform default charset.
								if (item.getGiftType() == 1) {
									item.setActivityType(JsonUtil.getJsonInt(jsonObject, "a12"));
									item.setActivityUrl(URLDecoder.decode(JsonUtil.getJsonString(jsonObject, "a13")));
									item.setActivityStart(JsonUtil.getJsonInt(jsonObject, "a14"));
									item.setActivityEnd(JsonUtil.getJsonInt(jsonObject, "a15"));
									item.setActivityName(JsonUtil.getJsonString(jsonObject, "a16"));
								}
								// Every gift gets the same categories list instance.
								item.setCategories(categories);
								list.add(item);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * type 0 writes state as the current user's message count; any other type writes it as their
	 * status. parseGiveGiftResult passes the reply's duration as type, and parseHonorResult passes
	 * 1.
	 */
	private void saveReadState(int type, int state) {
		String userId = AccountDbManager.getInstance().getCurrentUserId();
		if (type == 0) {
			MessageManager.getInstance().setMsgCount(userId, state);
		} else {
			MessageManager.getInstance().setStatus(userId, state);
		}
	}

	/**
	 * Null when the reply is blank; otherwise the fields present in the reply are set on the
	 * Pagination.
	 */
	public Pagination buyVote(String userId_a) throws NetworkException, DataFetchException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		String url = UrlConfig.resolveUrl(ApiEndpoint.BUY_VOTE) + "?platform="
				+ DeviceInfo.getPlatformType() + "&channel_id=" + DeviceInfo.getChannelId() + "&user_id=" + userId_a;
		try {
			String tag = httpClient.sendGet2(url);
			Pagination response = null;

			response = parseBuyVoteResult(tag);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}
	}

	/**
	 * Parses the user's own profile. Null for blank text or a string "o" of "1". Besides filling
	 * ContentInfo, it writes the static AppUtils.medalUrl and stores or removes the
	 * headDressManageUrl preference.
	 */
	public ContentInfo parseMeInfo(String tag) {
		ContentInfo content = null;
		if (tag != null && tag.trim().length() > 0) {
			AppLog.getInstance().logDebug("parserMeInfo = " + tag);
			try {
				JSONObject obj = new JSONObject(tag);
				if (!obj.isNull("o") && "1".equals(obj.get("o"))) {
					return null;
				}
				content = new ContentInfo();
				if (!obj.isNull("a")) {
					content.setUserId(obj.getString("a"));
				}
				if (!obj.isNull("b")) {
					content.setTitle(obj.getString("b"));
				}
				if (!obj.isNull("v")) {
					content.setSubtitle(obj.getString("v"));
				}
				if (!obj.isNull("d")) {
					content.setGender(obj.getString("d"));
				}
				if (!obj.isNull("e")) {
					content.setBirthday(obj.getString("e"));
				}
				if (!obj.isNull("r")) {
					content.setPosition(obj.getString("r"));
				}
				if (!obj.isNull("s")) {
					// s, w and x arrive as strings and go through Integer.parseInt; a non-numeric
					// value throws NumberFormatException, which this catch does not take.
					content.setSize(Integer.parseInt(obj.getString("s")));
				}
				if (!obj.isNull("t")) {
					// t marks VIP when its number is not 0; z below shows messages only when it is
					// the string "0".
					content.setVip(Integer.parseInt(obj.getString("t")) != 0);
				}
				if (!obj.isNull("w")) {
					content.setCount(Integer.parseInt(obj.getString("w")));
				}
				if (!obj.isNull("x")) {
					content.setPageCount(Integer.parseInt(obj.getString("x")));
				}
				content.coverPath = JsonUtil.getJsonString(obj, "process");
				if (!obj.isNull("headDress")) {
					content.note = obj.optString("headDress");
				}
				content.level = JsonUtil.getJsonInt(obj, "headDressType");
				if (!obj.isNull("y")) {
					JSONArray arr = obj.getJSONArray("y");
					if (arr != null && arr.length() > 0) {
						// Notices are numbered by array position, and entries without y1 are
						// skipped but still use up a number: [{y1:"A"},{},{y1:"C"}] gives
						// "1.A\n3.C\n".
						String notice = "";
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jsonObject = arr.getJSONObject(i);
							if (!jsonObject.isNull("y1")) {
								notice = notice + (i + 1) + "." + jsonObject.getString("y1") + "\n";
							}
						}
						content.setDescription(notice);
					}
				}
				if (!obj.isNull("z")) {
					content.setShowMessage("0".equals(obj.getString("z")));
				}
				if (!obj.isNull("aa")) {
					content.setCity(obj.getString("aa"));
				}
				if (!obj.isNull("ab")) {
					content.setWealthLevel(obj.getString("ab"));
				}
				if (!obj.isNull("ac")) {
					content.setCharmLevel(obj.getString("ac"));
				}
				content.setMedalUrl(JsonUtil.getJsonString(obj, "ad"));
				// AppUtils.medalUrl is overwritten on every parse that reaches this line.
				AppUtils.medalUrl = content.getMedalUrl();
				content.setBadgeUrl(JsonUtil.getJsonString(obj, "ae"));
				content.vipPageUrl = JsonUtil.getJsonString(obj, "vipStoreUrl");
				if (!obj.isNull("af")) {
					JSONArray arr = obj.getJSONArray("af");
					if (arr != null && arr.length() > 0) {
						ArrayList<BadgeInfo> badges = new ArrayList<BadgeInfo>();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jsonObject = arr.getJSONObject(i);
							if (jsonObject != null) {
								BadgeInfo badge = new BadgeInfo();
								badge.name = JsonUtil.getJsonString(jsonObject, "af1");
								badge.iconUrl = JsonUtil.getJsonString(jsonObject, "af2");
								badge.linkUrl = JsonUtil.getJsonString(jsonObject, "af3");
								badge.type = JsonUtil.getJsonInt(jsonObject, "af4");
								badges.add(badge);
							}
							content.setBadges(badges);
						}
					}
				}
				if (!obj.isNull("task")) {
					content.setTaskInfo(obj.getString("task"));
				}
				content.setAuthInfo(JsonUtil.getJsonString(obj, "aj"));
				content.setCoverUrl(JsonUtil.getJsonString(obj, "cv"));
				content.setFamilyInfo(JsonUtil.getJsonString(obj, "fj"));
				content.extraLink = JsonUtil.getJsonString(obj, "ag");
				content.extraLevel = JsonUtil.getJsonInt(obj, "ah");
				String headDressUrl = JsonUtil.getJsonString(obj, "headDressUrl");
				// A present headDressUrl is saved to preferences; a missing one removes the
				// earlier value so it is not read later.
				if (headDressUrl != null) {
					PrefsHelper.putStringPref("headDressManageUrl", headDressUrl);
				} else {
					PrefsHelper.removePref("headDressManageUrl");
				}
				JSONArray relationArr = JsonUtil.getJsonArray(obj, "relations");
				if (relationArr != null) {
					for (int i = 0; i < relationArr.length(); i++) {
						JSONObject jsonObject = relationArr.getJSONObject(i);
						Relation relation = new Relation();
						relation.userId = JsonUtil.getJsonString(jsonObject, "r1");
						relation.relationName = JsonUtil.getJsonString(jsonObject, "r5");
						relation.nickname = JsonUtil.getJsonString(jsonObject, "r2");
						relation.iconUrl = JsonUtil.getJsonString(jsonObject, "r4");
						// Each relation entry, with user id, relation name, nickname and icon, is
						// appended to content.chapters.
						content.chapters.add(relation);
					}
				}
				// Group id and command are set only when both r_2 and r_2_cmd are present.
				if (!obj.isNull("r_2") && !obj.isNull("r_2_cmd")) {
					content.groupId = obj.getInt("r_2");
					content.contentId = obj.getString("r_2_cmd");
				}
				content.rankPrizeUrl = JsonUtil.getJsonString(obj, "rpr");
				content.rankImageUrl = JsonUtil.getJsonString(obj, "rl");
				content.rankImageWidth = JsonUtil.getJsonFloat(obj, "rw");
				content.rankImageHeight = JsonUtil.getJsonFloat(obj, "rh");
				content.tips = JsonUtil.getJsonString(obj, "tips");
				content.createTime = JsonUtil.getJsonString(obj, "mevTitle");
				content.extraInfo = JsonUtil.getJsonString(obj, "mev");
				content.md5 = JsonUtil.getJsonString(obj, "mevUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return content;
		}
		return null;
	}

	public void close() {
		if (httpClient != null) {
			httpClient.close();
		}
	}

	/**
	 * Spends diamonds and coins: first fetches a verify code with getPaySecret, a separate
	 * request, then sends it with the amounts as a cancelable GET. Returns null when there is no
	 * code, the reply is blank, or anything inside the try fails, including getPaySecret's own
	 * exceptions; only the network check before the try throws.
	 */
	public Progress consumeDiamondCoin(int diamond, int coin) throws NetworkException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}
		Progress progress = null;
		try {
			String secret = getPaySecret();
			if (secret == null || secret.trim().length() <= 0) {
				return null;
			}
			StringBuilder builder = new StringBuilder();
			builder.append(UrlConfig.resolveApiUrl(ApiEndpoint.CONSUME_DINAMOND_COIN));
			builder.append("?platform=");
			builder.append(DeviceInfo.getPlatformType());
			builder.append("&channel_id=");
			builder.append(DeviceInfo.getChannelId());
			builder.append("&user_id=");
			builder.append(AccountDbManager.getInstance().getCurrentUserId());
			builder.append("&version=");
			builder.append(DeviceInfo.getAppVersionCode());
			builder.append("&diamond=");
			builder.append(diamond);
			builder.append("&coin=");
			builder.append(coin);
			builder.append("&verify_code=");
			builder.append(secret);

			String tag = httpClient.sendGetCancelable(builder.toString());
			if (tag != null && tag.trim().length() > 0) {
				progress = parseDiamondConsume(tag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return progress;
	}

	/**
	 * Buys coins with diamonds. The form string is encrypted with AppUtils.encryptString and
	 * posted; the reply is parsed only when KCryptor.isEncrypted accepts it, so an unrecognised
	 * reply yields null. A non-blank decrypted string goes to parseConsumeResult.
	 */
	public Response buyCoinByDiamond(int coin, String verify_code) throws
			DataFetchException, NetworkException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		StringBuilder builder = new StringBuilder();
		builder.append("platform=");
		builder.append(DeviceInfo.getPlatformType());
		builder.append("&channel_id=");
		builder.append(DeviceInfo.getChannelId());
		builder.append("&user_id=");
		builder.append(AccountDbManager.getInstance().getCurrentUserId());
		builder.append("&coin=");
		builder.append(coin);
		builder.append("&verify_code=");
		builder.append(verify_code);

		String url = UrlConfig.resolveUrl(ApiEndpoint.BUY_COIN_BY_DIAMOND);
		Response response = null;
		try {
			byte[] body = AppUtils.encryptString(builder.toString());
			byte[] encrypted = httpClient.sendPostForBytes(url, body);
			if (encrypted != null && KCryptor.isEncrypted(encrypted)) {
				byte[] decrypted = KCryptor.decrypt(encrypted);
				String str = new String(decrypted, CharsetConstants.DEFAULT_CHARSET);
				if (str.trim().length() > 0) {
					response = parseConsumeResult(str);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}
		return response;
	}

	/**
	 * Non-positive gold or request type returns null before any network check. Otherwise the
	 * binary exchange body is KCryptor-encrypted and posted; failures are printed and give null
	 * rather than an exception.
	 */
	public Config exchangeGold(int gold, int requestType) throws NetworkException {
		if (gold <= 0 || requestType <= 0) {
			return null;
		}
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}
		Config config = null;
		try {
			String url = UrlConfig.resolveApiUrl(ApiEndpoint.EXCH_GOLD);
			byte[] body = KCryptor.encrypt((buildExchangeBody(
					AccountDbManager.getInstance().getCurrentUserId(), gold,
					requestType)));
			String tag = httpClient.sendPostForString(url, body);
			config = parseExchangeGold(tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return config;
	}

	/**
	 * Null for blank text or any "o" other than "0" (getString, so a numeric 0 passes too).
	 * Posters come from "a" keys a1 to a7; "b" is the title and "c" the rule URL.
	 */
	public LyricGroup parsePosterList(String tag) {
		if (tag != null && tag.trim().length() > 0) {
			LyricGroup lyrics = null;
			try {
				JSONObject obj = new JSONObject(tag);
				if (!obj.isNull("o") && !"0".equals(obj.getString("o"))) {
					return null;
				}
				lyrics = new LyricGroup();
				if (!obj.isNull("a")) {
					JSONArray arr = obj.getJSONArray("a");
					if (arr != null && arr.length() > 0) {
						ArrayList<PosterItem> list = new ArrayList<PosterItem>();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jsonObject = arr.getJSONObject(i);
							if (jsonObject != null) {
								PosterItem item = new PosterItem();
								if (!jsonObject.isNull("a1")) {
									item.setPosterId(jsonObject.getString("a1"));
								}
								if (!jsonObject.isNull("a2")) {
									item.setPrice(jsonObject.getInt("a2"));
								}
								if (!jsonObject.isNull("a3")) {
									item.setCount(jsonObject.getInt("a3"));
								}
								if (!jsonObject.isNull("a4")) {
									item.setName(jsonObject.getString("a4"));
								}
								if (!jsonObject.isNull("a5")) {
									item.setIconUrl(jsonObject.getString("a5"));
								}
								if (!jsonObject.isNull("a6")) {
									item.setType(jsonObject.getInt("a6"));
								}
								if (!jsonObject.isNull("a7")) {
									item.setDescription(jsonObject.optString("a7"));
								}
								list.add(item);
							}
						}
						lyrics.setPosters(list);
					}
				}
				if (!obj.isNull("b")) {
					lyrics.setTitle(obj.optString("b"));
				}
				if (!obj.isNull("c")) {
					lyrics.setRuleUrl(obj.optString("c"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return lyrics;
		}
		return null;
	}

	/**
	 * Sends the version name, not the version code, with the current user. Any failure, including
	 * a NumberFormatException from parseTask, becomes DataFetchException without a stack trace.
	 */
	public SearchResult getTaskList() throws NetworkException, DataFetchException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		String url = UrlConfig.resolveUrl(ApiEndpoint.GET_TASK_LIST) + "?platform="
				+ DeviceInfo.getPlatformType() + "&channel_id=" + DeviceInfo.getChannelId() + "&version="
				+ DeviceInfo.getAppVersionName() + "&user_id=" + AccountDbManager.getInstance().getCurrentUserId();
		try {
			String tag = httpClient.sendGet2(url);
			SearchResult response = null;

			response = parseTask(tag);
			return response;
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

	/**
	 * Posts a KCryptor-encrypted form whose user key is userId, not the user_id used in the query
	 * strings elsewhere. The reply goes through parseStarRewardList, so null means a failure
	 * status or an empty reply.
	 */
	public ArrayList<Offset> receiveAllStarReward(String userId_a) throws NetworkException, DataFetchException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		String url = UrlConfig.resolveUrl(ApiEndpoint.RECIVE_ALL_STAR_REWARD);
		StringBuilder builder = new StringBuilder();
		builder.append("platform=");
		builder.append(DeviceInfo.getPlatformType());
		builder.append("&channel_id=");
		builder.append(DeviceInfo.getChannelId());
		builder.append("&userId=");
		builder.append(userId_a);

		try {
			String tag = httpClient
					.sendPostForString(
							url,
							KCryptor.encrypt(builder.toString().getBytes()));
			ArrayList<Offset> response = null;
			AppLog.getInstance().logDebug("getUserStarSongList res = " + tag);
			response = parseStarRewardList(tag);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}
	}

	/**
	 * Fetches the current user's row and column values from a1 and a2. Returns null for an empty
	 * body or any failure, including bad JSON; only a missing network throws.
	 */
	public UserEnjoyInfo getUserEnjoyInfo() throws NetworkException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		StringBuilder builder = new StringBuilder();
		builder.append("userId=");
		builder.append(AccountDbManager.getInstance().getCurrentUserId());

		try {
			String url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_USER_ENJOY_INFO);
			url = url + "?" + builder.toString();
			String tag = httpClient.sendGet2(url);
			if (tag != null && tag.length() > 0) {
				JSONObject jsonObject = new JSONObject(tag);
				UserEnjoyInfo enjoy = new UserEnjoyInfo();
				enjoy.setRow(JsonUtil.getJsonInt(jsonObject, "a1"));
				enjoy.setColumn(JsonUtil.getJsonInt(jsonObject, "a2"));
				return enjoy;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads a diamond balance as a bare integer, with no network check. A null body, a non-numeric
	 * body or a send failure all return -1.
	 */
	public int getDiamond(String userId_a) {
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		String url = UrlConfig.resolveUrl(ApiEndpoint.GET_DIAMOND) + "?user_id=" + userId_a
				+ "&platform=" + DeviceInfo.getPlatformType();
		int response = -1;
		try {
			String tag = httpClient.sendGet2(url);
			if (tag != null) {
				response = Integer.parseInt(tag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Null for a blank reply; otherwise the six-slot array from parseFreeGiftCount, after its
	 * gift-pack, notification and sound side effects have run.
	 */
	public Object[] getFreeGiftCount(String userId_a) throws NetworkException, DataFetchException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		String url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_FREEGIFTCOUNT) + "?userId=" + userId_a;
		Object[] response = null;
		try {
			String tag = httpClient.sendGet2(url);
			AppLog.logKlog("welfare--->>>GetFreeGiftCount res:" + tag);
			if (tag != null && tag.trim().length() > 0) {
				response = parseFreeGiftCount(tag);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}
		return response;
	}

	/**
	 * Returns a StarSongResult for non-blank text, ignoring JSON errors silently. "o" is parsed
	 * from its string form with Integer.parseInt, so a non-numeric "o" throws
	 * NumberFormatException, which this catch does not take.
	 */
	public StarSongResult parseStartStarSong(String tag) {
		if (tag != null && tag.trim().length() > 0) {
			StarSongResult result = new StarSongResult();
			try {
				JSONObject obj = new JSONObject(tag);
				if (!obj.isNull("o")) {
					result.setErrorCode(Integer.parseInt(obj.optString("o")));
				}
				if (!obj.isNull("m")) {
					result.setLabel(obj.optString("m"));
				}
				if (!obj.isNull("c")) {
					result.setText(obj.optString("c"));
				}
				if (!obj.isNull("d")) {
					result.setDetail(obj.optString("d"));
				}
			} catch (JSONException e) {

			}
			return result;
		}
		return null;
	}

	/**
	 * z and z2 are sent as page and page size; the result is whatever parseUserGiftList returns,
	 * String or GiftSongList.
	 */
	public Object getUserGift(int z, int z2, String userId_a) throws DataFetchException, NetworkException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		String url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_USER_GIFT) + "?user_id=" + userId_a
				+ "&platform=" + DeviceInfo.getPlatformType() + "&page=" + z
				+ "&page_size=" + z2;
		try {
			String tag = httpClient.sendGet2(url);
			Object response = null;
			response = parseUserGiftList(tag);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}
	}

	/**
	 * Fetches the gift list with page and page size fixed at 0, adding room_id only when str2 is
	 * not blank. When the parsed list is non-empty and str is non-null, the raw reply is saved
	 * under str as the cache key, so a later parseGiftList of that text rebuilds the same list.
	 * hasMore is updated by the parse either way.
	 */
	public ArrayList<GiftItem> getGiftList(String str, int z, String str2) throws DataFetchException, NetworkException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		String userId = AccountDbManager.getInstance().getCurrentUserId();
		String url = null;
		if (str2 == null || str2.trim().length() <= 0) {
			url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_GIFT_LIST) + "?platform="
					+ DeviceInfo.getPlatformType()+ "&page=0&page_size=0&user_id=" + userId
					+ "&source=" + z + "&version=" + DeviceInfo.getAppVersionName();
		} else {
			url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_GIFT_LIST) + "?platform="
					+ DeviceInfo.getPlatformType() + "&page=0&page_size=0&user_id=" + userId
					+ "&source=" + z + "&room_id=" +  str2 + "&version=" + DeviceInfo.getAppVersionName();
		}
		try {

			String tag = httpClient.sendGet2(url);
			ArrayList<GiftItem> response = null;

			response = parseGiftList(tag);

			if (response != null && response.size() > 0 && str != null) {
				DataCacheUtil.INSTANCE.saveText(str, tag);
			}
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}
	}

	/**
	 * Prices a multi-song order. The song name is URL-encoded as UTF-8 and the other values are
	 * appended as they are. Any failure, including one from a null songName, is printed and
	 * returns null; only a missing network throws.
	 */
	public Score getMulSongPayInfo(int count, String songId, String songName) throws NetworkException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}
		Score score = null;
		try {
			String url = UrlConfig.resolveApiUrl(ApiEndpoint.LIVE_MUL_SONG_PAY_INFO);
			StringBuilder builder = new StringBuilder();
			builder.append("?platform=");
			builder.append(DeviceInfo.getPlatformType());
			builder.append("&channel_id=");
			builder.append(DeviceInfo.getChannelId());
			builder.append("&user_id=");
			builder.append(AccountDbManager.getInstance().getCurrentUserId());
			builder.append("&version=");
			builder.append(DeviceInfo.getAppVersionCode());
			builder.append("&count=");
			builder.append(count);
			builder.append("&song_id=");
			builder.append(songId);
			builder.append("&song_name=");
			builder.append(URLEncoder.encode(songName, "UTF-8"));
			url = url + builder.toString();
			String tag = httpClient
					.sendGetCancelable(url);
			if (tag != null && tag.trim().length() > 0) {
				score = parseMulSongPay(tag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return score;
	}

	/**
	 * Fetches the profile with the device id in an encrypted form body. The reply is used only
	 * when KCryptor.isEncrypted accepts it; the decrypted text is parsed and, when non-empty,
	 * cached under the me-info path even if the parse returned null. Every failure becomes
	 * DataFetchException with no stack trace.
	 */
	public ContentInfo getMeInfo(String userId) throws NetworkException, DataFetchException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		StringBuilder builder = new StringBuilder();
		builder.append("platform=");
		builder.append(DeviceInfo.getPlatformType());
		builder.append("&channel_id=");
		builder.append(DeviceInfo.getChannelId());
		builder.append("&user_id=");
		builder.append(userId);
		builder.append("&imei=");
		builder.append(DeviceInfo.loadDeviceId());

		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.GET_ME_INFO);
			byte[] body = AppUtils.encryptString(builder.toString());
			byte[] bytes = httpClient.sendPostForBytes(url, body);
			ContentInfo info = null;
			String str = null;
			if (bytes != null && KCryptor.isEncrypted(bytes)) {
				bytes = KCryptor.decrypt(bytes);
				str = new String(bytes, CharsetConstants.DEFAULT_CHARSET);
				AppLog.logKlog("welfare--->>>getMeInfo res:" + str);
				info = parseMeInfo(str);
				if (str.length() > 0) {
					DataCacheUtil.INSTANCE.saveText(CacheKeys.AccountInfo.getMeInfoPath(), str);
				}
			}
			return info;
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

	/**
	 * Returns three kinds of value: the "m" message String when "o" is missing or not 0, a
	 * UserRankInfo filled by parseJson on success, and null when no bytes came back. Unlike
	 * getMeInfo, an unencrypted reply is read as is.
	 */
	public Object getMeRankInfo(String userId) throws NetworkException, DataFetchException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		StringBuilder builder = new StringBuilder();
		builder.append("userId=");
		builder.append(userId);

		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.GET_ME_RANK_INFO);
			byte[] body = AppUtils.encryptString(builder.toString());
			byte[] bytes = httpClient.sendPostForBytes(url, body);
			UserRankInfo content = null;
			String tag = null;
			if (bytes != null) {
				if (KCryptor.isEncrypted(bytes))
					bytes = KCryptor.decrypt(bytes);
				tag = new String(bytes, CharsetConstants.DEFAULT_CHARSET);
				JSONObject jsonObject = new JSONObject(tag);
				if (jsonObject.isNull("o") || jsonObject.getInt("o") != 0) {
					return JsonUtil.getJsonString(jsonObject, "m");
				}
				content = new UserRankInfo();
				content.parseJson(jsonObject);
			}
			return content;
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

	/**
	 * The body "uId=..." is posted as plain bytes without encryption, and the reply goes through
	 * parseAllMailboxReward.
	 */
	public Batch receiveAllMailboxReward(String userId) throws NetworkException, DataFetchException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		StringBuilder builder = new StringBuilder();
		builder.append("uId=");
		builder.append(userId);

		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.RECEIVE_ALL_MAIL_BOX_REWARD);
			byte[] body = builder.toString().getBytes();
			String tag = httpClient.sendPostForString(url, body);
			Batch response = null;
			response = parseAllMailboxReward(tag);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}
	}

	/**
	 * Fetches message counts with five cursor ids, each sent as "0" when null. The raw reply is
	 * cached for 30 seconds; a fresh fetch first calls AppUtils.resetProgressMask, whose mask
	 * parseMsgCount then reads, while a cached reply is parsed against whatever mask is current.
	 */
	public CountStats getMsgCount(String userId, String userId2, String userId3, String id, String id_2) throws NetworkException, DataFetchException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (userId == null) {
			userId = "0";
		}
		if (userId2 == null) {
			userId2 = "0";
		}
		if (userId3 == null) {
			userId3 = "0";
		}
		if (id == null) {
			id = "0";
		}
		if (id_2 == null) {
			id_2 = "0";
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		StringBuilder builder = new StringBuilder();
		builder.append(UrlConfig.resolveUrl(ApiEndpoint.GET_MSG_COUNT));
		builder.append("?platform=");
		builder.append(DeviceInfo.getPlatformType());
		builder.append("&user_id=");
		builder.append(AccountDbManager.getInstance().getCurrentUserId());
		builder.append("&comment_id=");
		builder.append(userId);
		builder.append("&fans_id=");
		builder.append(userId2);
		builder.append("&last_id=");
		builder.append(userId3);
		builder.append("&message_id=");
		builder.append(id);
		builder.append("&last_family_msg_id=");
		builder.append(id_2);

		try {
			// The cache key depends only on the CacheKeys path, not on the ids in the query, so a
			// call inside the window gets the earlier response even when the ids differ.
			String cacheKey = CacheKeys.AccountInfo.getMsgCountPath();
			CountStats countStats = null;
			String body;
			DataCacheUtil dataCache = DataCacheUtil.INSTANCE;
			// Reuse the cached response for 30 seconds
			if (dataCache.isExpired(cacheKey, 30000L)) {
				AppUtils.resetProgressMask();
				// The fresh reply is cached before it is parsed, so a reply that fails to parse is
				// still served for the next 30 seconds.
				body = httpClient.sendGet2(builder.toString());
				dataCache.saveText(cacheKey, body);
			} else {
				body = dataCache.readText(cacheKey);
			}

			countStats = parseMsgCount(body);
			return countStats;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}
	}

	/**
	 * z is sent as the type parameter. Null back means blank text or a failure status.
	 */
	public Batch receiveMailboxReward(String userId, String mailboxId, int z) throws NetworkException, DataFetchException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		String url = UrlConfig.resolveUrl(ApiEndpoint.REC_MAILBOX_REAWORD) + "?platform="
				+ DeviceInfo.getPlatformType() + "&channel_id=" + DeviceInfo.getChannelId() + "&user_id=" + userId + "&mailbox_id=" + mailboxId
				+ "&type=" + z;
		try {
			String tag = httpClient.sendGet2(url);
			Batch response = null;
			response = parseMailboxReward(tag);

			return response;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}
	}

	/**
	 * A blank search word returns null before the network check. The word is URL-encoded as UTF-8,
	 * and the reply shares parseUserRecordList with getUserRecordList.
	 */
	public Selection searchMyRecList(String userId_a, String str, int z, int z2) throws DataFetchException, NetworkException {
		if (str == null || str.trim().length() <= 0) {
			return null;
		}
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.SEARACH_MY_REC_LIST) + "?platform="
					+ DeviceInfo.getPlatformType() + "&channel_id=" + DeviceInfo.getChannelId() + "&user_id=" + userId_a + "&word=" + URLEncoder.encode(str, "UTF-8")
					+ "&page=" + z + "&page_size=" + z2;
			String tag = httpClient.sendGet2(url);
			Selection response = null;

			response = parseUserRecordList(tag);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}
	}

	/**
	 * Returns the reply's "o" through parseResultCount, and 1 for a blank reply or a failed
	 * request; only a missing network throws.
	 */
	public int sendThanksMail(String userId_a, String str, String str2) throws NetworkException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		String url = UrlConfig.resolveUrl(ApiEndpoint.SEND_THANKS_MAIL) + "?platform="
				+ DeviceInfo.getPlatformType() + "&channel_id=" + DeviceInfo.getChannelId() + "&send_user_id=" + userId_a
				+ "&rec_user_id=" + str + "&id=" + str2;
		int response = 1;
		try {
			String tag = httpClient.sendGet2(url);
			if (tag != null && tag.trim().length() > 0) {
				response = parseResultCount(tag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Posts a KCryptor-encrypted form with the record, poster ids and verify code. There is no try
	 * block, so send and parse exceptions, including a NumberFormatException from
	 * parseStartStarSong, reach the caller unchanged. A blank reply gives null.
	 */
	public StarSongResult startStarSong(String userId_a, String str, String songId, String str3) throws Exception, NetworkException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		StringBuilder builder = new StringBuilder();
		builder.append("userId=");
		builder.append(userId_a);
		builder.append("&recordId=");
		builder.append(str);
		builder.append("&posterIds=");
		builder.append(songId);
		builder.append("&verifyCode=");
		builder.append(str3);

		String url = UrlConfig.resolveUrl(ApiEndpoint.START_STAR_SONG);
		byte[] body = KCryptor.encrypt((builder.toString().getBytes()));
		String tag = httpClient.sendPostForString(url, body);
		StarSongResult response = null;
		if (tag != null && tag.trim().length() > 0) {
			response = parseStartStarSong(tag);
		}

		return response;
	}

	/**
	 * Fetches the verify code that consumeDiamondCoin and receiveTaskReward send. Null means blank
	 * text, a failure status or no "a"; send errors become DataFetchException.
	 */
	public String getPaySecret() throws DataFetchException, NetworkException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		String str = UrlConfig.resolveUrl(ApiEndpoint.GET_PAY_SECRET) + "?platform="
				+ DeviceInfo.getPlatformType() + "&channel_id=" + DeviceInfo.getChannelId() + "&user_id=" + AccountDbManager.getInstance().getCurrentUserId();
		try {
			String tag = httpClient.sendGet2(str);
			String response = null;

			response = parsePaySecret(tag);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}
	}

	/**
	 * str is the cache key: the raw reply is saved under it only when posters were parsed. Every
	 * failure becomes DataFetchException without a stack trace.
	 */
	public LyricGroup getPosterList(String userId_a, String str) throws NetworkException, DataFetchException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		String url = UrlConfig.resolveUrl(ApiEndpoint.GET_POSTER_LIST) + "?platform="
				+ DeviceInfo.getPlatformType() + "&channel_id=" + DeviceInfo.getChannelId() + "&user_id=" + userId_a;
		try {
			LyricGroup lyricGroup = null;
			String tag = httpClient.sendGet2(url);
			lyricGroup = parsePosterList(tag);
			ArrayList<PosterItem> list = lyricGroup.getPosters();
			if (list != null && list.size() > 0) {
				DataCacheUtil.INSTANCE.saveText(str, tag);
			}
			return lyricGroup;
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

	/**
	 * Claims a task reward. getPaySecret runs first, outside the try, so its NetworkException or
	 * DataFetchException reaches the caller directly; a blank code returns null. The form, with
	 * that code, is encrypted with AppUtils.encryptString and posted, and only a reply KCryptor
	 * recognises is decrypted and parsed. Other failures become DataFetchException carrying the
	 * original message.
	 */
	public RawResponse receiveTaskReward(String taskId, int diamond, int coin) throws NetworkException, DataFetchException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}
		String errMsg = getPaySecret();
		if (errMsg == null || errMsg.trim().length() <= 0) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		builder.append("platform=");
		builder.append(DeviceInfo.getPlatformType());
		builder.append("&channel_id=");
		builder.append(DeviceInfo.getChannelId());
		builder.append("&task_id=");
		builder.append(taskId);
		builder.append("&diamond=");
		builder.append(diamond);
		builder.append("&coin=");
		builder.append(coin);
		builder.append("&version=");
		builder.append(DeviceInfo.getAppVersionName());
		builder.append("&user_id=");
		builder.append(AccountDbManager.getInstance().getCurrentUserId());
		builder.append("&verify_code=");
		builder.append(errMsg);

		String url = UrlConfig.resolveUrl(ApiEndpoint.RECEIVE_TASK_REWARD);
		RawResponse response = null;
		try {
			byte[] body = AppUtils.encryptString(builder.toString());
			byte[] bytes = httpClient.sendPostForBytes(url, body);
			if (bytes != null && KCryptor.isEncrypted(bytes)) {
				bytes = KCryptor.decrypt(bytes);
				String str = new String(bytes, CharsetConstants.DEFAULT_CHARSET);
				response = parseTaskReward(str);
			}
		} catch (Exception e) {
			throw new DataFetchException(e.getMessage());
		}

		return response;
	}

	/**
	 * Fetches web URLs of one type: max is sent as type and used as cacheWebUrls' flag. Returns
	 * silently with no network or no current user, and swallows request failures, leaving the
	 * cache as it was.
	 */
	public void fetchWebUrl(int max) {
		if (!NetworkClient.isNetworkAvailable()) {
			return;
		}
		String userId = AccountDbManager.getInstance().getCurrentUserId();
		if (userId == null || userId.trim().length() <= 0) {
			return;
		}

		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		String str = UrlConfig.resolveUrl(ApiEndpoint.GET_WEB) + "?type=" + max;
		try {
			String tag = httpClient.sendGet2(str);

			if (tag != null && tag.trim().length() > 0) {
				cacheWebUrls(max, tag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null back means blank text, a failure status, or no rewards in "a".
	 */
	public ArrayList<Offset> getStarRecordReward(String userId_a, String starRecordId) throws NetworkException, DataFetchException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		String url = UrlConfig.resolveUrl(ApiEndpoint.GET_STAR_RECORD_REWARD) + "?platform="
				+ DeviceInfo.getPlatformType() + "&channel_id=" + DeviceInfo.getChannelId() + "&user_id=" + userId_a
				+ "&star_record_id=" + starRecordId;

		try {
			String tag = httpClient.sendGet2(url);
			ArrayList<Offset> response = null;

			response = parseStarRecordReward(tag);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}
	}

	/**
	 * Null for a blank user id, before the network check. The reply is parsed only when KCryptor
	 * recognises it; every later failure is printed and gives null.
	 */
	public TrackInfo updateUserLevel(String userId_a) throws NetworkException {
		if (userId_a == null || userId_a.trim().length() <= 0) {
			return null;
		}
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}

		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		StringBuilder builder = new StringBuilder();
		builder.append("platform=");
		builder.append(DeviceInfo.getPlatformType());
		builder.append("&channel_id=");
		builder.append(DeviceInfo.getChannelId());
		builder.append("&user_id=");
		builder.append(userId_a);

		String url = UrlConfig.resolveUrl(ApiEndpoint.UPDATE_USER_LEVEL);
		TrackInfo response = null;
		try {
			byte[] body = AppUtils.encryptString(builder.toString());
			byte[] bytes = httpClient.sendPostForBytes(url, body);
			if (bytes != null && KCryptor.isEncrypted(bytes)) {
				bytes = KCryptor.decrypt(bytes);
				String str = new String(bytes, CharsetConstants.DEFAULT_CHARSET);
				if (str.trim().length() > 0) {
					response = parseUserLevel(str);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Fetches a page of a star song's details. parse is called before the message and has-next
	 * values are read from the same ItemPage.
	 */
	public SongListResult getStarSongDetail(String str, int z) throws Exception, NetworkException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}

		SongListResult listResult = new SongListResult();
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		String url = UrlConfig.resolveUrl(ApiEndpoint.STAR_SONG_DETAIL) + "?recordId=" + str + "&page=" + z;
		// Any failure is reported to the caller as DataFetchException.
		try {
			String tag = httpClient.sendGet2(url);
			ItemPage page = new ItemPage();
			listResult.setSongs(page.parse(tag));
			listResult.setMessage(page.getMessage());
			listResult.setHasMore(page.isHasNext());
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}
		return listResult;
	}

	/**
	 * Votes for a star record; a non-blank reply yields a Catalog, with "o" stored as its
	 * revision.
	 */
	public Catalog voteStarRecord(String userId_a, String id) throws NetworkException, DataFetchException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		String url = UrlConfig.resolveUrl(ApiEndpoint.VOTE_STAR_REC) + "?platform="
				+ DeviceInfo.getPlatformType() + "&channel_id=" + DeviceInfo.getChannelId() + "&user_id=" + userId_a
				+ "&id=" + id;

		try {
			String tag = httpClient.sendGet2(url);
			Catalog response = null;

			response = parseVoteStarRecord(tag);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException();
		}
	}

	/**
	 * z is sent as the page number; any failure becomes DataFetchException with no stack trace.
	 */
	public PagedItems getFootMarkList(String userId_a, int z) throws DataFetchException, NetworkException {
		if (!NetworkClient.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}

		String url = UrlConfig.resolveUrl(ApiEndpoint.GET_USER_STAR_RECORD_FOOT_MARK_LIST) + "?userId=" + userId_a + "&page=" + z;
		try {
			String tag = httpClient.sendGet2(url);
			PagedItems response = null;

			response = parseFootMarkList(tag);
			return response;
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

	/**
	 * Maps a caller's source value to the wire code: 0 gives 1, 1 or -1 give 2, 3 gives 3, and
	 * anything else, such as 2, gives 4.
	 */
	private int toSourceCode(int resourceType) {
		int code = 4;
		if (resourceType == 0) {
			code = 1;
		} else if (resourceType == 1 || resourceType == -1) {
			code = 2;
		} else if (resourceType == 3) {
			code = 3;
		}
		return code;
	}

	/**
	 * Fixes the mailbox type at 2 and the star record id at "0".
	 */
	public ArrayList<DownloadTask> getMailboxList(String userId_a, int page, int pageSize) throws NetworkException, DataFetchException {
		return fetchMailboxList(userId_a, 2, "0", page, pageSize);
	}

	// Binary body: platform, channel, user id, gold, request type
	private byte[] buildExchangeBody(String userId, int gold, int requestType) {
		// A blank user id gives null and no body.
		if (userId == null || userId.trim().length() <= 0) {
			return null;
		}
		// Each field comes from ByteUtils.intToBytes with false as its second argument; the buffer
		// size is summed from the real array lengths, so it fits whatever width intToBytes
		// returns.
		byte[] platArr = ByteUtils.intToBytes(DeviceInfo.getPlatformType(), false);
		int length = platArr.length;
		byte[] channelArr = ByteUtils.intToBytes(DeviceInfo.getChannelId(), false);
		length += channelArr.length;
		// parseIntSafe turns the id string into the int written here.
		byte[] userArr = ByteUtils.intToBytes(AppUtils.parseIntSafe(userId), false);
		length += userArr.length;
		byte[] goldArr = ByteUtils.intToBytes(gold, false);
		length += goldArr.length;
		byte[] typeArr = ByteUtils.intToBytes(requestType, false);
		byte[] result = new byte[length + typeArr.length];
		int pos = 0;
		System.arraycopy(platArr, 0, result, pos, platArr.length);
		pos += platArr.length;
		System.arraycopy(channelArr, 0, result, pos, channelArr.length);
		pos += channelArr.length;
		System.arraycopy(userArr, 0, result, pos, userArr.length);
		pos += userArr.length;
		System.arraycopy(goldArr, 0, result, pos, goldArr.length);
		pos += goldArr.length;
		System.arraycopy(typeArr, 0, result, pos, typeArr.length);
		return result;
	}

	// Binary body; strings are written as a length prefix followed by their bytes
	private byte[] buildGiveGiftBody(String playNonce, String userId, String targetId, int giftType,
			String giftName, String giftCode, String version,
			String remark, int numCash, String gameRemark, String title,
			int type, String songId, int iType, String payload, boolean self) {
		// Null when the nonce, user, target, gift name, version or gift code is blank;
		// giveUserGift sends "0" for a blank code and a fixed "0" version.
		if (playNonce == null || playNonce.trim().length() <= 0 ||
				userId == null || userId.trim().length() <= 0 ||
				targetId == null || targetId.trim().length() <= 0 ||
				giftName == null || giftName.trim().length() <= 0 ||
				version == null || version.trim().length() <= 0 ||
				giftCode == null || giftCode.trim().length() <= 0) {
			return null;
		}
		// The length is summed in the same field order as the copies below; a field added to one
		// pass must be added to the other or the buffer size and offsets disagree.
		byte[] platArr = ByteUtils.intToBytes(DeviceInfo.getPlatformType(), false);
		int length = platArr.length;
		byte[] nonceArr = ByteUtils.intToBytes(AppUtils.parseIntSafe(playNonce), false);
		length += nonceArr.length;
		byte[] userArr = ByteUtils.intToBytes(AppUtils.parseIntSafe(userId), false);
		length += userArr.length;
		byte[] targetArr = ByteUtils.intToBytes(AppUtils.parseIntSafe(targetId), false);
		length += targetArr.length;
		byte[] typeArr = ByteUtils.intToBytes(giftType, false);
		length += typeArr.length;
		byte[] giftNameArr = ByteUtils.intToBytes(AppUtils.parseIntSafe(giftName), false);
		length += giftNameArr.length;
		byte[] giftCodeArr = ByteUtils.intToBytes(AppUtils.parseIntSafe(giftCode), false);
		length += giftCodeArr.length;

		// Strings use String.getBytes, the platform default charset, and are written as their byte
		// count followed by the bytes, so the prefix counts bytes, not characters.
		byte[] versionBytes = version.getBytes();
		byte[] versionLenArr = ByteUtils.intToBytes(versionBytes.length, false);
		length += versionLenArr.length + versionBytes.length;

		byte[] remarkBytes;
		byte[] remarkLenArr;
		// A blank remark writes a zero length and no bytes; title and payload follow the same
		// rule.
		if (remark != null && remark.trim().length() > 0) {
			remarkBytes = remark.getBytes();
			remarkLenArr = ByteUtils.intToBytes(remarkBytes.length, false);
			length += remarkLenArr.length + remarkBytes.length;
		} else {
			remarkLenArr = ByteUtils.intToBytes(0, false);
			length += remarkLenArr.length;
			remarkBytes = null;
		}

		byte[] cashCountArr = ByteUtils.intToBytes(numCash, false);
		length += cashCountArr.length;

		byte[] gameRemarkArr;
		// gameRemark is written as an int only when type is 0; otherwise 0 is written in its
		// place.
		if (type == 0 && gameRemark != null && gameRemark.trim().length() > 0) {
			gameRemarkArr = ByteUtils.intToBytes(AppUtils.parseIntSafe(gameRemark), false);
		} else {
			gameRemarkArr = ByteUtils.intToBytes(0, false);
		}
		length += gameRemarkArr.length;

		byte[] titleBytes;
		byte[] titleLenArr;
		if (title != null && title.trim().length() > 0) {
			titleBytes = title.getBytes();
			titleLenArr = ByteUtils.intToBytes(titleBytes.length, false);
			length += titleLenArr.length + titleBytes.length;
		} else {
			titleLenArr = ByteUtils.intToBytes(0, false);
			length += titleLenArr.length;
			titleBytes = null;
		}

		// type is written as its code from toSourceCode, not as passed in.
		byte[] sourceArr = ByteUtils.intToBytes(toSourceCode(type), false);
		length += sourceArr.length;

		byte[] songIdArr;
		if (songId != null && songId.trim().length() > 0) {
			songIdArr = ByteUtils.intToBytes(AppUtils.parseIntSafe(songId), false);
		} else {
			songIdArr = ByteUtils.intToBytes(0, false);
		}
		length += songIdArr.length;

		byte[] iTypeArr = ByteUtils.intToBytes(iType, false);
		length += iTypeArr.length;

		byte[] payloadBytes;
		byte[] payloadLenArr;
		if (payload != null && payload.trim().length() > 0) {
			payloadBytes = payload.getBytes();
			payloadLenArr = ByteUtils.intToBytes(payloadBytes.length, false);
			length += payloadLenArr.length + payloadBytes.length;
		} else {
			payloadLenArr = ByteUtils.intToBytes(0, false);
			length += payloadLenArr.length;
			payloadBytes = null;
		}

		// one byte for the self flag, four for the task id
		length++;
		// taskIdArr is copied into the final four bytes without being counted in length, so it has
		// to be exactly four bytes long.
		byte[] gResult = new byte[length + 4];
		int pos = 0;
		System.arraycopy(platArr, 0, gResult, pos, platArr.length);
		pos += platArr.length;
		System.arraycopy(nonceArr, 0, gResult, pos, nonceArr.length);
		pos += nonceArr.length;
		System.arraycopy(userArr, 0, gResult, pos, userArr.length);
		pos += userArr.length;
		System.arraycopy(targetArr, 0, gResult, pos, targetArr.length);
		pos += targetArr.length;
		System.arraycopy(typeArr, 0, gResult, pos, typeArr.length);
		pos += typeArr.length;
		System.arraycopy(giftNameArr, 0, gResult, pos, giftNameArr.length);
		pos += giftNameArr.length;
		System.arraycopy(giftCodeArr, 0, gResult, pos, giftCodeArr.length);
		pos += giftCodeArr.length;
		System.arraycopy(versionLenArr, 0, gResult, pos, versionLenArr.length);
		pos += versionLenArr.length;
		System.arraycopy(versionBytes, 0, gResult, pos, versionBytes.length);
		pos += versionBytes.length;
		System.arraycopy(remarkLenArr, 0, gResult, pos, remarkLenArr.length);
		pos += remarkLenArr.length;
		if (remarkBytes != null) {
			System.arraycopy(remarkBytes, 0, gResult, pos, remarkBytes.length);
			pos += remarkBytes.length;
		}
		System.arraycopy(cashCountArr, 0, gResult, pos, cashCountArr.length);
		pos += cashCountArr.length;
		System.arraycopy(gameRemarkArr, 0, gResult, pos, gameRemarkArr.length);
		pos += gameRemarkArr.length;
		System.arraycopy(titleLenArr, 0, gResult, pos, titleLenArr.length);
		pos += titleLenArr.length;
		if (titleBytes != null) {
			System.arraycopy(titleBytes, 0, gResult, pos, titleBytes.length);
			pos += titleBytes.length;
		}
		System.arraycopy(sourceArr, 0, gResult, pos, sourceArr.length);
		pos += sourceArr.length;
		System.arraycopy(songIdArr, 0, gResult, pos, songIdArr.length);
		pos += songIdArr.length;
		System.arraycopy(iTypeArr, 0, gResult, pos, iTypeArr.length);
		pos += iTypeArr.length;
		System.arraycopy(payloadLenArr, 0, gResult, pos, payloadLenArr.length);
		pos += payloadLenArr.length;
		if (payloadBytes != null) {
			System.arraycopy(payloadBytes, 0, gResult, pos, payloadBytes.length);
			pos += payloadBytes.length;
		}
		// intToOneByte writes the self flag as 1 or 0 in a single byte.
		byte[] bytes = ByteUtils.intToOneByte(self ? 1 : 0, false);
		System.arraycopy(bytes, 0, gResult, pos, bytes.length);
		pos += bytes.length;

		// The task id is read from the Scoreboard singleton at build time.
		byte[] taskIdArr = ByteUtils.intToBytes(Scoreboard.Companion.getInstance().getTaskId(), false);
		System.arraycopy(taskIdArr, 0, gResult, pos, taskIdArr.length);
		return gResult;
	}

	private byte[] buildHonorBody(String playNonce, String userId, String targetId, String remark, int honor, String description,
			String id, int amounts, String receiver, String cashCode) {
		// Null when the nonce, user or target is blank. The layout starts nonce, user, platform,
		// target, an order different from the gift body, then remark with a length prefix, honor,
		// description, id with a length prefix, source code and receiver.
		if (playNonce == null || playNonce.trim().length() <= 0 ||
				userId == null || userId.trim().length() <= 0 ||
				targetId == null || targetId.trim().length() <= 0) {
			return null;
		}
		byte[] nonceArr = ByteUtils.intToBytes(AppUtils.parseIntSafe(playNonce), false);
		int length = nonceArr.length;
		byte[] userArr = ByteUtils.intToBytes(AppUtils.parseIntSafe(userId), false);
		length += userArr.length;
		byte[] platformArr = ByteUtils.intToBytes(DeviceInfo.getPlatformType(), false);
		length += platformArr.length;
		byte[] targetIdArr = ByteUtils.intToBytes(AppUtils.parseIntSafe(targetId), false);
		length += targetIdArr.length;

		byte[] remarkBytes;
		byte[] remarkLenArr;
		if (remark != null && remark.trim().length() > 0) {
			remarkBytes = remark.getBytes();
			remarkLenArr = ByteUtils.intToBytes(remarkBytes.length, false);
			length += remarkLenArr.length + remarkBytes.length;
		} else {
			remarkLenArr = ByteUtils.intToBytes(0, false);
			length += remarkLenArr.length;
			remarkBytes = null;
		}

		byte[] honorArr = ByteUtils.intToBytes(honor, false);
		length += honorArr.length;

		byte[] descriptionArr;
		// description is written as an int only when amounts is 0, and amounts also sets the
		// source code through toSourceCode.
		if (amounts == 0 && description != null && description.trim().length() > 0) {
			descriptionArr = ByteUtils.intToBytes(AppUtils.parseIntSafe(description), false);
		} else {
			descriptionArr = ByteUtils.intToBytes(0, false);
		}
		length += descriptionArr.length;

		byte[] idBytes = null;
		byte[] idLenArr;
		if (id != null && id.trim().length() > 0) {
			idBytes = id.getBytes();
			idLenArr = ByteUtils.intToBytes(idBytes.length, false);
			// For a present id its bytes are counted here and its length prefix below; a blank id
			// adds only the zero prefix.
			length += idBytes.length;
		} else {
			idLenArr = ByteUtils.intToBytes(0, false);
		}
		length += idLenArr.length;

		byte[] sourceArr = ByteUtils.intToBytes(toSourceCode(amounts), false);
		length += sourceArr.length;

		byte[] receiverArr;
		if (receiver != null && receiver.trim().length() > 0) {
			receiverArr = ByteUtils.intToBytes(AppUtils.parseIntSafe(receiver), false);
		} else {
			receiverArr = ByteUtils.intToBytes(0, false);
		}

		// receiverArr is counted here rather than above; a blank receiver is written as 0.
		byte[] payload = new byte[length + receiverArr.length];
		int pos = 0;
		System.arraycopy(nonceArr, 0, payload, pos, nonceArr.length);
		pos += nonceArr.length;
		System.arraycopy(userArr, 0, payload, pos, userArr.length);
		pos += userArr.length;
		System.arraycopy(platformArr, 0, payload, pos, platformArr.length);
		pos += platformArr.length;
		System.arraycopy(targetIdArr, 0, payload, pos, targetIdArr.length);
		pos += targetIdArr.length;
		System.arraycopy(remarkLenArr, 0, payload, pos, remarkLenArr.length);
		pos += remarkLenArr.length;
		if (remarkBytes != null) {
			System.arraycopy(remarkBytes, 0, payload, pos, remarkBytes.length);
			pos += remarkBytes.length;
		}
		System.arraycopy(honorArr, 0, payload, pos, honorArr.length);
		pos += honorArr.length;
		System.arraycopy(descriptionArr, 0, payload, pos, descriptionArr.length);
		pos += descriptionArr.length;
		System.arraycopy(idLenArr, 0, payload, pos, idLenArr.length);
		pos += idLenArr.length;
		if (idBytes != null) {
			System.arraycopy(idBytes, 0, payload, pos, idBytes.length);
			pos += idBytes.length;
		}
		System.arraycopy(sourceArr, 0, payload, pos, sourceArr.length);
		pos += sourceArr.length;
		System.arraycopy(receiverArr, 0, payload, pos, receiverArr.length);
		return payload;
	}
}
