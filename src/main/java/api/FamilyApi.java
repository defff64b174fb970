/*
 * Wraps the family and social endpoints of the backend: each public method checks connectivity,
 * builds a request body, sends it through the shared NetworkClient and hands the response text to
 * a private parser that maps short JSON keys onto model objects. Bodies take several shapes:
 * positional lists packed by AppUtils.packMessageBytes (usually then encrypted with KCryptor),
 * form-style strings passed through AppUtils.encryptString, plain byte bodies, or GET query
 * strings. Most parsers treat a present, non-zero "o" as failure and return null, while the small
 * ListQuery parsers return an object even for malformed JSON. The recommend and rank lists keep
 * the raw first-page response in DataCacheUtil, and getShareComments stores the first returned
 * item's ID in preferences for the two share-list calls to send back.
 */
package api;

import android.graphics.Bitmap;

import com.app.hero.ui.R;
import com.welrafen.kcrypt.KCryptor;

import java.net.URLEncoder;
import java.util.ArrayList;

import app.data.model.Attachment;
import app.data.model.AttachmentList;
import app.data.model.BlacklistItem;
import app.data.model.BlacklistPage;
import app.data.model.Category;
import app.data.model.ChatInfo;
import app.data.model.DownloadTask;
import app.data.model.ListQuery;
import app.data.model.SessionState;
import app.data.model.SongDetail;
import app.data.model.TagItem;
import app.data.model.UploadInfo;
import app.emoji.bean.RawResponse;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.message2.MessageManager;
import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.order.Item;
import app.share.CharsetConstants;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.AppUtilsKt;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.JsonUtil;
import app.util2.PrefsHelper;
import app.util2.TextUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家族与社交相关接口
 */
public class FamilyApi {
	/**
	 * Shared by every method that sends a request; each of them re-creates it when the field is
	 * null before use, so no call depends on the constructor having run first.
	 */
	private NetworkClient client = null;
	
	/**
	 * Builds the client eagerly, so the lazy null checks in the request methods only create a new
	 * client if the field has been set to null somewhere.
	 */
	public FamilyApi() {
		super();
		
		this.client = new NetworkClient();
	}
	
    /**
     * 从网络加载推荐家族列表，第一页的响应写入缓存。
     */
    private ArrayList<ChatInfo> loadRecommendFamilies(String cacheKey, String userId, int page, int pageSize) throws NetworkException, DataFetchException {
		// Fails fast with NetworkException before touching the client; any failure while resolving
		// the URL, packing, encrypting or posting is replaced by a bare DataFetchException, so the
		// original cause does not reach the caller.
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null ){
			this.client = new NetworkClient();
		}

		// Positional body of user ID as an int, then page, then page size; the values are packed
		// in this order, so reordering the adds changes what is sent at each position.
		ArrayList<Object> list = new ArrayList<Object>();
		list.add( AppUtils.parseIntSafe(userId) );
		list.add( page );
		list.add( pageSize );
		
