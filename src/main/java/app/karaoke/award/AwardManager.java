/*
 * Runs the post-song award flow through one shared instance. A background thread gets a per-song
 * code, posts the recording's stats encrypted, parses the JSON reply into a string map and passes
 * it to the registered AwardCallback on the root activity's UI thread. checkSongAward also sets a
 * drawn flag. When the reply carries description texts, it builds title and subtitle
 * SpannableStrings on the main thread, in which ${jbImg} and ${bsImg} markers are drawn as small
 * gold and diamond icons. Callers read these through the getters, hasTexts and isDrawn.
 * checkSongAward calls reset before it starts; checkSingReward does not.
 */
package app.karaoke.award;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.welrafen.kcrypt.KCryptor;

import api.WelfareApi;

import app.download2.AccountDbManager;
import app.emoji.bean.CacheRecInfo;
import app.emoji.bean.TrackRecord;
import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.share.CharsetConstants;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DeviceInfo;
import app.util2.JsonUtil;
import app.util2.TextUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONObject;

public class AwardManager {
    // 静态实例，使用单例模式
    private static AwardManager instance;
    
    // 结果监听器，用于接收操作结果
    private AwardCallback listener = null;
    
    // 金币标签，用于标识金币图标
    private String goldTag = "${jbImg}";
    
    // 钻石标签，用于标识钻石图标
    private String diamondTag = "${bsImg}";
    
    // 标题文本的可富文本表示
    private SpannableString titleText = null;
    
    // 副标题文本的可富文本表示
    private SpannableString subtitleText = null;
    
    // 是否已领取标识
    private boolean drawn = false;

    public String hint = "";
    
    /**
     * 获取AwardManager的单例实例
     * @return AwardManager的唯一实例
     */
    public static AwardManager getInstance() {
        // The instance is created on the first call, and every later call returns the same object,
        // so all callers share the listener, texts and drawn flag.
        if (instance == null) {
            instance = new AwardManager();
        }
        return instance;
    }

    /**
     * 获取K歌奖励密钥
     * @param songId 歌曲ID
     * @param userId 用户ID
     * @return 奖励密钥，失败返回null
     */
    private String fetchAwardSecret(String songId, String userId){
        // Stays null unless the request completes and the reply has o equal to 0 and a non-null a
        // field. No network, a failed request and a parse exception all give null, which makes
        // checkSongAward stop without calling the listener.
        String secret = null;
        // 检查网络可用性
        if(NetworkClient.isNetworkAvailable()){
            // 构建请求参数
            String paramStr = TextUtil.concat("userId=", userId,
                    "&songId=", songId,
                    "&platform=",DeviceInfo.getPlatformType());
           
           // The body is the UTF-8 query string encrypted with KCryptor. The reply is decrypted
           // only when KCryptor reports it as encrypted; otherwise it is parsed as is. A null
           // reply ends in the catch block, so the result is logged and null is returned.
           try {
                // 创建网络客户端
                NetworkClient networkClient = new NetworkClient();
                // 发送请求获取奖励密钥
                byte[] res = networkClient.sendPostForBytes(UrlConfig.resolveApiUrl(ApiEndpoint.GET_K_SONG_AWARD_SECRET), KCryptor.encrypt(paramStr.getBytes(StandardCharsets.UTF_8)));
                // 解密响应数据（如果需要）
                if(res != null && KCryptor.isEncrypted(res)){
                    res = KCryptor.decrypt(res);
                }
                // 将字节转换为字符串
                String jsonStr = new String(res, CharsetConstants.CHARSET);
                
                // 解析JSON响应
                JSONObject jsonObject = new JSONObject(jsonStr);
                // o is the status: {"o":0,"a":"k1"} returns "k1", while {"o":1,"a":"k1"} or a
                // reply without o returns null.
                if(!jsonObject.isNull("o")){
                    // 检查操作结果
                    int ok = jsonObject.getInt("o");
                    if(ok == 0 && !jsonObject.isNull("a")){
                        // 提取密钥
                        secret = jsonObject.getString("a");
                    }
                }
            } catch (Exception e) {
                // 记录错误日志
                AppLog.logKlog("getKSongAwardSecret err:" + e.getLocalizedMessage());
            }
        }
        return secret;
    }
    
