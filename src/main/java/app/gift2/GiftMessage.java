/*
 * Holds one live-room chat or gift message and converts it to and from JSON text. parse builds an
 * instance from a received JSON string by copying each present key into a field, and it decodes
 * the nested pieces: keyword colours, car info, the mute dictionary and the type-specific
 * otherMsgContent. toJsonString goes the other way through toJsonObject. Several keys change form
 * on the way out: type, giftCount and level rules are written as strings, colours as "r|g|b" text,
 * and car details as flat currUserCar* keys. buildMessage fills the display text from a format
 * string once the user fields are set.
 */
package app.gift2;

import android.graphics.Color;
import android.text.SpannableString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.gift3.BubbleManager;
import app.model2.Badge;
import app.util2.AppLog;
import app.util2.DeviceInfo;
import app.util2.JsonUtil;
import app.util2.TextUtil;

/**
 * 直播间消息类
 */
public class GiftMessage implements Cloneable
{
    private String msgId;// 消息ID
    private int type; // 枚举类型
    private String msgContent; // 消息内容
    private String userId; // 用户ID
    private String revUserName; // 接收用户昵称
    private String giftId; // 礼物ID
    private String giftUrl; // 礼物访问地址
    private ArrayList<String> keyArrays; // 关键词
    /**
     * parse fills this list with packed ARGB ints. setKeyColorArrays also appends the "r|g|b" text
     * of each colour to keyColorStrings, and toJsonObject writes that text list.
     */
    private ArrayList<Integer> keyColorArrays;// 关键词颜色数据
    private ArrayList<String> keyColorStrings;// 关键词颜色数据(用作json解析)
    private ArrayList<String> linkKeyArrays; // 可点击关键词URL地址
    private ArrayList<Integer> userlvArrays;// 等级规则
    private String giftTime; // 礼物发送时间
    private String giftCount; // 礼物数量
    private String giftName; // 礼物名称
    private String extraTag; // 扩展标记
    private int giftAnimType;//礼物动画类型
    private String giftAnimDataUrl;//礼物动画下载地址
    private int giftAnimHaveLight;//礼物动画背景光
    private int giftAnimId;//礼物动画ID
    private int giftAnimVersion;//礼物动画的版本
    public String giftFrame;//礼物动画html
    /**
     * parse reads this before otherMsgContent. A value of 3 fills giftAnim from that object and 4
     * fills richAnim. Any other value leaves both null. toJsonObject does not write this key.
     */
    public int serverMsgType;//服务端消息类型
    public int giftBuyType;//是否是购买礼物
    public int ticketId;
    public Badge giftAnim;//礼物动画（枚举3）
    public BubbleManager.BubbleInfo richAnim;//富文本动画（枚举4）
    private String sendUserId; // 发送人ID
    private String sendUserName; // 发送人昵称
    private String senderNick;//发送者昵称
    private int actorPrice;  // 主播收入
    private int worth;       // 龙币收入
    private String ownerId;  // 主播id
    private String ownerName;// 主播昵称
    private SongInfo currUserCarInfo; // 用户座驾信息
    private int msgShowValue;//消息显示的值
    /**
     * Stays true unless parse finds a playTitleLevelAnim value inside msgContent, which it only
     * looks for when isShouldShowAnim holds. For type 13, toJsonObject writes this flag as the
     * whole msgContent.
     */
    private boolean playTitleLevelAnim=true;//是否播放等级突破动画）
    private String parsedText;
    private String currUserDrivingCarId; // 用户驾驶的座驾信息
    public int rMsgSize;//图片大小
    public String localPath;//本地路径
    public String rMsgUrl;//图片url
    public String rMsgHdUrl;//高清url
    public int imageWidth;
    public int imageHeight;
    public String sendUserHeadUrl;//发送者的头像
    public boolean flagU;
    public boolean flagV;
    public int isHonour;
    /**
     * Both start from DeviceInfo at construction, and isShouldShowAnim reads both. parse resets
     * appVersion to "" before reading the key, so a message without appVersion never keeps the
     * local version. appPlatform keeps the local value when its key is absent.
     */
    public int appPlatform;
    public String appVersion;
    public SpannableString spannableText;
    private int newCarMsg;//是否是座驾消息
    /**
     * When built by parse, each inner map holds at most a MUTE_STATUS Boolean and a
     * MUTE_MIC_STATUS Integer, keyed by the outer dictMute key.
     */
    public HashMap<String, HashMap<String, Object>> dictMute;//禁言信息的字典