		String response = null;
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.GET_FAMILY_RECOMMENT_LIST);
			response = this.client.sendPostForString(url, KCryptor.encrypt( AppUtils.packMessageBytes(list) ));
		} catch (Exception e) {
			throw new DataFetchException();
		}
		
		// The response is parsed first, then cached at page 1 whenever it is non-blank, even when
		// its "o" marks an error. Such a cached error later parses to null in readCachedFamilies,
		// which makes getRecommendList fall back to the network instead of serving it.
		Object[] out = parseFamilyListPair(response);
        if (page == 1 && response != null && response.trim().length() > 0) {
			DataCacheUtil.INSTANCE.saveText(cacheKey, response);
		}
		
		// Only slot 0 (the family list) of the two-slot result is returned. The pair is null for
		// blank text or a non-zero "o", and slot 0 stays null when "a" is absent; both cases give
		// null here.
		return  ( out != null && out.length == 2 && out[0] != null ) ? (ArrayList<ChatInfo>)out[0] : null;
	}
	
    /**
     * 解析操作结果 JSON："o" 为 0 时返回 "0"，否则返回 m 字段。
     */
    private String parseMessage(String str){
		// Three outcomes: {"o":0} gives "0"; {"o":2,"m":"full"} gives "full"; {"o":2} with no "m",
		// blank input or malformed JSON gives null. Returning the string "0" for success lets
		// callers tell success apart from a server message.
		String message = null;
		if(str != null && str.trim().length() >0){
			try {
				JSONObject json = new JSONObject(str);
				
				// The success test runs before "m" is read, so any "m" sent alongside o = 0 is
				// ignored.
				if(json.isNull("o") == false && JsonUtil.getJsonInt(json, "o") == 0){
					return "0";
				}
				
				if(json.isNull("m") == false){
					message = json.optString("m");
				}
			} catch (JSONException e) {}
		}
			return message;
	}

    /**
     * Copies "o" into code and "m" into message without deciding success; the caller judges. The
     * RawResponse is created only after the JSON parses, so malformed text gives null, while valid
     * JSON lacking both keys gives a RawResponse with its default fields.
     */
    private RawResponse parseJoinResult(String str){
		RawResponse rawResponse = null;
		if(str != null && str.trim().length() >0){
			try {
				JSONObject json = new JSONObject(str);
				rawResponse = new RawResponse();
				
				if(json.isNull("o") == false){
					rawResponse.code = JsonUtil.getJsonInt(json, "o");
				}
				
				if(json.isNull("m") == false){
					rawResponse.message = json.optString("m");
				}
				
			} catch (JSONException e) {
			}
			return rawResponse;
		}
		return null;
	}

    /**
     * 发表评论/回复的返回结果解析："o" 为 0 时返回 null，否则返回 m 字段。
     */
    private String parseAddCommentResult(String str){
		// Inverse of parseMessage's convention: o = 0 returns null and a failure returns the "m"
		// text. A null result therefore covers success, a failure without a message, blank input
		// and malformed JSON alike.
		String message = null;
		if(str != null && str.trim().length() >0){
			try {
				JSONObject json = new JSONObject(str);
				
				int flag;
				if(json.isNull("o") == false){
					flag = JsonUtil.getJsonInt(json, "o");
					
					if(flag == 0){
						return null;
					}
				}
				
				if(json.isNull("m") == false){
					message = json.optString("m");
				}
				
			} catch (JSONException e) {
			}
			return message;
		}
		return null;
	}

    /**
     * 创建家族结果：失败时返回 ListQuery，成功时返回 ChatInfo。
     */
    private Object parseCreateFamily(String str){
		// Returns one of two types, so callers must test with instanceof: a ListQuery when "o" is
		// present and non-zero, otherwise a ChatInfo. Example: {"o":3,"a":"limit","i":5} gives a
		// ListQuery with sortType 3, keyword "limit" and total 5; with o = 1 the same text leaves
		// total unset, because "i" is read only for code 3.
		ListQuery page = null;
		ChatInfo _return = null;
		if(str != null && str.trim().length() >0){
			try {
				JSONObject json = new JSONObject(str);
				int flag;
				
				if(json.isNull("o") == false){
					flag = JsonUtil.getJsonInt(json, "o");
					
					if(flag != 0){
						page = new ListQuery();
						page.setSortType(flag);
						page.setKeyword(JsonUtil.getJsonString(json, "a"));

                        if (page.getSortType() == 3 && json.isNull("i") == false) {
                            page.setTotal(json.getInt("i"));
                        }
						return page;
					}
				}

                // Reached when "o" is absent or zero. enabled is set only when "f" equals "0", the
                // opposite polarity from parseFamilyInfo, where the flags test for "1".
                _return = new ChatInfo();
                _return.setName(JsonUtil.getJsonString(json, "b"));
                _return.setCover(JsonUtil.getJsonString(json, "c"));
                _return.setUrl(JsonUtil.getJsonString(json, "d"));
                _return.setSource(JsonUtil.getJsonString(json, "e"));
                _return.setEnabled(JsonUtil.isJsonStringEqual(json, "f", "0"));
                _return.setNote(JsonUtil.getJsonString(json, "g"));
                _return.setMode(JsonUtil.getJsonInt(json, "h"));
                _return.setText(JsonUtil.getJsonString(json, "m"));
				
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			return _return;
		}
		return null;
	}

    /**
     * Reads "errcode" and "msg" instead of the "o"/"a" pair the other parsers use; dissolveFamily
     * is its only caller. The ListQuery is created before parsing, so malformed non-blank text
     * yields an empty ListQuery rather than null, while blank or null text yields null.
     */
    private ListQuery parseSimpleResult(String str){
		ListQuery page = null;
		if(str != null && str.trim().length() >0){
			try {
				page = new ListQuery();
				JSONObject json = new JSONObject(str);
				
				page.setSortType(JsonUtil.getJsonInt(json, "errcode"));
				page.setKeyword(JsonUtil.getJsonString(json, "msg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return page;
		}
		return null;
	}

    /**
     * 家族黑名单分页解析
     */
    private BlacklistPage parseBlacklist(String str) throws Exception{
		if(str != null && str.trim().length() >0){
			// Logs the whole raw response at debug level before parsing.
			AppLog.getInstance().logDebug("获取家族黑名单数据  ：  " + str);
			try {
				JSONObject json = new JSONObject(str);
				
				int flag ;
				if(json.isNull("o") == false){
					flag = JsonUtil.getJsonInt(json, "o");
					
					// A present, non-zero "o" returns null rather than throwing, so callers see
					// the same null as for blank or null input.
					if(flag != 0){
						return null;
					}
				}
				
				BlacklistPage page = new BlacklistPage();
				String a0 = "a";
				// items is set only when "a" holds at least one entry; an absent or empty array
				// leaves the page's item list at whatever BlacklistPage starts with.
				if( json.isNull(a0) == false){
					JSONArray array = json.getJSONArray(a0);
					JSONObject object;
					String a1;
						if(array !=null && array.length() > 0){
						ArrayList<BlacklistItem> _return = new ArrayList<BlacklistItem>();
						for(int i=0;i<array.length();i++){
							object = array.getJSONObject(i);
								if(object !=null){
									BlacklistItem res = new BlacklistItem();

                                    // Each key is copied only when present. "userId" is read with
                                    // getInt, so a non-numeric value raises JSONException, which
                                    // aborts the whole page with the load-failure message instead
                                    // of skipping the one entry.
                                    a1 = "userId";
                                    if (object.isNull(a1) == false) {
                                        res.setType(object.getInt(a1));
                                    }

                                    a1 = "nickName";
                                    if (object.isNull(a1) == false) {
                                        res.setUserId(object.getString(a1));
                                    }

                                    a1 = "headUrl";
                                    if (object.isNull(a1) == false) {
                                        res.setNickname(object.getString(a1));
                                    }

                                    a1 = "pullBlackUserName";
                                    if (object.isNull(a1) == false) {
                                        res.setReason(object.getString(a1));
                                    }

                                    a1 = "pullBlackTime";
                                    if (object.isNull(a1) == false) {
                                        res.setDate(object.getString(a1));
                                    }
									
									_return.add(res); 
								}
							}
							page.setItems(_return);
						}
					}
					
				// isNextPage is copied into state as an int; when absent, state keeps its default.
				a0 = "isNextPage";
                if (json.isNull(a0) == false) {
                    page.setState(json.getInt(a0));
				}
				return page;
			} catch (JSONException e) {
                // Any JSONException becomes a plain Exception carrying the localized load-failure
                // string; getBackList in turn replaces every exception with NetworkException, so
                // this text is not passed on.
                throw new Exception(AppUtils.getStringRes(R.string.load_data_fail_again_try));
			}
		}
		return null;
	}

    /**
     * 家族基础信息解析；服务端返回错误时抛出带错误信息的 DataFetchException。
     */
    private ChatInfo parseFamilyInfo(String str) throws DataFetchException{
		ChatInfo res = null;
		if(str != null && str.trim().length() >0){
			try {
				JSONObject json = new JSONObject(str);
				String a0 = null;
				
				// An absent "o" counts as success and parsing continues.
				if(json.isNull("o") == false){
                    int flag = AppUtilsKt.optInt(json, "o");

                    // The failure message is a JSON-shaped string so the caller can read both the
                    // text and the "ak" value. Example: {"o":1,"error":"gone","ak":1} yields
                    // {"m":"gone","kicked":1}; when "error" is empty, the built-in fallback text
                    // is used in its place.
                    if(flag != 0){
						String em = JsonUtil.getJsonString(json, "error");
                        String message = "{\"m\":\"" + ((AppUtilsKt.isEmptyValue(em)) ? "获取家族信息失败" : em) + "\",\"kicked\":" + AppUtilsKt.optInt(json, "ak") + "}";
						// getFamilyInfo catches any exception from here and rethrows a
						// DataFetchException built from this exception's localized message, which
						// is how the "kicked" value reaches callers.
						throw new DataFetchException(message);
					}
				}
				
				// From here every field is copied by key. A JSONException part way, for example
				// from getJSONArray on a non-array value, is printed and the partly filled
				// ChatInfo is still returned.
				res = new ChatInfo();
				res.setUrl(JsonUtil.getJsonString(json, "a"));
                res.setCover(JsonUtil.getJsonString(json, "b"));
                res.setName(JsonUtil.getJsonString(json, "c"));
                res.setQuota(JsonUtil.getJsonInt(json, "d"));
                res.setVersion(JsonUtil.getJsonString(json, "e"));
                res.setTimestamp(JsonUtil.getJsonLong(json, "f"));
                res.setDuration(JsonUtil.getJsonLong(json, "g"));
                res.setProcess(JsonUtil.getJsonString(json, "process"));
                res.setSendStatus(JsonUtil.getJsonInt(json, "h"));
                res.setExtra(JsonUtil.getJsonString(json, "i"));
				// Tags: each object in "j" contributes its "j1" string in array order; tags are
				// set only when the array is non-empty.
				a0 ="j";
                if (json.isNull(a0) == false) {
                    JSONArray array = json.getJSONArray(a0);
					JSONObject object;
					String a1 ;
					if(array !=null && array.length() > 0){
						ArrayList<String> _return = new ArrayList<String>();
						for(int i=0;i<array.length();i++){
							object = array.getJSONObject(i);
							if(object !=null){
								a1 = "j1";
								_return.add(JsonUtil.getJsonString(object, a1));
							}
						}
						res.setTags( _return );
					}
				}
                res.setSummary(JsonUtil.getJsonString(json, "k"));
                res.setSubtitle(JsonUtil.getJsonString(json, "l"));
                res.setLevel(JsonUtil.getJsonInt(json, "m"));
                res.setRank(JsonUtil.getJsonInt(json, "n"));
                res.setSource(JsonUtil.getJsonString(json, "oo"));
                // The boolean flags in this block are true only when JsonUtil.isJsonStringEqual
                // matches the value against "1".
                res.setAllowJoin(JsonUtil.isJsonStringEqual(json, "p", "1"));
                res.setPlayCount(JsonUtil.getJsonInt(json, "q"));
                res.setPinned(JsonUtil.isJsonStringEqual(json, "r", "1"));
                res.setUnread(JsonUtil.getJsonInt(json, "s"));
                res.setSelected(JsonUtil.isJsonStringEqual(json, "t", "1"));
                res.setEnabled(JsonUtil.isJsonStringEqual(json, "u", "1"));
                res.setNote(JsonUtil.getJsonString(json, "v"));
                res.setMode(JsonUtil.getJsonInt(json, "w"));
				// recommended is stored as the int 1 or 0 and favorite as a boolean, each only
				// when the key is present. json.getString converts a numeric value to text, so
				// both 1 and "1" count as set.
				a0 = "x";
                if (json.isNull(a0) == false) {
                    res.setRecommended("1".equals(json.getString(a0)) ? 1 : 0);
				}
                res.setMemberCount(JsonUtil.getJsonInt(json, "y"));
				a0 = "z";
                if (json.isNull(a0) == false) {
                    res.setFavorite("1".equals(json.getString(a0)));
				}
                res.setErrorCode(JsonUtil.getJsonInt(json, "aa"));
                res.setText(JsonUtil.getJsonString(json, "ab"));
				// Attachments from "ac": "ac1" into url, "ac2" into path, "ac3" into name; items
				// stays unset when the array is empty.
				a0 =  "ac";
                if (json.isNull(a0) == false) {
					JSONObject object;
					JSONArray array = json.getJSONArray(a0);
					if(array !=null && array.length() > 0){
						ArrayList<Attachment> _return = new ArrayList<Attachment>();
						for(int i=0;i<array.length();i++){
							object = array.getJSONObject(i);
							if(object !=null){
								Attachment attachment = new Attachment();
                                attachment.setUrl(JsonUtil.getJsonString(object, "ac1"));
                                attachment.setPath(JsonUtil.getJsonString(object, "ac2"));
                                attachment.setName(JsonUtil.getJsonString(object, "ac3"));
								
								_return.add(attachment);
							}
						}
						res.setItems(_return);
					}
				}
                res.setDiscontinued(JsonUtil.isJsonStringEqual(json, "ad", "1"));
                res.setIntroduction(JsonUtil.getJsonString(json, "ae"));
                res.setLabel(JsonUtil.getJsonString(json, "af"));
                res.setArtist(JsonUtil.getJsonString(json, "ag"));
                res.setAnnouncement(JsonUtil.getJsonString(json, "ah"));
                res.setAdminCount(JsonUtil.getJsonInt(json, "ai"));
                res.setAdmin(JsonUtil.isJsonStringEqual(json, "aj", "1"));
                res.setPosition(JsonUtil.getJsonInt(json, "signTime"));
                res.startIndex = JsonUtil.getJsonInt(json, "joinStatus");
                res.endIndex = JsonUtil.getJsonInt(json, "requstStatus");
                res.key = JsonUtil.getJsonString(json, "shareUrl");

            } catch (JSONException e) {
				e.printStackTrace();
			}
            return res;
		}
		return null;
	}

    /**
     * 热门家族解析：返回 [家族列表, 当前家族信息]。
     */
    private Object[] parseHotFamilies(String str) {
		// Returns a two-slot array: slot 0 the family list from "a" (left null when "a" is
		// absent), slot 1 a ChatInfo built from the top-level keys. Null comes back for blank
		// input or a non-zero "o"; malformed JSON also gives null, because the array is allocated
		// only after parsing succeeds.
		Object[] _return = null;
		if(str != null && str.trim().length() >0){
			try {
				JSONObject json = new JSONObject(str);
				int flag ;
				if(json.isNull("o") == false){
					flag = JsonUtil.getJsonInt(json, "o");
					
					if(flag != 0){
						return null;
					}
				}
				
				_return =new Object[2];
				String a1 = null;
				if(json.isNull("a") == false ){
					a1 = "a";
				}
				
				if( a1 != null){
					ArrayList<ChatInfo> infos = new ArrayList<ChatInfo>();
					JSONObject object;
					ChatInfo info;
					
					JSONArray array = json.getJSONArray(a1);
					if(array !=null && array.length() > 0){
						for(int i=0;i<array.length();i++){
							object = array.getJSONObject(i);
							if(object !=null){
								info = new ChatInfo();
                                info.setName(JsonUtil.getJsonString(object, "a1"));
                                info.setCover(JsonUtil.getJsonString(object, "a2"));
                                info.setUrl(JsonUtil.getJsonString(object, "a3"));
                                info.setVersion(JsonUtil.getJsonString(object, "a4"));
                                info.setRank(JsonUtil.getJsonInt(object, "a5"));
                                info.setArtist(JsonUtil.getJsonString(object, "a6"));
                                info.setSubIds(JsonUtil.getJsonString(object, "a7"));
                                info.setDiscontinued(JsonUtil.isJsonStringEqual(object, "a8", "1"));
                                info.setExtra(AppUtilsKt.optStringValue(object, "a9"));
								
								infos.add(info);
							}
						}
					}
					_return[0]=infos;
				}
				
				ChatInfo info = new ChatInfo();
                info.setName(JsonUtil.getJsonString(json, "b"));
                info.setUrl(JsonUtil.getJsonString(json, "c"));
                info.setCover(JsonUtil.getJsonString(json, "d"));
                info.setVersion(JsonUtil.getJsonString(json, "e"));
                info.setRank(JsonUtil.getJsonInt(json, "f"));
                info.setRemark(JsonUtil.getJsonString(json, "g"));
                info.setSummary(JsonUtil.getJsonString(json, "h"));
                info.setSubtitle(JsonUtil.getJsonString(json, "i"));
                info.setExtra(AppUtilsKt.optStringValue(json, "l"));
				
				// Joins every "j2" value from "j" with commas into artistIds. Example:
				// [{"j2":"7"},{"j2":"9"}] gives "7,9"; when "j" is absent or empty, artistIds is
				// set to null.
				String b1 = null;
				a1 = "j";
				if(json.isNull(a1) == false){
					String a2 = "j2";
					JSONObject object;
					JSONArray array = json.getJSONArray(a1);
					if(array !=null && array.length() > 0){
						for(int i=0;i<array.length();i++){
							object = array.getJSONObject(i);
							if(object !=null){
								if(i == 0){
                                    b1 = JsonUtil.getJsonString(object, a2);
								}else{
                                    b1 = b1 + "," + JsonUtil.getJsonString(object, a2);
								}
							}
						}
					}
				}
                info.setArtistIds(b1);
                info.setArtist(JsonUtil.getJsonString(json, "k"));
				
				_return[1] = info;
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return _return;
		}
		return null;
	}

    /**
     * Generic outcome parser for most actions: sortType holds "o" and keyword holds "a" whatever
     * the outcome, so success or failure has to be read from sortType. The object is created
     * before parsing, so malformed non-blank text returns an empty ListQuery, and only blank or
     * null text returns null.
     */
    private ListQuery parseResult(String str){
		ListQuery page = null;
		if(str != null && str.trim().length() >0){
			try {
				page = new ListQuery();
				JSONObject json = new JSONObject(str);
				
				page.setSortType(JsonUtil.getJsonInt(json, "o"));
				page.setKeyword(JsonUtil.getJsonString(json, "a"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return page;
		}
		return null;
	}

    /**
     * Same pattern as parseResult but also copies the numbers in "a" to "d" into total, offset,
     * loaded and cursor, with "m" as keyword; every field is filled whether or not "o" is zero.
     */
    private ListQuery parseOilResult(String str){
		ListQuery page = null;
		if(str != null && str.trim().length() >0){
			try {
				page = new ListQuery();
				JSONObject json = new JSONObject(str);
				
				page.setSortType(JsonUtil.getJsonInt(json, "o"));
				page.setTotal(JsonUtil.getJsonInt(json, "a"));
                page.setOffset(JsonUtil.getJsonInt(json, "b"));
                page.setKeyword(JsonUtil.getJsonString(json, "m"));
                page.setLoaded(JsonUtil.getJsonInt(json, "c"));
                page.setCursor(JsonUtil.getJsonInt(json, "d"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
            return page;
		}
		return null;
	}

    /**
     * The keyword's source depends on the outcome: "a" when o is 0, otherwise "error". Example:
     * {"o":0,"a":"ok"} gives keyword "ok"; {"o":5,"error":"bad"} gives keyword "bad".
     */
    private ListQuery parseUpdateResult(String str){
		ListQuery page = null;
		if(str != null && str.trim().length() >0){
			try {
				page = new ListQuery();
				JSONObject json = new JSONObject(str);
				
				page.setSortType(JsonUtil.getJsonInt(json, "o"));
				if(page.getSortType() == 0){
					page.setKeyword(JsonUtil.getJsonString(json, "a"));
				}else{
					page.setKeyword(JsonUtil.getJsonString(json, "error"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return page;
		}
		return null;
	}

    /**
     * On o = 0 keyword comes from "b" and tag from "c"; on any other code keyword comes from "a"
     * and tag is left unset. A missing "o" goes through JsonUtil.getJsonInt, so its branch depends
     * on that helper's result for an absent key.
     */
    private ListQuery parseResultWithBody(String str){
		ListQuery page = null;
		if(str != null && str.trim().length() >0){
			try {
				page = new ListQuery();
				JSONObject json = new JSONObject(str);
				
				page.setSortType(JsonUtil.getJsonInt(json, "o"));
				if(page.getSortType() == 0){
					page.setKeyword(JsonUtil.getJsonString(json, "b"));
					page.setTag(JsonUtil.getJsonString(json, "c"));
				}else{
					page.setKeyword(JsonUtil.getJsonString(json, "a"));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return page;
		}
		return null;
	}

    /**
     * 家族成员列表分页解析
     */
    private AttachmentList parseUserList(String str){
		// Returns null on blank input or a non-zero "o"; malformed JSON also gives null, since the
		// page is created only after parsing. Attachments are set only when "a" is present, as an
		// empty list if the array has no entries.
		AttachmentList page = null;
		if(str != null && str.trim().length() >0){
			try {
				JSONObject json = new JSONObject(str);
				
				int flag ;
				if(json.isNull("o") == false){
                    flag = AppUtilsKt.optInt(json, "o");
					
					if(flag != 0){
						return null;
					}
				}
				page = new AttachmentList();
				
				ArrayList<Attachment> _return = new ArrayList<Attachment>();
				
				String a0 = null;
				if(json.isNull("a") == false ){
					a0 = "a";
				}
				
				if(a0 != null){
					JSONObject object;
					
					JSONArray array = json.getJSONArray(a0);
					if(array !=null && array.length() > 0){
						for(int i=0;i<array.length();i++){
							object = array.getJSONObject(i);
							if(object !=null){
								Attachment attachment = new Attachment();
                                attachment.setName(JsonUtil.getJsonString(object, "a1"));
                                attachment.setPath(JsonUtil.getJsonString(object, "a2"));
                                attachment.setUrl(JsonUtil.getJsonString(object, "a3"));
                                attachment.setKind(JsonUtil.getJsonString(object, "a4"));
                                attachment.setThumbnail(JsonUtil.getJsonString(object, "a5"));
                                attachment.setHash(JsonUtil.getJsonString(object, "a6"));
                                attachment.setStatus(JsonUtil.getJsonInt(object, "a7"));
                                attachment.setProgress(JsonUtil.getJsonInt(object, "a8"));
								_return.add(attachment);
							}
						}
					}
					
					page.setAttachments( _return );
				}
				
				// Keys "b" and "d" become 1 only when their string is exactly "1" and 0 for any
				// other present value; absent keys leave offset and total untouched. The remaining
				// counters and the public sortType, viewType and maxCount come straight from "c"
				// to "h".
				a0 = "b";
				if(json.isNull(a0) ==false){
					page.setOffset("1".equals(json.getString(a0)) ? 1 :0 );
				}
                page.setPageSize(JsonUtil.getJsonInt(json, "c"));
				a0 = "d";
				if(json.isNull(a0) ==false){
					page.setTotal("1".equals(json.getString(a0)) ? 1 :0 );
				}
                page.setLoaded(JsonUtil.getJsonInt(json, "e"));
                page.sortType = JsonUtil.getJsonInt(json, "f");
                page.viewType = JsonUtil.getJsonInt(json, "g");
                page.maxCount = JsonUtil.getJsonInt(json, "h");
			} catch (JSONException e) {
				e.printStackTrace();
			}
            return page;
		}
		return null;
	}

    /**
     * 家族排行榜列表解析
     */
    private ArrayList<ChatInfo> parseRankList(String str){
		// Null means blank input, a non-zero "o", or "a" absent; an empty "a" array gives an empty
		// list. getRankList reloads from the network when the cached result is null or empty, so
		// both cases count as a miss there.
		ArrayList<ChatInfo> _return = null;
		if(str != null && str.trim().length() >0){
			try {
				JSONObject json = new JSONObject(str);
				
				int flag ;
				if(json.isNull("o") == false){
					flag = JsonUtil.getJsonInt(json, "o");

                    if (flag != 0) {
						return null;
					}
				}

                if (json.isNull("a") == false) {
					ChatInfo info;
					JSONObject object;
					
					_return = new ArrayList<ChatInfo>();

                    JSONArray array = json.getJSONArray("a");
					if(array !=null && array.length() > 0){
						for(int i=0; i<array.length();i++){
							object = array.getJSONObject(i);
							if(object !=null){
								info = new ChatInfo();
                                info.setName(JsonUtil.getJsonString(object, "a1"));
                                info.setCover(JsonUtil.getJsonString(object, "a2"));
                                info.setUrl(JsonUtil.getJsonString(object, "a3"));
                                info.setVersion(JsonUtil.getJsonString(object, "a4"));
                                info.setRank(JsonUtil.getJsonInt(object, "a5"));
                                info.setArtist(JsonUtil.getJsonString(object, "a6"));
                                info.setSubIds(JsonUtil.getJsonString(object, "a7"));
                                info.setExtra(AppUtilsKt.optStringValue(object, "a8"));
								_return.add(info);
							}
						}
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return _return;
	}

    /**
     * 推荐家族解析：返回 [家族列表, 当前家族信息]。
     */
    private Object[] parseFamilyListPair(String str){
		// Same [family list, current family] layout as parseHotFamilies, but each entry's "a8"
		// sub-array and the top-level "j" array are kept as Attachment lists as well as joined
		// into subIds.
		Object[] _return = null;
		if(str != null && str.trim().length() >0){
			try {
				JSONObject json = new JSONObject(str);
				
				int flag ;
				if(json.isNull("o") == false){
					flag = JsonUtil.getJsonInt(json, "o");
					
					if(flag != 0){
						return null;
					}
				}
				
				_return =new Object[2];
				
				if(json.isNull("a") == false){
					ArrayList<ChatInfo> infos = new ArrayList<ChatInfo>();
					ChatInfo info;
					JSONObject object;
					
					JSONArray array = json.getJSONArray("a");
					if(array !=null && array.length() > 0){
						for(int i = 0;i <array.length(); i++){
							object = array.getJSONObject(i);
							if(object !=null){
								info = new ChatInfo();
                                info.setName(JsonUtil.getJsonString(object, "a1"));
                                info.setCover(JsonUtil.getJsonString(object, "a2"));
                                info.setUrl(JsonUtil.getJsonString(object, "a3"));
                                info.setVersion(JsonUtil.getJsonString(object, "a4"));
                                info.setRank(JsonUtil.getJsonInt(object, "a5"));
                                info.setArtist(JsonUtil.getJsonString(object, "a6"));
                                info.setSubIds(JsonUtil.getJsonString(object, "a7"));
								// When "a8" has entries, the subIds read from "a7" is replaced by
								// the comma-joined "a82" paths. Example: a8 =
								// [{"a81":"n1","a82":"p1"},{"a81":"n2","a82":"p2"}] gives two
								// attachments and subIds "p1,p2"; an empty a8 keeps the "a7"
								// value.
								if(object.isNull("a8") == false){
                                    JSONArray array2 = object.getJSONArray("a8");
									if(array2 !=null && array2.length() > 0){
										ArrayList<Attachment> attachments = new ArrayList<Attachment>();
										String b2 = null;
										Attachment attachment ;
										JSONObject object2;
										for(int j =0; j<array2.length();j++){
											object2 = array2.getJSONObject(j);
											
											if(object2 != null){
												attachment = new Attachment();
                                                attachment.setName(JsonUtil.getJsonString(object2, "a81"));
                                                attachment.setPath(JsonUtil.getJsonString(object2, "a82"));
												
												if(j == 0){
													b2 = attachment.getPath();
												}else{
													b2 = b2 + "," + attachment.getPath();
												}
												
												attachments.add(attachment);
											}
										}
										info.setItems( attachments );
                                        info.setSubIds(b2);
									}
								}
                                info.setExtra(AppUtilsKt.optStringValue(object, "a9"));

                                infos.add(info);
							}
						}
					}
					
					_return[0] = infos;
				}
				
				ChatInfo info = new ChatInfo();
                info.setName(JsonUtil.getJsonString(json, "b"));
                info.setUrl(JsonUtil.getJsonString(json, "c"));
                info.setCover(JsonUtil.getJsonString(json, "d"));
                info.setVersion(JsonUtil.getJsonString(json, "e"));
                info.setRank(JsonUtil.getJsonInt(json, "f"));
                info.setRemark(JsonUtil.getJsonString(json, "g"));
                info.setSummary(JsonUtil.getJsonString(json, "h"));
                info.setSubtitle(JsonUtil.getJsonString(json, "i"));

                // Top-level "j" works the same way for the current family: "j1"/"j2" become
                // attachment name and path, and subIds becomes the comma-joined paths; without "j"
                // entries subIds is never set on this object.
                if (json.isNull("j") == false) {
                    JSONObject object;

                    JSONArray array = json.getJSONArray("j");
					if(array !=null && array.length() > 0){
						ArrayList<Attachment> attachments = new ArrayList<Attachment>();
						String a1 = null;
						Attachment attachment;
						
						for(int i =0; i < array.length();i++){
							object = array.getJSONObject(i);
							
							if(object != null){
								attachment = new Attachment();
                                attachment.setName(JsonUtil.getJsonString(object, "j1"));
                                attachment.setPath(JsonUtil.getJsonString(object, "j2"));
								
								if(i == 0){
									a1 = attachment.getPath();
								}else{
									a1 = a1 + "," + attachment.getPath();
								}
								
								attachments.add(attachment);
							}
						}
						info.setItems( attachments );
                        info.setSubIds(a1);
					}
				}
				
                info.setArtist(JsonUtil.getJsonString(json, "k"));
				
				_return[1] = info;
								
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return _return;
		}
		return null;
	}

    /**
     * 家族勋章列表解析
     */
    private ArrayList<Category> parseMedalList(String str){
		ArrayList<Category> _return =null;
		// The guard accepts any non-null string, blank ones included; a blank string then fails in
		// the JSONObject constructor, the exception is printed and null is returned, since the
		// list has not been created yet.
		if(str != null && str.trim().length() >=0){
			try {
				JSONObject json = new JSONObject(str);
				
				int flag ;
				if(json.isNull("o") == false){
                    flag = AppUtilsKt.optInt(json, "o");
					
					if(flag != 0){
						return null;
					}
				}
				
				// From here a success returns a list, empty when "a" is absent or has no entries;
				// null means null input, a non-zero "o" or text that could not be parsed.
				_return =new ArrayList<Category>();

                String _key = "a";

                if (json.isNull(_key) == false) {
					JSONObject object;
					JSONArray jsonArray = json.getJSONArray(_key);
					if(jsonArray !=null && jsonArray.length() > 0){
						for(int i=0; i<jsonArray.length();i++){
							object = jsonArray.getJSONObject(i);
							if(object !=null){
								Category category = new Category();
                                category.setName(JsonUtil.getJsonString(object, "a1"));
                                category.setPath(JsonUtil.getJsonString(object, "a2"));
								// _key is reused for the inner keys; the outer "a" array has
								// already been fetched, so reassigning _key inside the loop does
								// not change which array is iterated.
								_key = "a3";
								if(object.isNull(_key) == false){
									category.setPrice( object.getDouble(_key) );
								}
                                category.setUnit(JsonUtil.getJsonString(object, "a4"));
								_key = "a5";
								// Child levels from "a5" map "level" to count, "img" to path and
								// "desc" to unit, in array order; children is set only when the
								// array has entries.
								if(object.isNull(_key) ==false){
									JSONArray array = object.getJSONArray(_key);
									JSONObject object2;
									Category category2;
									ArrayList<Category> categories2;
									
									if(array !=null && array.length() > 0){
										categories2 = new ArrayList<Category>();
										for(int j=0;j<array.length(); j++){
											object2 = array.getJSONObject(j);
											if(object2 !=null){
												category2 = new Category();
                                                category2.setCount(JsonUtil.getJsonInt(object2, "level"));
                                                category2.setPath(JsonUtil.getJsonString(object2, "img"));
												category2.setUnit(JsonUtil.getJsonString(object2, "desc"));
												categories2.add(category2);
											}
										}
										category.setChildren( categories2 );
									}
								}
                                category.setCount(JsonUtil.getJsonInt(object, "a6"));
                                _return.add(category);
							}
						}
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return _return;
		}
		return null;
	}

    /**
     * 搜索家族结果解析
     */
    private ArrayList<UploadInfo> parseSearchResults(String str){
		// Null on blank input or a non-zero "o"; otherwise a list, empty when "a" is missing or
		// empty. Each entry's "a1" to "a6" land in an UploadInfo, with "a6" read through
		// AppUtilsKt.optStringValue into the public remoteUrl field.
		ArrayList<UploadInfo> _return =null;
		if(str != null && str.trim().length() >0){
			try {
				JSONObject json = new JSONObject(str);
				
				int flag ;
				if(json.isNull("o") == false){
					flag = JsonUtil.getJsonInt(json, "o");
					
					if(flag != 0){
						return null;
					}
				}
				
				_return = new ArrayList<UploadInfo>();
				String a0 = null;
				if(json.isNull("a") == false ){
					a0 = "a";
				}
				
				if( a0 != null){
					JSONObject object;
					UploadInfo res;
					
					JSONArray array = json.getJSONArray(a0);
					if(array !=null && array.length() > 0){
						for(int i=0;i<array.length();i++){
							object = array.getJSONObject(i);
							if(object !=null){
								res = new UploadInfo();
                                res.setFileKey(JsonUtil.getJsonString(object, "a1"));
                                res.setSavePath(JsonUtil.getJsonString(object, "a2"));
                                res.setMd5(JsonUtil.getJsonString(object, "a3"));
                                res.setProgress(JsonUtil.getJsonInt(object, "a4"));
                                res.setFileName(JsonUtil.getJsonString(object, "a5"));
                                res.remoteUrl = AppUtilsKt.optStringValue(object, "a6");
								
								_return.add(res);
							}
						}
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return _return;
		}
		return null;
	}

    /**
     * 家族评论列表解析：返回 [总数, 评论列表]。
     */
    private Object[] parseCommentList(String str){
		// Returns [count from "a", list from "b"], or null for blank input, a rejected "o" or
		// malformed top-level JSON.
		Object[] _return = null;
		if(str != null && str.trim().length() >0){
			ArrayList<SongDetail> _return2 = null;
			try {
				JSONObject json = new JSONObject(str);

                // Success is tested on the string form of "o": the response is rejected unless
                // JsonUtil.getJsonString reads it as "0". An absent "o" counts as success.
                if (json.isNull("o") == false && "0".equals(JsonUtil.getJsonString(json, "o")) == false) {
					return null;
				}

				_return = new Object[2];

                Integer count = JsonUtil.getJsonInt(json, "a");
				_return[0] = count;
				
				_return2 = new ArrayList<SongDetail>();
				if(json.isNull("b") == false ){
					JSONObject object;
					SongDetail song;
					JSONArray array = json.getJSONArray("b");
					if(array !=null && array.length() > 0){
						for(int i=0;i<array.length();i++){
							object = array.getJSONObject(i);
							if(object !=null){
								song = new SongDetail();
                                song.setSongId(JsonUtil.getJsonString(object, "b1"));
                                song.setTitle(JsonUtil.getJsonString(object, "b2"));
                                song.setPlayUrl(JsonUtil.getJsonString(object, "b3"));
                                song.setArtist(JsonUtil.getJsonString(object, "b4"));
                                song.setDescription(JsonUtil.getJsonString(object, "b5"));
                                song.setPreviewUrl(JsonUtil.getJsonString(object, "b6"));
                                song.setDownloadUrl(JsonUtil.getJsonString(object, "b8"));
                                song.setCover(JsonUtil.getJsonString(object, "b9"));

                                _return2.add(song);
							}
						}
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Slot 1 is filled after the try block, so a JSONException while reading "b" still
			// returns the count plus the entries parsed before the failure. Example: three entries
			// where the third is not an object gives a list of two.
			if (_return != null) {
				_return[1] = _return2;
			}
			return _return;
		}
		return null;
	}

    /**
     * Null on blank input, a non-zero "o", or a missing "a"; otherwise one SongDetail per object
     * in "a". The "a2" value, stored as rating, selects the layout read for each entry.
     */
    private ArrayList<SongDetail> parseShareList(String str) {
        ArrayList<SongDetail> _return = null;
        if (str != null && str.trim().length() > 0) {
            try {
                JSONObject json = new JSONObject(str);

                if (json.isNull("o") == false && JsonUtil.getJsonInt(json, "o") != 0) {
                    return null;
                }

                if (json.isNull("a") == false) {
                    JSONArray array = json.getJSONArray("a");
                    _return = new ArrayList<SongDetail>();
                    SongDetail song;
                    JSONObject object;
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            object = array.getJSONObject(i);
                            if (object != null) {
                                song = new SongDetail();
                                song.setSongId(JsonUtil.getJsonString(object, "a1"));
                                song.setRating(JsonUtil.getJsonInt(object, "a2"));

                                // Rating 6 reads a short field set; any other rating reads the
                                // full set, including the paired jump terms, tags, lyrics and the
                                // "weight"/"tt" public fields.
                                if (song.getRating() == 6) {
                                    song.setTitle(JsonUtil.getJsonString(object, "a3"));
                                    song.setPlayUrl(JsonUtil.getJsonString(object, "a4"));
                                    song.setCover(JsonUtil.getJsonString(object, "a5"));
                                    song.setArtist(JsonUtil.getJsonString(object, "a6"));
                                    song.setDownloadUrl(JsonUtil.getJsonString(object, "a7"));
                                    song.setDescription(JsonUtil.getJsonString(object, "a9"));
                                    song.setTranslation(JsonUtil.getJsonString(object, "a18"));
                                    song.setLikeCount(JsonUtil.getJsonInt(object, "a19"));
                                } else {
                                    song.setTitle(JsonUtil.getJsonString(object, "a3"));
                                    song.setPlayUrl(JsonUtil.getJsonString(object, "a4"));
                                    song.setCover(JsonUtil.getJsonString(object, "a5"));
                                    song.setArtist(JsonUtil.getJsonString(object, "a6"));
                                    song.setDownloadUrl(JsonUtil.getJsonString(object, "a7"));
                                    song.setPreviewUrl(JsonUtil.getJsonString(object, "a8"));
                                    song.setDescription(JsonUtil.getJsonString(object, "a9"));
                                    song.setShareUrl(JsonUtil.getJsonString(object, "a10"));
                                    song.setSinger(JsonUtil.getJsonString(object, "a11"));
                                    song.setBitrate(JsonUtil.getJsonInt(object, "a12"));
                                    song.setTrackNo(JsonUtil.getJsonInt(object, "a13"));

                                    // jumpTermK and jumpTermV are parallel arrays, kept only when
                                    // both are non-empty and equal in length. Example: K =
                                    // ["x","y"], V = ["1","2"] gives categories [x, y] and
                                    // keywords [1, 2]; K of two and V of three leaves both unset.
                                    if (!object.isNull("jumpTermK") && !object.isNull("jumpTermV")) {
                                        JSONArray vTagNameArr = object.optJSONArray("jumpTermK");
                                        JSONArray vTagIdArr = object.optJSONArray("jumpTermV");

                                        ArrayList<String> keyWords_1 = new ArrayList<String>();
                                        ArrayList<String> tags_1 = new ArrayList<String>();

                                        if (vTagNameArr.length() > 0 && vTagIdArr.length() > 0 && vTagNameArr.length() == vTagIdArr.length()) {
                                            for (int j = 0; j < vTagNameArr.length(); j++) {
                                                tags_1.add(vTagNameArr.getString(j)); //标签名
                                                keyWords_1.add(vTagIdArr.getString(j)); //标签值
                                            }
                                        }
                                        if (tags_1.size() > 0 && keyWords_1.size() > 0 && tags_1.size() == keyWords_1.size()) {
                                            song.setCategories(tags_1);
                                            song.setKeywords(keyWords_1);
                                        }
                                    }
                                    // Tags from "a14": name "a14a", ID "a14b", count "a14c",
                                    // weight "a14d"; no prefix is added here, unlike
                                    // parseShareDetail and the two sub-list parsers.
                                    if (object.isNull("a14") == false) {
                                        JSONArray array2 = object.getJSONArray("a14");
                                        if (array2 != null && array2.length() > 0) {
                                            ArrayList<TagItem> _return2 = new ArrayList<TagItem>();
                                            JSONObject object2;
                                            TagItem tag;

                                            for (int j = 0; j < array2.length(); j++) {
                                                object2 = array2.getJSONObject(j);
                                                if (object2 != null) {
                                                    tag = new TagItem();
                                                    tag.setTagName(JsonUtil.getJsonString(object2, "a14a"));
                                                    tag.setTagId(JsonUtil.getJsonString(object2, "a14b"));
                                                    tag.setCount(JsonUtil.getJsonInt(object2, "a14c"));
                                                    tag.setWeight(JsonUtil.getJsonInt(object2, "a14d"));

                                                    _return2.add(tag);
                                                }
                                            }

                                            song.setTagItems(_return2);
                                        }
                                    }

                                    song.setLyrics(JsonUtil.getJsonString(object, "a15"));
                                    song.setScore(JsonUtil.getJsonInt(object, "a16"));
                                    song.setSortKey(JsonUtil.getJsonString(object, "a17"));
                                    song.setTranslation(JsonUtil.getJsonString(object, "a18"));
                                    song.setLikeCount(JsonUtil.getJsonInt(object, "a19"));
                                    song.selectedIndex = JsonUtil.getJsonInt(object, "weight");
                                    song.selectedKey = JsonUtil.getJsonString(object, "tt");
                                }
                                _return.add(song);
                            }
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return _return;
    }

    private SongDetail parseShareDetail(String str) {
        SongDetail _return = null;
        if (str != null && str.trim().length() > 0) {
            try {
                JSONObject json = new JSONObject(str);

                if (json.isNull("o") == false && JsonUtil.getJsonInt(json, "o") != 0) {
                    return null;
                }

                JSONArray array;

                _return = new SongDetail();

                JSONObject object;

                // "v" is prepended to every tag ID and name and "w" to the cover path. Example: w
                // = "base/" and e = "c.jpg" give cover "base/c.jpg".
                String sb3 = JsonUtil.getJsonString(json, "v");
                String sb = JsonUtil.getJsonString(json, "w");

                _return.setSongId(JsonUtil.getJsonString(json, "b"));
                _return.setTitle(JsonUtil.getJsonString(json, "d"));
                _return.setCover(sb + JsonUtil.getJsonString(json, "e"));
                _return.setPlayUrl(JsonUtil.getJsonString(json, "f"));
                _return.setArtist(JsonUtil.getJsonString(json, "g"));
                _return.setDescription(JsonUtil.getJsonString(json, "i"));
                _return.setQuality(JsonUtil.getJsonInt(json, "j"));
                _return.setShareUrl(JsonUtil.getJsonString(json, "n"));
                _return.setTrackNo(JsonUtil.getJsonInt(json, "p"));
                _return.setBitrate(JsonUtil.getJsonInt(json, "q"));
                _return.setSinger(JsonUtil.getJsonString(json, "r"));
                _return.setScore(JsonUtil.getJsonInt(json, "t"));
                _return.selectedIndex = JsonUtil.getJsonInt(json, "weight");

                if (json.isNull("jumpTermK") == false && json.isNull("jumpTermV") == false) {
                    JSONArray jumpTerm = json.optJSONArray("jumpTermK");
                    JSONArray jumpTermValue = json.optJSONArray("jumpTermV");
                    ArrayList<String> keyWords = new ArrayList<String>();
                    ArrayList<String> tags = new ArrayList<String>();
                    if (jumpTerm.length() > 0 && jumpTermValue.length() > 0 && jumpTerm.length() == jumpTermValue.length()) {
                        for (int i = 0; i < jumpTerm.length(); i++) {
                            tags.add(jumpTerm.getString(i)); //标签名
                            keyWords.add(jumpTermValue.getString(i)); //标签值
                        }
                    }
                    if(tags.size() > 0 && keyWords.size() > 0 && tags.size() == keyWords.size()){
                    	_return.setCategories(tags);
                    	_return.setKeywords(keyWords);
                    }
                }

                // getJSONArray throws JSONException when "u" is missing or not an array; the catch
                // prints it and the SongDetail is returned with only the fields set above, so the
                // counts, share text and later URLs stay unset.
                array = json.getJSONArray("u");
                if (array != null && array.length() > 0) {
                    ArrayList<TagItem> _return2 = new ArrayList<TagItem>();
                    TagItem tag;
                    for (int j = 0; j < array.length(); j++) {
                        object = array.getJSONObject(j);
                        if (object != null) {
                            tag = new TagItem();
                            tag.setTagId(sb3 + JsonUtil.getJsonString(object, "u1"));
                            tag.setTagName(sb3 + JsonUtil.getJsonString(object, "u2"));
                            tag.setCount(JsonUtil.getJsonInt(object, "u3"));
                            tag.setWeight(JsonUtil.getJsonInt(object, "u4"));

                            _return2.add(tag);
                        }
                    }
                    _return.setTagItems(_return2);
                }

                _return.setCommentCount(JsonUtil.getJsonInt(json, "x"));
                _return.setRatingCount(JsonUtil.getJsonInt(json, "y"));
                _return.setShareText(JsonUtil.getJsonString(json, "z"));
                _return.setTotalCount(JsonUtil.getJsonInt(json, "c"));
                _return.lastIndex = JsonUtil.getJsonInt(json, "b2");
                _return.setPreviewUrl(JsonUtil.getJsonString(json, "h"));
                _return.setShareUrl(JsonUtil.getJsonString(json, "n"));
                _return.setDownloadUrl(JsonUtil.getJsonString(json, "l"));
                _return.setSongId(JsonUtil.getJsonString(json, "b"));
                _return.setLyrics(JsonUtil.getJsonString(json, "b1"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return _return;
        }
        return null;
    }

    /**
     * Parser for getFamilyShares. Null on blank input, a non-zero "o", or a missing "a"; "b" is
     * prepended to each cover and "c" to each tag name and ID.
     */
    private ArrayList<SongDetail> parseShareListWithSubs(String str){
        ArrayList<SongDetail> _return = null;
        if(str != null && str.trim().length() >0){
            try {
                JSONObject json = new JSONObject(str);
                if(json.isNull("o") ==false && JsonUtil.getJsonInt(json, "o")!=0){
                    return null;
                }

                String msg = JsonUtil.getJsonString(json,"b");
                String origin = JsonUtil.getJsonString(json,"c");
                // The count in "e" is handed to MessageManager before the list is examined, so it
                // is saved even when "a" is missing and null is returned.
                MessageManager.saveNewFamilyMsgNum(JsonUtil.getJsonInt(json,"e"));

                if(json.isNull("a") == false){
                    JSONArray array = json.getJSONArray("a");

                    _return = new ArrayList<SongDetail>();
                    SongDetail song;
                    JSONObject object;
                    if(array != null && array.length() >0){
                        for(int i =0;i<array.length() ;i++){
                            object = array.getJSONObject(i);
                            if(object != null ){
                                song = new SongDetail();
                                song.setSongId(JsonUtil.getJsonString(object,"a1"));
                                song.setArtist(JsonUtil.getJsonString(object,"a2"));
                                song.setDescription(JsonUtil.getJsonString(object,"a3"));
                                song.setQuality(JsonUtil.getJsonInt(object,"a4"));
                                song.setShareUrl(JsonUtil.getJsonString(object,"a5"));
                                song.setBitrate(JsonUtil.getJsonInt(object,"a6"));
                                song.setTrackNo(JsonUtil.getJsonInt(object,"a7"));
                                song.setScore(JsonUtil.getJsonInt(object,"a8"));
                                song.setSinger(JsonUtil.getJsonString(object,"a9"));
                                song.setTitle(JsonUtil.getJsonString(object,"a10"));
                                song.setCover(msg + JsonUtil.getJsonString(object,"a11"));
                                song.setPlayUrl(JsonUtil.getJsonString(object,"a12"));
                                song.setTotalCount(JsonUtil.getJsonInt(object,"a13"));
                                song.setPublishTime(JsonUtil.getJsonString(object,"a14"));

                                if (!object.isNull("jumpTermK") && !object.isNull("jumpTermV")) {
                                    JSONArray jumpTerm = object.optJSONArray("jumpTermK");
                                    JSONArray jumpTermValue = object.optJSONArray("jumpTermV");
                                    ArrayList<String> keyWords = new ArrayList<String>();
                                    ArrayList<String> tags = new ArrayList<String>();
                                    if (jumpTerm.length() > 0 && jumpTermValue.length() > 0 && jumpTerm.length() == jumpTermValue.length()) {
                                        for (int j = 0; j < jumpTerm.length(); j++) {
                                            tags.add(jumpTerm.getString(j));
                                            keyWords.add(jumpTermValue.getString(j));
                                        }
                                    }
                                    if (tags.size() > 0 && keyWords.size() > 0 && tags.size() == keyWords.size()) {
                                        song.setCategories(tags);
                                        song.setKeywords(keyWords);
                                    }
                                }
                                // lastIndex, memberName and memberLevel are public fields set
                                // directly; "weight" goes into selectedIndex further down.
                                song.lastIndex = JsonUtil.getJsonInt(object,"a15");
                                song.memberName = JsonUtil.getJsonString(object,"b1");
                                song.setLyrics(JsonUtil.getJsonString(object,"b2"));
                                song.setSortKey(JsonUtil.getJsonString(object,"b3"));
                                song.memberLevel = JsonUtil.getJsonInt(object,"b4");
                                song.setPreviewUrl(JsonUtil.getJsonString(object,"b5"));
                                if (object.isNull("aa") == false) {
                                    JSONArray array2 = object.getJSONArray("aa");
                                    if (array2 != null && array2.length() > 0) {
                                        ArrayList<TagItem> _return2 = new ArrayList<TagItem>();
                                        JSONObject object2;
                                        TagItem tag;
                                        for (int j = 0; j < array2.length(); j++) {
                                            object2 = array2.getJSONObject(j);
                                            if (object2 != null) {
                                                tag = new TagItem();
                                                tag.setTagName(origin + JsonUtil.getJsonString(object2, "aa1"));
                                                tag.setTagId(origin + JsonUtil.getJsonString(object2, "aa2"));
                                                tag.setWeight(JsonUtil.getJsonInt(object2, "aa3"));
                                                tag.setCount(JsonUtil.getJsonInt(object2, "aa4"));
                                                _return2.add(tag);
                                            }
                                        }
                                        song.setTagItems(_return2);
                                    }
                                }
                                song.selectedIndex = JsonUtil.getJsonInt(object,"weight");

                                _return.add(song);
                            }
                        }
                    }
                }


            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return _return;
    }

    /**
     * Parser for deleteShareByUser. Unlike parseShareListWithSubs it returns an empty list, not
     * null, when "a" is missing, and it fills playUrl, cover and title from shared values rather
     * than from each item.
     */
    private ArrayList<SongDetail> parseShareListForUser(String userId,String str){
        ArrayList<SongDetail> _return = null;
        if(str != null && str.trim().length() >0){
            try {
                JSONObject json = new JSONObject(str);
                if(json.isNull("o") ==false && JsonUtil.getJsonInt(json, "o")!=0){
                    return null;
                }
                String msg = JsonUtil.getJsonString(json,"b");
                String origin = JsonUtil.getJsonString(json,"c");
                String unique = JsonUtil.getJsonString(json,"d");
				// The count in "e" is saved before the list is parsed, as in
				// parseShareListWithSubs.
				MessageManager.saveNewFamilyMsgNum(JsonUtil.getJsonInt(json,"e"));

                _return = new ArrayList<SongDetail>();
                String a1="a";
                if(json.isNull(a1) ==false){
                    JSONArray array = json.getJSONArray(a1);
                    if(array !=null && array.length() > 0){
                        SongDetail song;
                        JSONObject object;
                        for(int i=0;i<array.length();i++){
                            object = array.getJSONObject(i);
                            if(object !=null){
                                song = new SongDetail();
                                song.setSongId(JsonUtil.getJsonString(object,"a1"));
                                song.setArtist(JsonUtil.getJsonString(object,"a2"));
                                song.setDescription(JsonUtil.getJsonString(object,"a3"));
                                song.setQuality(JsonUtil.getJsonInt(object,"a4"));
                                song.setShareUrl(JsonUtil.getJsonString(object,"a5"));
                                song.setBitrate(JsonUtil.getJsonInt(object,"a6"));
                                song.setTrackNo(JsonUtil.getJsonInt(object,"a7"));
                                song.setSinger(JsonUtil.getJsonString(object,"a8"));
                                song.setScore(JsonUtil.getJsonInt(object,"a11"));
                                song.setTotalCount(JsonUtil.getJsonInt(object,"a12"));
                                song.setPublishTime(JsonUtil.getJsonString(object,"a13"));
                                song.lastIndex = JsonUtil.getJsonInt(object,"a14");
                                song.memberName = JsonUtil.getJsonString(object,"b1");
                                song.setLyrics(JsonUtil.getJsonString(object,"b2"));
                                song.setSortKey(JsonUtil.getJsonString(object,"b3"));
                                song.memberLevel = JsonUtil.getJsonInt(object,"b4");
                                song.setPreviewUrl(JsonUtil.getJsonString(object,"b5"));
                                if (!object.isNull("jumpTermK") && !object.isNull("jumpTermV")) {
                                    JSONArray jumpTerm = object.optJSONArray("jumpTermK");
                                    JSONArray jumpTermValue = object.optJSONArray("jumpTermV");
                                    ArrayList<String> keyWords = new ArrayList<String>();
                                    ArrayList<String> tags = new ArrayList<String>();
                                    if (jumpTerm.length() > 0 && jumpTermValue.length() > 0 && jumpTerm.length() == jumpTermValue.length()) {
                                        for (int j = 0; j < jumpTerm.length(); j++) {
                                            tags.add(jumpTerm.getString(j));
                                            keyWords.add(jumpTermValue.getString(j));
                                        }
                                    }
                                    if (tags.size() > 0 && keyWords.size() > 0 && tags.size() == keyWords.size()) {
                                        song.setCategories(tags);
                                        song.setKeywords(keyWords);
                                    }
                                }
                                // Tags from "a10" are prefixed with "c" like the sibling parser;
                                // count and weight come from "a10c" and "a10d".
                                if (object.isNull("a10") == false) {
                                    JSONArray array2 = object.getJSONArray("a10");
                                    if (array2 != null && array2.length() > 0) {
                                        ArrayList<TagItem> _return2 = new ArrayList<TagItem>();
                                        JSONObject object2;
                                        TagItem tag;
                                        for (int j = 0; j < array2.length(); j++) {
                                            object2 = array2.getJSONObject(j);
                                            if (object2 != null) {
                                                tag = new TagItem();
                                                tag.setTagName(origin + JsonUtil.getJsonString(object2, "a10a"));
                                                tag.setTagId(origin + JsonUtil.getJsonString(object2, "a10b"));
                                                tag.setCount(JsonUtil.getJsonInt(object2, "a10c"));
                                                tag.setWeight(JsonUtil.getJsonInt(object2, "a10d"));
                                                _return2.add(tag);
                                            }
                                        }
                                        song.setTagItems(_return2);
                                    }
                                }
                                // Every item gets the top-level "d" as playUrl, "b" as cover and
                                // the userId argument as title, overriding nothing read per item
                                // since these setters are not called earlier in this loop.
                                song.setPlayUrl(unique);
                                song.setCover(msg);
                                song.setTitle(userId);
                                song.selectedIndex = JsonUtil.getJsonInt(object,"weight");

                                _return.add(song);
                            }
                        }
                    }
                }

            }catch (JSONException e){
                e.printStackTrace();
            }
            return _return;
        }
        return null;
    }

    /**
     * 家族签到结果：失败时返回 ListQuery，成功时返回 DownloadTask。
     */
    private Object parseSignInResult(String str){
        // Same two-type contract as parseCreateFamily: a non-zero "o" yields a ListQuery (code in
        // sortType, "a" in keyword, "i" in total only for code 3); otherwise a DownloadTask. Blank
        // input returns null, and malformed JSON also returns null since the task is created only
        // after parsing.
        ListQuery res2 = null;
        DownloadTask task = null;
		if(str != null && str.trim().length() >0){
			try {
				JSONObject json = new JSONObject(str);

                if (json.isNull("o") == false) {
                    int flag = JsonUtil.getJsonInt(json, "o");
					if(flag != 0){
						res2 = new ListQuery();

                        res2.setSortType(flag);
						res2.setKeyword(JsonUtil.getJsonString(json, "a"));

                        if (res2.getSortType() == 3 && json.isNull("i") == false) {
							res2.setTotal( json.getInt("i") );
						}
						return res2;
					}
				}
				
				task = new DownloadTask();

                task.setTotalBytes(JsonUtil.getJsonLong(json, "b"));
                task.setState(JsonUtil.getJsonInt(json, "c"));
                task.setFilePath(JsonUtil.getJsonString(json, "d"));
                task.setDownloadedBytes(JsonUtil.getJsonLong(json, "e"));
                task.setErrorMsg(JsonUtil.getJsonString(json, "process"));
                task.setPriority(JsonUtil.getJsonInt(json, "f"));
                task.setRetryCount(JsonUtil.getJsonInt(json, "g"));
                task.setProgress(JsonUtil.getJsonInt(json, "h"));
                task.setSpeed(JsonUtil.getJsonInt(json, "signTime"));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return task;
		}
		return null;
	}

    /**
     * Returns null on blank input, a non-zero "o", or when "a" is missing or empty; a non-empty
     * "a" gives one Item per object.
     */
    private ArrayList<Item> parseRecommendList(String str){
		ArrayList<Item> _return = null;
		if(str != null && str.trim().length() >0){
			Item item = null;
			String pet;
			try {
				JSONObject json = new JSONObject(str);
				
				int flag;
				if(json.isNull("o") == false){
					flag = JsonUtil.getJsonInt(json, "o");
					
					if(flag != 0){
						return null;
					}
				}
				
                // The top-level "peti" string is copied into every item's unit, while "petc" and
                // "petl" come from each item.
                pet = JsonUtil.getJsonString(json, "peti");
				
				String a1="a";
				if(json.isNull(a1) ==false){
					JSONArray jsonArray = json.getJSONArray(a1);
					if(jsonArray !=null && jsonArray.length() > 0){
						JSONObject object;
						_return = new ArrayList<Item>();

                        for(int i=0; i<jsonArray.length(); i++){
							object = jsonArray.getJSONObject(i);
							if(object !=null){
								item = new Item();
                                item.setProductCode(JsonUtil.getJsonString(object, "a1"));
                                item.setProductName(JsonUtil.getJsonString(object, "a2"));
                                item.setCategory(JsonUtil.getJsonString(object, "a3"));
                                item.setDisplayName(JsonUtil.getJsonString(object, "a4"));
                                item.setSequence(JsonUtil.getJsonInt(object, "petc"));
                                item.setRank(JsonUtil.getJsonInt(object, "petl"));
                                item.setUnit(pet);
								
								_return.add(item);
							}
						}
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return _return;
	}

    /**
     * 从网络加载家族排行榜，第一页的响应写入缓存。
     */
    private ArrayList<ChatInfo> loadRankList(String cacheKey, String userId, int page, int pageSize) throws NetworkException, DataFetchException {
		// Mirror of loadRecommendFamilies for the rank endpoint: the same positional body of user
		// ID, page and page size, and the same bare DataFetchException on any send failure.
		if( NetworkClient.isNetworkAvailable() == false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}
		
		ArrayList<Object> list = new ArrayList<Object>();
		list.add( AppUtils.parseIntSafe(userId) );
		list.add( page );
		list.add( pageSize );
		
		String response = null;
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.GET_FAMILY_RANK_LIST);
			response = this.client.sendPostForString(url, KCryptor.encrypt( AppUtils.packMessageBytes(list) ));
		} catch (Exception e) {
			throw new DataFetchException();
		}
		
		// Parsed before caching; the raw response is cached at page 1 whenever it is non-blank,
		// even if parseRankList returned null, and readCachedRankList then also returns null for
		// it, which sends getRankList back to the network.
		ArrayList<ChatInfo> out = parseRankList(response);
		
		if(page == 1 && response !=null && response .trim().length() >0){
			DataCacheUtil.INSTANCE.saveText(cacheKey, response);
		}
		
		return out;
	}

    /**
     * Returns null without sending when userId is blank, after the connectivity check has already
     * run. The result is whatever parseCreateFamily returns: a ChatInfo on success or a ListQuery
     * describing the failure.
     */
    private Object submitCreateFamily(String userId, int type) throws NetworkException, DataFetchException {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}
		
		if(userId !=null && userId.trim().length() > 0){
			ArrayList<Object> list  =new ArrayList<Object>();
		
			// Body order: platform type, channel ID, app version name, user ID as int, then the
			// type, which createFamily passes as 2 and createFamilyByPhoto as 1.
			list.add( DeviceInfo.getPlatformType() );
			list.add( DeviceInfo.getChannelId() );
			list.add( DeviceInfo.getAppVersionName() );
			list.add( AppUtils.parseIntSafe(userId) );
			list.add( type );
			
			try {
				String url = UrlConfig.resolveUrl(ApiEndpoint.CREATE_FAMILY);
				return parseCreateFamily(this.client.sendPostForString(url, KCryptor.encrypt( AppUtils.packMessageBytes(list) )));
			} catch (Exception e) {
				throw new DataFetchException();
			}
		}
		
		return null;
	}

    /**
     * Reads the cached text under cacheKey and reuses parseFamilyListPair, so a cached error
     * response and a missing entry both give null; only slot 0 is returned.
     */
    public ArrayList<ChatInfo> readCachedFamilies(String cacheKey) {
        Object[] out = parseFamilyListPair(DataCacheUtil.INSTANCE.readUtf8String(cacheKey));
        return (out != null && out.length == 2 && out[0] != null) ? (ArrayList<ChatInfo>) out[0] : null;
    }

    public String updateJoinState(String userId, String familyId, int state) throws NetworkException {
        // Arguments are validated before the connectivity check, so blank IDs return null even
        // when offline.
        if ((userId == null) || (userId.trim().length() <= 0) || (familyId == null) || (familyId.trim().length() <= 0)) {
            return null;
        }
		
		String message = null;
        if (NetworkClient.isNetworkAvailable() == false) {
			throw new NetworkException();
		}
        if (this.client == null) {
			this.client = new NetworkClient();
		}
		
        // The form body is not URL-encoded and goes through AppUtils.encryptString. The result
        // follows parseMessage ("0" on success, the server text, or null); send or parse failures
        // are printed and also give null.
        String str = "userId=" + userId + "&familyId=" + familyId + "&type=" + state;
		try {
            String url = UrlConfig.resolveUrl(ApiEndpoint.UPDATE_FAMILY_JOIN_STATE);
			message = parseMessage(this.client.sendPostForString(url, AppUtils.encryptString(str)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        return message;
	}

    /**
     * 推荐家族列表：第一页优先读取 10 分钟内的缓存。
     */
    public ArrayList<ChatInfo> getRecommendList(String userId, int page, int pageSize) throws NetworkException, DataFetchException {
		ArrayList<ChatInfo> _return;
		
        // Page 1: an expired cache entry goes to the network; a fresh entry is used only when it
        // parses to a non-empty list, otherwise the network is called anyway. Later pages always
        // go to the network with a null cache key, which is never written because
        // loadRecommendFamilies caches only page 1.
        if (page == 1) {
            if (DataCacheUtil.INSTANCE.isExpired(CacheKeys.AccountInfo.getFamilyRecommendPath(), 600000L)) {
				_return = loadRecommendFamilies(CacheKeys.AccountInfo.getFamilyRecommendPath(), userId, page, pageSize);
			}else{
				ArrayList<ChatInfo> list2 = readCachedFamilies(CacheKeys.AccountInfo.getFamilyRecommendPath());
				if(list2 !=null && list2.size() >0){
					_return = list2;
				}else{
					_return = loadRecommendFamilies(CacheKeys.AccountInfo.getFamilyRecommendPath(), userId, page, pageSize);
				}
			}
		}else{
			_return = loadRecommendFamilies(null, userId, page, pageSize);
		}
		
		return _return;
	}

    public Object[] getCommentList(String familyId, int page, int pageSize) throws NetworkException, DataFetchException {
		// Connectivity is checked before familyId, so an offline call throws even with a blank ID.
		// The result is parseCommentList's [count, list] or null, and any send failure becomes
		// DataFetchException.
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}

        if ((familyId == null) || (familyId.trim().length() <= 0)) {
            return null;
        }
		
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.GET_FAMILY_COMMENT_LIST) + "?id=" + familyId + "&page=" + page + "&page_size=" +  pageSize;
			return parseCommentList(this.client.sendGet2(url));
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

    /**
     * Reuses the comment endpoint and returns only slot 1, the list; null when getCommentList
     * returned null.
     */
    public ArrayList<SongDetail> getShareList(String familyId, int page, int pageSize) throws NetworkException, DataFetchException {
        Object[] _return = this.getCommentList(familyId, page, pageSize);

        return (_return != null && _return.length == 2) ? (ArrayList<SongDetail>) _return[1] : null;
	}

    public SongDetail getShareDetail(String shareId, String userId) throws NetworkException, DataFetchException {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}

        if ((shareId == null) || (shareId.trim().length() <= 0)) {
            return null;
        }

        // A null or blank userId is sent as "0".
        String user = (userId == null || userId.trim().length() <= 0) ? "0" : userId;

		try {
			String str = UrlConfig.resolveUrl(ApiEndpoint.GET_FAMILY_SHARE_DETAIL) + "?id=" + shareId + "&user_id=" +  user;
			return parseShareDetail(this.client.sendGet2(str));
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

    public ArrayList<SongDetail> getFamilyShares(String userId, String familyId, int page, int pageSize, String msgId) throws NetworkException, DataFetchException {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}

        if ((userId == null) || (userId.trim().length() <= 0) || (familyId == null) || (familyId.trim().length() <= 0)) {
            return null;
        }

		try {
			// last_family_msg_id comes from the KURO_OK_FAMILY_LAST_MSG_ID preference, "0" until
			// getShareComments stores one, so the value sent depends on whether getShareComments
			// has run before. IDs and msgId are inserted into the query without encoding.
			String str = UrlConfig.resolveUrl(ApiEndpoint.GET_FAMILY_SHARE)  + "?user_id=" +userId + "&page=" + page +
					"&page_size=" +pageSize + "&last_id=" + msgId + "&family_id=" + familyId +
					"&last_family_msg_id=" + PrefsHelper.getStringPref("KURO_OK_FAMILY_LAST_MSG_ID", "0");
			return parseShareListWithSubs(this.client.sendGet2(str));
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

    /**
     * Sends the same parameters and stored last message ID as getFamilyShares to the
     * delete-by-user endpoint and returns the list parsed by parseShareListForUser, with this
     * userId as every item's title.
     */
    public ArrayList<SongDetail> deleteShareByUser(String userId, String familyId, int page, int pageSize, String msgId) throws NetworkException, DataFetchException {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}

        if ((userId == null) || (userId.trim().length() <= 0) || (familyId == null) || (familyId.trim().length() <= 0)) {
            return null;
        }

		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.DEL_FAMILY_SHARE_BY_USER) + "?user_id=" + userId + "&family_id=" + familyId +
					"&page=" + page + "&page_size=" + pageSize + "&last_id=" + msgId + "&last_family_msg_id=" +
					PrefsHelper.getStringPref("KURO_OK_FAMILY_LAST_MSG_ID", "0");
			return parseShareListForUser(userId, this.client.sendGet2(url));
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

    /**
     * 获取家族分享评论，并把最新一条的 ID 存为 KURO_OK_FAMILY_LAST_MSG_ID。
     */
    public ArrayList<SongDetail> getShareComments(String userId, String familyId, int page, int pageSize, String msgId) throws NetworkException, DataFetchException {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}

        if ((userId == null) || (userId.trim().length() <= 0) || (familyId == null) || (familyId.trim().length() <= 0)) {
            return null;
        }

		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.GET_FAMILY_SHARE_COMMENTINFO) + "?user_id=" + userId + "&family_id=" + familyId +
					"&page=" + page + "&page_size=" + pageSize + "&last_id=" + msgId;
			ArrayList<SongDetail> _return = parseShareList(this.client.sendGet2(url));

			// Only a non-empty result updates the preference, with the songId of the first item;
			// an empty or null list leaves the stored ID unchanged for getFamilyShares and
			// deleteShareByUser.
			if ((_return != null) && (_return.size() > 0)) {
				PrefsHelper.putStringPref("KURO_OK_FAMILY_LAST_MSG_ID", _return.get(0).getSongId());
			}

			return _return;
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

    public AttachmentList getUserPage(String familyId, String userId, int page, int pageSize) throws NetworkException, DataFetchException {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}

        if ((familyId == null) || (familyId.trim().length() <= 0)) {
            return null;
        }

        // A null userId is sent as "0", but a blank string is passed to parseIntSafe as is. Body
        // order is familyId, user, page, pageSize; getFamilyUsers posts the same body to the same
        // endpoint and keeps only the attachments, while this method returns the paging fields
        // too.
        String user = (userId == null) ? "0" : userId;
		
		ArrayList<Object> list = new ArrayList<Object>();
		list.add( AppUtils.parseIntSafe(familyId) );
		list.add( AppUtils.parseIntSafe(user) );
		list.add( page );
		list.add( pageSize );
		
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.GET_FAMILY_USER_LIST);
			return parseUserList(this.client.sendPostForString(url, KCryptor.encrypt(AppUtils.packMessageBytes(list))));
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

    /**
     * GET with family_id; null comes back for a blank familyId, a non-zero "o" or unparseable
     * text, and an empty list for a success without entries.
     */
    public ArrayList<Category> getMedalList(String familyId) throws NetworkException, DataFetchException {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}

        if ((familyId == null) || (familyId.trim().length() <= 0)) {
            return null;
        }

		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.GET_FAMILY_MEDAL2) + "?family_id=" + familyId;
			return parseMedalList(this.client.sendGet2(url));
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

    /**
     * Returns Item objects from parseRecommendList; null is returned both for a blank userId and
     * for a response whose "a" is missing or empty.
     */
    public ArrayList<Item> getRecommendedUsers(String userId, int page, int pageSize) throws NetworkException, DataFetchException {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}

        if ((userId == null) || (userId.trim().length() <= 0)) {
            return null;
        }

		try {
			String str = UrlConfig.resolveUrl(ApiEndpoint.GET_FAMILY_REC) + "?user_id=" + userId + "&page=" + page + "&page_size=" + pageSize;
			return parseRecommendList(this.client.sendGet2(str));
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

    public ListQuery handleJoinRequest(String userId, String familyId, String requestId, int type) throws NetworkException, DataFetchException {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}

		if( this.client == null){
			this.client = new NetworkClient();
		}

        if ((requestId == null) || (requestId.trim().length() <= 0) || (userId == null) || (userId.trim().length() <= 0) ||
                (familyId == null) || (familyId.trim().length() <= 0)) {
            return null;
        }

        // All three IDs must be non-blank. Body order: userId, familyId, requestId, then type; the
        // outcome is a ListQuery whose sortType holds "o".
        ArrayList<Object> list = new ArrayList<Object>();
		list.add( AppUtils.parseIntSafe(userId) );
		list.add( AppUtils.parseIntSafe(familyId) );
		list.add( AppUtils.parseIntSafe(requestId) );
		list.add( type );
		
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.HANDLE_FAMILY_REQUEST);
			return parseResult(this.client.sendPostForString(url, KCryptor.encrypt(AppUtils.packMessageBytes(list))));
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

    /**
     * Posts userId then familyId; parseResult returns null only for blank or null responses, so a
     * non-null result still needs its sortType checked.
     */
    public ListQuery joinFamily(String userId, String familyId) throws NetworkException, DataFetchException {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}

        if ((familyId == null) || (familyId.trim().length() <= 0) || (userId == null) || (userId.trim().length() <= 0)) {
            return null;
        }

        ArrayList<Object> list = new ArrayList<Object>();
		list.add( AppUtils.parseIntSafe(userId) );
		list.add( AppUtils.parseIntSafe(familyId) );

		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.JOIN_FAMILY);
			return parseResult(this.client.sendPostForString(url, KCryptor.encrypt(AppUtils.packMessageBytes(list))));
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

    /**
     * Acting user first, then the family, then the member to remove; all three must be non-blank.
     */
    public ListQuery kickOut(String userId, String familyId, String userId2) throws NetworkException, DataFetchException {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}

        if ((familyId == null) || (familyId.trim().length() <= 0) || (userId == null) || (userId.trim().length() <= 0) ||
                (userId2 == null) || (userId2.trim().length() <= 0)) {
            return null;
        }
		
		ArrayList<Object> list = new ArrayList<Object>();
		list.add( AppUtils.parseIntSafe(userId) );
		list.add( AppUtils.parseIntSafe(familyId) );
		list.add( AppUtils.parseIntSafe(userId2) );
		
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.KICKOUT_FAMILY);
			return parseResult(this.client.sendPostForString(url, KCryptor.encrypt(AppUtils.packMessageBytes(list))));
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

    public ListQuery addFamilyOil(String userId, String familyId, int oilAmount) throws NetworkException, DataFetchException {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}

        if ((familyId == null) || (familyId.trim().length() <= 0) || (userId == null) || (userId.trim().length() <= 0)) {
            return null;
        }

        // Body order is userId, familyId, oilAmount; buyOil sends familyId before userId, so the
        // two bodies differ in order although the arguments look alike. The fuller parseOilResult
        // reads the answer here.
        ArrayList<Object> list = new ArrayList<Object>();
		list.add( AppUtils.parseIntSafe(userId) );
		list.add( AppUtils.parseIntSafe(familyId) );
		list.add( oilAmount );
		
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.ADD_FAMILY_OIL);
			return parseOilResult(this.client.sendPostForString(url, KCryptor.encrypt(AppUtils.packMessageBytes(list))));
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

    /**
     * Blank content returns null before sending, the same value parseAddCommentResult gives on
     * success, so null alone does not show that a comment was posted. Any exception in sending or
     * parsing is rethrown as a plain Exception carrying only its message.
     */
    public String addFamilyComment(String userId, String familyId, String content) throws Exception {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}

        if ((userId == null) || (userId.trim().length() <= 0) || (familyId == null) || (familyId.trim().length() <= 0) ||
                (content == null) || (content.trim().length() <= 0)) {
            return null;
        }

        ArrayList<Object> list = new ArrayList<Object>();
		list.add( AppUtils.parseIntSafe(userId) );
		list.add( AppUtils.parseIntSafe(familyId) );
		list.add( content );

		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.ADD_FAMILY_COMMENT_URL2);
			return parseAddCommentResult(this.client.sendPostForString(url, KCryptor.encrypt(AppUtils.packMessageBytes(list))));
		} catch (Exception e) {
			throw new Exception( e.getMessage() );
		}
	}

    /**
     * Same body layout and result rules as addFamilyComment, sent to the reply endpoint.
     */
    public String addFamilyReply(String userId, String familyId, String content) throws Exception {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}

        if ((userId == null) || (userId.trim().length() <= 0) || (familyId == null) || (familyId.trim().length() <= 0) || (content == null) ||
                (content.trim().length() <= 0)) {
            return null;
        }

        ArrayList<Object> list = new ArrayList<Object>();
		list.add( AppUtils.parseIntSafe(userId) );
		list.add( AppUtils.parseIntSafe(familyId) );
		list.add( content );

		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.ADD_FAMILY_REPLY_URL2);
			return parseAddCommentResult(this.client.sendPostForString(url, KCryptor.encrypt(AppUtils.packMessageBytes(list))));
		} catch (Exception e) {
			throw new Exception( e.getMessage() );
		}
	}

    /**
     * familyId first, then userId, then the amount; parsed by the generic parseResult, so only "o"
     * and "a" come back.
     */
    public ListQuery buyOil(String userId, String familyId, int oilAmount) throws NetworkException, DataFetchException {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}

        if ((familyId == null) || (familyId.trim().length() <= 0) || (userId == null) || (userId.trim().length() <= 0) ) {
            return null;
        }

        ArrayList<Object> list = new ArrayList<Object>();
		list.add( AppUtils.parseIntSafe(familyId) );
		list.add( AppUtils.parseIntSafe(userId) );
		list.add( oilAmount );
		
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.BUY_OIL);
			return parseResult(this.client.sendPostForString(url, KCryptor.encrypt(AppUtils.packMessageBytes(list))));
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

    /**
     * Same body layout as setManager (acting user, family, target member), sent to the cancel
     * endpoint.
     */
    public ListQuery cancelManager(String userId, String familyId, String userId2) throws NetworkException, DataFetchException {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}

        if((familyId == null) || (familyId.trim().length() <=0)
                || (userId == null) || (userId.trim().length() <=0)
                || (userId2 == null) || (userId2.trim().length() <=0)){
            return null;
        }
		
		ArrayList<Object> list = new ArrayList<Object>();
		list.add( AppUtils.parseIntSafe(userId) );
		list.add( AppUtils.parseIntSafe(familyId) );
		list.add( AppUtils.parseIntSafe(userId2) );
		
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.CANCEL_FAMILY_MANAGER);
			return parseResult(this.client.sendPostForString(url, KCryptor.encrypt(AppUtils.packMessageBytes(list))));
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

    /**
     * GET with user_id, family_id and share_id; setupShare sends the same three values to its own
     * endpoint.
     */
    public ListQuery setDown(String familyId, String userId, String shareId) throws NetworkException, DataFetchException {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}

        if ((userId == null) || (userId.trim().length() <= 0) || (familyId == null) || (familyId.trim().length() <= 0) ||
                (shareId == null) || (shareId.trim().length() <= 0)) {
            return null;
        }

		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.SET_DOWN) + "?user_id=" + userId +"&family_id="+familyId+ "&share_id="  + shareId;
			return parseResult(this.client.sendGet2(url));
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

    /**
     * 检查家族推广状态；服务端返回错误信息时以该信息抛出 DataFetchException。
     */
    public SessionState getPopularizeStatus(String familyId, String userId, int type) throws NetworkException, DataFetchException {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}

        // m lives outside the try so the catch can reuse it: the DataFetchException thrown for a
        // server message is itself caught below and rethrown with the same m.
        SessionState _return = null;
        String m = null;

        if ((userId == null) || (userId.trim().length() <= 0) || (familyId == null) || (familyId.trim().length() <= 0)) {
            return null;
        }

		String body = "familyId=" + familyId + "&userId=" + userId + "&type=" +type;

        try {
        		String url = UrlConfig.resolveUrl(ApiEndpoint.CHECK_FAMILY_POPULARIZE_STATUS);
        		// The form body is sent as plain bytes in CharsetConstants.DEFAULT_CHARSET,
        		// without encryption.
        		String response = this.client.sendPostForString(url, body.getBytes(CharsetConstants.DEFAULT_CHARSET));

            	JSONObject json = new JSONObject(response);

				String a1;
				if (json.isNull("o") == false) {
                    // A non-zero "o" with a blank or missing "m" throws nothing and the method
                    // returns null, as it does when "o" is absent; only a non-blank "m" becomes an
                    // exception.
                    if (JsonUtil.getJsonInt(json, "o") != 0) {
						
                        if (json.isNull("m") == false) {
                            m = JsonUtil.getJsonString(json, "m");
                        } else {
                            m = null;
                        }

                        if (TextUtil.isNotBlank(m)) {
                            throw new DataFetchException(m);
                        }
						
					}else{
						// On success each field is copied only when its key is present, so absent
						// keys keep SessionState's defaults.
						_return = new SessionState();
						
						a1 = "a";
                        if (json.isNull(a1) == false) {
                            _return.setVersion(JsonUtil.getJsonInt(json, a1));
						}
						a1 = "b";
                        if (json.isNull(a1) == false) {
                            _return.setTotalDuration(JsonUtil.getJsonLong(json, a1));
						}
						a1 = "c";
                        if (json.isNull(a1) == false) {
                            _return.setLastUpdateTime(JsonUtil.getJsonLong(json, a1));
						}
						a1 = "d";
                        if (json.isNull(a1) == false) {
                            _return.setToken(JsonUtil.getJsonString(json, a1));
						}
						a1 = "e";
                        if (json.isNull(a1) == false) {
                            _return.setStatus(JsonUtil.getJsonInt(json, a1));
						}
						a1 = "f";
                        if (json.isNull(a1) == false) {
                            _return.setMessage(JsonUtil.getJsonString(json, a1));
						}
						a1 = "g";
                        if (json.isNull(a1) == false) {
                            _return.setRetryCount( JsonUtil.getJsonInt(json, a1) );
						}
					}
                }
                return _return;
            } catch (Exception e) {
               // A failure after m was read keeps the server text; other failures, such as a send
               // error or malformed JSON, give a DataFetchException without a message.
               if(TextUtil.isNotBlank(m)){
            	   throw new DataFetchException(m);
               }
               throw new DataFetchException();
			}
	}

    /**
     * Closes the shared client but leaves the field pointing at it, so the lazy null checks do not
     * replace it on later calls.
     */
    public void close(){
		NetworkClient client = this.client;
		if(client != null){
			client.close();
		}
	}

    /**
     * Arguments are checked before connectivity. Body order is userId, adminId, familyId; send
     * failures are printed and null is returned, the same null parseMessage gives for a failure
     * without a message.
     */
    public String removeFromBlacklist(String userId, String familyId, String adminId) throws Exception {
        if ((userId == null) || (userId.trim().length() <= 0) || (familyId == null) || (familyId.trim().length() <= 0) ||
                (adminId == null) || (adminId.trim().length() <= 0)) {
            return null;
        }
		
		String message = null;
        if (NetworkClient.isNetworkAvailable() == false) {
			throw new NetworkException();
		}
        if (this.client == null) {
			this.client = new NetworkClient();
		}
		
        String str = "userId=" + userId + "&adminId=" + adminId + "&familyId=" + familyId;
		try {
            String url = UrlConfig.resolveUrl(ApiEndpoint.DEL_FAMILY_BACK);
			message = parseMessage(this.client.sendPostForString(url, AppUtils.encryptString(str)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        return message;
	}

    /**
     * Returns the raw response text without parsing; null when id is blank or sending fails, so
     * the caller has to read the JSON itself.
     */
    public String deleteComment(String id) throws NetworkException {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}
        String result = null;

        if (id != null && id.trim().length() > 0) {
            ArrayList<Object> list = new ArrayList<Object>();
            list.add( AppUtils.parseIntSafe(id) );

            try {
                String url = UrlConfig.resolveUrl(ApiEndpoint.DEL_FAMILY_COMMENT);
                result = this.client.sendPostForString(url, KCryptor.encrypt(AppUtils.packMessageBytes(list)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
	}

    /**
     * Same as deleteComment with familyId as the second body value; both IDs must be non-blank.
     */
    public String deleteShare(String id, String familyId) throws NetworkException {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}
		String result = null;

        if (id != null && id.trim().length() > 0 && familyId != null && familyId.trim().length() > 0) {
            ArrayList<Object> list = new ArrayList<Object>();
            list.add( AppUtils.parseIntSafe(id) );
            list.add( AppUtils.parseIntSafe(familyId) );

            try {
                String url = UrlConfig.resolveUrl(ApiEndpoint.DEL_FAMILY_SHARE);
                result = this.client.sendPostForString(url, KCryptor.encrypt(AppUtils.packMessageBytes(list)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Posts userId then familyId; the outcome is in the returned ListQuery's sortType.
     */
    public ListQuery quitFamily(String userId, String familyId) throws NetworkException, DataFetchException {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}

        if ((familyId == null) || (familyId.trim().length() <= 0) || (userId == null) || (userId.trim().length() <= 0)) {
            return null;
        }

        ArrayList<Object> list = new ArrayList<Object>();
		list.add( AppUtils.parseIntSafe(userId) );
		list.add( AppUtils.parseIntSafe(familyId) );

		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.QUIT_FAMILY);
			return parseResult(this.client.sendPostForString(url, KCryptor.encrypt(AppUtils.packMessageBytes(list))));
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

    /**
     * Encrypted form body of userId and familyId; returns parseMessage's "0", the server text or
     * null, with send failures printed and reported as null.
     */
    public String deleteJoinRequest(String userId, String familyId) throws NetworkException {
        String result = null;

        if ((userId == null) || (userId.trim().length() <= 0) || (familyId == null) || (familyId.trim().length() <= 0)) {
            return null;
        }

        if (NetworkClient.isNetworkAvailable() == false) {
			throw new NetworkException();
		}
        if (this.client == null) {
			this.client = new NetworkClient();
		}

        String str = "userId=" + userId + "&familyId=" + familyId;

        try {
            String url = UrlConfig.resolveUrl(ApiEndpoint.DELETE_USER_FAMILY_REQUEST);
            result = parseMessage(this.client.sendPostForString(url, AppUtils.encryptString(str)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

    /**
     * The keyword is packed as a string followed by page and pageSize; it is checked for being
     * blank but sent untrimmed.
     */
    public ArrayList<UploadInfo> searchFamily(String keyword, int page, int pageSize) throws NetworkException, DataFetchException {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}

        if (keyword == null || keyword.trim().length() <= 0) {
            return null;
        }

		ArrayList<Object> list = new ArrayList<Object>();
		list.add( keyword );
		list.add( page );
		list.add( pageSize );
		
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.SEARCH_FAMILY);
			return parseSearchResults(this.client.sendPostForString(url, KCryptor.encrypt(AppUtils.packMessageBytes(list))));
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

    public ListQuery dissolveFamily(String familyId, String userId) throws NetworkException, DataFetchException {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}

        if ((userId == null) || (userId.trim().length() <= 0) || (familyId == null) || (familyId.trim().length() <= 0) ) {
            return null;
        }

		// The form body is turned into bytes with the platform default charset and then
		// KCryptor-encrypted; the answer is read by parseSimpleResult, which uses "errcode" and
		// "msg" instead of "o" and "a".
		String body = "familyId=" + familyId + "&userId=" + userId;
        try {
        	String url = UrlConfig.resolveUrl(ApiEndpoint.DISSOLUTE_FAMILY);
        	return parseSimpleResult(this.client.sendPostForString(url, KCryptor.encrypt( body.getBytes() )));
        } catch (Exception e) {
        	throw new DataFetchException();
		}
	}

    /**
     * All three IDs must be non-blank; body order is acting user, family, target.
     */
    public ListQuery setManager(String userId, String familyId, String targetId) throws NetworkException, DataFetchException {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}

        if((familyId == null) || (familyId.trim().length() <=0)
                || (userId == null) || (userId.trim().length() <=0)
                || (targetId == null) || (targetId.trim().length() <=0)){
            return null;
        }

        ArrayList<Object> list = new ArrayList<Object>();
		list.add( AppUtils.parseIntSafe(userId) );
		list.add( AppUtils.parseIntSafe(familyId) );
		list.add( AppUtils.parseIntSafe(targetId) );
		
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.SET_FAMILY_MANAGER);
			return parseResult(this.client.sendPostForString(url, KCryptor.encrypt(AppUtils.packMessageBytes(list))));
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

    /**
     * flag1 is sent as reciveMsg and flag2 as pushMsg. Arguments are checked before connectivity,
     * and every failure after that returns null through the printed-exception path.
     */
    public String setFamilyMsgConfig(String userId, String familyId, int flag1, int flag2) throws NetworkException, DataFetchException {
		String _return = null;

        if ((userId == null) || (userId.trim().length() <= 0) || (familyId == null) || (familyId.trim().length() <= 0)) {
            return null;
        }

        if (NetworkClient.isNetworkAvailable() == false) {
			throw new NetworkException();
		}
        if (this.client == null) {
			this.client = new NetworkClient();
		}
		
        String str = "userId="+userId+"&familyId="+familyId+"&reciveMsg="+flag1+"&pushMsg="+flag2;
		try {
            String url = UrlConfig.resolveUrl(ApiEndpoint.FAMILY_MSG_SETUP);
            _return = parseMessage(this.client.sendPostForString(url, AppUtils.encryptString(str)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return _return;
	}

    /**
     * Same query layout as setDown, sent to the setup endpoint; the answer is parseResult's
     * ListQuery.
     */
    public ListQuery setupShare(String userId, String familyId, String msgId) throws NetworkException, DataFetchException {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}

        if ((userId == null) || (userId.trim().length() <= 0) || (familyId == null) || (familyId.trim().length() <= 0) ||
                (msgId == null) || (msgId.trim().length() <= 0)) {
            return null;
        }

		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.SETUP) + "?user_id=" + userId +"&family_id=" +familyId + "&share_id=" + msgId;
			return parseResult(this.client.sendGet2(url));
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

    /**
     * Skips the connectivity check the other calls make, so offline failures surface from the send
     * itself.
     */
    public BlacklistPage getBackList(String userId, String familyId, int page) throws Exception{
		if( this.client == null){
			this.client = new NetworkClient();
		}

        if ((userId == null) || (userId.trim().length() <= 0) || (familyId == null) || (familyId.trim().length() <= 0)) {
            return null;
        }
		
		String str = UrlConfig.resolveUrl(ApiEndpoint.GET_FAMILY_BACK_LIST) + "?familyId=" +familyId + "&page=" + page + "&userId=" + userId;
		
		try {
			// The response bytes are decrypted with AppUtils.decryptToString before parsing; null
			// bytes give null text and so a null page. Every exception, including parseBlacklist's
			// load-failure message, is replaced by NetworkException.
			byte[] data = this.client.sendGetForBytes(str);
			return parseBlacklist(data != null ? AppUtils.decryptToString(data) : null);
		} catch (Exception e1) {
			e1.printStackTrace();
            throw new NetworkException();
		}
	}

    public ListQuery addFamilyShare(String userId, String familyId, String shareId, String content,
			ArrayList<Bitmap> images) throws Exception {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}

        if ((userId == null) || (userId.trim().length() <= 0) || (familyId == null) || (familyId.trim().length() <= 0)) {
            return null;
        }

		// Variable-length body: userId, familyId, shareId, then content or 0 when blank, then the
		// image count followed by each Bitmap, or a single 0 when there are none. Example: two
		// images and text "hi" give [u, f, s, "hi", 2, bmp1, bmp2]. The packed bytes go through
		// sendPostCancelable without KCryptor.
		ArrayList<Object> list = new ArrayList<Object>();
		list.add( AppUtils.parseIntSafe(userId) );
		list.add( AppUtils.parseIntSafe(familyId) );
		list.add( AppUtils.parseIntSafe(shareId) );
		
		if(content !=null && content.trim().length() >0){
			list.add(content);
		}else{
			list.add(0);
		}
		
		if(images !=null && images.size() >0){
			list.add( images.size() );
			
			for(int i=0;i<images.size();i++){
				list.add( images.get(i));
			}
		}else{
			list.add(0);
		}
		
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.ADD_FAMILY_SHARE);
			return parseResult(this.client.sendPostCancelable(url, AppUtils.packMessageBytes(list)));
		} catch (Exception e) {
			throw new Exception( e.getMessage() );
		}
	}

    /**
     * Runs the two requests one after the other on the calling thread; if getFamilyInfo throws,
     * the share request is never sent. Either slot may hold null, for example when getFamilyShares
     * gets a blank userId.
     */
    public Object[] getFamilyDetailAndShares(String familyId, String userId, int page, int pageSize, String msgId) throws NetworkException, DataFetchException{
		Object[] infos = new Object[2];
		
		ChatInfo info = getFamilyInfo(familyId, userId);
		ArrayList<SongDetail> songs = getFamilyShares(userId, familyId, page, pageSize, msgId);
		
		infos[0] =info;
		infos[1] = songs;
		
		return infos;
	}

    /**
     * All four arguments must be non-blank, checked before connectivity. The RawResponse carries
     * "o" and "m" without judgement, and any exception is printed and reported as null.
     */
    public RawResponse shareSongToFamily(String userId, String shareId, String familyId, String content) throws NetworkException{
    	String url;
    	String str;
    	
    	if((userId == null) || (userId.trim().length() <=0) 
    			|| (shareId == null) || (shareId.trim().length() <=0)
    			|| (familyId == null) || (familyId.trim().length() <=0)
    			|| (content == null) || (content.trim().length() <=0)){
    		return null;
    	}
    	
    	if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}
		
        RawResponse response = null;
		
		try {
			// content is the only value URL-encoded as UTF-8 here; the IDs are inserted as they
			// are.
			str = "userId=" + userId +
                "&shareId=" + shareId +
                "&familyId=" + familyId +
                "&content=" + URLEncoder.encode(content,"utf-8");
			url = UrlConfig.resolveUrl(ApiEndpoint.SHARE_SONG_TO_FAMILY);
			String result = this.client.sendPostForString(url, AppUtils.encryptString(str));
			
			response = parseJoinResult(result);
		} catch (Exception e) {
			e.printStackTrace();
		}

        return response;
	}

    /**
     * No argument check: userId goes straight to parseIntSafe. Returns parseHotFamilies' [list,
     * current family] pair; getHotFamilyList unwraps slot 0.
     */
    public Object[] getHotFamilies(String userId, int page, int pageSize) throws NetworkException, DataFetchException{
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}
		
		ArrayList<Object> list = new ArrayList<Object>();
		list.add( AppUtils.parseIntSafe(userId) );
		list.add( page );
		list.add( pageSize );
		
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.GET_HOT_FAMILY);
			return parseHotFamilies(this.client.sendPostForString(url, KCryptor.encrypt(AppUtils.packMessageBytes(list))));
		} catch (Exception e) {

			throw new DataFetchException();
		}
	}

    /**
     * Body order is familyId then userId. The result is parseSignInResult's Object, a ListQuery on
     * a server-side failure or a DownloadTask on success, so callers must check its type.
     */
    public Object signIn(String familyId, String userId) throws NetworkException, DataFetchException {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}

        if ((userId == null) || (userId.trim().length() <= 0) || (familyId == null) || (familyId.trim().length() <= 0)) {
            return null;
        }

		ArrayList<Object> list = new ArrayList<Object>();
		list.add( AppUtils.parseIntSafe(familyId) );
        list.add( AppUtils.parseIntSafe(userId) );
		
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.SIGNIN_FAMILY);
			return parseSignInResult(this.client.sendPostForString(url, KCryptor.encrypt(AppUtils.packMessageBytes(list))));
		} catch (Exception e) {
            throw new DataFetchException();
		}
	}

    public ArrayList<ChatInfo> getHotFamilyList(String userId, int page, int pageSize) throws NetworkException, DataFetchException{
        Object[] data = getHotFamilies(userId, page, pageSize);
		return (data != null && data.length == 2 && data[0] != null) ? (ArrayList<ChatInfo>) data[0] : null;
	}

    /**
     * 扣减家族推广时长，成功时返回 familyOil。
     */
    public int getPopularizeTime(String familyId, String userId) throws NetworkException, DataFetchException{
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
        // Starts at 0, which is also what the caller gets for blank IDs, for a success without
        // "familyOil", and for a non-zero "o" without a message.
        int _return = 0;
		if( this.client == null){
			this.client = new NetworkClient();
		}

        if ((userId == null) || (userId.trim().length() <= 0) || (familyId == null) || (familyId.trim().length() <= 0)) {
            return 0;
        }

        ArrayList<Object> list = new ArrayList<Object>();
		list.add( AppUtils.parseIntSafe(familyId) );
        list.add( AppUtils.parseIntSafe(userId) );
		
        String m = null;
        try {
        	String url = UrlConfig.resolveUrl(ApiEndpoint.SUB_FAMILY_POPULARIZE_TIME);
        	String response2 = this.client.sendPostForString(url, KCryptor.encrypt(AppUtils.packMessageBytes(list)));

        	JSONObject json = new JSONObject(response2);
				
			String a1;
            if (json.isNull("o") == false) {
                if (JsonUtil.getJsonInt(json, "o") != 0) {
                    if (json.isNull("m") == false) {
                        m = JsonUtil.getJsonString(json, "m");
					}

                    if (TextUtil.isNotBlank(m)) {
						throw new DataFetchException(m);
					}

                } else {
                    a1 = "familyOil";
                    if (json.isNull(a1) == false) {
                        _return = JsonUtil.getJsonInt(json, a1);
					}
				}
            }
            return _return;
            } catch (Exception e) {
               // The DataFetchException thrown above for a server message is caught here and
               // rethrown with the same m; any other failure gives a message-less
               // DataFetchException.
               if(TextUtil.isNotBlank(m)){
					throw new DataFetchException(m);
				}
               throw new DataFetchException();
		}
	}

    public ChatInfo getFamilyInfo(String familyId, String userId) throws NetworkException, DataFetchException{
		if(NetworkClient.isNetworkAvailable() ==false ){
			throw new NetworkException();
		}
		if(this.client == null){
			this.client = new NetworkClient();
		}
		
		if((familyId == null) || (familyId.trim().length() <=0)){
			return null;
		}
		
		// Body order: familyId, userId, platform type, app version name. The packed bytes are
		// posted without KCryptor encryption, and userId is passed to parseIntSafe unchecked.
		ArrayList<Object> params = new ArrayList<Object>();
		params.add( AppUtils.parseIntSafe(familyId) );
        params.add( AppUtils.parseIntSafe(userId) );
		params.add( DeviceInfo.getPlatformType() );
		params.add( DeviceInfo.getAppVersionName() );
		
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.GET_FAMILY_INFO);
			return parseFamilyInfo(this.client.sendPostForString(url, AppUtils.packMessageBytes(params)));
		} catch (Exception e) {
			// Every failure, including parseFamilyInfo's JSON-shaped error, is rethrown as
			// DataFetchException with the original exception's localized message, so the "kicked"
			// value survives in that text.
			throw new DataFetchException( e.getLocalizedMessage() );
		}
	}

    /**
     * Same request as getUserPage; returns only the attachment list, or null when parseUserList
     * gave no page.
     */
    public ArrayList<Attachment> getFamilyUsers(String familyId, String userId, int page, int pageSize) throws NetworkException, DataFetchException {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}

        if ((familyId == null) || (familyId.trim().length() <= 0)) {
            return null;
        }

        String user = (userId == null) ? "0" : userId;
		
		ArrayList<Object> list = new ArrayList<Object>();
		list.add( AppUtils.parseIntSafe(familyId) );
        list.add( AppUtils.parseIntSafe(user) );
		list.add( page );
		list.add( pageSize );
		
		AttachmentList list2;
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.GET_FAMILY_USER_LIST);
			list2 = parseUserList(this.client.sendPostForString(url, KCryptor.encrypt(AppUtils.packMessageBytes(list))));
		} catch (Exception e) {
			throw new DataFetchException();
		}

		return (list2 !=null) ? list2.getAttachments() : null;
	}

    /**
     * 家族排行榜：第一页优先读取 10 分钟内的缓存。
     */
    public ArrayList<ChatInfo> getRankList(String userId, int page, int pageSize) throws NetworkException, DataFetchException{
		ArrayList<ChatInfo> _return;
		
        // Same cache policy as getRecommendList, using the rank cache path and readCachedRankList;
        // pages after the first bypass the cache.
        if (page == 1) {
            if (DataCacheUtil.INSTANCE.isExpired(CacheKeys.AccountInfo.getFamilyRankPath(), 600000L)) {
				_return = loadRankList(CacheKeys.AccountInfo.getFamilyRankPath(), userId, page, pageSize);
			}else{
				ArrayList<ChatInfo> list2 = readCachedRankList(CacheKeys.AccountInfo.getFamilyRankPath());
				if(list2 !=null && list2.size() >0){
					_return = list2;
				}else{
					_return = loadRankList(CacheKeys.AccountInfo.getFamilyRankPath(), userId, page, pageSize);
				}
			}
		}else{
			_return = loadRankList(null, userId, page, pageSize);
		}
		
		return _return;
	}

    public ListQuery updateFamilyInfo(String familyId, Bitmap image, String str, String str2, boolean flag1, String str3, int flag2, boolean flag3, int flag4) throws NetworkException, Exception {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}

        if ((familyId == null) || (familyId.trim().length() <= 0)) {
            return null;
        }

		// Positional body: familyId, Bitmap, three strings interleaved with two booleans packed as
		// 1 or 0 and the int flag2, then flag4 appended after packing.
		ArrayList<Object> list = new ArrayList<Object>();
		list.add( AppUtils.parseIntSafe(familyId) );
		list.add( image );
		list.add( str );
		list.add( str2 );
		list.add( flag1 ? 1 : 0 );
		list.add( str3 );
		list.add( flag2 );
		list.add( flag3 ? 1 : 0 );
		
		try {
			byte[] bs = AppUtils.packMessageBytes(list);
			// flag4 is appended as one raw byte after the packed data, so only its low eight bits
			// are sent: 5 stays 5, 257 becomes 1 and -1 becomes 255 read unsigned. The extended
			// array is then KCryptor-encrypted as a whole.
			byte[] bs2 = new byte[bs.length +1];
			System.arraycopy(bs, 0, bs2, 0, bs.length);

            // 末尾追加一个字节的标志位
            bs2[bs.length] = (byte) flag4;

            String url = UrlConfig.resolveUrl(ApiEndpoint.UPDATE_FAMILY_INFO);
            return parseUpdateResult(this.client.sendPostForString(url, KCryptor.encrypt(bs2)));
		} catch (Exception e) {
			throw new Exception( e.getMessage() );
		}
	}

    /**
     * Parses the cached rank response; null for a missing entry, a cached error or a missing "a".
     */
    private ArrayList<ChatInfo> readCachedRankList(String cacheKey) {
        return parseRankList(DataCacheUtil.INSTANCE.readUtf8String(cacheKey));
    }

    /**
     * Sends "-1" as the text for code 4, the code updateFamilyNotice also uses.
     */
    public ListQuery clearFamilyNotice(String familyId) throws Exception {
        return updateFamilyItem(familyId, 4, "-1");
	}

    public ListQuery updateFamilyName(String familyId, Object obj) throws NetworkException, Exception {
        return updateFamilyItem(familyId, 1, obj);
	}

    public ListQuery updateFamilyNotice(String familyId, Object obj) throws NetworkException, Exception {
        return updateFamilyItem(familyId, 4, obj);
	}

    public ListQuery updateFamilyTag(String familyId, Object obj) throws NetworkException, Exception {
        return updateFamilyItem(familyId, 3, obj);
	}

    public Object createFamily(String userId) throws NetworkException, DataFetchException {
        return submitCreateFamily(userId, 2);
	}

    public Object createFamilyByPhoto(String userId) throws NetworkException, DataFetchException {
        return submitCreateFamily(userId, 1);
	}

    public ListQuery updateFamilyCover(String familyId, Object obj) throws NetworkException, Exception {
        return updateFamilyItem(familyId, 5, obj);
	}

    public ListQuery updateFamilyBanner(String familyId, Object obj) throws NetworkException, Exception {
        return updateFamilyItem(familyId, 6, obj);
	}

    /**
     * Codes 2 and 6 carry a Bitmap in updateFamilyItem, so the image and banner wrappers must be
     * given a Bitmap.
     */
    public ListQuery updateFamilyImage(String familyId, Object obj) throws NetworkException, Exception {
        return updateFamilyItem(familyId, 2, obj);
	}

    /**
     * 更新家族单项信息；类型 2 和 6 提交图片，其余提交文本。
     */
    private ListQuery updateFamilyItem(String familyId, int code, Object obj) throws Exception {
		if( NetworkClient.isNetworkAvailable() ==false){
			throw new NetworkException();
		}
		if( this.client == null){
			this.client = new NetworkClient();
		}

        if ((familyId == null) || (familyId.trim().length() <= 0)) {
            return null;
        }

        // Body: familyId, code, then the value. The cast happens before the try block, so a Bitmap
        // with a text code, or a String with code 2 or 6, throws ClassCastException straight to
        // the caller. Example: updateFamilyName(id, "abc") packs [id, 1, "abc"].
        ArrayList<Object> list = new ArrayList<Object>();
		list.add( AppUtils.parseIntSafe(familyId) );
		list.add( code );
		
		if(code != 2 && code != 6){
			list.add( (String)obj );
		}else{
			list.add( (Bitmap)obj );
		}
		
		try {
			String url = UrlConfig.resolveUrl(ApiEndpoint.UPDATE_FAMILY_ITEM_INFO);
			// The packed bytes are sent without KCryptor encryption; parseResultWithBody takes
			// keyword and tag from "b"/"c" on success or keyword from "a" on failure.
			return parseResultWithBody(this.client.sendPostForString(url, AppUtils.packMessageBytes(list)));
		} catch (Exception e) {
			throw new Exception( e.getMessage() );
		}
	}
	
}
