/*
 * Singleton that fetches emoji pack details and page lists from the server, buys packs, and keeps
 * local emoticon records through EmoticonDao. Each network method throws NetworkException before
 * any request when the network is unavailable, creates a NetworkClient into the shared http field,
 * and clears it in finally, so every call uses a new client. Replies are JSON with short keys
 * mapped into entity objects; the detail reply is decrypted with KCryptor first, while list and
 * purchase replies are read as plain strings. Parse errors are printed and the partly filled
 * object is returned, and a null or blank reply yields null.
 */
package app.chat;

import com.welrafen.kcrypt.KCryptor;

import app.chat.db.EmoticonDao;
import app.emoji.bean.RawResponse;
import app.emoji.entity.DownloadItem;
import app.emoji.entity.EmojiDetail;
import app.emoji.entity.MessageHeader;
import app.emoji.entity.MessageSection;
import app.live2.DownloadQueue;
import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.error.NetworkException;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiManager {
    private static EmojiManager instance;

    private final String emoticonPattern = "\\[[^\\]]+\\]";
    private NetworkClient http;
    private DownloadQueue chat;

    private EmoticonDao store;
    private ArrayList<MessageHeader> images;
    private ArrayList<MessageHeader> previews;
    private HashMap<String, String> pathMap;
    private String currentKey;


    private EmojiManager() {
        store = null;
        http = null;
        chat = null;
        pathMap = new HashMap<String, String>();
        images = new ArrayList<MessageHeader>();
        previews = new ArrayList<MessageHeader>();
        currentKey = null;
        store = new EmoticonDao();
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }

    /**
     * Maps the detail reply's keys onto EmojiDetail; because the generic catch takes any
     * exception, a bad element leaves the fields set so far and no headers.
     */
    private EmojiDetail parseDetail(String jsonString) {
        EmojiDetail detail = null;
        if (jsonString == null
                || jsonString.trim().length() <= 0) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(jsonString);
            detail = new EmojiDetail();
            if (!obj.isNull("o"))
                detail.status = obj.optInt("o");
            if (!obj.isNull("m"))
                detail.message = obj.optString("m");
            if (!obj.isNull("a"))
                detail.title = obj.optString("a");
            if (!obj.isNull("b"))
                detail.downloadUrl = obj.optString("b");
            if (!obj.isNull("c"))
                detail.resourceKey = obj.optString("c");
            if (!obj.isNull("d"))
                detail.description = obj.optString("d");
            // baseUrl must be read before the "e" array, whose names are appended to it: f "img/"
            // with e ["a.png"] gives "img/a.png", and when f is absent the prefix is the text
            // "null".
            if (!obj.isNull("f"))
                detail.baseUrl = obj.optString("f");
            if (!obj.isNull("e")) {
                JSONArray ja = obj.getJSONArray("e");
                MessageHeader data;
                ArrayList<MessageHeader> headers;
                String name;
                if (ja != null && ja.length() > 0) {
                    headers = new ArrayList<MessageHeader>();
                    for (int i = 0; i < ja.length(); i++) {
                        data = new MessageHeader();
                        // Elements must be JSON strings; any other type throws ClassCastException,
                        // which the catch below handles.
                        name = (String) ja.get(i);
                        data.description = detail.baseUrl + name;
                        headers.add(data);
                    }
                    detail.headers = headers;
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return detail;
    }

    /**
     * Maps a page of pack items onto MessageSection; only JSONException is caught here.
     */
    private MessageSection parseList(String jsonString) {
        MessageSection section = null;
        if (jsonString == null
                || jsonString.trim().length() <= 0) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(jsonString);
            section = new MessageSection();
            if (!obj.isNull("o"))
                section.index = obj.optInt("o");
            if (!obj.isNull("m"))
                section.title = obj.optString("m");
            if (!obj.isNull("np"))
                section.visible = obj.optInt("np") == 1;
            // subtitle is read before the item array because it prefixes the image and preview
            // paths: h "img/" with a1 "x.png" gives "img/x.png".
            if (!obj.isNull("h"))
                section.subtitle = obj.optString("h");
            if (!obj.isNull("a")) {
                JSONArray ja = obj.getJSONArray("a");
                JSONObject rawData;
                DownloadItem data;
                ArrayList<DownloadItem> items;
                if (ja != null && ja.length() > 0) {
                    items = new ArrayList<DownloadItem>();
                    for (int i = 0; i < ja.length(); i++) {
                        rawData = ja.getJSONObject(i);
                        if (rawData != null) {
                            data = new DownloadItem();
                            if (!rawData.isNull("a1"))
                                data.imageUrl = section.subtitle + rawData.optString("a1");
                            if (!rawData.isNull("a2"))
                                data.name = rawData.optString("a2");
                            if (!rawData.isNull("a3"))
                                data.title = rawData.optString("a3");
                            if (!rawData.isNull("a4"))
                                data.previewUrl = section.subtitle + rawData.optString("a4");
                            if (!rawData.isNull("a11"))
                                data.enabled = rawData.optInt("a11") == 1;
                            if (!rawData.isNull("a12"))
                                data.checksum = rawData.optString("a12");
                            if (!rawData.isNull("a13"))
                                data.fileName = rawData.optString("a13");
                            if (!rawData.isNull("a14"))
                                data.id = rawData.optString("a14");
                            if (!rawData.isNull("a15"))
                                data.extra = rawData.optString("a15");
                            if (!rawData.isNull("a18")){
                                data.width = rawData.optString("a18");
                                // The width and height preferences are overwritten by each item
                                // carrying those keys, so the last such item in the array wins.
                                PrefsHelper.putStringPref("emoticonsWidth",data.width);
                            }

                            if (!rawData.isNull("a19")){
                                data.height = rawData.optString("a19");
                                PrefsHelper.putStringPref("emoticonsHeight",data.height);
                            }
                            items.add(data);
                        }
                    }
                    section.items = items;
                }
            }
        } catch (final JSONException ex) {
            ex.printStackTrace();
        }
        return section;
    }

    /**
     * Only the result code and message are read from a purchase reply.
     */
    private RawResponse parseBuyResult(String jsonString) {
        RawResponse result = null;
        if (jsonString == null
                || jsonString.trim().length() <= 0) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(jsonString);
            result = new RawResponse();
            if (!obj.isNull("o"))
                result.code = obj.optInt("o");
            if (!obj.isNull("m"))
                result.message = obj.optString("m");
        } catch (final JSONException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Sends the purchase parameters encrypted through AppUtils in a POST body; any request or
     * parse error returns null instead of throwing.
     */
    public RawResponse buyEmoji(String userId, String emojiId) throws NetworkException {
        if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
        }
        RawResponse result = null;
        if (http == null) {
            http = new NetworkClient();
        }
        String params = "userId=" + userId
                + "&emojiId=" + emojiId;
        try {
            String jsonString = http.sendPostForString(UrlConfig.resolveUrl(ApiEndpoint.BUY_EMOJI),
                    AppUtils.encryptString(params));
            result = parseBuyResult(jsonString);
        } catch (final Exception ex) {
        } finally {
            http = null;
        }
        return result;
    }

    /**
     * Deletes the user's record for the pack and, when no record for that emoji ID remains, clears
     * the pack's cache directory and its contents.
     */
    public void saveEmoji(String userId, String emojiId) {
        store.deleteEmoticon(userId, emojiId);
        boolean b = store.hasEmoticonByName(emojiId);
        if (!b) {
            String cacheDir = CacheKeys.getEmojiDir() + "/" + emojiId;
            DataCacheUtil.INSTANCE.clearDirectory(cacheDir, true);
        }
    }

    /**
     * Fetches the detail as bytes, decrypts them with KCryptor, decodes UTF-8 and logs the JSON
     * before parsing; a null body or any failure returns null.
     */
    public EmojiDetail getEmojiDetail(String id) throws NetworkException {
        if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
        }
        EmojiDetail detail = null;
        if (http == null) {
            http = new NetworkClient();
        }
        String urlString = UrlConfig.resolveUrl(ApiEndpoint.GET_EMOJI_DETAIL) +
                "?emojiId=" + id;
        try {
            byte[] bytes = http.sendGetForBytes(urlString);
            if (bytes != null) {

                String jsonString = new String(KCryptor.decrypt(bytes), "utf-8");
                AppLog.getInstance().logDebug("json:" + jsonString);
                detail = parseDetail(jsonString);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        } finally {
            http = null;
        }
        return detail;
    }

    /**
     * index is sent as the page parameter; the reply is read as a plain string and parsed by
     * parseList.
     */
    public MessageSection getEmojiList(String userId, int index) throws NetworkException {
        if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
        }
        MessageSection section = null;
        if (http == null) {
            http = new NetworkClient();
        }
        String urlString = UrlConfig.resolveUrl(ApiEndpoint.GET_EMOJI_LIST) +
                "?userId=" + userId +
                "&page=" + index;
        try {
            String jsonString = http.sendGet2(urlString);
            section = parseList(jsonString);
        } catch (final Exception ex) {
            ex.printStackTrace();
        } finally {
            http = null;
        }
        return section;
    }

    /**
     * Reads from the local EmoticonDao only, with no network access; the two methods below do the
     * same.
     */
    public ArrayList<DownloadItem> getCachedItems(String emojiId) {
        return store.getEmoticons(emojiId);
    }

    public void cacheItem(String emojiId, DownloadItem item) {
        store.saveEmoticon(emojiId, item);
    }

    public boolean isCached(String emojiId, String iconName) {
        return store.hasEmoticon(emojiId, iconName);
    }
}