    /**
     * Raw nested object kept from the received JSON and written back unchanged. giftAnim or
     * richAnim is decoded from it according to serverMsgType.
     */
    public JSONObject otherMsgContent;

    public boolean pending;

    public GiftMessage()
    {
        // parse starts from these defaults, so a message lacking msgId, type or giftCount keeps
        // "1", 1 and "1".
        this.msgId = "1";
        this.type = 1;
        this.msgContent = null;
        this.sendUserId = null;
        this.sendUserName = null;
        this.senderNick = null;
        this.userId = null;
        this.revUserName = null;
        this.giftId = null;
        this.giftUrl = null;
        this.keyArrays = null;
        this.keyColorArrays = null;
        this.keyColorStrings = null;
        this.linkKeyArrays = null;
        this.userlvArrays = null;
        this.giftTime = null;
        this.giftCount = "1";
        this.giftName = null;
        this.extraTag = null;
        this.giftAnimType = 0;
        this.giftAnimDataUrl = null;
        this.giftAnimHaveLight = 0;
        this.giftAnimVersion = 0;
        this.giftFrame = null;
        this.actorPrice = 0;
        this.worth = 0;
        this.ownerId = null;
        this.ownerName = null;
        this.currUserCarInfo = null;
        this.msgShowValue = 0;
        this.playTitleLevelAnim = true;
        this.currUserDrivingCarId = null;
        this.rMsgSize = 0;
        this.localPath = null;
        this.rMsgUrl = null;
        this.rMsgHdUrl = null;
        this.imageWidth = 0;
        this.imageHeight = 0;
        this.sendUserHeadUrl = null;
        this.flagU = false;
        this.flagV = false;
        this.isHonour = 0;
        this.appPlatform = DeviceInfo.getPlatformType();
        this.appVersion = DeviceInfo.getAppVersionName();
        this.spannableText = null;
        this.giftAnim = null;
        this.richAnim = null;
        this.newCarMsg = 0;
        this.otherMsgContent = null;
        this.pending = false;
    }

    // 获取欢迎信息
    public String getParsedText()
    {
        // Never returns null, so callers can show the text without a check.
        return this.parsedText == null ? "" : this.parsedText;
    }

    public void setParsedText(String parsedText){
        this.parsedText=parsedText;
    }
    // 构造欢迎信息
    public void buildMessage(String format, String strItem)
    {
        // Does nothing unless format and all four user fields are non-null. A message parsed
        // without userId therefore keeps its old text.
        if ((format == null) || (this.userId == null) || (this.revUserName == null) || (this.sendUserId == null)
                || (this.sendUserName == null))
        {
            return;
        }

        // The arguments fill the format in this order: sender name, receiver name, then strItem.
        // For example, "%s gives %s a %s" with sender "A", receiver "B" and "rose" gives "A gives
        // B a rose". The same text becomes msgContent, so toJsonObject sends it.
        this.parsedText = String.format(format, this.sendUserName, this.revUserName, strItem);
        this.msgContent = this.parsedText;
    }