    /**
     * 设置标题和副标题文本
     * @param title 标题文本
     * @param subtitle 副标题文本
     */
    private void applyTexts(String title, String subtitle) {
        // Runs on the main thread via postTexts. Exceptions are swallowed, so if building the
        // subtitle fails, the new title stays assigned and subtitleText keeps its earlier value.
        try {
            // 将标题文本转换为可富文本
            titleText = buildSpannable(title, Color.BLACK);
            // 将副标题文本转换为可富文本
            subtitleText = buildSpannable(subtitle, Color.parseColor("#B4B2AA"));
        } catch (Exception e) {
        }
    }
    
    /**
     * 构建可富文本
     * @param text 原始文本
     * @param color 文本颜色
     * @return 构建的可富文本，如果输入无效则返回null
     */
    private SpannableString buildSpannable(String text, int color) {
        // Null or empty text yields null, which makes hasTexts false for the pair.
        if (text == null || text.length() <= 0) {
            return null;
        }
        
        // 创建文本颜色跨度
        ForegroundColorSpan textColorSpan = new ForegroundColorSpan(color);
        // 创建可富文本
        SpannableString spannableString = new SpannableString(text);
        // 应用文本颜色
        spannableString.setSpan(textColorSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        // 应用金币图标
        applyIconSpans(text, spannableString, goldTag, R.drawable.gold_small, textColorSpan);
        // 应用钻石图标
        applyIconSpans(text, spannableString, diamondTag, R.drawable.diamond_small, textColorSpan);
        
        // The result has one base color span over the whole text, then icon spans for gold markers
        // and then diamond markers. Each applyIconSpans call that leaves text after its last
        // marker moves that base span onto the tail.
        return spannableString;
    }
    
    /**
     * 应用图标跨度
     * @param sourceText 源文本
     * @param spannableString 可富文本
     * @param tag 标签
     * @param drawableId 图标资源ID
     * @param textColorSpan 文本颜色跨度
     */
    public void applyIconSpans(String sourceText, SpannableString spannableString, String tag, int drawableId, ForegroundColorSpan textColorSpan) {
        // 查找标签位置
        int index = sourceText.indexOf(tag);
        // Nothing is set when the marker is absent. Otherwise the marker's characters are covered
        // by an ImageSpan of a 13dp square drawable aligned to the bottom, so the icon replaces
        // the marker text on screen. The text before each marker gets a new color span with
        // textColorSpan's color.
        if (index != -1) {
            int start = 0;
            // 设置图标大小
            int imageSize = AppUtils.dpToPx(13.0F);
            int step = tag.length();
            int end = index + step;
            
            // 获取图标资源
            Drawable drawable;
            // getDrawable with a Theme argument exists from API 21, so older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Android 5.0及以上使用新API
                drawable = HeroApplication.getInstance().getResources().getDrawable(drawableId, null);
            } else {
                // Android 5.0以下使用旧API
                drawable = HeroApplication.getInstance().getResources().getDrawable(drawableId);
            }
            // 设置图标边界
            drawable.setBounds(0, 0, imageSize, imageSize);
            // 创建图像跨度
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            // On the first pass found equals index, so the prepared imageSpan is used. Later
            // passes hold a relative offset in found and create new ImageSpans, because one span
            // object can cover only one range.
            int found = index;
            String rest;
            
            // Example: "a${jbImg}b" with the 8-character gold marker gives index 1, color 0..1 and
            // icon 1..9. start becomes 9 and rest is "b" with no marker, so the loop ends with
            // index 10, and the tail span covers 9..10.
            do {
                // 应用文本颜色
                spannableString.setSpan(new ForegroundColorSpan(textColorSpan.getForegroundColor()), start, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 应用图标
                spannableString.setSpan(found == index ? imageSpan : new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 更新起始位置
                start += found + step;
                // 查找下一个标签
                index = sourceText.length();
                // Adding found + step to the old start puts start just past the marker handled,
                // which equals end. index was preset to the text length, so a failed search leaves
                // it marking the end of the tail.
                rest = sourceText.substring(start);
                found = rest.indexOf(tag);
                // A later marker is turned into absolute offsets: start 9 plus found 3 gives index
                // 12 and end 20.
                if (found >= 0) {
                    index = start + found;
                    end = index + step;
                }
            } while (found != -1);
            
            // 处理剩余文本
            if (!rest.isEmpty()) {
                // This reuses the caller's textColorSpan. Because buildSpannable already attached
                // it, Spannable moves it to this range instead of adding a copy. Nothing is set
                // when the text ends with a marker, because rest is then empty.
                spannableString.setSpan(textColorSpan, start, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * 检查歌曲奖励
     * @param recordInfo 记录信息
     * @param track 轨道信息
     */
    public void checkSongAward(CacheRecInfo recordInfo, TrackRecord track){
        // 重置状态
        reset();
        
        // 验证输入参数
        if(recordInfo == null || track == null){
            // reset already ran, so a null argument still clears the previous texts and drawn flag
            // before returning without a request.
            return;
        }
        
        // 创建新线程处理网络请求
        new Thread(new Runnable() {
            // The network calls block, so the whole exchange runs off the main thread. Results
            // reach the UI only through postTexts and the listener post.
            public void run() {
                try {
                    // 获取当前用户ID
                    String userId = AccountDbManager.getInstance().getCurrentUserId();
                    // 获取奖励密钥
                    String password = fetchAwardSecret(track.getTitle(), userId);
                    
                    // Without a code the check ends with no callback. The track title serves as
                    // both the code request's songId and the songId parameter.
                    if(password != null){
                        // 歌曲ID
                        String songName = track.getTitle();
                        // 原录音ID
                        String quality = "0";
                        // The original-recording id is sent only for state 3; every other state
                        // sends "0".
                        if(recordInfo.getState() == 3){
                            quality = recordInfo.getQuality();
                        }
                        
                        // 确定唱歌类型
                        int singType = 0;
                        // State maps to singType as follows: 2 gives 1, 3 gives 2, and any other
                        // state gives 0.
                        if(recordInfo.getState() == 2){
                            singType = 1;
                        }else if(recordInfo.getState() == 3){
                            singType = 2;
                        }

                        // 构建请求参数
                        String paramStr = TextUtil.concat("code=", password,
                            "&userId=", userId,
                            "&songId=", songName,
                            "&songName=", recordInfo.getAlbumId(),
                            "&singType=", singType,
                            "&orgRecId=", quality,
                            "&score=", recordInfo.getBitrate(),
                            "&singTime=", recordInfo.channels,
                            "&songTime=", recordInfo.codecId,
                            "&beginSongTime=", recordInfo.encoding);
                        
                        // 记录请求参数（隐藏密钥）
                        AppLog.getInstance().logDebug("award--->>> " + paramStr.replace(password, "***"));
                        
                        // 发送请求
                        NetworkClient networkClient = new NetworkClient();
                        // The body is encrypted by AppUtils.encryptString and carries score from
                        // getBitrate, sing time from channels, song time from codecId and begin
                        // time from encoding. ScoreResultDialog reads channels and codecId the
                        // same way for completion.
                        byte[] res = networkClient.sendPostForBytes(UrlConfig.resolveUrl(ApiEndpoint.CHECK_K_SONG_AWARD), AppUtils.encryptString(paramStr));
                        
                        // A null reply, or a null result from decryptToString at the next check,
                        // ends the attempt with no callback.
                        if(res != null){
                            // 解密响应数据
                            String resTxt = AppUtils.decryptToString(res);
                            // 记录响应结果
                            AppLog.getInstance().logDebug("award--->>> res: " + resTxt);
                            
                            if(resTxt != null){
                                // 解析响应数据
                                JSONObject jsonObject = new JSONObject(resTxt);
                                // 创建结果Map
                                final HashMap<String, String> resultMap = new HashMap();
                                // 默认不中奖
                                int lotteryOk = 0;
                                
                                // 检查操作结果
                                if(!jsonObject.isNull("o") && JsonUtil.getJsonInt(jsonObject, "o") == 0){
                                    // b is the win flag. Only b equal to 1 fills the share and
                                    // prize keys, and b is copied into lotteryOk after the h
                                    // handling. For example, o 0 with b 2 reports lotteryOk 2 with
                                    // no prize keys.
                                    int b = JsonUtil.getJsonInt(jsonObject, "b");
                                    if(b == 1){
                                        // 处理奖品信息
                                        String value = JsonUtil.getJsonString(jsonObject, "s_t");
                                        // Missing share fields fall back to fixed defaults and
                                        // missing prize lines fall back to empty strings, so the
                                        // map has every prize key whenever b is 1.
                                        if(value == null){
                                            value = "" + "K歌达人";
                                        }
                                        resultMap.put("shareTitle", value);

                                        value = JsonUtil.getJsonString(jsonObject, "s_m");
                                        if(value == null){
                                            value = "" + "唱歌有红包，速速来围观";
                                        }
                                        resultMap.put("shareMessage", value);

                                        value = JsonUtil.getJsonString(jsonObject, "s_l");
                                        if(value == null){
                                            value = "http://www.karaokehost.example";
                                        }
                                        resultMap.put("shareLinkUrl", value);

                                        value = JsonUtil.getJsonString(jsonObject, "c");
                                        if(value == null){
                                            value = "" + "";
                                        }
                                        resultMap.put("lotteryTitle1", value);

                                        value = JsonUtil.getJsonString(jsonObject, "d");
                                        if(value == null){
                                            value = "" + "";
                                        }
                                        resultMap.put("lotteryTitle2", value);

                                        value = JsonUtil.getJsonString(jsonObject, "f");
                                        if(value == null){
                                            value = "" + "";
                                        }
                                        resultMap.put("lotteryTitle3", value);

                                        value = JsonUtil.getJsonString(jsonObject, "g");
                                        if(value == null){
                                            value = "" + "";
                                        }
                                        resultMap.put("lotteryTitle4", value);

                                        value = JsonUtil.getJsonString(jsonObject, "e");
                                        if(value == null){
                                            value = "" + "";
                                        }
                                        // The e value is also stored on the record as extraInfo,
                                        // which ScoreResultDialog.showResult shows as the reward
                                        // line. When e is absent it is stored as an empty string,
                                        // which the dialog shows as none.
                                        resultMap.put("lottery", value);
                                        
                                        // 保存奖励信息
                                        recordInfo.extraInfo = value;
                                    }
                                    
                                    // 处理h和j标识
                                    if(!jsonObject.isNull("h") && jsonObject.getInt("h") == 1) {
                                        // With h equal to 1, drawn is true exactly when j is
                                        // present and non-null. When h is absent or not 1, drawn
                                        // keeps the false set by reset.
                                        drawn = !jsonObject.isNull("j");
                                        
                                        // 处理描述文本
                                        if(!jsonObject.isNull("i")) {
                                            JSONObject descriptionObject = jsonObject.getJSONObject("i");
                                            // Texts are posted only when the i object holds both a
                                            // and b. They are then built later on the main thread
                                            // rather than here.
                                            if(!descriptionObject.isNull("a") && !descriptionObject.isNull("b")) {
                                                postTexts(descriptionObject.getString("a"), descriptionObject.getString("b"));
                                            }
                                        }
                                    }
                                    lotteryOk = b;
                                }
                                
                                // 设置中奖结果
                                resultMap.put("lotteryOk", "" + lotteryOk);
                                // 处理未中奖文本
                                String noContent = JsonUtil.getJsonString(jsonObject, "notLotteryStr");
                                // lotteryOk and notLotteryStr go into every parsed reply,
                                // including ones where o is missing or non-zero, so the listener
                                // always gets the no-win text. A blank string counts as missing.
                                if(noContent == null || noContent.trim().length() == 0) {
                                    noContent = "" + "真遗憾没有中奖~";
                                }
                                resultMap.put("notLotteryStr", noContent);

                                // 通知结果
                                if(listener != null) {
                                    // resultMap is final so the posted Runnable can hand it to the
                                    // listener on the root activity's UI thread.
                                    Activity activity = ActivityStackManager.getInstance().getRootActivity();
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onResult(resultMap);
                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, JSON errors included, is only printed, and the listener is
                    // not called for that attempt.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 演唱完成抽奖
     * @param recordInfo 记录信息
     * @param track 轨道信息
     */
    public void checkSingReward(CacheRecInfo recordInfo, TrackRecord track){
        // 验证输入参数
        if(recordInfo == null || track == null){
            // Unlike checkSongAward, nothing is reset here, so texts and the drawn flag from an
            // earlier check remain.
            return;
        }

        // 创建新线程处理网络请求
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 获取抽奖码
                    String code = new WelfareApi().getPaySecret();

                    // The code comes from WelfareApi instead of fetchAwardSecret. A null code ends
                    // the attempt with no callback.
                    if(code != null){
                        // 获取当前用户ID
                        String userId = AccountDbManager.getInstance().getCurrentUserId();
                        // 歌曲ID，特定类型使用固定值
                        String songId = track.getTitle();
                        // Rating 1 or -1 replaces the song id with "-1" and rating 3 with "-2";
                        // other ratings send the track title.
                        if(track.getRating() == 1 || track.getRating() == -1){
                            songId = "-1";
                        }else if(track.getRating() == 3){
                            songId = "-2";
                        }
                        // 原录音ID
                        String orgRecId = "0";
                        if(recordInfo.getState() == 3){
                            orgRecId = recordInfo.getQuality();
                        }

                        // 确定唱歌类型
                        int singType = 2;
                        // Gives the same mapping as checkSongAward from a different default: state
                        // 2 gives 1, state 3 keeps 2, and anything else gives 0.
                        if(recordInfo.getState() == 2){
                            singType = 1;
                        }else if(recordInfo.getState() != 3){
                            singType = 0;
                        }

                        // 构建请求参数
                        String paramStr = "code=" + code
                            + "&userId=" + userId
                            + "&songId=" + songId
                            + "&songName=" + recordInfo.getAlbumId()
                            + "&singType=" + singType
                            + "&orgRecId=" + orgRecId
                            + "&score=" + recordInfo.getBitrate()
                            + "&singTime=" + recordInfo.channels
                            + "&songTime=" + recordInfo.codecId;

                        // 记录请求参数（隐藏抽奖码）
                        AppLog.getInstance().logDebug("抽奖 == " + paramStr.replace(code, "***"));

                        // 发送请求
                        NetworkClient networkClient = new NetworkClient();
                        // Uses the same encrypted POST as checkSongAward, but to a different
                        // endpoint and without beginSongTime.
                        byte[] res = networkClient.sendPostForBytes(UrlConfig.resolveUrl(ApiEndpoint.SING_COMPLAT_REWARD), AppUtils.encryptString(paramStr));

                        if(res != null){
                            // 解密响应数据
                            String resTxt = AppUtils.decryptToString(res);
                            // 记录响应结果
                            AppLog.getInstance().logDebug("抽奖结果 === " + resTxt);

                            if(resTxt != null){
                                // 解析响应数据
                                JSONObject jsonObject = new JSONObject(resTxt);
                                // 创建结果Map
                                final HashMap<String, String> resultMap = new HashMap();
                                // 默认不中奖
                                int lotteryOk = 0;

                                // 检查操作结果
                                if(!jsonObject.isNull("o") && JsonUtil.getJsonInt(jsonObject, "o") == 0){
                                    // lotteryOk takes b directly, and there is no h, i or j
                                    // handling, so this path never changes the title, subtitle or
                                    // drawn state.
                                    lotteryOk = JsonUtil.getJsonInt(jsonObject, "b");
                                    if(lotteryOk == 1){
                                        // 处理奖品信息
                                        String value = JsonUtil.getJsonString(jsonObject, "s_t");
                                        // Falls back to the same share and prize defaults as
                                        // checkSongAward, so every key is present when b is 1.
                                        if(value == null){
                                            value = "" + "K歌达人";
                                        }
                                        resultMap.put("shareTitle", value);

                                        value = JsonUtil.getJsonString(jsonObject, "s_m");
                                        if(value == null){
                                            value = "" + "唱歌有红包，速速来围观";
                                        }
                                        resultMap.put("shareMessage", value);

                                        value = JsonUtil.getJsonString(jsonObject, "s_l");
                                        if(value == null){
                                            value = "http://www.karaokehost.example";
                                        }
                                        resultMap.put("shareLinkUrl", value);

                                        value = JsonUtil.getJsonString(jsonObject, "c");
                                        if(value == null){
                                            value = "" + "";
                                        }
                                        resultMap.put("lotteryTitle1", value);

                                        value = JsonUtil.getJsonString(jsonObject, "d");
                                        if(value == null){
                                            value = "" + "";
                                        }
                                        resultMap.put("lotteryTitle2", value);

                                        value = JsonUtil.getJsonString(jsonObject, "f");
                                        if(value == null){
                                            value = "" + "";
                                        }
                                        resultMap.put("lotteryTitle3", value);

                                        value = JsonUtil.getJsonString(jsonObject, "g");
                                        if(value == null){
                                            value = "" + "";
                                        }
                                        resultMap.put("lotteryTitle4", value);

                                        value = JsonUtil.getJsonString(jsonObject, "e");
                                        if(value == null){
                                            value = "" + "";
                                        }
                                        // As in checkSongAward, the e value also becomes the
                                        // record's extraInfo for the result dialog.
                                        resultMap.put("lottery", value);

                                        // 保存奖励信息
                                        recordInfo.extraInfo = value;
                                    }
                                }

                                // 设置中奖结果
                                resultMap.put("lotteryOk", "" + lotteryOk);
                                // 处理未中奖文本
                                String noContent = JsonUtil.getJsonString(jsonObject, "notLotteryStr");
                                // A blank or missing value falls back to the fixed no-win text,
                                // and both keys go into every parsed reply.
                                if(noContent == null || noContent.trim().length() == 0) {
                                    noContent = "" + "真遗憾没有中奖~";
                                }
                                resultMap.put("notLotteryStr", noContent);

                                // 通知结果
                                if(listener != null) {
                                    // The callback runs on the root activity's UI thread, as in
                                    // checkSongAward.
                                    Activity activity = ActivityStackManager.getInstance().getRootActivity();
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onResult(resultMap);
                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Failures are only printed, so the listener gets nothing for this attempt.
                    e.printStackTrace();
                }
            }
        }).start();
    }
    
    /**
     * 在主线程设置文本
     * @param title 标题文本
     * @param subtitle 副标题文本
     */
    private void postTexts(final String title, final String subtitle) {
        // The worker thread's strings are captured and the spannables are built on the main
        // thread, since building them loads app resources.
        HeroApplication.postToMainThread(() -> applyTexts(title, subtitle));
    }

    /**
     * 重置状态
     */
    public void reset() {
        // Clears the texts and the drawn flag; the listener and hint are left as they are.
        titleText = null;
        subtitleText = null;
        drawn = false;
    }

    /**
     * 标记已领取
     */
    public void markDrawn(){
        // ScoreResultDialog calls this right after reset when a claim succeeds, so afterwards
        // hasTexts is false and isDrawn is true.
        drawn = true;
    }
    
    /**
     * 获取标题文本
     * @return 标题文本
     */
    public SpannableString getTitleText() {
        return titleText;
    }
    
    /**
     * 获取副标题文本
     * @return 副标题文本
     */
    public SpannableString getSubtitleText() {
        return subtitleText;
    }
    
    /**
     * 检查是否有文本
     * @return 是否有文本
     */
    public boolean hasTexts() {
        // Both texts must have been non-empty and built; if either is missing, the pair counts as
        // absent.
        return titleText != null && subtitleText != null;
    }
    
    /**
     * 检查是否已领取
     * @return 是否已领取
     */
    public boolean isDrawn() {
        return drawn;
    }
    
    /**
     * 设置结果监听器
     * @param listener 结果监听器
     * @return 单例实例，用于链式调用
     */
    public AwardManager setListener(AwardCallback listener) {
        // Writes the shared instance's field and returns it, so getInstance().setListener(cb)
        // registers cb for both check methods. A null listener means results are parsed but not
        // delivered.
        instance.listener = listener;
        return instance;
    }
}
