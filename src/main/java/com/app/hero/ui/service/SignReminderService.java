/*
 * Posts a notification for each start command that carries a jumpUrl. Tapping it opens
 * WebViewOfBrowseActivity at that URL. onCreate recreates the channel before any notification is
 * posted. The id extra serves as both the notification id and the PendingIntent request code.
 */
package com.app.hero.ui.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

public class SignReminderService extends Service {
    @Override
    public IBinder onBind(Intent i) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Deleting and then recreating the channel makes it take exactly these settings on Android
        // O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "SignReminderChannelId", "签到通知服务", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) HeroApplication.getInstance().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            manager.deleteNotificationChannel("SignReminderChannelId");
            manager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 粘性重启时intent为null
        if (intent == null) {
            // Nothing can be shown without extras, so the base default is returned.
            return super.onStartCommand(intent, Service.START_STICKY, startId);
        }
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String url = intent.getStringExtra("jumpUrl");
        int id = intent.getIntExtra("id", 0);
        // Without a jumpUrl, no notification is posted.
        if (url != null) {
            // Only a URL with exactly one '=' is cut down to the part after it. For example,
            // "p=abc" becomes "abc". A URL with no '=' or with two or more is kept whole.
            String[] split = url.split("=");
            if (split != null && split.length == 2) {
                url = split[1];
            }
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent1 = new Intent(this, WebViewOfBrowseActivity.class);
            intent1.putExtra("key_url", url);
            intent1.putExtra("key_ui_type", 0);

            // Using the id as the request code gives each id its own PendingIntent. A repeated id
            // updates that PendingIntent's extras.
            PendingIntent realIntent = PendingIntent.getActivity(this, id, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "SignReminderChannelId");
            builder.setContentTitle(title)//设置标题
                    .setContentText(content)//设置内容
                    .setSmallIcon(R.drawable.notification_small_icon)//状态栏的小图标
                    .setDefaults(-1)
                    .setContentIntent(realIntent)//点击通知后执行的意图
                    .setAutoCancel(true);
            // A repeated id replaces the notification already shown with that id.
            manager.notify(id, builder.build());
        }
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }
}
