/*
 * Calls album endpoints on the server and turns their JSON replies into app objects or short
 * status strings. Each public method first checks network availability and throws NetworkException
 * when it is off. It then lazily creates the shared NetworkClient and builds either a GET query
 * string or an encrypted POST body. The reply goes to one of the private parsers. Create and
 * update requests instead pack their fields into a length-prefixed byte buffer through
 * encodeAlbumPayload and encrypt it with KCryptor. Failures inside each request's try block are
 * caught, so callers see null rather than an exception.
 */
package api;

import com.app.hero.ui.context.ScreenAdapter;
import com.welrafen.kcrypt.KCryptor;

import app.album.ContentPathResolver;
import app.emoji.bean.LocalSong;
import app.emoji.bean.TrackList;
import app.emoji.bean.UserProfile;
import app.error.NetworkException;
import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.order.Item;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.ByteUtils;
import app.util2.CacheKeys;
import app.util2.ImageUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumApi
{
    /**
     * Shared by every request method, and each one creates it when it is null. The zoom list, add
     * list, favorites, search, collect and favorite-delete methods reset it to null afterwards, so
     * their next call starts with a fresh client.
     */
    private NetworkClient client = null;

    /**
     * 分享相册
     * 
     * @param albumId
     * @param shareContent
     * @param uId
     * @return
     * @throws NetworkException
     */
    public String shareAlbum(String albumId, String shareContent, String uId)
            throws NetworkException
    {
        // Checked before anything else, so with no network the caller gets NetworkException and no
        // client is created and no request is sent; the catch below means this is the only
        // exception the method lets out.
        if (!NetworkClient.isNetworkAvailable())
        {
            throw new NetworkException();
        }
        String msg = null;
        // Built on first use and kept in the field, so later calls on this instance reuse it
        // unless a method clears it.
        if (client == null)
        {
            client = new NetworkClient();
        }
        try
        {
            String url = UrlConfig.resolveUrl(ApiEndpoint.SHARE_ALBUM);
            // Builds a form-style body: uId 9, albumId 12 and content "hi" give
            // uId=9&albumId=12&shareConetent=hi, and the server reads the keys exactly as spelled
            // here.
            String param = "uId=" + uId + "&albumId=" + albumId
                    + "&shareConetent=" + shareContent;
            // The parameter string goes through AppUtils.encryptString, and the resulting string
            // is what gets posted.
            String result = client.sendPostForString(url,
                    AppUtils.encryptString(param));
            // parseResultMessage yields "0" on success, otherwise the server's "m" text or null.
            msg = parseResultMessage(result);

        }
        catch (Exception e)
        {
        }
        // Null means one of four things: an exception was thrown, the reply was blank, the reply
        // was not JSON, or it had neither a "0" status nor a message.
        return msg;
    }

    /**
     * 删除相册
     * 
     * @param userId
     * @param albumIds
     * @return
     * @throws NetworkException
     */
    public String deleteAlbum(String userId, String albumIds)
            throws NetworkException
    {
        if (!NetworkClient.isNetworkAvailable())
        {
            throw new NetworkException();
        }
        String msg = null;
        if (client == null)
        {
            client = new NetworkClient();
        }

        try
        {
            String url = UrlConfig.resolveUrl(ApiEndpoint.DELETE_ALBUM);
            // albumIds is sent as a single ids value exactly as passed in; this method does no
            // splitting or joining.
            String param = "ids=" + albumIds + "&userId=" + userId;
            String result = client.sendPostForString(url,
                    AppUtils.encryptString(param));
            msg = parseResultMessage(result);
        }
        catch (Exception e)
        {
        }
        return msg;
    }

    /**
     * 向相册中添加内容
     * 
     * @param albumIds
     * @param trackIds
     * @return
     * @throws NetworkException
     */
    public String addRecordToAlbum(String albumIds, String trackIds)
            throws NetworkException
    {
        if (!NetworkClient.isNetworkAvailable())
        {
            throw new NetworkException();
        }
        String msg = null;
        if (client == null)
        {
            client = new NetworkClient();
        }

        try
        {
            // Both id strings are passed through unchanged, and trackIds goes out under the key
            // recordIds.
            String param = "albumIds=" + albumIds + "&recordIds=" + trackIds;
            // Logs the parameter string as built, ahead of encryption.
            AppLog.logKlog("album--->>>addRecordToAlbum params:" + param);
            String url = UrlConfig.resolveUrl(ApiEndpoint.ADD_RECORD_TO_ALBUM);
            String result = client.sendPostForString(url,
                    AppUtils.encryptString(param));
            msg = parseResultMessage(result);
        }
        catch (Exception e)
        {
        }
        return msg;
    }

    /**
     * 获取相册详细信息
     * 
     * @return
     * @throws NetworkException
     */
    public UserProfile getAlbumDetail(String albumId, String userId)
            throws NetworkException
    {
        if (!NetworkClient.isNetworkAvailable())
        {
            throw new NetworkException();
        }
        if (client == null)
        {
            client = new NetworkClient();
        }
        UserProfile album = null;
        try
        {

            String url = UrlConfig.resolveUrl(ApiEndpoint.ALBUM_DETAIL);
            // Appends the query by hand: albumId 7 and userId 3 give the resolved URL followed by
            // ?albumId=7&userId=3.
            url += "?albumId=";
            url += albumId;
            url += "&userId=";
            url += userId;
            // This lookup is a GET through sendGet2 with a plain query string rather than an
            // encrypted POST body.
            String result = this.client.sendGet2(url);
            album = parseAlbumDetail(result);
        }
        catch (Exception ex)
        {
        }

        // Null if the network call or the parsing threw, or the server returned a status other
        // than "0".
        return album;
    }

    /**
     * Maps a single-profile JSON object with short keys onto UserProfile. Blank input gives null,
     * and so does text that is not a JSON object, because the constructor throws before the
     * profile exists. A JSONException later on returns the profile filled so far.
     */
    private UserProfile parseAlbumDetail(String result)
    {
        if (result == null || result.trim().length() <= 0)
        {
            return null;
        }
        UserProfile up = null;
        try
        {
            JSONObject object = new JSONObject(result);
            // Acts as a status gate: a present "o" other than "0" rejects the whole reply with
            // null, while a missing or JSON-null "o" is accepted like "0". For example {"o":"1"}
            // gives null, and {"a":"5"} gives a profile with only the user id set.
            if (!object.isNull("o")
                    && !"0".equals(object.optString("o")))
            {
                return null;
            }
            up = new UserProfile();
            // Each field is copied only when its key is present and not JSON null, so absent keys
            // leave the UserProfile defaults untouched.
            if (!object.isNull("a"))
            {
                up.setUserId(object
                        .optString("a"));
            }

            if (!object.isNull("b"))
            {
                up.setNickname(object
                        .optString("b"));
            }

            if (!object.isNull("c"))
            {
                up.setAvatarUrl(object
                        .optString("c"));
            }

            if (!object.isNull("d"))
            {
                up.setEmail(object
                        .optString("d"));
            }

            if (!object.isNull("e"))
            {
                // optInt converts numeric or numeric-string values, and a value it cannot convert
                // yields 0.
                up.setLevel(object
                        .optInt("e"));
            }

            if (!object.isNull("f"))
            {
                up.setPhone(object
                        .optString("f"));
            }

            if (!object.isNull("g"))
            {
                // getJSONArray throws JSONException when "g" is not an array. That ends parsing
                // and returns the profile without the list and without the later fields m, h, i, j
                // and k.
                JSONArray array = object
                        .getJSONArray("g");
                ArrayList<Item> list = null;
                // An empty array leaves list null, so setFriends receives null rather than an
                // empty list.
                if (array != null
                        && array.length() > 0)
                {
                    list = new ArrayList<Item>();
                    for (int i = 0; i < array
                            .length(); i++)
                    {
                        JSONObject categoryJson = array
                                .getJSONObject(i);
                        // One Item is added per array element. getJSONObject throws on a
                        // non-object element, which abandons the whole list and every field after
                        // it.
                        Item category = new Item();
                        if (categoryJson != null)
                        {
                            if (!categoryJson.isNull("g1"))
                            {
                                category.setProductCode(categoryJson
                                        .optString("g1"));
                            }
                            if (!categoryJson.isNull("g2"))
                            {
                                category.setDescription(categoryJson
                                        .optString("g2"));
                            }
                            if (!categoryJson.isNull("g3"))
                            {
                                category.setProductName(categoryJson
                                        .optString("g3"));
                            }
                            if (!categoryJson.isNull("g4"))
                            {
                                category.setPackSize(categoryJson
                                        .optInt("g4"));
                            }
                            if (!categoryJson.isNull("g5"))
                            {
                                category.setImagePath(categoryJson
                                        .optString("g5"));
                            }
                            if (!categoryJson.isNull("g6"))
                            {
                                category.setCategory(categoryJson
                                        .optString("g6"));
                            }
                            if (!categoryJson.isNull("g7"))
                            {
                                category.setQuantity(categoryJson
                                        .optInt("g7"));
                            }
                            if (!categoryJson.isNull("g8"))
                            {
                                category.setStock(categoryJson
                                        .optInt("g8"));
                            }
                            if (!categoryJson.isNull("g9"))
                            {
                                category.setSequence(categoryJson
                                        .optInt("g9"));
                            }
                            if (!categoryJson.isNull("g10"))
                            {
                                // Only the integer 1 marks the item active; any other value,
                                // including 0 or a non-number, sets it inactive.
                                category.setActive(categoryJson
                                        .optInt("g10") == 1 ? true
                                        : false);
                            }
                        }
                        list.add(category);
                    }
                }
                up.setFriends(list);
            }

            // Here "m" fills the region, while in the other parsers the same key is a message or
            // description.
            if (!object.isNull("m"))
            {
                up.setRegion(object
                        .optString("m"));
            }

            if (!object.isNull("h"))
            {
                up.setProvince(object
                        .optString("h"));
            }

            if (!object.isNull("i"))
            {
                up.setCity(object
                        .optString("i"));
            }

            if (!object.isNull("j"))
            {
                up.setToken(object
                        .optString("j"));
            }

            if (!object.isNull("k"))
            {

                // Only 1 sets VIP; any other value stores false.
                up.setVip(object
                        .optInt("k") == 1 ? true
                        : false);
            }

        } catch (JSONException e)
        {
        }
        return up;
    }

    /**
     * 获取zoom相册
     * 
     * @return
     * @throws NetworkException
     */
    public TrackList getAlbumListForZoom(String userId, int page)
            throws NetworkException
    {
        if (!NetworkClient.isNetworkAvailable())
        {
            throw new NetworkException();
        }
        if (client == null)
        {
            client = new NetworkClient();
        }
        // The URL is built before the try: uId 5 and page 2 give the resolved URL followed by
        // ?uId=5&page=2.
        String url = UrlConfig.resolveUrl(ApiEndpoint.GET_ALBUM_LIST_FOR_ZOOM);
        url += "?uId=";
        url += userId;
        url += "&page=";
        url += page;
        TrackList trackList = null;
        try
        {
            String result = this.client.sendGet2(url);
            // Shares parseAlbumList with the favorites methods, so the same short track keys apply
            // to this reply.
            trackList = parseAlbumList(result);
        }
        catch (Exception ex)
        {
        }
        finally
        {
            // Runs whether the request succeeded or threw, clearing the shared client so the next
            // request method creates a new one.
            client = null;
        }
        return trackList;
    }

    /**
     * 获取可添加相册的列表
     * 
     * @return
     * @throws NetworkException
     */
    public TrackList getAlbumListForAddAlbum(String userId, int page,
            String recordIds) throws NetworkException
    {
        if (!NetworkClient.isNetworkAvailable())
        {
            throw new NetworkException();
        }
        if (client == null)
        {
            client = new NetworkClient();
        }
        String url = UrlConfig.resolveUrl(ApiEndpoint.GET_ALBUM_LIST_FOR_ADD_ALBUM);
        url += "?uId=";
        url += userId;
        url += "&page=";
        url += page;
        // recordIds is appended to the query as passed, after uId and page.
        url += "&recordIds=";
        url += recordIds;
        TrackList trackList = null;
        try
        {
            String result = this.client.sendGet2(url);
            // Uses parseAlbumListForAdd, whose track key layout differs from parseAlbumList.
            trackList = parseAlbumListForAdd(result);
        }
        catch (Exception ex)
        {
        }
        finally
        {
            client = null;
        }
        return trackList;
    }

    /**
     * Builds a TrackList from a reply whose track objects use a different key layout from
     * parseAlbumList. The URL comes from a7 and the bitrate from a10, while a4 and a11 are not
     * read and no file type is set. Blank input gives null, and a JSONException keeps whatever was
     * set before it.
     */
    private TrackList parseAlbumListForAdd(String result)
    {
        if (result == null || result.trim().length() <= 0)
        {
            return null;
        }

        TrackList playList = new TrackList();

        try
        {
            JSONObject object = new JSONObject(result);
            if (!object.isNull("o"))
            {
                // The raw "o" value is stored as the description first. A present "m" further down
                // replaces it, so {"o":"0","m":"ok"} ends with description "ok".
                playList.setDescription(object
                        .optString("o"));
            }

            // Stays null unless "a" holds a non-empty array, so callers can see null tracks here,
            // unlike with parseAlbumList.
            ArrayList<LocalSong> list = null;
            if (!object.isNull("a"))
            {

                JSONArray array = object
                        .getJSONArray("a");

                if (array != null
                        && array.length() > 0)
                {
                    list = new ArrayList<LocalSong>();
                    for (int i = 0; i < array
                            .length(); i++)
                    {
                        JSONObject categoryJson = array
                                .getJSONObject(i);
                        LocalSong category = new LocalSong();
                        if (categoryJson != null)
                        {
                            if (!categoryJson.isNull("a1"))
                            {
                                category.setTitle(categoryJson
                                        .optString("a1"));
                            }
                            if (!categoryJson.isNull("a2"))
                            {
                                category.setArtist(categoryJson
                                        .optString("a2"));
                            }
                            if (!categoryJson.isNull("a3"))
                            {
                                category.setCoverUrl(categoryJson
                                        .optString("a3"));
                            }
                            // Key a4 is skipped in this layout, and a5 is still the track number.
                            if (!categoryJson.isNull("a5"))
                            {
                                category.setTrackNo(categoryJson
                                        .optInt("a5"));
                            }

                            if (!categoryJson.isNull("a6"))
                            {
                                category.setAlbum(categoryJson
                                        .optString("a6"));
                            }

                            // The URL is read from a7 here, whereas parseAlbumList reads it from
                            // a4.
                            if (!categoryJson.isNull("a7"))
                            {
                                category.setUrl(categoryJson
                                        .optString("a7"));
                            }

                            if (!categoryJson.isNull("a8"))
                            {
                                category.setDuration(categoryJson
                                        .optInt("a8"));
                            }

                            if (!categoryJson.isNull("a9"))
                            {
                                category.setSize(categoryJson
                                        .optInt("a9"));
                            }
                            // Bitrate sits under a10 in this layout, while parseAlbumList keeps it
                            // under a7.
                            if (!categoryJson.isNull("a10"))
                            {
                                category.setBitrate(categoryJson
                                        .optInt("a10"));
                            }

                        }
                        list.add(category);
                    }
                }
                // Reached only when "a" is present: an empty array passes null, and an absent "a"
                // leaves the TrackList default.
                playList.setTracks(list);
            }

            if (!object.isNull("m"))
            {
                playList.setDescription(object
                        .optString("m"));
            }

            if (!object.isNull("b"))
            {
                // The count is taken as an int, and "n" below is stored through setEnabled as an
                // int as well.
                playList.setCount(object
                        .optInt("b"));
            }
            if (!object.isNull("p"))
            {
                playList.setName(object
                        .optString("p"));
            }

            if (!object.isNull("n"))
            {
                playList.setEnabled(object
                        .optInt("n"));
            }

            if (!object.isNull("h"))
            {
                playList.setTitle(object
                        .optString("h"));
            }

        } catch (JSONException e)
        {
        }
        // Not null once the input is non-blank; text that fails to parse as JSON yields a
        // TrackList with nothing set.
        return playList;
    }

    /**
     * 获取用户收藏的相册列表
     * 
     * @return
     * @throws NetworkException
     */
    public TrackList getUserFavoriteAlbums(String userId, int page)
            throws NetworkException
    {
        if (!NetworkClient.isNetworkAvailable())
        {
            throw new NetworkException();
        }
        if (client == null)
        {
            client = new NetworkClient();
        }
        TrackList trackList = null;
        try
        {

            String url = UrlConfig.resolveUrl(ApiEndpoint.USER_FAVORITE_ALBUM_LIST);
            // The favorites list is fetched by encrypted POST rather than GET, with a body such as
            // userId=4&page=1.
            String param = "userId=" + userId + "&page=" + page;
            String result = this.client.sendPostForString(url,
                    AppUtils.encryptString(param));
            trackList = parseAlbumList(result);
        }
        catch (Exception ex)
        {
        }
        finally
        {
            // Clears the shared client whether the post succeeded or threw.
            client = null;
        }
        return trackList;
    }

    /**
     * 搜索用户收藏的相册列表
     * 
     * @return
     * @throws NetworkException
     */
    public TrackList searchFavoriteAlbums(String userId, int page,
            String keyWord) throws NetworkException
    {
        if (!NetworkClient.isNetworkAvailable())
        {
            throw new NetworkException();
        }
        if (client == null)
        {
            client = new NetworkClient();
        }
        TrackList trackList = null;
        try
        {

            String url = UrlConfig.resolveUrl(ApiEndpoint.SEARCH_FAVORITE_ALBUM_LIST);

            // The search word is appended as is, for example userId=4&page=1&word=jazz, before
            // encryption.
            String param = "userId=" + userId + "&page=" + page + "&word="
                    + keyWord;
            String result = this.client.sendPostForString(url,
                    AppUtils.encryptString(param));
            trackList = parseAlbumList(result);
        }
        catch (Exception ex)
        {
        }
        finally
        {
            client = null;
        }
        return trackList;
    }

    /**
     * 收藏相册
     * 
     * @param userId
     * @param albumId
     * @return
     * @throws NetworkException
     */
    public String collectAlbum(String userId, String albumId)
            throws NetworkException
    {
        if (!NetworkClient.isNetworkAvailable())
        {
            throw new NetworkException();
        }
        if (client == null)
        {
            client = new NetworkClient();
        }
        String msg = null;
        try
        {

            String url = UrlConfig.resolveUrl(ApiEndpoint.COLLECT_ALBUM);
            // The reply goes through parseResultMessage, so "0" signals success and anything else
            // is the server's message or null.
            String param = "userId=" + userId + "&albumId=" + albumId;
            String result = this.client.sendPostForString(url,
                    AppUtils.encryptString(param));
            msg = parseResultMessage(result);
        }
        catch (Exception ex)
        {
        }
        finally
        {
            client = null;
        }
        return msg;
    }

    /**
     * 删除用户收藏的相册
     * 
     * @param userId
     * @param albumIds
     * @return
     * @throws NetworkException
     */
    public String deleteUserFavoriteAlbum(String userId, String albumIds)
            throws NetworkException
    {
        if (!NetworkClient.isNetworkAvailable())
        {
            throw new NetworkException();
        }
        if (client == null)
        {
            client = new NetworkClient();
        }
        String msg = null;
        try
        {

            String url = UrlConfig.resolveUrl(ApiEndpoint.DELETE_USER_FAVORITE_ALBUM);
            // This delete sends its list under albumIds, whereas deleteAlbum sends its ids under
            // ids.
            String param = "userId=" + userId + "&albumIds=" + albumIds;
            String result = this.client.sendPostForString(url,
                    AppUtils.encryptString(param));
            msg = parseResultMessage(result);
        }
        catch (Exception ex)
        {
        }
        finally
        {
            client = null;
        }
        return msg;
    }

    /**
     * 更新相册
     * 
     * @param id
     * @param name
     * @param abstractContent
     * @param coverUrl
     * @param audios
     * @return
     */
    public String updateAlbum(String id, String name, String abstractContent,
            String coverUrl, String audios) throws NetworkException
    {
        if (!NetworkClient.isNetworkAvailable())
        {
            throw new NetworkException();
        }
        String msg = null;
        if (client == null)
        {
            client = new NetworkClient();
        }
        try
        {
            // Update and make share encodeAlbumPayload and differ only in endpoint; the first
            // argument, id here and uUd in makeAlbum, lands in the same leading int field.
            String url = UrlConfig.resolveUrl(ApiEndpoint.UPDATE_ALBUM);

            // Gives null when id, name, abstractContent or audios is blank, while coverUrl may be
            // null.
            byte[] bytes = encodeAlbumPayload(id, name, abstractContent,
                    coverUrl, audios);

            // The binary payload is encrypted with KCryptor.encrypt instead of
            // AppUtils.encryptString, since it is a byte array rather than a form string.
            String result = this.client.sendPostForString(url,
                    KCryptor.encrypt(bytes));
            msg = parseResultMessage(result);
        }
        catch (Exception e)
        {
        }
        return msg;
    }

    /**
     * 制作相册
     * 
     * @param uUd
     * @param name
     * @param abstractContent
     * @param coverUrl
     * @param audios
     * @return
     * @throws NetworkException
     */
    public String makeAlbum(String uUd, String name, String abstractContent,
            String coverUrl, String audios) throws NetworkException
    {
        if (!NetworkClient.isNetworkAvailable())
        {
            throw new NetworkException();
        }
        String msg = null;
        if (client == null)
        {
            client = new NetworkClient();
        }

        try
        {
            String url = UrlConfig.resolveUrl(ApiEndpoint.MAKE_ALBUM);

            // uUd is parsed to an int for the leading field, so its value is whatever
            // AppUtils.parseIntSafe returns for that text.
            byte[] bytes = encodeAlbumPayload(uUd, name, abstractContent,
                    coverUrl, audios);

            String result = this.client.sendPostForString(url,
                    KCryptor.encrypt(bytes));
            msg = parseResultMessage(result);
        }
        catch (Exception e)
        {
        }
        return msg;
    }

    /**
     * 编码相册属性为字节数组（各字段前带长度）
     * 
     * @param id 相册id
     * @param subj 相册标题
     * @param desp 相册简要
     * @param albumSmallHead 相册封面
     * @param records
     * @return
     */
    private byte[] encodeAlbumPayload(String id, String subj, String desp,
            String albumSmallHead, String records)
    {
        // Builds the binary body for makeAlbum and updateAlbum in the order id, subj, desp, cover
        // image, records. Each part except the id follows its own length prefix. With n-byte
        // prefixes from ByteUtils.intToBytes, subj "ab", desp "x", no cover and records "1,2" take
        // n + (n+2) + (n+1) + n + (n+3) = 5n+6 bytes.
        byte[] bytes = null;
        // Only the cover is optional; any blank required field returns null before any image work
        // starts.
        if (id == null || id.trim().length() <= 0 || subj == null
                || subj.trim().length() <= 0 || desp == null
                || desp.trim().length() <= 0 || records == null
                || records.trim().length() <= 0)
        {
            return bytes;
        }
        int bytesLength = 0;
        // The id is written as a bare int with no length prefix.
        byte[] a1 = ByteUtils.intToBytes(AppUtils.parseIntSafe(id), false);
        bytesLength += a1.length;
        try
        {
            // Lengths are byte counts of the UTF-8 encoding, not character counts: a two-character
            // Chinese title such as 相册 encodes to 6 bytes, so its prefix holds 6.
            byte[] a2 = subj.getBytes("utf-8");
            byte[] a2Length = ByteUtils.intToBytes(a2.length, false);
            bytesLength += a2Length.length + a2.length;

            byte[] a3 = desp.getBytes("utf-8");
            byte[] a3Length = ByteUtils.intToBytes(a3.length, false);
            bytesLength += a3Length.length + a3.length;
            byte[] a4 = null;
            byte[] a4Length = null;
            // A non-null cover always goes through the image path, and an empty string takes this
            // branch too rather than the zero-length one.
            if (albumSmallHead != null)
            {
                boolean isSysAvatar = false;
                // A cover path inside the app's cache dir is flagged as a system avatar
                // before it is copied to the cache.
                if (albumSmallHead.contains(CacheKeys.getCacheDir()))
                {
                    isSysAvatar = true;
                }
                // The path returned by the cache copy replaces the argument, and that returned
                // path is the one decoded below.
                albumSmallHead = ContentPathResolver.getInstance()
                        .copyPathToCache(albumSmallHead, isSysAvatar);
                // The cover is cropped to a square whose side is 512 passed through
                // ScreenAdapter.scaleIntToPx, so its pixel size follows that scaling.
                int size = ScreenAdapter.scaleIntToPx(512);
                // The cropped bitmap is re-encoded as PNG, so the prefix counts PNG bytes, not the
                // size of the source file.
                a4 = ByteUtils.toPngBytes(ImageUtils.loadCenterCropped(
                        albumSmallHead, size, size));
                a4Length = ByteUtils.intToBytes(a4.length, false);
                bytesLength += a4Length.length + a4.length;
            }
            else
            {
                // With no cover, only a length prefix parsed from "0" is written and no image
                // bytes follow, so the records field still comes next in order.
                a4Length = ByteUtils.intToBytes(
                        AppUtils.parseIntSafe("0"), false);
                bytesLength += a4Length.length;
            }

            byte[] a5 = records.getBytes("utf-8");
            byte[] a5Length = ByteUtils.intToBytes(a5.length, false);
            bytesLength += a5Length.length + a5.length;

            // Allocated only after every part and its prefix has been summed, so the copies below
            // fill it exactly. Adding a field means updating both the sum and the copy sequence.
            bytes = new byte[bytesLength];
            int curIndex = 0;
            // curIndex advances by each part's length, and the copy order must match the field
            // order the length sum assumed.
            System.arraycopy(a1, 0, bytes, curIndex, a1.length);
            curIndex += a1.length;
            System.arraycopy(a2Length, 0, bytes, curIndex, a2Length.length);
            curIndex += a2Length.length;
            System.arraycopy(a2, 0, bytes, curIndex, a2.length);
            curIndex += a2.length;
            System.arraycopy(a3Length, 0, bytes, curIndex, a3Length.length);
            curIndex += a3Length.length;
            System.arraycopy(a3, 0, bytes, curIndex, a3.length);
            curIndex += a3.length;
            System.arraycopy(a4Length, 0, bytes, curIndex, a4Length.length);
            curIndex += a4Length.length;
            // Image bytes are copied only when a cover was encoded; otherwise the zero prefix
            // stands alone.
            if (a4 != null)
            {
                System.arraycopy(a4, 0, bytes, curIndex, a4.length);
                curIndex += a4.length;
            }

            System.arraycopy(a5Length, 0, bytes, curIndex, a5Length.length);
            curIndex += a5Length.length;
            System.arraycopy(a5, 0, bytes, curIndex, a5.length);
        } catch (Exception e)
        {
            // Failures in UTF-8 encoding, cache copying or image loading happen before the buffer
            // exists, so in those cases null is returned.
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Reduces a reply to a status string. A present "o" equal to "0" gives "0"; otherwise the "m"
     * value is returned if present, else null. For example {"o":"0","m":"done"} gives "0",
     * {"o":"3","m":"exists"} gives "exists", and {"o":"3"} gives null.
     */
    private String parseResultMessage(String result)
    {
        if (result == null || result.trim().length() <= 0)
        {
            return null;
        }
        String msg = null;
        try
        {
            JSONObject object = new JSONObject(result);

            // Success is checked before the message, so a "0" reply never returns its "m" text.
            if (!object.isNull("o")
                    && "0".equals(object.optString("o")))
            {
                return "0";// 服务器返回的
            }

            if (!object.isNull("m"))
            {
                msg = object.optString("m");
            }

        } catch (JSONException e)
        {
            // Text that is not a JSON object is logged here, and the method returns null.
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Builds a TrackList for the zoom, favorites and favorites-search replies. Blank input gives
     * null. Otherwise a TrackList is returned, and its tracks are set to an empty list when "a" is
     * missing or empty, unless parsing throws first.
     */
    private TrackList parseAlbumList(String result)
    {
        if (result == null || result.trim().length() <= 0)
        {
            return null;
        }

        TrackList playList = new TrackList();

        try
        {
            JSONObject object = new JSONObject(result);
            if (!object.isNull("o"))
            {
                playList.setDescription(object
                        .optString("o"));
            }

            // Created up front so that a missing or empty "a" still yields an empty, non-null
            // track list.
            ArrayList<LocalSong> list = new ArrayList<LocalSong>();
            if (!object.isNull("a"))
            {

                JSONArray array = object
                        .getJSONArray("a");

                if (array != null
                        && array.length() > 0)
                {

                    for (int i = 0; i < array
                            .length(); i++)
                    {
                        JSONObject categoryJson = array
                                .getJSONObject(i);
                        LocalSong category = new LocalSong();
                        if (categoryJson != null)
                        {
                            if (!categoryJson.isNull("a1"))
                            {
                                category.setTitle(categoryJson
                                        .optString("a1"));
                            }
                            if (!categoryJson.isNull("a2"))
                            {
                                category.setArtist(categoryJson
                                        .optString("a2"));
                            }
                            if (!categoryJson.isNull("a3"))
                            {
                                category.setCoverUrl(categoryJson
                                        .optString("a3"));
                            }
                            // In this layout a4 is the URL, whereas parseAlbumListForAdd reads the
                            // URL from a7.
                            if (!categoryJson.isNull("a4"))
                            {
                                category.setUrl(categoryJson
                                        .optString("a4"));
                            }
                            if (!categoryJson.isNull("a5"))
                            {
                                category.setTrackNo(categoryJson
                                        .optInt("a5"));
                            }

                            if (!categoryJson.isNull("a6"))
                            {
                                category.setAlbum(categoryJson
                                        .optString("a6"));
                            }

                            // a7 holds the bitrate here, and a10 and a11 carry the file type and
                            // file name, neither of which the add-list layout reads.
                            if (!categoryJson.isNull("a7"))
                            {
                                category.setBitrate(categoryJson
                                        .optInt("a7"));
                            }

                            if (!categoryJson.isNull("a8"))
                            {
                                category.setDuration(categoryJson
                                        .optInt("a8"));
                            }

                            if (!categoryJson.isNull("a9"))
                            {
                                category.setSize(categoryJson
                                        .optInt("a9"));
                            }

                            if (!categoryJson.isNull("a10"))
                            {
                                category.setFileType(categoryJson
                                        .optString("a10"));
                            }

                            if (!categoryJson.isNull("a11"))
                            {
                                category.setFileName(categoryJson
                                        .optString("a11"));
                            }

                        }
                        list.add(category);
                    }
                }

            }
            playList.setTracks(list);
            // As in the add-list parser, "m" overwrites the description taken from "o".
            if (!object.isNull("m"))
            {
                playList.setDescription(object
                        .optString("m"));
            }

            if (!object.isNull("b"))
            {
                playList.setCount(object
                        .optInt("b"));
            }
            if (!object.isNull("p"))
            {
                playList.setName(object
                        .optString("p"));
            }

            if (!object.isNull("n"))
            {
                playList.setEnabled(object
                        .optInt("n"));
            }

            if (!object.isNull("h"))
            {
                playList.setTitle(object
                        .optString("h"));
            }

        } catch (JSONException e)
        {
        }
        // Partly filled if a JSONException stopped parsing midway.
        return playList;
    }
}
