/*
 * Calls the photo service's HTTP endpoints and turns the responses into status codes or model
 * lists. Each public method first checks that the network is available, makes sure a NetworkClient
 * exists, and builds either a GET query string or an encrypted POST body. It then passes the
 * response text to a private parser that reads the JSON status field "o" and the data array "a".
 * List parsers also record in the public fields hasMore and zanHasMore whether another page
 * exists, so callers read those after a fetch. The upload methods build binary bodies by chaining
 * concatBytes.
 */
package api;

import com.welrafen.kcrypt.KCryptor;

import app.export.model.ExportSongInfo;
import app.export.model.SongMetadata;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.ByteUtils;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoApi
{
	private static PhotoApi instance = null;
	/**
	 * Set by parsePhotoList and parseCommentList from "n" == 1. If a response has no "n", the
	 * value from the previous response stays, so both list kinds share this flag.
	 */
	public boolean hasMore;
	/**
	 * Set only by parseZanList. It keeps its last value when "n" is absent.
	 */
	public boolean zanHasMore;
	/**
	 * Created by the constructor, and recreated by each request method if it is null.
	 */
	private NetworkClient client = null;
	
	private PhotoApi()
	{
		client = new NetworkClient();
	}
	
	//返回 down 在前、up 在后拼接成的新数组
	private byte[] concatBytes(byte[] up, byte[] down)
	{
		// A null down counts as empty, and a null up returns down unchanged. For example, up {3}
		// and down {1,2} give {1,2,3}.
		if (down == null)
		{
			down = new byte[0];
		}
		if (up == null)
		{
			return down;
		}
		byte[] newBytes = new byte[up.length + down.length];      
		System.arraycopy(down, 0, newBytes, 0, down.length);
		System.arraycopy(up, 0, newBytes, down.length, up.length);
		return newBytes;
	}
	
	public static PhotoApi getInstance()
	{
		if (instance == null) 
		{
			instance = new PhotoApi();
		}
		return instance;
	}
	
	/**
	 * Returns 0 only when "o" is the string "0". Empty input, any other status, or a JSON error
	 * gives 1. On success, fields of photoSongInfo are filled in place from the first element of
	 * "a".
	 */
	private int parsePhotoDetail(String jStr, ExportSongInfo photoSongInfo)
	{
		int state = 1;
		if (jStr == null || jStr.trim().length() <= 0) return state;
		try 
		{	
			JSONObject jObject = new JSONObject(jStr);
		    if (!jObject.isNull("o") && ("1").equals(jObject.get("o")))
			{
			    state = 1;
			    return state; 
			}	        
		    // Together with the check above, only "0" gets past this point.
		    if (jObject.isNull("o") || !("0").equals(jObject.getString("o")))
			{
			    state = 1;
			    return state; 
			}
		    // State is set to 0 before fields are read. A JSONException later resets it to 1, but
		    // setters already called keep their values.
		    state = 0;
            if (!jObject.isNull("a"))
            {
                // Only the first element is read, and an empty array throws, which gives state 1.
                JSONObject jSon = jObject.getJSONArray("a").getJSONObject(0);
                if (!jSon.isNull("a1"))
                {
                	photoSongInfo.setSongName(jSon.getString("a1"));
                }
                if (!jSon.isNull("a2"))
                {
                	photoSongInfo.setFilePath(jSon.getString("a2"));
                }
                if (!jSon.isNull("a3"))
                {
                	photoSongInfo.setCoverUrl(jSon.getString("a3"));
                }
                if (!jSon.isNull("a4"))
                {
                	photoSongInfo.setLyricUrl(jSon.getString("a4"));
                }
                if (!jSon.isNull("a5"))
                {
                	photoSongInfo.setDownloadUrl(jSon.getString("a5"));
                }
                if (!jSon.isNull("a6"))
                {
                	photoSongInfo.setArtistName(jSon.getString("a6"));
                }
                if (!jSon.isNull("a7"))
                {
                	photoSongInfo.setRemark(jSon.getString("a7"));
                }
                if (!jSon.isNull("a8"))//1 为 true
                {
                	// For example, a8 = 1 sets true, while 0 or any other number sets false.
                	photoSongInfo.setVipOnly(jSon.getInt("a8") == 1);
                }
                if (!jSon.isNull("a9"))
                {
                	photoSongInfo.setDurationSeconds(jSon.getInt("a9"));
                }
                if (!jSon.isNull("a10"))
                {
                	photoSongInfo.setProgress(jSon.getInt("a10"));
                }
            }
		} 
		catch (JSONException e) 
		{
			state = 1;
			e.printStackTrace();
		}
		return state;
	}
	
	/**
	 * Returns null for empty input or a non-"0" status. Otherwise it returns a list, and because
	 * every exception is caught, a failure partway through returns the entries parsed up to that
	 * point.
	 */
	private ArrayList<ExportSongInfo> parsePhotoList(String jStr, String userId)
	{
		ArrayList<ExportSongInfo> photoList = null;
		if (jStr == null || jStr.trim().length() <= 0) return photoList;
		try 
		{
			JSONObject jObject = new JSONObject(jStr);
		    if (!jObject.isNull("o") && ("1").equals(jObject.get("o")))
			{
			    return null; 
			}	        
		    if (jObject.isNull("o") || !("0").equals(jObject.getString("o")))
			{
			    return photoList; 
			}
            // Creating the list only after the status checks is what makes a failed status return
            // null rather than an empty list.
            photoList = new ArrayList<ExportSongInfo>();
            String headPath = null;
            String headZanPath = null;
            String urlInfo = null;
            Hashtable<String, String> songIds = new Hashtable<String, String>();
            if (!jObject.isNull("d"))
            {
                headPath = jObject.getString("d");
            }
            if (!jObject.isNull("e"))
            {
            	headZanPath = jObject.getString("e");
            }
            if (!jObject.isNull("n"))
            {
            	// Updates the shared hasMore flag.
            	hasMore = jObject.getInt("n") == 1;
            }
            if (!jObject.isNull("a"))
            {
                JSONArray jSonArray = jObject.getJSONArray("a");
                for (int i = 0; i < jSonArray.length(); i++) 
                {
                    JSONObject jSon = jObject.getJSONArray("a").getJSONObject(i);
                    ExportSongInfo photo = new ExportSongInfo();
                    // The file-path field of each entry holds the requesting userId.
                    photo.setFilePath(userId);
                    if (!jSon.isNull("a1"))
                    {
                    	photo.setSongName(jSon.getString("a1"));
                    }
                    if (!jSon.isNull("a2"))
                    {
                    	// The same "a2" value gets two prefixes. With d = "/big/", e = "/small/"
                    	// and a2 = "7.jpg", the artist field is "/big/7.jpg" and the album field
                    	// is "/small/7.jpg".
                    	urlInfo = headPath + jSon.getString("a2");
                    	photo.setArtistName(urlInfo);
                    	urlInfo = headZanPath + jSon.getString("a2");
                    	photo.setAlbumName(urlInfo);
                    }
                    if (!jSon.isNull("a3"))
                    {
                    	photo.setDurationSeconds(jSon.getInt("a3"));
                    }
                    if (!jSon.isNull("a4"))
                    {
                    	photo.setProgress(jSon.getInt("a4"));
                    }
                    if (!jSon.isNull("a5"))
                    {
                    	photo.setRemark(jSon.getString("a5"));
                    }
                    if (photo.getSongName() != null)
                    {
                    	urlInfo = songIds.get(photo.getSongName());
                    	if (urlInfo != null) photo.sortOrder = Integer.parseInt(urlInfo);
                    }
                    photoList.add(photo);
                }
            }
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return photoList;
	}
	
	/**
	 * Maps "0" to 0 and "1" to 5, and anything else to 1. Both 0 and 5 clear vipOnly.
	 */
	private int parseDeleteZanResult(String jStr, ExportSongInfo photoSong)
	{
		int state = 1;
		if (jStr == null || jStr.length() <= 0) return state;
		
		try 
		{	
			JSONObject jObject = new JSONObject(jStr);
		    if (jObject.isNull("o")) return state;
		    String stateStr = jObject.getString("o");
		    boolean vipOnly = photoSong.isVipOnly(); 
		    if (("0").equals(stateStr))
			{
		    	state = 0;
		    	photoSong.setVipOnly(false);
			}
		    else if (("1").equals(stateStr))
			{
		    	state = 5; 
		    	photoSong.setVipOnly(false);
			}
		    else
			{
			    state = 1; 
			}
		    // The count drops only when vipOnly changes from true to false. For example, vipOnly
		    // true, duration 8 and status "1" give state 5, vipOnly false and duration 7.
		    if (vipOnly && !photoSong.isVipOnly())
		    {
		    	int progress = photoSong.getDurationSeconds();
		    	photoSong.setDurationSeconds(progress - 1);
		    }
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return state;
	}
	
	/**
	 * Maps "0" to 0, "1" to 5, and anything else, empty input or a parse error to 1.
	 */
	private int parseCommentResult(String jStr)
	{
		int state = 1;
		if (jStr == null || jStr.length() <= 0) return state;
		try 
		{	
			JSONObject jObject = new JSONObject(jStr);
		    if (jObject.isNull("o")) return state;
		    String stateStr = jObject.getString("o");
		    if (("0").equals(stateStr))
			{
			    state = 0;
			}
		    else if (("1").equals(stateStr))
			{
		    	state = 5; 
			}
		    else
			{
			    state = 1; 
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return state;
	}
	
	/**
	 * Only "0" gives 0. Every other status or error gives 1.
	 */
	private int parseDeleteCommentResult(String jStr)
	{
		int state = 1;
		if (jStr == null || jStr.length() <= 0) return state;
		try 
		{	
			JSONObject jObject = new JSONObject(jStr);
		    if (jObject.isNull("o")) return state;
		    String stateStr = jObject.getString("o");
		    if (("0").equals(stateStr))
			{
			    state = 0;
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return state;
	}
	
	/**
	 * Same status handling as parsePhotoList, but only JSONException is caught. "h" is the prefix
	 * joined to each "a2", and "n" updates hasMore.
	 */
	private List<SongMetadata> parseCommentList(String jStr)
	{
		ArrayList<SongMetadata> commentList = null;
		if (jStr == null || jStr.trim().length() <= 0) return commentList;
		try 
		{
			JSONObject jObject = new JSONObject(jStr);
		    if (!jObject.isNull("o") && ("1").equals(jObject.get("o")))
			{
			    return null; 
			}	        
		    if (jObject.isNull("o") || !("0").equals(jObject.getString("o")))
			{
			    return commentList; 
			}
            commentList = new ArrayList<SongMetadata>();
            String photoHeadPath = null;
            if (!jObject.isNull("h"))
            {
                photoHeadPath = jObject.getString("h");
            }
            if (!jObject.isNull("n"))
            {
            	hasMore = jObject.getInt("n") == 1;
            }
            JSONArray jSonArray = null;
            JSONObject jSon = null;
            if (!jObject.isNull("a"))
            {
            	jSonArray = jObject.getJSONArray("a");
                for (int i = 0; i < jSonArray.length(); i++) 
                {
                    jSon = jObject.getJSONArray("a").getJSONObject(i);
                    SongMetadata info = new SongMetadata();
                    if (!jSon.isNull("a1"))
                    {
                    	info.setTitle(jSon.getString("a1"));
                    }
                    if (!jSon.isNull("a2"))
                    {
                    	info.setArtist(photoHeadPath + jSon.getString("a2"));
                    }
                    if (!jSon.isNull("a3"))
                    {
                    	info.setComposer(jSon.getString("a3"));
                    }
                    if (!jSon.isNull("a4"))
                    {
                    	info.setLyricist(jSon.getString("a4"));
                    }
                    if (!jSon.isNull("a5"))
                    {
                    	info.setPublisher(jSon.getString("a5"));
                    }
                    if (!jSon.isNull("a6"))
                    {
                    	info.setAlbum(jSon.getString("a6"));
                    }
                    if (!jSon.isNull("a7"))
                    {
                    	info.setGenre(jSon.getString("a7"));
                    }
                    commentList.add(info);
                }
            }
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return commentList;
	}
	
	/**
	 * Same shape as parseCommentList, but it sets zanHasMore instead of hasMore. "a1" goes to
	 * album, and "h" plus "a2" goes to artist.
	 */
	private List<SongMetadata> parseZanList(String jStr)
	{
		ArrayList<SongMetadata> zanList = null;
		if (jStr == null || jStr.trim().length() <= 0) return zanList;
		try 
		{
			JSONObject jObject = new JSONObject(jStr);
		    if (!jObject.isNull("o") && ("1").equals(jObject.get("o")))
			{
			    return null; 
			}	        
		    if (jObject.isNull("o") || !("0").equals(jObject.getString("o")))
			{
			    return zanList; 
			}
            zanList = new ArrayList<SongMetadata>();
            String headPath = null;
            if (!jObject.isNull("h"))
            {
            	headPath = jObject.getString("h");
            }
            if (!jObject.isNull("n"))
            {
            	zanHasMore = jObject.getInt("n") == 1;
            }
            JSONArray jSonArray = null;
            JSONObject jSon = null;
            if (!jObject.isNull("a"))
            {
            	jSonArray = jObject.getJSONArray("a");
                for (int i = 0; i < jSonArray.length(); i++) 
                {
                    jSon = jObject.getJSONArray("a").getJSONObject(i);
                    SongMetadata info = new SongMetadata();
                    if (!jSon.isNull("a1"))
                    {
                    	info.setAlbum(jSon.getString("a1"));
                    }
                    if (!jSon.isNull("a2"))
                    {
                    	info.setArtist(headPath + jSon.getString("a2"));
                    }
                    zanList.add(info);
                }
            }
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return zanList;
	}
	
	/**
	 * Maps "0" to 0 and "1" to 3, and both set vipOnly. "2" maps to 4 and leaves vipOnly as it is.
	 * Anything else gives 1.
	 */
	private int parseAddZanResult(String jStr, ExportSongInfo photoSong)
	{
		int state = 1;
		if (jStr == null || jStr.length() <= 0) return state;
		
		try 
		{	
			JSONObject jObject = new JSONObject(jStr);
		    if (jObject.isNull("o")) return state;
		    String stateStr = jObject.getString("o");
		    boolean vipOnly = photoSong.isVipOnly(); 
		    if (("0").equals(stateStr))
			{
		    	photoSong.setVipOnly(true);
			    state = 0; 
			}
		    else if (("1").equals(stateStr))
			{
		    	state = 3; 
		    	photoSong.setVipOnly(true);
			}
		    else if (("2").equals(stateStr))
			{
		    	state = 4; 
			}
		    else
			{
			    state = 1; 
			}
		    // The count rises only when vipOnly changes from false to true. For example, vipOnly
		    // false, duration 4 and status "0" give state 0, vipOnly true and duration 5. If
		    // vipOnly was already true, nothing changes.
		    if (!vipOnly && photoSong.isVipOnly())
		    {
		    	int progress = photoSong.getDurationSeconds();
		    	photoSong.setDurationSeconds(progress + 1);
		    }
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return state;
	}
	
	/**
	 * Maps "0", "1" and "2" to 0, 1 and 2. Any other status, empty input or a parse error stays 1.
	 */
	private int parseDeleteRecordResult(String jStr)
	{
		int state = 1;
		if (jStr == null || jStr.length() <= 0) return state;
		try 
		{	
			JSONObject jObject = new JSONObject(jStr);
		    if (jObject.isNull("o")) return state;
		    String stateStr = jObject.getString("o");
		    if (("0").equals(stateStr))
			{
			    state = 0;
			}
		    else if (("1").equals(stateStr))
			{
		    	state = 1; 
			}
		    else if (("2").equals(stateStr))
			{
			    state = 2; 
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return state;
	}
	
	/**
	 * NetworkException is thrown before the try, so it reaches callers as is. Any later failure,
	 * from encryption, sending or parsing, becomes DataFetchException.
	 */
	public int deleteZan(String photoId, String userId, ExportSongInfo photoSong) throws NetworkException, DataFetchException
	{
		if (!NetworkClient.isNetworkAvailable())
		{
			throw new NetworkException();
		}
		if (client == null)
		{
			client = new NetworkClient();
		}
		try 
		{
			// A null or blank userId is sent as "0".
			if (userId == null || userId.trim().length() == 0) userId = "0";
			String postContent = "photoId=" + photoId + "&userId=" + userId;
			String url = UrlConfig.resolveUrl(ApiEndpoint.DEL_PHOTO_ZAN);
			// The form string is turned into bytes with the platform default charset, then
			// encrypted, and sent as the POST body.
			String bodyString = client.sendPostForString(url, KCryptor.encrypt(postContent.getBytes()));
			return parseDeleteZanResult(bodyString, photoSong);
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

	public int addComment(String userId, String photoId, String replyId, String replyUserId, String content) throws NetworkException, DataFetchException
	{
		if (!NetworkClient.isNetworkAvailable())
		{
			throw new NetworkException();
		}
		if (client == null)
		{
			client = new NetworkClient();
		}
		try 
		{
			if (userId == null || userId.trim().length() == 0) userId = "0";
			// Only content is URL-encoded. The ids are concatenated exactly as given.
			String postContent = "userId=" + userId + "&photoId=" + photoId + "&replyId=" + replyId + "&replyUserId=" + replyUserId + "&content=" + URLEncoder.encode(content, "UTF-8");
			String url = UrlConfig.resolveUrl(ApiEndpoint.ADD_PHOTO_COMMENT);
			String bodyString = client.sendPostForString(url, KCryptor.encrypt(postContent.getBytes()));
			return parseCommentResult(bodyString);
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

	public int deletePhoto(String photoId) throws NetworkException
	{
		if (!NetworkClient.isNetworkAvailable())
		{
			throw new NetworkException();
		}
		if (client == null)
		{
			client = new NetworkClient();
		}
		int result = 1;
		try 
		{
			// Unlike the form-based calls, the body is just the photo id converted to bytes with
			// ByteUtils.intToBytes.
			byte[] netData = ByteUtils.intToBytes(AppUtils.parseIntSafe(photoId), false);
			String url = UrlConfig.resolveUrl(ApiEndpoint.DELETE_PHOTO);
			String bodyString = client.sendPostForString(url, KCryptor.encrypt(netData));
			
			if (bodyString != null && bodyString.trim().length() > 0)
			{
				// The reply is read as a bare integer. Any failure, including non-numeric text, is
				// printed, and the method returns 1 instead of throwing.
				result = Integer.parseInt(bodyString.trim());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public int deleteRecordPhoto(String userId, String curUserId, String id, boolean isRecord) throws NetworkException
	{
		if (!NetworkClient.isNetworkAvailable())
		{
			throw new NetworkException();
		}
		if (client == null)
		{
			client = new NetworkClient();
		}
		int result = 1;
		String url = UrlConfig.resolveUrl(ApiEndpoint.DELETE_REC_PHOTO);
		// isRecord true is sent as "1" and false as "2". Values are appended without encoding.
		url += "?user_id=" + userId + "&cur_user_id=" + curUserId + "&id=" + id + "&is_record=" + (isRecord ? "1" : "2");
		try 
		{
			// Errors are printed and the result stays 1. This method never throws
			// DataFetchException.
			String bodyString = client.sendGet2(url);
			result = parseDeleteRecordResult(bodyString);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public int deletePhotoComment(String photoCommentId) throws NetworkException, DataFetchException
	{
		if (!NetworkClient.isNetworkAvailable())
		{
			throw new NetworkException();
		}
		if (client == null)
		{
			client = new NetworkClient();
		}
		try 
		{
			String postContent = "photoCommentId=" + photoCommentId;
			String url = UrlConfig.resolveUrl(ApiEndpoint.DEL_PHOTO_COMMENT);
			String bodyString = client.sendPostForString(url, KCryptor.encrypt(postContent.getBytes()));
			return parseDeleteCommentResult(bodyString);
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

	public int getPhotoDetail(String photoId, String userId, ExportSongInfo photoSong) throws NetworkException, DataFetchException
	{
		if (!NetworkClient.isNetworkAvailable())
		{
			throw new NetworkException();
		}
		if (client == null)
		{
			client = new NetworkClient();
		}
		// A blank userId becomes "0" before it is put in the query string.
		if (userId == null || userId.trim().length() == 0) userId = "0";
		String url = UrlConfig.resolveUrl(ApiEndpoint.GET_PHOTO_DETAIL);
		url += "?photoId=" + photoId + "&userId=" + userId;
		try {
			String bodyString = client.sendGet2(url);
			return parsePhotoDetail(bodyString, photoSong);
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

	public ArrayList<ExportSongInfo> getPhotoList(String userId) throws NetworkException, DataFetchException
	{
		if (!NetworkClient.isNetworkAvailable())
		{
			throw new NetworkException();
		}
		if (client == null)
		{
			client = new NetworkClient();
		}
		String url = UrlConfig.resolveUrl(ApiEndpoint.GET_PHOTO_LIST);
		// userId is appended as given, with no default for null or blank.
		url += "?userId=" + userId;
		try {
			String bodyString = client.sendGet2(url);
			return parsePhotoList(bodyString, userId);
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}
	
	public List<SongMetadata> getPhotoCommentList(String photoId, int page) throws NetworkException, DataFetchException
	{
		if (!NetworkClient.isNetworkAvailable())
		{
			throw new NetworkException();
		}
		if (client == null)
		{
			client = new NetworkClient();
		}
		String url = UrlConfig.resolveUrl(ApiEndpoint.GET_PHOTO_COMMENT_LIST);
		// page is sent unchanged. Reading hasMore afterwards tells whether a next page exists.
		url += "?photoId=" + photoId + "&page=" + page;
		try {
			String bodyString = client.sendGet2(url);
			return parseCommentList(bodyString);
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

	public List getPhotoZanList(String photoId, int page) throws NetworkException, DataFetchException
	{
		if (!NetworkClient.isNetworkAvailable())
		{
			throw new NetworkException();
		}
		if (client == null)
		{
			client = new NetworkClient();
		}
		String url = UrlConfig.resolveUrl(ApiEndpoint.GET_PHOTO_ZAN_LIST);
		url += "?photoId=" + photoId + "&page=" + page;
		try 
		{
			String bodyString = client.sendGet2(url);
			// The result is a list of SongMetadata, or null on a failed status. zanHasMore is
			// updated as a side effect.
			return parseZanList(bodyString);
		} 
		catch (Exception e) 
		{
			throw new DataFetchException();
		}
	}

	public int addZan(String photoId, String userId, ExportSongInfo photoSong) throws NetworkException, DataFetchException
	{
		if (!NetworkClient.isNetworkAvailable())
		{
			throw new NetworkException();
		}
		if (client == null)
		{
			client = new NetworkClient();
		}
		try 
		{
			if (userId == null || userId.trim().length() == 0) userId = "0";
			String postContent = "photoId=" + photoId + "&userId=" + userId;
			String url = UrlConfig.resolveUrl(ApiEndpoint.ADD_PHOTO_ZAN);
			String bodyString = client.sendPostForString(url, KCryptor.encrypt(postContent.getBytes()));
			// photoSong is updated in place by the parser, so callers can read its new vipOnly and
			// count after the call.
			return parseAddZanResult(bodyString, photoSong);
		} catch (Exception e) {
			throw new DataFetchException();
		}
	}

	/**
	 * 更新相片位置
	 * @param userId 用户id
	 * @param orderStr 顺序字符串
	 * @return 0-成功 1-失败
	 */
	public int updatePhotoPosition(String userId, String orderStr) throws NetworkException, DataFetchException
	{
		if (!NetworkClient.isNetworkAvailable())
		{
			throw new NetworkException();
		}
		if (client == null)
		{
			client = new NetworkClient();
		}
		try 
		{
			String postContent = "userId=" + userId + "&orderStr=" + orderStr;
			String url = UrlConfig.resolveUrl(ApiEndpoint.UPDATE_PHOTO_POSITION);
			String bodyString = client.sendPostForString(url, KCryptor.encrypt(postContent.getBytes()));
			int state = 1;
			// Only "0" gives 0. A JSONException returns 1 without throwing, while a send failure
			// becomes DataFetchException.
			if (bodyString == null || bodyString.length() <= 0) return state;
			try 
			{	
				JSONObject jObject = new JSONObject(bodyString);
			    if (jObject.isNull("o")) return state;
			    String stateStr = jObject.getString("o");
			    if (("0").equals(stateStr))
				{
				    state = 0;
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			return state;
		} 
		catch (Exception e) 
		{
			throw new DataFetchException();
		}
	}
	
	/**
	 * 上传相片
	 * @param photoId 图片id
	 * @param filePath 文件路径
	 * @return 服务器返回内容
	 */
	public String uploadPhoto(String photoId, String filePath) throws Exception
	{
		// Returns null without sending anything when photoId is null or filePath is null or empty.
		if (photoId == null || filePath == null || filePath.length() <= 0) return null;
		if (!NetworkClient.isNetworkAvailable())
		{
			throw new NetworkException();
		}
		if (client == null)
		{
			client = new NetworkClient();
		}
		// These parses are outside the try, so a non-numeric photoId or channel id throws
		// NumberFormatException directly to the caller.
		byte[] photoIdCode = ByteUtils.intToBytes(Integer.parseInt(photoId), false);
		byte[] channelBuf = ByteUtils.intToBytes(Integer.valueOf(DeviceInfo.getChannelId()), false);
		try
		{
			// The file is read through DataCacheUtil, which returns its decrypted bytes.
			byte[] photoCode = DataCacheUtil.INSTANCE.readDecryptedBytes(filePath);
			//依次为 photoId、渠道号、文件长度、文件内容
			byte[] postData = concatBytes(photoCode, concatBytes(ByteUtils.intToBytes(photoCode.length, false), concatBytes(channelBuf, concatBytes(photoIdCode, null))));
			String url = UrlConfig.resolveUrl(ApiEndpoint.UPLOAD_PHOTO);
			return client.sendPostForString(url, KCryptor.encrypt(postData));
		}
		catch (Exception e)
		{
			// Callers get a plain Exception that carries only the original message.
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * 上传相片列表
	 * @param photoId id
	 * @param list 相片文件路径列表
	 * @param description 描述
	 * @return 服务器返回内容
	 */
	public String uploadPhotoList(String photoId, ArrayList<String> list, String description) throws Exception
	{
		// Only null photoId or null list return early. An empty list still sends a header with
		// count 0.
		if (photoId == null || list == null || list.size() < 0) return null;
		if (!NetworkClient.isNetworkAvailable())
		{
			throw new NetworkException();
		}
		if (client == null)
		{
			client = new NetworkClient();
		}
		
		// Missing files are removed from the caller's list in place. Going backwards keeps the
		// indexes still to visit unchanged, and the count sent is taken after this filtering.
		for (int i = list.size() - 1; i >= 0; i--)
		{
			if (!DataCacheUtil.INSTANCE.fileExists(list.get(i)))
			{
				list.remove(i);
			}
		}
		
		byte[] photoIdCode = ByteUtils.intToBytes(Integer.parseInt(photoId), false);
		byte[] channelBuf = ByteUtils.intToBytes(Integer.valueOf(DeviceInfo.getChannelId()), false);
		byte[] lenCode = ByteUtils.intToBytes(list.size(), false);
		try
		{
			// The header holds the photo id, the channel id and the file count, in that order.
			byte[] postData = concatBytes(lenCode, concatBytes(channelBuf, concatBytes(photoIdCode, null)));
			String file;
			byte[] buf;
			for (int i = 0; i < list.size(); i++)
			{
				file = list.get(i);
				buf = DataCacheUtil.INSTANCE.readDecryptedBytes(file);
				// Each file is appended as its length followed by its bytes, in list order. For
				// two files a and b, the body is id|channel|2|len(a)|a|len(b)|b.
				postData = concatBytes(buf, concatBytes(ByteUtils.intToBytes(buf.length, false), postData));
			}
			if (description != null && description.length() > 0)
			{
				buf = description.getBytes( "UTF-8" );
				// A non-empty description goes last as a length and UTF-8 bytes, after all file
				// blocks.
				postData = concatBytes(buf, concatBytes(ByteUtils.intToBytes(buf.length, false), postData));
				AppLog.getInstance().logDebug("uploadAlbumList description = " + description);
			}
			String url = UrlConfig.resolveUrl(ApiEndpoint.UPLOAD_PHOTO_LIST);
			// The server reply is returned as raw text without parsing.
			String result = client.sendPostForString(url, KCryptor.encrypt(postData));
			AppLog.getInstance().logDebug("uploadAlbumList result = " + result);
			return result;
		}
		catch (Exception e)
		{
			AppLog.getInstance().logDebug("uploadAlbumList Exception e");
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
	}
}
