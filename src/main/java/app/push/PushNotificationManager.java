/*
 * Turns incoming push reports into Android notifications and switches the push service and its
 * vendor proxies on and off. handlePushMessage filters a report through shouldNotify, bumps the
 * matching counter in markNotified, then calls showNotification, which throttles, sets vibration
 * and sound, fills title, text and tap intent in fillNotification and posts the result. startPush
 * and stopPush enable or tear down the service. The only shared state is the time of the last
 * posted notification, used for throttling.
 */
package app.push;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.app.hero.ui.HomeActivity;
import com.app.hero.ui.MainActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.pushmessage.MyPushMessageReceiver;
import com.baidu.android.pushservice.PushManager;

import app.emoji.entity.LayoutParams;

import app.download2.AccountDbManager;

import app.chat.ChatManager;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DeviceInfo;

public class PushNotificationManager {

    /**
     * Time of the last posted notification in milliseconds; the starting 0 lets the first call
     * pass the 300 ms throttle.
     */
    private static long lastNotifyTime = 0;

    /**
     * Turns off authorization, push-back status and each vendor proxy, reading each vendor's id
     * and key from app meta-data. An exception skips the remaining calls in the try block and is
     * only printed.
     */
    public static void disablePush() {
        try {
            Context context = HeroApplication.getInstance().getApplicationContext();
            PushManager.setAuthorizedState(false);
            PushManager.setPushBackStatus(context, false);
            PushManager.enableHuaweiProxy(context, false);
            String appId = DeviceInfo.getMetaDataString("mi_app_id");
            String appKey = DeviceInfo.getMetaDataString("mi_app_key");

            AppLog.logKlog("close push_log--->>> XMPush id=" + appId);

            PushManager.enableXiaomiProxy(context, false, appId, appKey);
            appId = DeviceInfo.getMetaDataString("meizu_app_id");
            appKey = DeviceInfo.getMetaDataString("meizu_app_key");

            AppLog.logKlog("close push_log--->>> MzPush id=" + appId);


            PushManager.enableMeizuProxy(context, false, appId, appKey);
            appId = DeviceInfo.getMetaDataString("oppo_app_key");
            appKey = DeviceInfo.getMetaDataString("oppo_app_secret");

            AppLog.logKlog("close push_log--->>> OPPO");

            PushManager.enableOppoProxy(context, false, appId, appKey);

            PushManager.enableVivoProxy(context, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false unless a non-blank current user id equals to. After that, types 1 and 2, types
     * 3 to 5 and type 6 are each checked against their own switch in the notification settings,
     * and any other type passes.
     */
    private static boolean shouldNotify(String type, String from, String to) {
        AppLog.getInstance().logDebug("**************getUserId:" + to + ",chatId:" + ChatManager.getInstance().getCurrentChatId());
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        if (userId != null && userId.trim().length() > 0) {
            if (userId.equals(to)) {
                LayoutParams settings = AppUtils.getNotificationSettings();
                // For types 1 and 2, a scaleY of 0 turns them off, and a report from the chat
                // currently open is held back. Example: type "2" from the open chat returns false,
                // so handlePushMessage neither counts it nor shows it.
                if (1 == AppUtils.parseIntSafe(type) || 2 == AppUtils.parseIntSafe(type)) {
                    if (settings != null && settings.getScaleY() == 0) {
                        return false;
                    }

                    if (from != null && from.equals(ChatManager.getInstance().getCurrentChatId())) {
                        return false;
                    }
                } else if (4 == AppUtils.parseIntSafe(type) || 5 == AppUtils.parseIntSafe(type) || 3 == AppUtils.parseIntSafe(type)) {
                    // Types 3, 4 and 5 use scaleX as their switch and are also held back while the
                    // live page is in front.
                    if (settings != null && settings.getScaleX() == 0) {
                        return false;
                    }

                    if (from != null && from.equals(ChatManager.getInstance().getCurrentChatId())) {
                        return false;
                    }

                    if (ActivityStackManager.getInstance().isOnLivePage()) {
                        return false;
                    }
                } else if (6 == AppUtils.parseIntSafe(type)) {
                    // Type 6 checks only its translateX switch; it is not filtered by the open
                    // chat.
                    if (settings != null && settings.getTranslateX() == 0) {
                        return false;
                    }

                }
                // A null settings object skips every switch check, so the type passes once the
                // user matches.
                return true;
            }
        }
        return false;
    }

    /**
     * Posts a notification only when ticker, title and message are all non-blank; the tap intent
     * comes from createPendingIntent.
     */
    public static void showSystemNotification(Context context, String ticker, String title, String message) {
        if (ticker == null || ticker.trim().length() <= 0
                || title == null || title.trim().length() <= 0
                || message == null || message.trim().length() <= 0)
            return;

        NotificationManager mNotificationManager =
                ( NotificationManager ) context.getSystemService("notification");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "system_info")
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(createPendingIntent(context, 0x10))
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setPriority(1)
                .setAutoCancel(true)
                .setOngoing(true)
                .setSmallIcon(R.drawable.notification_small_icon2)
                .setSound(Uri.parse("android.resource://" + HeroApplication
                        .getInstance().getPackageName() + "/2131820585"));

        // Types 1 to 6 in showNotification use this same fixed id, so each replaces whichever of
        // them is on screen.
        mNotificationManager.notify(12234433, builder.build());
    }

    /**
     * Posts a notification for a push of the given type; text is the fallback title, and title
     * becomes the body through fillNotification.
     */
    public static void showNotification(Context context, String text, String title, String chatId, int type, String data) {
        // Drops calls within 300 ms of the last posted one: after a post at t=1000, a call at
        // t=1200 returns and one at t=1300 goes on. Dropped calls do not move the window.
        if (System.currentTimeMillis() - lastNotifyTime < 300) return;

        // The displayed title falls back to the app name when text is null or title is blank; from
        // handlePushMessage, text is already the app name.
        String displayTitle = text;
        if (text == null || (title != null && title.trim().length() <= 0))
            displayTitle = AppUtils.getStringRes(com.app.hero.ui.R.string.app_name);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "system_info")
                .setWhen(System.currentTimeMillis());
        // Vibration and sound are added only when their user setting equals 1.
        if (AppUtils.getNotifyVibrateSet() == 1)
            builder.setVibrate(new long[]{200, 200, 200, 200});

        if (AppUtils.getNotifySoundSet() == 1) {
            builder.setSound(Uri.parse("android.resource://" + HeroApplication
                    .getInstance().getPackageName() + "/2131820585"));
        }
        builder.setAutoCancel(true);
        builder.setOngoing(true);

        // The arguments shift against the parameter names: chatId goes into fillNotification's
        // title, displayTitle into detailText (content title) and title into smallText (content
        // text).
        fillNotification(builder, context, text, chatId, displayTitle, title, type, data);
        NotificationManager mNotificationManager =
                ( NotificationManager ) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Types 0 and 7 take an id from the low 32 bits of the current time, so they stack. Types
        // 1 to 6 reuse one id and replace each other after an explicit cancel. Any other type is
        // built but not posted, though lastNotifyTime still advances.
        if (type == 0 || type == 7) {
            mNotificationManager.notify(( int ) System.currentTimeMillis(), builder.build());
        } else if (type == 1 || type == 2 || type == 3 || type == 4 || type == 5 || type == 6) {
            mNotificationManager.cancel(12234433);
            mNotificationManager.notify(12234433, builder.build());
        }
        lastNotifyTime = System.currentTimeMillis();
        AppLog.getInstance().logDebug("*************notification");
    }

    /**
     * Needs at least five fields; indices 1 to 4 hold sender, type, title and recipient.
     */
    public static void handlePushMessage(Context context, String[] report) {
        if (report == null || report.length < 5)
            return;
        String from = report[1];
        String type = report[2];
        String title = report[3];
        String to = report[4];
        if (!shouldNotify(type, from, to)) {
            AppLog.getInstance().logDebug("*****************isNotification:" + false);
            return;
        }

        // Counters go up before the title check, so a report with a blank title still increments
        // its counter without showing a notification.
        markNotified(type);

        if (title != null && title.trim().length() > 0) {
            // Called this way, chatId and data are null, so a type 7 push carries a null order
            // extra.
            PushNotificationManager.showNotification(context, AppUtils.getStringRes(com.app.hero.ui.R.string.app_name), title,
                    null, AppUtils.parseIntSafe(type), null);
        }
    }

    /**
     * Picks the tap target by whether an activity is visible. If one is, it opens HomeActivity
     * with a type extra of 3 for types 1 to 5, 6 for type 6, or no type extra otherwise. If none
     * is, it opens MainActivity with the raw type.
     */
    @SuppressLint("WrongConstant")
    private static void fillNotification(NotificationCompat.Builder builder, Context context, String text,
                                         String title, String detailText, String smallText, int type, String data) {
        Intent intent = null;
        AppLog.logKlog(" PushMessageManger    TYPE  " + type);
        if (HeroApplication.getInstance().activityVisible) {
            if (type == 1 || type == 2 || type == 3 || type == 4 || type == 5) {
                intent = new Intent(context, HomeActivity.class);
                intent.setAction("PushAction");
                intent.putExtra("type", 3);
            } else if (type == 6) {
                intent = new Intent(context, HomeActivity.class);
                intent.setAction("PushAction");
                intent.putExtra("type", 6);
            } else {
                intent = new Intent(context, HomeActivity.class);
                intent.setAction("PushAction");
                if (type == 7)
                    intent.putExtra("push_order", data);
            }
        } else {
            intent = new Intent(context, MainActivity.class);
            intent.setAction("PushAction");
            intent.putExtra("push_type", type);
            if (type == 7)
                intent.putExtra("push_order", data);
        }

        // Only type 0 adds title and message extras and starts the target in a new, separate task.
        if (type == 0) {
            intent.putExtra("push_title", text);
            intent.putExtra("push_message", title);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        builder.setSmallIcon(R.drawable.notification_small_icon2);
        builder.setContentTitle(detailText);
        builder.setContentText(smallText);
        // Every call uses request code 0 with FLAG_UPDATE_CURRENT, so a later notification aimed
        // at the same activity and action rewrites the extras behind earlier ones still shown.
        // FLAG_IMMUTABLE is required from API 31.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * Same switches as disablePush but turned on, then startWork with the API key from meta-data;
     * on failure the remaining calls are skipped and the error message is logged.
     */
    private static void enablePush(Context context) {
        try {
            PushManager.setAuthorizedState(true);
            PushManager.setPushBackStatus(context, true);
            PushManager.enableHuaweiProxy(context, true);
            String appId = DeviceInfo.getMetaDataString("mi_app_id");
            String appKey = DeviceInfo.getMetaDataString("mi_app_key");

            AppLog.logKlog("push_log--->>> XMPush id=" + appId);

            PushManager.enableXiaomiProxy(context, true, appId, appKey);

            appId = DeviceInfo.getMetaDataString("meizu_app_id");
            appKey = DeviceInfo.getMetaDataString("meizu_app_key");

            AppLog.logKlog("push_log--->>> MzPush id=" + appId);

            PushManager.enableMeizuProxy(context, true, appId, appKey);

            appId = DeviceInfo.getMetaDataString("oppo_app_key");
            appKey = DeviceInfo.getMetaDataString("oppo_app_secret");

            AppLog.logKlog("push_log--->>> OPPO");

            PushManager.enableOppoProxy(context, true, appId, appKey);

            PushManager.enableVivoProxy(context, true);

            appKey = DeviceInfo.getMetaDataString("baidu_push_api_key");

            AppLog.logKlog("push_log--->>> baidu Push");
            PushManager.startWork(context, 0, appKey);
        } catch (Exception e) {
            e.printStackTrace();

            AppLog.logKlog("push_log--->>> startWork err=" + e.getMessage());
        }
    }

    public static void startPush() {
        System.out.println("****************start pushmessage work");

        enablePush(HeroApplication.getInstance().getApplicationContext());
    }

    /**
     * Stops the service and cancels any alarm whose broadcast intent matches this one for
     * MyPushMessageReceiver, then runs disablePush.
     */
    public static void stopPush() {
        Context context = HeroApplication.getInstance().getApplicationContext();
        PushManager.stopWork(context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                new Intent(context, MyPushMessageReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pi);
        disablePush();

        if (Build.VERSION.SDK_INT >= 21) {
            JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (js != null) {
                // cancelAll removes every job this app has scheduled, not only push jobs.
                js.cancelAll();
            }
        }

        AppLog.logKlog("push_log--->>> stopWork");
    }

    /**
     * Type 2 bumps the chat count, types 3 to 5 the greet count and type 6 the stored comment
     * count, and each then posts the same bottom tag update. Type 1 and other types change no
     * counter.
     */
    private static void markNotified(String type) {
        if (2 == AppUtils.parseIntSafe(type)) {
            ChatManager.getInstance().incChatCount();

            AppUtils.postBottomTagUpdate(6, 0);
        } else if (4 == AppUtils.parseIntSafe(type) || 5 == AppUtils.parseIntSafe(type)
                || 3 == AppUtils.parseIntSafe(type)) {
            ChatManager.getInstance().incGreetCount();

            AppUtils.postBottomTagUpdate(6, 0);
        } else if (6 == AppUtils.parseIntSafe(type)) {
            int commentCount = AppUtils.getPushCommentCount();
            AppUtils.saveCommentCount(commentCount + 1);

            AppUtils.postBottomTagUpdate(6, 0);
        }
    }

    /**
     * Wraps an empty intent with request code 1 and adds FLAG_IMMUTABLE to the caller's flags.
     */
    public static PendingIntent createPendingIntent(Context context, int flags) {
        Intent intent = new Intent();
        return PendingIntent.getActivity(context, 1, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }
}
