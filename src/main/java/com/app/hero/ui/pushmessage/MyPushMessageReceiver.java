/*
 * Receives the push SDK's callbacks and turns push payloads into local notifications, message
 * handling and click reports. A bind with error code 0 sets a tag, stores the returned user,
 * channel and app ids in preferences, and then uploads push info for the current account on a new
 * thread. Pass-through messages and arriving notifications both go to handlePushPayload. It reads
 * either a JSON custom-content string or, when that is empty, a pipe-delimited description, and
 * hands the fields to PushNotificationManager. Notification clicks parse the same JSON to run a
 * "cmd" order on the top activity and to report the click by push message id.
 */
package com.app.hero.ui.pushmessage;

import android.content.Context;
import android.text.TextUtils;

import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.webview.WebViewController;
import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.push.PushNotificationManager;
import app.report.ReportManager;
import app.download2.AccountDbManager;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.JsonUtil;
import app.util2.PrefsHelper;

public class MyPushMessageReceiver extends PushMessageReceiver {

    /**
     * 绑定请求的结果回调。
     *
     * @param context
     *            BroadcastReceiver的执行Context
     * @param errorCode
     *            绑定接口返回值，0 - 成功
     * @param appid
     *            应用id
     * @param userId
     *            应用user id
     * @param channelId
     *            应用channel id
     * @param requestId
     *            向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        // Every bind result is logged, but only errorCode 0 leads to the tag, preference and
        // upload steps below; a failed bind leaves the stored ids untouched.
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        AppLog.logKlog("push_log--->>> push info = "+responseString);
        if (errorCode == 0) {
            // 绑定成功
            AppLog.getInstance().logDebug("push info = 绑定成功");
            // 设置标签
            List<String> tags = new ArrayList<String>();
            tags.add("kgdr_baid_push_002");
            // The outcome of this request arrives later in onSetTags, which only logs it.
            PushManager.setTags(context, tags);
            // A null or blank id skips the write, so any value stored by an earlier bind stays in
            // place.
            if (userId != null && userId.trim().length() > 0) {
                PrefsHelper.putStringPref("KURO_OK_PUSH_USERID", userId);
            }
            if (channelId != null && channelId.trim().length() > 0) {
                PrefsHelper.putStringPref("KURO_OK_PUSH_CHANNID", channelId);
            }
            if (appid != null && appid.trim().length() > 0) {
                PrefsHelper.putStringPref("KURO_OK_PUSH_APPID", appid);
            }
            // reportFamilyId reads the current user id from AccountDbManager and passes it to
            // AppUtils.uploadPushInfo on a new thread rather than the thread running this
            // callback.
            new Thread(MyPushMessageReceiver::reportFamilyId).start();
        }
    }

    /**
     * 接收透传消息的函数。
     *
     * @param context
     *            上下文
     * @param message
     *            推送的消息
     * @param customContentString
     *            自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
                          String customContentString,int type) {
        String messageString = "透传消息 onMessage=\"" + message
                + "\" customContentString=" + customContentString;
        AppLog.getInstance().logDebug("push info = "+messageString);
        // A pass-through message has no title, so an empty one is passed and the message text
        // serves as the description; a blank message is therefore dropped by handlePushPayload.
        handlePushPayload(context, "", message, customContentString);
    }

    /**
     * 接收通知到达的函数。
     *
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "通知到达 onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        AppLog.getInstance().logDebug("push info = "+notifyString);
        // Arrived notifications share the pass-through path, with the real title passed along for
        // the JSON "1003" and plain fallback cases.
        handlePushPayload(context, title, description,customContentString);
    }

    /**
     * 接收通知点击的函数。
     *
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        AppLog.logKlog("push_log--->>> onNotificationClicked title:"+title+",des:"+description+",content:"+customContentString);
            // Without custom content a click does nothing beyond the log line above.
            if (!TextUtils.isEmpty(customContentString)) {
                try {
                    JSONObject customJson = new JSONObject(customContentString);
                    int type = JsonUtil.getJsonInt(customJson, "message_type");
                    final String order = JsonUtil.getJsonString(customJson, "cmd");
                    // Only message_type 7 with a non-null cmd runs the order, through a controller
                    // built on whatever activity is on top of the stack at click time.
                    if (type == 7&&order!=null){
                        AppLog.logKlog("push order :"+order);
                        WebViewController m = new WebViewController(ActivityStackManager.getInstance().getTopActivity());
                        m.handleOrder(order,null);
                    }
                    // The pushMsgId check is separate from the type check, so one click can both
                    // run an order and be reported; a missing, JSON-null or empty id skips the
                    // report.
                    if (!customJson.isNull("pushMsgId")) {
                        String pushMsg = customJson.optString("pushMsgId");
                        if (pushMsg!=null&&!pushMsg.isEmpty()){
                            ReportManager.getInstance().uploadPushClickAsync(pushMsg);
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param successTags
     *            设置成功的tag
     * @param failTags
     *            设置失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " successTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        // Tag results are only logged; nothing retries the failed tags.
        AppLog.getInstance().logDebug("push info = "+responseString);
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param successTags
     *            成功删除的tag
     * @param failTags
     *            删除失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " successTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        AppLog.getInstance().logDebug("push info = "+responseString);
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param tags
     *            当前应用设置的所有tag。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        AppLog.getInstance().logDebug("push info = "+responseString);
    }

    /**
     * 解绑的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示解绑定成功
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        AppLog.getInstance().logDebug("push info = "+responseString);
        // A successful unbind only logs; the ids stored in onBind stay in preferences.
        if (errorCode == 0) {
            // 解绑定成功
            AppLog.getInstance().logDebug("push info = 解绑成功");
        }
    }

    /**
     * 处理推送内容并按类型显示通知。
     */
    private void handlePushPayload(Context context, String title, String description,String customContentString) {
        String string = "updateContent";
        AppLog.getInstance().logDebug("push info = "+string);
        AppLog.getInstance().logDebug("*****************handleMessage:" + description);
        // A null or blank description ends the method at once, even when custom content is
        // present, so nothing is shown.
        if (description != null && description.trim().length() > 0) {
            if (!TextUtils.isEmpty(customContentString)) {
                try {
                    JSONObject customJson = new JSONObject(customContentString);
                    // mykey picks the JSON layout. "1002" goes to handlePushMessage, and "1003"
                    // with a cmd shows a notification carrying that order. Any other or missing
                    // key shows nothing.
                    String myKey = JsonUtil.getJsonString(customJson , "mykey");
                    if (myKey != null){
                        if ("1002".equals(myKey)) {
                            String cUid = JsonUtil.getJsonString(customJson , "send_uid"),
                                    pid = JsonUtil.getJsonString(customJson , "message_type"),
                                    contentRaw = JsonUtil.getJsonString(customJson , "alert_message"),
                                    uid = JsonUtil.getJsonString(customJson , "rev_uid");
                            if (cUid != null && pid != null && contentRaw != null && uid !=null) {
                                // Index 0 stays null and the four fields sit at 1 to 4, the same
                                // slots they take in the pipe-delimited "1002" path, where index 0
                                // holds the type code.
                                String[] desArr = new String[5];
                                desArr[1] = cUid;
                                desArr[2] = pid;
                                desArr[3] = contentRaw;
                                desArr[4] = uid;
                                PushNotificationManager.handlePushMessage(context, desArr);
                            }
                            // The return happens even when a field was missing, so an incomplete
                            // "1002" payload is dropped silently.
                            return;
                        }else if ("1003".equals(myKey)) {
                            int type = JsonUtil.getJsonInt(customJson, "message_type");
                            String order = JsonUtil.getJsonString(customJson, "cmd");
                            if (order != null) {
                                // The callback's own title and description are shown, with
                                // message_type as the type and cmd as the order.
                                PushNotificationManager.showNotification(context, title, description, null, type, order);
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // 无自定义内容时，description 格式为 类型|字段|字段|...
                String spliteTag = "\\|";
                // The pipe is escaped because split takes a regex, and String.split drops trailing
                // empty fields. For example, "1001|Hi|Body|" yields three parts, not four.
                String[] desArr = description.split(spliteTag);
                // Fewer than three parts means no type code is assumed, and the whole description
                // is shown under the given title with type 0.
                if (desArr != null && desArr.length >= 3) {
                    // For "1001|T|D|X", the fourth part goes in as the third argument with type 0.
                    // For "1001|T|D", null and type 2 are used. Either way the shown-message flag
                    // is set.
                    if ("1001".equals(desArr[0])) {
                        if (desArr.length >= 4) {
                            // show notification
                            PushNotificationManager.showNotification(context, desArr[1], desArr[2],desArr[3],0,null);
                        }else
                            PushNotificationManager.showNotification(context, desArr[1], desArr[2],null,2,null);
                        PrefsHelper.putBooleanPref("KURO_OK_IS_SHOW_PUSHED_MSG",
                                true);
                    } else if ("1002".equals(desArr[0])) {
                        // The whole array is passed, with the type code still at index 0 and the
                        // fields at 1 to 4.
                        PushNotificationManager.handlePushMessage(context,desArr);
                    }else if ("1003".equals(desArr[0])){
                        // A "1003" with fewer than five parts, or any unknown code with three or
                        // more parts, shows nothing.
                        if (desArr.length >=5){
                            String order = "";
                            // Parts from index 4 on are rejoined with "|" so the order may hold
                            // pipes itself. For example, "1003|T|D|7|a|b" gives order "a|b" and
                            // type parseIntSafe("7") = 7.
                            for (int i = 4 ; i<desArr.length;i++){
                                if (i==4)order = desArr[i];
                                else order = order +"|"+desArr[i];
                            }
                            PushNotificationManager.showNotification(context, desArr[1], desArr[2],null,AppUtils.parseIntSafe(desArr[3]),order);
                        }
                    }
                }else
                    PushNotificationManager.showNotification(context, title, description,null,0,null);
            }
        }
    }

    /**
     * Static and parameterless so it fits as a Runnable method reference in onBind.
     */
    private static void reportFamilyId(){
        AppUtils.uploadPushInfo(AccountDbManager.getInstance().getCurrentUserId());
    }

}
