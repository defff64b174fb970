/*
 * Talks to a chat backend over HTTP. Each one-shot method builds a query URL or an encrypted body,
 * sends it through a NetworkClient, and turns the reply into entity objects with a private parser.
 * startPushing blocks its caller: it may first pull a batch of chat messages, then opens a
 * streaming connection and rebuilds length-prefixed frames in pendingBytes, passing each parsed
 * batch to ChatManager. The fields connection, ownerThreadId, lastFetchTime and pendingBytes are
 * shared by that loop and by stopPushing, resetAsync and handleParseError, and pendingBytes also
 * serves as the lock for clearing the connection.
 */
package api;

import com.welrafen.kcrypt.KCryptor;

import app.emoji.entity.MessageGroup;
import app.emoji.entity.MessageInfo;
import app.emoji.entity.LayoutParams;
import app.emoji.entity.PagingInfo;
import app.emoji.entity.MessageItem;
import app.gift2.LinkItem;
import app.error.NetworkException;
import app.error.DataFetchException;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.net.ApiEndpoint;
import app.chat.ChatManager;
import app.download2.AccountDbManager;
import app.config.PushMessageService;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.ByteUtils;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.NetworkHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageSync {

    /**
     * The constructor creates this, and every request method recreates it if it has become null,
     * so callers never see a missing client.
     */
    private NetworkClient client = null;

    /**
     * Volatile because startPushing's thread sets and reads it while stopPushing or
     * resetConnection may clear it from another thread. A non-null value means a stream is open,
     * and startPushing then returns at once. It is cleared only inside the pendingBytes lock.
     */
    private volatile HttpURLConnection connection = null;
    /**
     * Holds the id of the thread that last called startPushing, and 0 when there is no owner.
     * startPushing checks it after its first fetch and gives up if stopPushing, resetAsync or a
     * newer call changed it in the meantime.
     */
    private long ownerThreadId = 0L;
    /**
     * Set to false by parseChatList whenever a chat-list reply carries "o" equal to "0".
     */
    private boolean fresh = true;
    /**
     * Holds the time in milliseconds of the last finished chat-list fetch in startPushing. A value
     * of 0 forces the next startPushing to fetch again. resetConnection and handleParseError set
     * it back to 0, and stopPushing leaves it as it is.
     */
    private long lastFetchTime = 0L;
    /**
     * Keeps stream bytes that have not been used yet, across reads, so that a frame split over
     * several reads can be finished later. Its monitor also guards every change that clears
     * connection.
     */
    private ArrayList<Byte> pendingBytes = new ArrayList<Byte>();
    private String cachedText = "";

    public ChatMessageSync() {
        this.client = new NetworkClient();
    }

    /**
     * A missing key and a key mapped to null both give "", so callers can call equals without a
     * null check. For example, if "fileType" is absent, sendMessage's type-9 branch adds no file
     * parts.
     */
    private String getMapValue(Map<Object, Object> data, String key) {
        Object value = data.get(key);
        return value != null ? value.toString() : "";
    }

    /**
     * Works like stopPushing but zeroes lastFetchTime instead of ownerThreadId, so the next
     * startPushing fetches the chat list again. Disconnecting ends the read that is blocked in the
     * stream loop. The buffer is emptied only when there was a connection to drop.
     */
    private void resetConnection() {
        this.lastFetchTime = 0L;
        synchronized (this.pendingBytes) {
            if (this.connection != null) {
                this.connection.disconnect();
                this.connection = null;
                this.pendingBytes.clear();
            }
        }
    }

    /**
     * Returns null for blank input. Otherwise it always returns a MessageGroup, with the title
     * taken from "h" and the items from array "a" (each item's "a2" is its title and "a3" its
     * url). items is assigned only after the whole array has been read, so an exception partway
     * through leaves items unset but still returns the group with its title.
     */
    private MessageGroup parseBackgroundList(String json) {
        if (json == null || json.trim().length() <= 0) {
            return null;
        }
        MessageGroup result = new MessageGroup();
        try {
            JSONObject object = new JSONObject(json);
            if (!object.isNull("h")) {
                result.title = object.optString("h");
            }
            if (!object.isNull("a")) {
                JSONArray array = object.getJSONArray("a");
                ArrayList<LinkItem> list = new ArrayList<LinkItem>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    LinkItem linkItem = new LinkItem();
                    if (!item.isNull("a2")) {
                        linkItem.title = item.optString("a2");
                    }
                    if (!item.isNull("a3")) {
                        linkItem.url = item.optString("a3");
                    }
                    list.add(linkItem);
                }
                result.items = list;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Returns "0" when "o" is "0". Otherwise it returns the server text in "m", so
     * {"o":"1","m":"full"} gives "full". It returns null for blank input, invalid JSON, or a reply
     * that has neither.
     */
    private String parseResultCode(String response) {
        if (response != null && response.trim().length() > 0) {
            try {
                JSONObject json = new JSONObject(response);
                if (!json.isNull("o") && "0".equals(json.optString("o"))) {
                    return "0";
                }
                if (!json.isNull("m")) {
                    return json.optString("m");
                }
                return null;
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns null for blank input, invalid JSON, or an "o" field other than "0". Each entry is
     * kept only when it has content, a user is logged in, and its user_id is present and differs
     * from the current user. The current user's own messages are therefore dropped, and with no
     * logged-in user the result is an empty list. A non-numeric message_type or type raises
     * NumberFormatException, which is not caught here.
     */
    private ArrayList<MessageInfo> parseChatList(String json) {
        if (json != null && json.trim().length() > 0) {
            JSONException exception;
            try {
                JSONObject json2 = new JSONObject(json);
                try {
                    if (!json2.isNull("o")) {
                        if (!"0".equals(json2.getString("o"))) {
                            return null;
                        }
                        this.fresh = false;
                    }
                    String userId = AccountDbManager.getInstance().getCurrentUserId();
                    ArrayList<MessageInfo> arrayList = new ArrayList<MessageInfo>();
                    if (!json2.isNull("chartList")) {
                        JSONArray json3 = json2.getJSONArray("chartList");
                        for (int i = 0; i < json3.length(); i++) {
                            JSONObject item = json3.getJSONObject(i);
                            MessageInfo messageInfo = new MessageInfo();
                            // The server keys map onto differently named setters: user_id goes to
                            // name, head_url to nickname, nick_name to summary, message_type to
                            // type, type to count, id to remark, gift_name to preview and
                            // rec_user_id to thumb.
                            if (!item.isNull("user_id")) {
                                messageInfo.setName(item.getString("user_id"));
                            }
                            if (!item.isNull("head_url")) {
                                messageInfo.setNickname(item.getString("head_url"));
                            }
                            if (!item.isNull("nick_name")) {
                                messageInfo.setSummary(item.getString("nick_name"));
                            }
                            if (!item.isNull("message_type")) {
                                messageInfo.setType(Integer.parseInt(item.getString("message_type")));
                            }
                            if (!item.isNull("type")) {
                                messageInfo.setCount(Integer.parseInt(item.getString("type")));
                            }
                            if (!item.isNull("content")) {
                                messageInfo.setContent(item.getString("content"));
                                // The type test depends on message_type having been parsed above.
                                // Type-3 entries get chatState "1" in their content map after the
                                // content is set.
                                if (messageInfo.getType() == 3) {
                                    HashMap<Object, Object> fieldData = messageInfo.getContentMap();
                                    fieldData.put("chatState", "1");
                                    messageInfo.setContentMap(fieldData);
                                }
                            }
                            if (!item.isNull("create_time")) {
                                messageInfo.setTime(item.getString("create_time"));
                            }
                            if (!item.isNull("id")) {
                                messageInfo.setRemark(item.getString("id"));
                            }
                            if (!item.isNull("gift_name")) {
                                messageInfo.setPreview(item.getString("gift_name"));
                            }
                            if (!item.isNull("rec_user_id")) {
                                messageInfo.thumb = item.getString("rec_user_id");
                            }
                            // The filter order matters: with a null userId, every entry is skipped
                            // even if it has content.
                            if (messageInfo.getContent() != null && userId != null && messageInfo.getName() != null && !messageInfo.getName().equals(userId)) {
                                arrayList.add(messageInfo);
                            }
                        }
                    }
                    return arrayList;
                } catch (JSONException e) {
                    exception = e;
                    exception.printStackTrace();
                    return null;
                }
            } catch (JSONException e5) {
                exception = e5;
                exception.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Zeroes lastFetchTime so the next startPushing reloads the chat list, then calls stopPushing
     * to drop the stream and clear the owner. It is called from inside the stream loop's
     * synchronized block. Java monitors are reentrant, so stopPushing can take the same lock, and
     * the connection it nulls makes the loop's identity check break on the next read.
     */
    private void handleParseError(String userId, String streamId) {
        AppLog.logKlog("********chatMsg parserChatMsgErrorDeal");
        this.lastFetchTime = 0L;
        stopPushing();
    }

    /**
     * Returns null for blank input. It also returns null when "o" equals the string "1", and the
     * comparison is against a String, so only a string value matches. Unlike parseChatList, it
     * keeps every entry that has content and does not filter out the current user. The list is
     * created before the loop, so a JSONException partway through returns the entries parsed so
     * far.
     */
    private ArrayList<MessageInfo> parsePushMessages(String json) {
        ArrayList<MessageInfo> arrayList = null;
        if (json == null || json.trim().length() <= 0) {
            return null;
        }
        try {
            JSONObject jSONObject = new JSONObject(json);
            if (jSONObject.isNull("o") || !"1".equals(jSONObject.get("o"))) {
                arrayList = new ArrayList<MessageInfo>();
                if (!jSONObject.isNull("b")) {
                    JSONArray jSONArray = jSONObject.getJSONArray("b");
                    for (int i = 0; i < jSONArray.length(); i++) {
                        JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                        MessageInfo messageInfo = new MessageInfo();
                        // Key b1 goes to name, b2 to nickname, b3 to summary, b4 to type, b5 to
                        // count, b6 to content, b7 to time, b9 to remark, b10 to preview and b12
                        // to thumb. This mirrors parseChatList's mapping.
                        if (!jSONObject2.isNull("b1")) {
                            messageInfo.setName(jSONObject2.getString("b1"));
                        }
                        if (!jSONObject2.isNull("b2")) {
                            messageInfo.setNickname(jSONObject2.getString("b2"));
                        }
                        if (!jSONObject2.isNull("b3")) {
                            messageInfo.setSummary(jSONObject2.getString("b3"));
                        }
                        if (!jSONObject2.isNull("b4")) {
                            messageInfo.setType(Integer.parseInt(jSONObject2.getString("b4")));
                        }
                        if (!jSONObject2.isNull("b5")) {
                            messageInfo.setCount(Integer.parseInt(jSONObject2.getString("b5")));
                        }
                        if (!jSONObject2.isNull("b6")) {
                            messageInfo.setContent(jSONObject2.getString("b6"));
                            if (messageInfo.getType() == 3) {
                                HashMap<Object, Object> contentMap = messageInfo.getContentMap();
                                contentMap.put("chatState", "1");
                                messageInfo.setContentMap(contentMap);
                            }
                        }
                        if (!jSONObject2.isNull("b7")) {
                            messageInfo.setTime(jSONObject2.getString("b7"));
                        }
                        if (!jSONObject2.isNull("b9")) {
                            messageInfo.setRemark(jSONObject2.getString("b9"));
                        }
                        if (!jSONObject2.isNull("b10")) {
                            messageInfo.setPreview(jSONObject2.getString("b10"));
                        }
                        if (!jSONObject2.isNull("b12")) {
                            messageInfo.thumb = jSONObject2.getString("b12");
                        }
                        if (messageInfo.getContent() != null) {
                            arrayList.add(messageInfo);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * Returns null only for blank input. Invalid JSON still yields a PagingInfo, which may be
     * empty or partly filled. Here "o" goes to total, "id" to token, "m" to url, "b" to page and
     * "c" to pageSize.
     */
    private PagingInfo parseSendResult(String json) {
        if (json != null && json.trim().length() > 0) {
            PagingInfo resp = new PagingInfo();
            try {
                JSONObject json2 = new JSONObject(json);
                if (!json2.isNull("o")) {
                    resp.setTotal(json2.getInt("o"));
                }
                if (!json2.isNull("id")) {
                    resp.setToken(json2.optString("id"));
                }
                if (!json2.isNull("m")) {
                    resp.setUrl(json2.optString("m"));
                }
                if (!json2.isNull("b")) {
                    resp.setPage(json2.optInt("b"));
                }
                if (!json2.isNull("c")) {
                    resp.setPageSize(json2.optInt("c"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return resp;
        }
        return null;
    }

    /**
     * Reads "a" as pipe-separated integers in this order: scaleX, scaleY, translateX, translateY,
     * rotation, skewX, skewY, red, alpha, then optionally depth and flags. It starts from
     * AppUtils.getNotificationSettings(), so a 9-part string such as "1|1|0|0|1|1|1|1|1" leaves
     * depth and flags at their base values. It returns null when "o" is "1", "a" is missing, "a"
     * has no pipe, or there are fewer than 9 parts.
     */
    private LayoutParams parsePushSetting(String json) {
        LayoutParams layoutParams = null;
        if (json != null && json.trim().length() > 0) {
            try {
                JSONObject json2 = new JSONObject(json);
                if (json2.isNull("o") || !"1".equals(json2.get("o"))) {
                    if (!json2.isNull("a")) {
                        String setStr = json2.getString("a");
                        if (setStr != null && setStr.trim().length() > 0 && setStr.contains("|")) {
                            String[] stringArray = setStr.split("\\|");
                            if (stringArray != null && stringArray.length >= 9) {
                                layoutParams = AppUtils.getNotificationSettings();
                                // A non-numeric part throws NumberFormatException, which the
                                // JSONException catch does not handle. getUserPushSetting's catch
                                // turns it into a null result.
                                layoutParams.setScaleX(Integer.parseInt(stringArray[0]));
                                layoutParams.setScaleY(Integer.parseInt(stringArray[1]));
                                layoutParams.setTranslateX(Integer.parseInt(stringArray[2]));
                                layoutParams.setTranslateY(Integer.parseInt(stringArray[3]));
                                layoutParams.setRotation(Integer.parseInt(stringArray[4]));
                                layoutParams.setSkewX(Integer.parseInt(stringArray[5]));
                                layoutParams.setSkewY(Integer.parseInt(stringArray[6]));
                                layoutParams.setRed(Integer.parseInt(stringArray[7]));
                                layoutParams.setAlpha(Integer.parseInt(stringArray[8]));
                                if (stringArray.length >= 10) {
                                    layoutParams.setDepth(Integer.parseInt(stringArray[9]));
                                }
                                if (stringArray.length >= 11) {
                                    layoutParams.setFlags(Integer.parseInt(stringArray[10]));
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return layoutParams;
    }

    /**
     * Returns null for blank input or when "o" is the string "1". A JSONException after the object
     * is created returns it with only the fields read so far.
     */
    private MessageItem parseUserRelation(String json) {
        MessageItem messageItem = null;
        if (json != null && json.trim().length() > 0) {
            try {
                JSONObject json2 = new JSONObject(json);
                if (json2.isNull("o") || !"1".equals(json2.get("o"))) {
                    messageItem = new MessageItem();
                    if (!json2.isNull("a")) {
                        // "a" equal to "0" maps to type 2, and any other value maps to type 1.
                        messageItem.setType(json2.getString("a").equals("0") ? 2 : 1);
                    }
                    if (!json2.isNull("b")) {
                        // For "b" and "c", any value other than "0" means true.
                        messageItem.setPinned(!json2.getString("b").equals("0"));
                    }
                    if (!json2.isNull("c")) {
                        messageItem.setRead(!json2.getString("c").equals("0"));
                    }
                    if (!json2.isNull("d")) {
                        messageItem.setCount(json2.getInt("d"));
                    }
                    // For "e" and "g", only the value 1 gives 1, and every other number gives 0.
                    if (!json2.isNull("e")) {
                        if (json2.getInt("e") == 1) {
                            messageItem.setState(1);
                        } else {
                            messageItem.setState(0);
                        }
                    }
                    if (!json2.isNull("f")) {
                        messageItem.setPriority(json2.getInt("f"));
                    }
                    if (!json2.isNull("g")) {
                        if (json2.getInt("g") == 1) {
                            messageItem.setTimestamp(1);
                        } else {
                            messageItem.setTimestamp(0);
                        }
                    }
                    if (!json2.isNull("h")) {
                        // This is the inverse of "b" and "c": only "0" sets deleted to true.
                        messageItem.setDeleted(!json2.getString("h").equals("0") ? false : true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return messageItem;
    }

    /**
     * Zeroing the owner makes a startPushing that is still in its initial fetch stop before
     * opening a stream. Disconnecting under the lock makes a blocked read end and stops the loop
     * from starting another frame. lastFetchTime is kept, so a restart within 20 minutes skips the
     * fetch.
     */
    public void stopPushing() {
        this.ownerThreadId = 0L;
        synchronized (this.pendingBytes) {
            if (this.connection != null) {
                this.connection.disconnect();
                this.connection = null;
                this.pendingBytes.clear();
            }
        }
    }

    public void resetAsync() {
        this.ownerThreadId = 0L;
        // The owner is cleared right away on the caller's thread. The disconnect, and the wait for
        // the lock that the stream loop holds while it handles a frame, run on a new thread
        // instead.
        new Thread(() -> ChatMessageSync.this.resetConnection()).start();
    }

    /**
     * POSTs "userId=...&familyId=..." encrypted by AppUtils.encryptString. It returns "0", the
     * server message, or null, and swallows any failure after the network check as a null result.
     */
    public String createGroupChat(String userIdText, String param1)
            throws DataFetchException, NetworkException {
        if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (this.client == null) {
            this.client = new NetworkClient();
        }
        String payload = "userId=" + userIdText + "&familyId=" + param1;
        String result = null;
        try {
            String requestUrl = UrlConfig.resolveUrl(
                    ApiEndpoint.CREATE_GROUP_CHAT);
            byte[] encrypted = AppUtils.encryptString(payload);
            String response = this.client.sendPostForString(requestUrl, encrypted);
            result = parseResultCode(response);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds a GET query with platform, channel and the two user ids. It returns true only when
     * the body is exactly "0", and wraps any failure during the request in DataFetchException.
     */
    public boolean deleteShieldNote(String userId1, String userId2)
            throws NetworkException, DataFetchException {
        if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (this.client == null) {
            this.client = new NetworkClient();
        }
        try {
            String requestUrl = UrlConfig.resolveUrl(
                    ApiEndpoint.DEL_SHIELD_NOTE)
                    + "?platform=" + DeviceInfo.getPlatformType()
                    + "&channel_id=" + DeviceInfo.getChannelId()
                    + "&shield_user_id=" + userId1 + "&user_id=" + userId2;
            String response = this.client.sendGet2(requestUrl);
            return response != null && "0".equals(response);
        } catch (Exception e) {
            throw new DataFetchException();
        }
    }

    /**
     * Returns null when the request fails, because the exception is only printed, and also when
     * the reply is blank.
     */
    public MessageGroup getChatBackgroundList()
            throws DataFetchException, NetworkException {
        if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (this.client == null) {
            this.client = new NetworkClient();
        }
        MessageGroup parsed = null;
        String requestUrl = UrlConfig.resolveUrl(
                ApiEndpoint.GET_CHAT_BG_LIST);
        try {
            String response = this.client.sendGet2(requestUrl);
            parsed = parseBackgroundList(response);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return parsed;
    }

    /**
     * Exceptions from the request or from parsing propagate; startPushing catches them. lastId
     * defaults to "0" when streamId is null.
     */
    public ArrayList<MessageInfo> fetchChatMessages(String userIdText,
                                                    String streamId)
            throws Exception {
        if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (this.client == null) {
            this.client = new NetworkClient();
        }
        String cursor = streamId == null ? "0" : streamId;

        String requestUrl = UrlConfig.resolveUrl(
                ApiEndpoint.GET_CHATMSG)
                + "?userId=" + userIdText + "&lastId=" + cursor;
        byte[] responseBytes = this.client.sendGetForBytes(requestUrl);

        ArrayList<MessageInfo> result = null;
        if (responseBytes != null) {
            // The response arrives as encrypted bytes and must go through AppUtils.decryptToString
            // before JSON parsing. A null byte array gives a null result.
            String decoded = AppUtils.decryptToString(responseBytes);
            AppLog.logChunked("ChatMsgDecode聊天:", "res    " + decoded);
            result = parseChatList(decoded);
        }
        return result;
    }

    /**
     * Unlike most request methods here, this one returns null instead of throwing when the network
     * is unavailable. It also returns null on any request or parse failure.
     */
    public LayoutParams getUserPushSetting(String userId) {
        if (!NetworkClient.isNetworkAvailable()) {
            return null;
        }

        if (this.client == null) {
            this.client = new NetworkClient();
        }

        String requestUrl = UrlConfig.resolveUrl(
                ApiEndpoint.GET_USER_PUSH_SET)
                + "?platform=" + DeviceInfo.getPlatformType()
                + "&channel_id=" + DeviceInfo.getChannelId()
                + "&user_id=" + userId;

        AppLog.logKlog("buymode--->>> getUserPushSet url:" + requestUrl);
        LayoutParams parsed = null;
        try {
            String response = this.client.sendGet2(requestUrl);
            AppLog.logKlog("buymode--->>> getUserPushSet res:" + response);
            parsed = parsePushSetting(response);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return parsed;
    }

    /**
     * A null result means a blank reply or an "o" of "1". Any exception becomes
     * DataFetchException.
     */
    public MessageItem getUserRelation(String userId1, String userId2)
            throws DataFetchException, NetworkException {
        if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
        }

        if (this.client == null) {
            this.client = new NetworkClient();
        }

        try {
            String requestUrl = UrlConfig.resolveUrl(
                    ApiEndpoint.GET_USER_RELATION)
                    + "?platform=" + DeviceInfo.getPlatformType()
                    + "&channel_id=" + DeviceInfo.getChannelId()
                    + "&cur_user_id=" + userId1 + "&user_id=" + userId2;
            String response = this.client.sendGet2(requestUrl);
            return parseUserRelation(response);
        } catch (Exception e) {
            throw new DataFetchException();
        }
    }

    /**
     * Builds an ordered list of parts for AppUtils.packMessageBytes: name or "0", param1 or "0",
     * the type, param1 or "0" again, then "1" and the type-specific payload. Extra bytes may be
     * appended, the whole body is encrypted with KCryptor and POSTed, and the reply is parsed by
     * parseSendResult. Types that no branch handles send only the first four parts.
     */
    public PagingInfo sendMessage(MessageInfo messageData, String param1)
            throws NetworkException, Exception {
        if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
        }

        if (this.client == null) {
            this.client = new NetworkClient();
        }

        // This is used only for type 4, where it is appended as extra bytes after the packed
        // parts.
        int imageOrder = 0;
        ArrayList<Object> messageParts = new ArrayList<Object>();

        if (messageData.getName() != null) {
            messageParts.add(messageData.getName());
        } else {
            messageParts.add("0");
        }

        if (param1 != null) {
            messageParts.add(param1);
        } else {
            messageParts.add("0");
        }

        messageParts.add(String.valueOf(messageData.getType()));

        if (param1 != null) {
            messageParts.add(param1);
        } else {
            messageParts.add("0");
        }

        // Types 1 and 6 send the text content, with null sent as "".
        if (messageData.getType() == 1 || messageData.getType() == 6) {
            messageParts.add("1");
            if (messageData.getContent() != null) {
                messageParts.add(messageData.getContent());
            } else {
                messageParts.add("");
            }
        } else if (messageData.getType() == 2) {
            messageParts.add("1");
            if (messageData.avatar != null) {
                messageParts.add(messageData.avatar);
            } else {
                messageParts.add("");
            }
        } else if (messageData.getType() == 3) {
            messageParts.add("1");

            Map<Object, Object> fieldData = messageData.getContentMap();
            String mediaPath = AppUtils.getChatImagePath(
                    fieldData.get("url").toString(), param1);
            byte[] mediaData =
                    DataCacheUtil.INSTANCE.readDecryptedBytes(mediaPath);
            messageParts.add(mediaData);

            String duration = fieldData.get("min").toString();
            messageParts.add(duration);
            String duration2 = fieldData.get("sec").toString();
            messageParts.add(duration2);
        } else if (messageData.getType() == 4) {
            messageParts.add("1");

            Map<Object, Object> fieldData = messageData.getContentMap();
            String mediaPath = AppUtils.getChatImagePath(
                    fieldData.get("url").toString(), param1);
            byte[] mediaData =
                    DataCacheUtil.INSTANCE.readDecryptedBytes(mediaPath);
            messageParts.add(mediaData);

            String width = fieldData.get("width").toString();
            messageParts.add(width);
            String height = fieldData.get("height").toString();
            messageParts.add(height);

            if (fieldData.get("image_org") != null) {
                imageOrder = Integer.parseInt(
                        fieldData.get("image_org").toString());
            }
        } else if (messageData.getType() == 5) {
            messageParts.add("1");
            if (messageData.getContent() != null) {
                messageParts.add(messageData.getContent());
            } else {
                messageParts.add("");
            }
        } else if (messageData.getType() == 9) {
            messageParts.add("1");

            HashMap<Object, Object> fileData = messageData.getContentMap();
            String fileType = getMapValue(fileData, "fileType");

            if (fileType.equals("1")) {
                String audioSize = getMapValue(fileData, "a");
                String audioDuration = getMapValue(fileData, "b");
                String audioSize2 = getMapValue(fileData, "c");
                String audioPath = getMapValue(fileData, "path");

                AppLog.logKlog("发送的文件路径:" + audioPath);
                DataCacheUtil dataCacheUtil =
                        DataCacheUtil.INSTANCE;
                byte[] audioBytes =
                        dataCacheUtil.readOriginalBytes(audioPath);

                // Returns null without sending anything when the audio file is missing or empty.
                if (audioBytes == null || audioBytes.length == 0) {
                    return null;
                }

                messageParts.add(audioBytes);

                // The lyrics file is found by replacing the extension, so "/m/song.mp3" becomes
                // "/m/song.lrc". audioPath must contain a dot, because lastIndexOf returns -1
                // otherwise and substring then throws.
                int lastDot = audioPath.lastIndexOf(".");
                String lrcPath = audioPath.substring(0, lastDot) + ".lrc";
                AppLog.logKlog("发送的文件2路径:" + lrcPath);

                byte[] lrcBytes = dataCacheUtil.readOriginalBytes(lrcPath);
                // A missing lyrics file is sent as an empty part so the part count stays fixed.
                if (lrcBytes == null) {
                    lrcBytes = new byte[0];
                }
                messageParts.add(lrcBytes);
                AppLog.logKlog("发送的文件大小:" + audioBytes.length + " 文件2大小:" + lrcBytes.length);

                // The "a", "b" and "c" values are packed into one JSON object and sent as UTF-8
                // bytes in the last part.
                JSONObject json = new JSONObject();
                json.put("a", audioSize);
                json.put("b", audioDuration);
                json.put("c", audioSize2);
                String fileInfo = json.toString();

                messageParts.add(fileInfo.getBytes(StandardCharsets.UTF_8));
            }
        }

        try {
            byte[] packedBytes = AppUtils.packMessageBytes(messageParts);
            byte[] finalBytes = packedBytes;

            // The bytes for imageOrder come after the packed data, so the body layout is
            // [packed][order].
            if (messageData.getType() == 4) {
                byte[] orderBytes = ByteUtils.intToOneByte(imageOrder, false);
                finalBytes = new byte[packedBytes.length + orderBytes.length];
                System.arraycopy(packedBytes, 0, finalBytes, 0, packedBytes.length);
                System.arraycopy(orderBytes, 0, finalBytes, packedBytes.length, orderBytes.length);
            }

            // Messages with count 3 get a length header and then the UTF-8 sender bytes, giving
            // [body][length][sender]. A null sender throws here and reaches the caller as the
            // rethrown Exception.
            if (messageData.getCount() == 3) {
                byte[] senderBytes = messageData.getSender().getBytes(StandardCharsets.UTF_8);
                byte[] lengthBytes = ByteUtils.intToBytes(senderBytes.length, false);
                byte[] temp = new byte[finalBytes.length + senderBytes.length + lengthBytes.length];
                System.arraycopy(finalBytes, 0, temp, 0, finalBytes.length);
                System.arraycopy(lengthBytes, 0, temp, finalBytes.length, lengthBytes.length);
                System.arraycopy(senderBytes, 0, temp, finalBytes.length + lengthBytes.length, senderBytes.length);
                finalBytes = temp;
            }

            String requestUrl = UrlConfig.resolveUrl(
                    ApiEndpoint.SEND_MSG);
            byte[] encrypted = KCryptor.encrypt(finalBytes);
            String response = this.client.sendPostForString(requestUrl, encrypted);
            return parseSendResult(response);
        } catch (Exception ex) {
            // Callers receive a plain Exception that carries only the original message.
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * A null layoutParams returns false before any network check, and a blank userId is sent as
     * "0".
     */
    public boolean setPushSetting(String userId, LayoutParams layoutParams)
            throws NetworkException, DataFetchException {
        if (layoutParams == null) {
            return false;
        }

        String actualUserId = (userId == null || userId.trim().length() <= 0) ? "0" : userId;

        if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (this.client == null) {
            this.client = new NetworkClient();
        }

        boolean success;
        // Serialized in the same field order that parsePushSetting reads, always with all 11
        // values, for example "1|1|0|0|1|1|1|1|1|0|0".
        String paramsStr = layoutParams.getScaleX() + "|"
                + layoutParams.getScaleY() + "|"
                + layoutParams.getTranslateX() + "|"
                + layoutParams.getTranslateY() + "|"
                + layoutParams.getRotation() + "|"
                + layoutParams.getSkewX() + "|"
                + layoutParams.getSkewY() + "|"
                + layoutParams.getRed() + "|"
                + layoutParams.getAlpha() + "|"
                + layoutParams.getDepth() + "|"
                + layoutParams.getFlags();

        String requestUrl = UrlConfig.resolveUrl(ApiEndpoint.SET_PUSH)
                + "?platform=" + DeviceInfo.getPlatformType()
                + "&channel_id=" + DeviceInfo.getChannelId()
                + "&user_id=" + actualUserId
                + "&set=" + paramsStr;

        AppLog.logKlog("buymode--->>> setPush url:" + requestUrl);
        try {
            String response = this.client.sendGet2(requestUrl);
            AppLog.logKlog("buymode--->>> setPush res:" + response);
            // Only an exact "0" body counts as success, and any request failure becomes
            // DataFetchException.
            success = "0".equals(response);
        } catch (Exception e) {
            throw new DataFetchException();
        }

        return success ? true : false;
    }

    /**
     * Same request pattern as deleteShieldNote, with cur_user_id and user_id as the two ids.
     */
    public boolean addShieldNote(String userId1, String userId2)
            throws NetworkException, DataFetchException {
        if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (this.client == null) {
            this.client = new NetworkClient();
        }

        boolean result;
        try {
            String requestUrl = UrlConfig.resolveUrl(
                    ApiEndpoint.ADD_SHIELD_NOTE)
                    + "?platform=" + DeviceInfo.getPlatformType()
                    + "&channel_id=" + DeviceInfo.getChannelId()
                    + "&cur_user_id=" + userId1 + "&user_id=" + userId2;
            String response = this.client.sendGet2(requestUrl);
            result = "0".equals(response);
        } catch (Exception e) {
            throw new DataFetchException();
        }

        return result ? true : false;
    }

    /**
     * Runs on the caller's thread and returns only when the stream ends or setup fails.
     * currentTimeMillis holds the thread id, not a time, and serves as this call's ownership
     * token.
     */
    public void startPushing(String userId, String param1) {
        long currentTimeMillis = Thread.currentThread().getId();
        this.ownerThreadId = currentTimeMillis;
        AppLog.logKlog("********chatMsg startPushMsg " + currentTimeMillis);

        // A call made while a stream is open still takes over ownerThreadId and then returns. The
        // running loop does not check ownerThreadId, so it keeps going.
        if (this.connection != null) {
            AppLog.logKlog("********chatMsg startPushMsg isConnected");
            return;
        }
        if (!NetworkClient.isNetworkAvailable()) {
            AppLog.logKlog("********chatMsg startPushMsg net error");
            return;
        }

        String currentUserId = AccountDbManager.getInstance().getCurrentUserId();
        if (currentUserId == null || currentUserId.trim().length() <= 0) {
            AppLog.logKlog("********chatMsg startPushMsg loginUserId error");
            return;
        }

        AppLog.logKlog("********chatMsg startPushMsg go go go");

        try {
            // Fetches again only on a first run or after 20 minutes (1,200,000 ms). If the last
            // fetch was at T, a call at T+5 min skips it, and a call at T+25 min fetches.
            // lastFetchTime is zeroed before the fetch, so a fetch that throws leaves it at 0 and
            // the next call retries.
            long lastFetch = this.lastFetchTime;
            long currentTime = System.currentTimeMillis() - lastFetch;
            if (lastFetch == 0L ||
                    currentTime >= 1200000) {
                AppLog.logKlog("********chatMsg startPushMsg http start");
                this.lastFetchTime = 0L;
                ArrayList<MessageInfo> messageList = fetchChatMessages(userId, param1);
                this.lastFetchTime = System.currentTimeMillis();
                AppLog.logKlog("********chatMsg startPushMsg http end");
                if (messageList != null) {
                    AppLog.logKlog("********chatMsg startPushMsg http end resList " + (messageList != null ? messageList.size() : 0));
                    ChatManager.getInstance().pushMsg(messageList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // stopPushing, resetAsync or a newer startPushing changed the owner during the fetch, so
        // no stream is opened.
        if (this.ownerThreadId != currentTimeMillis) {
            AppLog.logKlog("********chatMsg startPushMsg kill" + currentTimeMillis);
            return;
        }

        InputStream inputStream = null;
        HttpURLConnection conn = null;

        // last_id comes from ChatManager's saved setting for this user, and "0" is used when there
        // is none.
        String lastMsgId = ChatManager.getInstance().getUserSetting(userId);
        if (lastMsgId == null) {
            lastMsgId = "0";
        }

        try {
            String requestUrl = UrlConfig.resolveUrl(
                    ApiEndpoint.GET_MSG)
                    + "?platform=" + DeviceInfo.getPlatformType()
                    + "&channel_id=" + DeviceInfo.getChannelId()
                    + "&user_id=" + userId + "&last_id=" + lastMsgId + "&version=" + DeviceInfo.getAppVersionName();
            String networkUrl = NetworkClient.normalizeUrl(requestUrl);
            NetworkHelper.initNetwork();
            AppLog.logKlog("********chatMsg startPushMsg url " + networkUrl);

            conn = NetworkClient.openConnection2(networkUrl, false);
            // The connection is published before the blocking read, so stopPushing and
            // resetConnection can disconnect it from another thread.
            this.connection = conn;
            conn.setUseCaches(false);
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("contentType", "utf-8");
            conn.setRequestProperty("Accept-Charset", "utf-8");

            if (conn != null) {
                inputStream = conn.getInputStream();
                // Runs while PushMessageService.running is true, and stops on end-of-stream, on an
                // exception, or when the connection is replaced.
                while (PushMessageService.running) {
                    inputStream.available();
                    byte[] readBuffer = new byte[1024];
                    int bytesRead = inputStream.read(readBuffer);
                    if (bytesRead == -1) {
                        break;
                    }
                    // Buffer updates and frame handling run under the lock. The identity check
                    // ends the loop once stopPushing, handleParseError or resetConnection has
                    // cleared this connection.
                    synchronized (this.pendingBytes) {
                        if (this.connection != conn) {
                            break;
                        }
                        for (int idx = 0; idx < bytesRead; idx++) {
                            this.pendingBytes.add(readBuffer[idx]);
                        }
                        // The whole buffer is copied on each read, so the header is always read
                        // from the oldest unused byte.
                        byte[] rawBytes = new byte[this.pendingBytes.size()];
                        for (int idx = 0; idx < this.pendingBytes.size(); idx++) {
                            rawBytes[idx] = this.pendingBytes.get(idx).byteValue();
                        }
                        try {
                            // Each frame is an 8-character length header followed by a URL-encoded payload
                            String str = new String(rawBytes, "utf-8");
                            if (str.length() > 8) {
                                // '&' padding is removed before parsing, so a header of "&&&&&&42"
                                // gives 42 and the frame needs 50 characters in total. Character
                                // counts match byte counts only because the payload is URL-encoded
                                // ASCII, and the byte removal below depends on that.
                                int messageLength = Integer.parseInt(str.substring(0, 8).replace("&", ""));
                                // An incomplete frame leaves its bytes in the buffer until a later
                                // read completes it.
                                if (str.length() >= messageLength + 8 && messageLength > 0) {
                                    str = URLDecoder.decode(str.substring(8, messageLength + 8));
                                    // An empty decoded payload is treated as a parse error: the
                                    // stream is dropped, and the closing step clears the buffer.
                                    if (str == null || str.length() <= 0) {
                                        handleParseError(userId, lastMsgId);
                                    } else {
                                        // Removes the header and payload bytes from the front, 8 +
                                        // 42 = 50 removals in the example. Only one frame is
                                        // handled per read, so a second frame already in the
                                        // buffer waits until the next read returns.
                                        while (messageLength + 8 > 0) {
                                            this.pendingBytes.remove(0);
                                            messageLength--;
                                        }
                                        ArrayList<MessageInfo> pushMessages = parsePushMessages(str);
                                        ChatManager.getInstance().pushMsg(pushMessages);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A bad header number or a NumberFormatException from
                            // parsePushMessages ends up here. handleParseError nulls the
                            // connection, so the next identity check leaves the loop.
                            handleParseError(userId, lastMsgId);
                            e.printStackTrace();
                        }
                    }
                    // Sleeps 1 ms after data, but 1 s when read returned 0 bytes.
                    if (bytesRead > 0) {
                        Thread.sleep(1L);
                    } else {
                        Thread.sleep(1000L);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the input and error streams and disconnects on every exit, including when
            // another thread has already disconnected.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioError) {
                    ioError.printStackTrace();
                }
            }
            if (conn != null) {
                InputStream errorStream = conn.getErrorStream();
                if (errorStream != null) {
                    try {
                        errorStream.close();
                    } catch (IOException ioError) {
                        ioError.printStackTrace();
                    }
                }
                conn.disconnect();
            }
            // pendingBytes is cleared and the connection dropped on every exit path unless a newer
            // stream owns them, so the next startPushing begins with an empty buffer.
            synchronized (this.pendingBytes) {
                if (this.connection == conn) {
                    this.pendingBytes.clear();
                    this.connection = null;
                }
            }

            AppLog.logKlog("********chatMsg startPushMsg httpURLConnection = null  " + currentTimeMillis);
        }
        return;
    }

}
