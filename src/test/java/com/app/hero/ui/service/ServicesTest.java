package com.app.hero.ui.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void signReminderPostsANotificationThatOpensTheSignPage() {
        Intent intent = new Intent().putExtra("title", "Sign in").putExtra("content", "Today")
                .putExtra("jumpUrl", "page?u=https://sign.example/today").putExtra("id", 7);
        Robolectric.buildService(SignReminderService.class, intent).create().startCommand(0, 1);

        Notification posted = shadowOf(notifications()).getNotification(7);
        assertEquals("Sign in", shadowOf(posted).getContentTitle().toString());
        Intent opened = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(WebViewOfBrowseActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://sign.example/today", opened.getStringExtra("key_url"));
    }

    @Test
    public void apkDownloadAnnouncesItsStartAndTracksTheTask() {
        Intent intent = new Intent().putExtra("name", "Hero").putExtra("url", "https://dl.example/hero.apk")
                .putExtra("size", 10);
        DownAPKService service = Robolectric.buildService(DownAPKService.class, intent).create().startCommand(0, 1).get();

        assertEquals(1, shadowOf(notifications()).size());
        assertEquals("Hero", shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentTitle().toString());
    }
}