    public static String toJsonString(GiftMessage gift)
    {
        // Returns null for a null message or when building the object throws. toJsonObject catches
        // its own JSONException, so a failure part-way usually still yields a partly filled
        // string.
        if (gift == null)
        {
            return null;
        }

        String jsonMsg = null;
        try
        {
            jsonMsg = toJsonObject(gift).toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jsonMsg;
    }

    private static JSONObject toJsonObject(GiftMessage data) throws JSONException
    {
        // Every put sits in one try, so a JSONException stops at that key. The object is returned
        // with the keys added up to that point.
        JSONObject json = new JSONObject();
        try
        {
            json.put("msgId", data.getMsgId());
            // Written as text. parse reads it back with getInt, which in org.json also accepts
            // numeric strings.
            json.put("type", data.getType() + "");
            // Type 13 sends only the level-animation flag as a small JSON text, for example
            // {"playTitleLevelAnim":1}, in place of the stored content. parse decodes that text
            // for types 12 and 13.
            if (data.getType() == 13)
            {
                //播放等级动画
                json.put("msgContent", "{\"playTitleLevelAnim\":" + (data.isPlayTitleLevelAnim() ? 1 : 0) + "}");
            }
            else
            {
                // getMsgContent turns a null content into "" and stores it, so the key is always
                // present here.
                json.put("msgContent", data.getMsgContent());
            }

            json.put("userId", data.getUserId());
            json.put("giftId", data.getGiftId());
            json.put("giftUrl", data.getGiftUrl());
            json.put("giftTime", data.getGiftTime());
            json.put("sendUserId", data.getSendUserId());
            json.put("giftCount", data.getGiftCount() + "");
            json.put("giftName", data.getGiftName());
            // These come from the current device, not from the appVersion and appPlatform fields.
            // A forwarded message therefore reports the sender's own device.
            json.put("appVersion", DeviceInfo.getAppVersionName());
            json.put("appPlatform", DeviceInfo.getPlatformType());
            json.put("revUserName", data.getRevUserName());
            json.put("sendUserName", data.getSendUserName());
            json.put("rMsgSize", data.rMsgSize);
            json.put("localPath", data.localPath);
            json.put("rMsgUrl", data.rMsgUrl);
            json.put("rMsgHdUrl", data.rMsgHdUrl);
            json.put("imageWidth", data.imageWidth);
            json.put("imageHeight", data.imageHeight);
            json.put("isHonour", data.isHonour);
            json.put("giftAnimType", data.getGiftAnimType());
            json.put("giftAnimId", data.getGiftAnimId());
            json.put("giftAnimDataUrl", data.getGiftAnimDataUrl());
            json.put("giftAnimHaveLight", data.getGiftAnimHaveLight());
            json.put("giftAnimVersion", data.getGiftAnimVersion());
            // In org.json, put with a null value removes the key, so null strings in the other
            // puts are also missing from the output. The explicit checks here give the same
            // result.
            if (data.giftFrame != null)
            {
                json.put("giftFrame", data.giftFrame);
            }
            json.put("giftBuyType", data.giftBuyType);
            if (data.sendUserHeadUrl != null)
            {
                json.put("sendUserHeadUrl", data.sendUserHeadUrl);
            }
            /* 关键词 */
            if ((data.getKeyArrays() != null) && (!data.getKeyArrays().isEmpty()))
            {
                JSONArray keyArray = new JSONArray();
                for (int i = 0; i < data.getKeyArrays().size(); i++)
                {
                    keyArray.put(data.getKeyArrays().get(i));
                }
                json.put("keyArrays", keyArray);
            }
            /* 颜色关键词 **/
            if (data.getKeyColorStrings() != null && !data.getKeyColorStrings().isEmpty())
            {
                JSONArray colorArray = new JSONArray();
                for (int i = 0; i < data.getKeyColorStrings().size(); i++)
                {
                    colorArray.put(data.getKeyColorStrings().get(i));
                }
                json.put("keyColorArrays", colorArray);
            }
            /* 带链接的关键词 */
            if ((data.getLinkKeyArrays() != null) && (!data.getLinkKeyArrays().isEmpty()))
            {
                JSONArray linkKeyArray = new JSONArray();
                for (int i = 0; i < data.getLinkKeyArrays().size(); i++)
                {
                    linkKeyArray.put(data.getLinkKeyArrays().get(i));
                }
                json.put("linkKeyArrays", linkKeyArray);
            }
            /* 等级规则 */
            if ((data.getUserlvArrays() != null) && (!data.getUserlvArrays().isEmpty()))
            {
                JSONArray userlvArray = new JSONArray();
                for (int i = 0; i < data.getUserlvArrays().size(); i++)
                {
                    // Levels are sent as strings. parse reads each one with getInt, which also
                    // accepts numeric strings.
                    userlvArray.put(data.getUserlvArrays().get(i) + "");
                }
                json.put("userlvArrays", userlvArray);
            }

            /* 座驾 */
            if (data.getCurrUserCarInfo() != null)
            {
                json.put("currUserCarImgUrl", data.getCurrUserCarInfo().getAlbum());
                json.put("currUserCarName", data.getCurrUserCarInfo().getArtist());
                json.put("currUserCarId", data.getCurrUserCarInfo().getTitle());
                json.put("msg_showValue", data.getMsgShowValue());
            }

            json.put("currUserDrivingCarId", data.getCurrUserDrivingCarId());

            // The newCarMsg flag is derived from type 5 on output, not copied from the newCarMsg
            // field.
            if (data.getType() == 5)
            {
                json.put("newCarMsg", 1);
            }
            if (data.dictMute != null)
            {
                // org.json converts the nested maps into nested objects. Boolean and Integer
                // values come out as JSON booleans and numbers.
                json.put("dictMute", new JSONObject(data.dictMute));
            }
            if(data.otherMsgContent != null){
                json.put("otherMsgContent", data.otherMsgContent);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return json;
    }

    public static GiftMessage parse(String jsonMsg)
    {
        AppLog.getInstance().logDebug("*********msg parser:" + jsonMsg);
        // A null or blank string gives null. For any other string a message is always returned: an
        // exception in the main try ends parsing at that key, keeps the fields filled so far, and
        // only prints the stack trace.
        if (jsonMsg == null || jsonMsg.trim().length() <= 0)
        {
            return null;
        }
        GiftMessage gift = new GiftMessage();
        try
        {
            JSONObject json = new JSONObject(jsonMsg);
            if (!json.isNull("msgId"))
            {
                gift.setMsgId(json.getString("msgId"));
            }
            // This runs before appVersion is read, so isShouldShowAnim sees the received version
            // or "", never the local one.
            gift.appVersion = "";
            if (!json.isNull("appVersion"))
            {
                gift.appVersion = JsonUtil.getJsonString(json, "appVersion");
            }
            if (!json.isNull("appPlatform"))
            {
                gift.appPlatform = JsonUtil.getJsonInt(json, "appPlatform");
            }
            if (!json.isNull("type"))
            {
                // type, appVersion and appPlatform must be set before msgContent is handled,
                // because isShouldShowAnim reads all three.
                gift.setType(json.getInt("type"));
            }
            if (!json.isNull("giftAnimType"))
            {
                gift.setGiftAnimType(json.getInt("giftAnimType"));
            }
            if (!json.isNull("giftAnimId"))
            {
                gift.setGiftAnimId(json.getInt("giftAnimId"));
            }
            if (!json.isNull("giftAnimDataUrl"))
            {
                gift.setGiftAnimDataUrl(json.getString("giftAnimDataUrl"));
            }
            if (!json.isNull("giftAnimHaveLight"))
            {
                gift.setGiftAnimHaveLight(json.getInt("giftAnimHaveLight"));
            }
            if (!json.isNull("giftAnimVersion"))
            {
                gift.setGiftAnimVersion(json.getInt("giftAnimVersion"));
            }
            if (!json.isNull("giftFrame"))
            {
                gift.giftFrame = json.getString("giftFrame");
            }
            if (!json.isNull("msgContent"))
            {
                gift.setMsgContent(json.getString("msgContent"));
                // Only types 12 and 13 (subject to the platform and version check) try to read
                // msgContent as JSON. A content that is not JSON is caught here, leaving
                // playTitleLevelAnim true and the later keys still parsed.
                if (gift.isShouldShowAnim())
                {
                    try
                    {
                        JSONObject msgContentObject = new JSONObject(gift.getMsgContent());
                        if (!msgContentObject.isNull("playTitleLevelAnim"))
                        {
                            //是否播放等级突破动画（由发送端告知）
                            gift.setPlayTitleLevelAnim(JsonUtil.getJsonInt(msgContentObject, "playTitleLevelAnim") == 1);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            if (!json.isNull("userId"))
            {
                gift.setUserId(json.getString("userId"));
            }
            if (!json.isNull("giftId"))
            {
                gift.setGiftId(json.getString("giftId"));
            }
            if (!json.isNull("giftUrl"))
            {
                gift.setGiftUrl(json.getString("giftUrl"));
            }
            if (!json.isNull("giftTime"))
            {
                gift.setGiftTime(json.getString("giftTime"));
            }
            if (!json.isNull("giftName"))
            {
                gift.setGiftName(json.getString("giftName"));
            }
            if (!json.isNull("sendUserId"))
            {
                gift.setSendUserId(json.getString("sendUserId"));
            }
            if (!json.isNull("giftBuyType"))
            {
                gift.giftBuyType = json.getInt("giftBuyType");
            }

            if (!json.isNull("sendUserHeadUrl"))
            {
                gift.sendUserHeadUrl = json.getString("sendUserHeadUrl");
            }
            // These two are read without an isNull check, so they always overwrite the fields with
            // whatever JsonUtil returns.
            gift.setSendUserName(JsonUtil.getJsonString(json, "sendUserName"));
            gift.setRevUserName(JsonUtil.getJsonString(json, "revUserName"));

            if (!json.isNull("giftCount"))
            {
                gift.setGiftCount(json.getString("giftCount"));
            }
            if (!json.isNull("ticketId"))
            {
                gift.ticketId = json.getInt("ticketId");
            }

            // optInt and optString follow an isNull check, so they only run for keys that are
            // present. Missing keys keep the constructor defaults.
            if (!json.isNull("rMsgSize"))
            {
                gift.rMsgSize = json.optInt("rMsgSize");
            }
            if (!json.isNull("localPath"))
            {
                gift.localPath = json.optString("localPath");
            }
            if (!json.isNull("rMsgUrl"))
            {
                gift.rMsgUrl = json.optString("rMsgUrl");
            }
            if (!json.isNull("rMsgHdUrl"))
            {
                gift.rMsgHdUrl = json.optString("rMsgHdUrl");
            }
            if (!json.isNull("imageWidth"))
            {
                gift.imageWidth = json.optInt("imageWidth");
            }
            if (!json.isNull("imageHeight"))
            {
                gift.imageHeight = json.optInt("imageHeight");
            }
			/* 关键词 */
            if (!json.isNull("keyArrays"))
            {
                // getJSONArray throws when the key holds a non-array value, and the outer catch
                // then ends parsing there.
                JSONArray keyArray = json.getJSONArray("keyArrays");
                if ((keyArray != null) && (keyArray.length() > 0))
                {
                    ArrayList<String> keyArrays = new ArrayList<String>();
                    for (int i = 0; i < keyArray.length(); i++)
                    {
                        keyArrays.add(keyArray.getString(i));
                    }
                    gift.setKeyArrays(keyArrays);
                }
            }
			/* 颜色关键词 */
            if ((!json.isNull("keyColorArrays")))
            {
                JSONArray keyArray = json.getJSONArray("keyColorArrays");
                if (keyArray != null && keyArray.length() > 0)
                {
                    ArrayList<Integer> keyColorarray = new ArrayList<Integer>();
                    for (int i = 0; i < keyArray.length(); i++)
                    {
                        // Each entry is expected as "r|g|b". Entries that do not split into
                        // exactly three parts are skipped. A part that is not a number throws
                        // NumberFormatException and ends parsing.
                        String color = keyArray.getString(i);
                        String str[] = color.split("\\|");
                        if (str != null && str.length == 3)
                        {
                            // The alpha is always 255. For example, "255|0|0" becomes argb(255,
                            // 255, 0, 0) = 0xFFFF0000.
                            keyColorarray.add(argb(255, Integer.parseInt(str[0]), Integer.parseInt(str[1]),
                                    Integer.parseInt(str[2])));
                        }
                    }
                    // Going through the setter also appends the matching "r|g|b" strings to
                    // keyColorStrings, which is what toJsonObject sends.
                    gift.setKeyColorArrays(keyColorarray);
                }

            }
			/* 带链接的关键词 */
            if ((!json.isNull("linkKeyArrays")))
            {
                JSONArray keyArray = json.getJSONArray("linkKeyArrays");
                if ((keyArray != null) && (keyArray.length() > 0))
                {
                    ArrayList<String> linkKeyArrays = new ArrayList<String>();
                    for (int i = 0; i < keyArray.length(); i++)
                    {
                        linkKeyArrays.add(keyArray.getString(i));
                    }
                    gift.setLinkKeyArrays(linkKeyArrays);
                }
            }
            /* 等级规则 */
            if ((!json.isNull("userlvArrays")))
            {
                JSONArray userlvArray = json.getJSONArray("userlvArrays");
                if ((userlvArray != null) && (userlvArray.length() > 0))
                {
                    ArrayList<Integer> userlvArrays = new ArrayList<Integer>();
                    for (int i = 0; i < userlvArray.length(); i++)
                    {
                        userlvArrays.add(Integer.valueOf(userlvArray.getInt(i)));
                    }
                    gift.setUserlvArrays(userlvArrays);
                }
            }
            gift.setActorPrice(JsonUtil.getJsonInt(json, "actorPrice"));
            gift.setWorth(JsonUtil.getJsonInt(json, "worth"));
            gift.setOwnerId(JsonUtil.getJsonString(json, "ownerId"));
            gift.setOwnerName(JsonUtil.getJsonString(json, "ownerName"));

            /* 座驾 */

            if (!json.isNull("currUserCarId"))
            {
                // The car is built only when currUserCarId is present. Its name and image URL come
                // through JsonUtil even if those keys are missing. msg_showValue is read only in
                // this branch.
                SongInfo carInfo = new SongInfo(JsonUtil.getJsonString(json, "currUserCarId"), JsonUtil.getJsonString(
                        json, "currUserCarName"), JsonUtil.getJsonString(json, "currUserCarImgUrl"), true);

                boolean isSelf = false;
                // The enabled flag is set only when currUserCarISSelf is present. Otherwise it
                // keeps whatever the constructor's last argument gave it.
                if (!json.isNull("currUserCarISSelf"))
                {
                    isSelf = JsonUtil.getJsonBoolean(json, "currUserCarISSelf");
                    carInfo.setEnabled(isSelf);
                }

                gift.setCurrUserCarInfo(carInfo);

                gift.setMsgShowValue(JsonUtil.getJsonInt(json, "msg_showValue"));
            }

            if (!json.isNull("isHonour"))
            {
                gift.isHonour = json.optInt("isHonour");
            }
            // This must follow setCurrUserCarInfo: the setter also passes the id to the car's
            // setLyrics, but only when a car is already attached.
            gift.setCurrUserDrivingCarId(JsonUtil.getJsonString(json, "currUserDrivingCarId"));
            // Read before otherMsgContent below, which uses it to choose between Badge and
            // BubbleInfo decoding.
            gift.serverMsgType = JsonUtil.getJsonInt(json, "serverMsgType");
            /* 禁言信息的字典 */
            if (!json.isNull("dictMute"))
            {
                HashMap<String, HashMap<String, Object>> dictMute = new HashMap<String, HashMap<String, Object>>();
                JSONObject muteInfoObj = json.getJSONObject("dictMute");
                Iterator<String> it = muteInfoObj.keys();
                String key = null;
                // Each outer key must map to an object, or getJSONObject throws and ends parsing.
                // Inner keys other than the two mute keys are dropped.
                while(it.hasNext()){
                    key = it.next();
                    JSONObject muteSeatInfoObj = muteInfoObj.getJSONObject(key);
                    HashMap<String, Object> muteSeatInfo = new HashMap<String, Object>();
                    Iterator<String> muteSetIt = muteSeatInfoObj.keys();
                    while(muteSetIt.hasNext()){
                        String newKey = muteSetIt.next();
                        if("MUTE_STATUS".equals(newKey)){
                            // getBoolean and getInt throw on values of the wrong type. That
                            // exception reaches the outer catch and the rest of the message is not
                            // parsed.
                            boolean status = muteSeatInfoObj.getBoolean(newKey);
                            muteSeatInfo.put("MUTE_STATUS", status);
                        }else if("MUTE_MIC_STATUS".equals(newKey)){
                            int micStatus = muteSeatInfoObj.getInt(newKey);
                            muteSeatInfo.put("MUTE_MIC_STATUS", micStatus);
                        }
                    }
                    dictMute.put(key, muteSeatInfo);
                }
                gift.dictMute = dictMute;
            }

            if (!json.isNull("newCarMsg"))
            {
                gift.newCarMsg = JsonUtil.getJsonInt(json, "newCarMsg");
            }

            if (!json.isNull("otherMsgContent"))
            {
                // This has its own try, so a failure while decoding the Badge or BubbleInfo keeps
                // every field set so far. It still leaves otherMsgContent assigned if
                // getJSONObject itself succeeded.
                try{
                    gift.otherMsgContent = json.getJSONObject("otherMsgContent");
                    if(gift.otherMsgContent != null){
                        if(gift.serverMsgType == 3){
                            gift.giftAnim = Badge.Parser.parse(gift.otherMsgContent);
                        } else if (gift.serverMsgType == 4) {
                            gift.richAnim = BubbleManager.BubbleInfo.Companion.fromJson(gift.otherMsgContent);
                        }
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs whether parsing succeeded or failed, so the raw text is always logged. It is
            // also logged through logDebug at entry.
            AppLog.logKlog("消息:" + jsonMsg);

        }

        return gift;
    }

    public void setMsgContent(String msgContent)
    {
        this.msgContent = msgContent;
    }

    public String getMsgContent()
    {
        // Has a side effect: a null content is replaced by "" and stored, so after any call this
        // field is never null.
        if (msgContent == null)
        {
            msgContent = "";
        }
        return msgContent;
    }

    private static int argb(int alpha, int red, int green, int blue)
    {
        // Each component must lie in 0–255, because the values are shifted and ORed without
        // masking. For example, argb(255, 0x12, 0x34, 0x56) = 0xFF123456.
        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    public ArrayList<Integer> getKeyColorArrays()
    {
        return keyColorArrays;
    }

    public void setKeyColorArrays(ArrayList<Integer> keyColorArrays)
    {
        // Stores the list itself, not a copy. For a non-empty list, it appends the "r|g|b" text of
        // every colour to keyColorStrings and creates that list if it is null. Strings already in
        // keyColorStrings are kept, so calling this again adds another set.
        this.keyColorArrays = keyColorArrays;
        if (keyColorArrays != null && keyColorArrays.size() > 0)
        {
            if (this.keyColorStrings == null)
            {
                this.keyColorStrings = new ArrayList<String>();
            }

            Iterator<Integer> localIterator = this.keyColorArrays.iterator();
            while (localIterator.hasNext())
            {
                int color = localIterator.next();
                String colorStr = TextUtil.concat(Color.red(color), "|", Color.green(color), "|", Color.blue(color));
                this.keyColorStrings.add(colorStr);
            }
        }
    }

    public boolean isShouldShowAnim()
    {
        // True only for types 12 and 13, except when appPlatform is 3 and appVersion is exactly
        // "5.6.44". appVersion must be non-null when appPlatform is 3.
        return ((type == 13 || type == 12) &&
                (appPlatform != 3 || !appVersion.equals("5.6.44")));
    }
    public void setCurrUserDrivingCarId(String currUserDrivingCarId)
    {
        // Passes the id to the attached car through setLyrics, so a car set afterwards does not
        // receive it.
        if (currUserCarInfo != null)
        {
            currUserCarInfo.setLyrics(currUserDrivingCarId);
        }

        this.currUserDrivingCarId = currUserDrivingCarId;
    }

    @Override
    public GiftMessage clone()
    {
        // super.clone makes a shallow copy, so the lists, maps, JSON objects, car info and
        // animation objects are shared with the original. The result is null only if cloning is
        // refused, and this class implements Cloneable.
        GiftMessage newMessage = null;
        try
        {
            newMessage = (GiftMessage) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return newMessage;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setUserlvArrays(ArrayList<Integer> userlvArrays) {
        // Keeps the caller's list, so later changes to it show up in toJsonObject.
        this.userlvArrays = userlvArrays;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getUserId() {
        return userId;
    }

    public String getRevUserName() {
        return revUserName;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public int getMsgShowValue() {
        return msgShowValue;
    }

    public String getExtraTag() {
        return extraTag;
    }

    public int getType() {
        return type;
    }

    public ArrayList<Integer> getUserlvArrays() {
        return userlvArrays;
    }

    public boolean isPlayTitleLevelAnim() {
        return playTitleLevelAnim;
    }

    public void setActorPrice(int actorPrice) {
        this.actorPrice = actorPrice;
    }

    public void setWorth(int worth) {
        this.worth = worth;
    }

    public void setCurrUserCarInfo(SongInfo currUserCarInfo) {
        this.currUserCarInfo = currUserCarInfo;
    }

    /// Getters/Setters

    public String getMsgId()
    {
        return msgId;
    }

    public void setMsgId(String msgId)
    {
        this.msgId = msgId;
    }

    public void setGiftAnimDataUrl(String giftAnimDataUrl)
    {
        this.giftAnimDataUrl = giftAnimDataUrl;
    }

    public void setGiftAnimHaveLight(int giftAnimHaveLight)
    {
        this.giftAnimHaveLight = giftAnimHaveLight;
    }

    public void setGiftAnimId(int giftAnimId)
    {
        this.giftAnimId = giftAnimId;
    }

    public void setGiftAnimType(int giftAnimType)
    {
        this.giftAnimType = giftAnimType;
    }

    public void setGiftAnimVersion(int giftAnimVersion)
    {
        this.giftAnimVersion = giftAnimVersion;
    }

    public void setGiftId(String giftId)
    {
        this.giftId = giftId;
    }

    public void setGiftName(String giftName)
    {
        this.giftName = giftName;
    }

    public void setGiftCount(String giftCount)
    {
        this.giftCount = giftCount;
    }

    public int getActorPrice() {
        return actorPrice;
    }

    public int getWorth() {
        return worth;
    }

    public void setGiftTime(String giftTime)
    {
        this.giftTime = giftTime;
    }

    public SongInfo getCurrUserCarInfo() {
        return currUserCarInfo;
    }

    public String getCurrUserDrivingCarId() {
        return currUserDrivingCarId;
    }

    public void setGiftUrl(String giftUrl)
    {
        this.giftUrl = giftUrl;
    }

    public String getGiftAnimDataUrl() {
        return giftAnimDataUrl;
    }

    public void setKeyArrays(ArrayList<String> keyArrays)
    {
        this.keyArrays = keyArrays;
    }

    public int getGiftAnimHaveLight() {
        return giftAnimHaveLight;
    }

    public int getGiftAnimId() {
        return giftAnimId;
    }

    public void setKeyColorStrings(ArrayList<String> keyColorStrings) {
        // Replaces the text list outright. A later setKeyColorArrays appends to this list rather
        // than rebuilding it.
        this.keyColorStrings = keyColorStrings;
    }

    public int getGiftAnimType() {
        return giftAnimType;
    }

    public void setLinkKeyArrays(ArrayList<String> linkKeyArrays) {
        this.linkKeyArrays = linkKeyArrays;
    }

    public int getGiftAnimVersion() {
        return giftAnimVersion;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public void setMsgShowValue(int msgShowValue) {
        this.msgShowValue = msgShowValue;
    }

    public void setExtraTag(String extraTag) {
        this.extraTag = extraTag;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPlayTitleLevelAnim(boolean playTitleLevelAnim) {
        this.playTitleLevelAnim = playTitleLevelAnim;
    }

    public String getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }
    public String getGiftCount() {
        return giftCount;
    }

    public String getGiftTime() {
        return giftTime;
    }
    public String getGiftUrl() {
        return giftUrl;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }


    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ArrayList<String> getKeyArrays() {
        return keyArrays;
    }

    public void setRevUserName(String revUserName) {
        this.revUserName = revUserName;
    }

    public void setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
    }

    public ArrayList<String> getKeyColorStrings(){
        return keyColorStrings;
    }

    public void setSenderNick(String senderNick) {
        this.senderNick = senderNick;
    }

    public ArrayList<String> getLinkKeyArrays() {
        return linkKeyArrays;
    }

    public int getNewCarMsg() {
        // 1 when parse found newCarMsg = 1. toJsonObject does not write this field; it derives the
        // key from type 5 instead.
        return newCarMsg;
    }

    // A private message's sender, as the room manager sets and reads it; the sendUser fields
    // then name the recipient.
    private String fromUserId;
    private String fromUserName;
    // The kind of a user-to-user message ("1") and the sender's level as text.
    private String msgKind;
    private String sendUserLevel;

    /**
     * The from-user, msgKind, sendUserLevel and roomId fields are set and read only through these
     * accessors. toJsonObject does not write them and parse does not read them.
     */
    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public void setMsgKind(String msgKind) {
        this.msgKind = msgKind;
    }

    public void setSendUserLevel(String sendUserLevel) {
        this.sendUserLevel = sendUserLevel;
    }

    /** The room the message is sent to. */
    private String roomId;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
