package com.app.hero.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.WelcomeActivity;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import java.io.File;
import java.util.Calendar;

import app.util2.AppUtils;
import app.util2.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /** The config fetch that each start of the services makes, and a reply of the server that takes it (status 1) and changes nothing. */
    private static final String CONFIG = "/Interface/PitchTracking/v3/GetSongList10";
    private static final String CONFIG_OK = "\u0001\0\0\0\0\0\0\0";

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

    /** A reminder service that the system stops stays stopped: it starts no copy of itself. */
    @Test
    public void signReminderStaysStoppedOnceDestroyed() {
        Intent intent = new Intent().putExtra("title", "Sign in").putExtra("content", "Today")
                .putExtra("jumpUrl", "page?u=https://sign.example/today").putExtra("id", 7);
        Robolectric.buildService(SignReminderService.class, intent).create().startCommand(0, 1).destroy();

        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void apkDownloadAnnouncesItsStartAndTracksTheTask() {
        Intent intent = new Intent().putExtra("name", "Hero").putExtra("url", "https://dl.example/hero.apk")
                .putExtra("size", 10);
        DownAPKService service = Robolectric.buildService(DownAPKService.class, intent).create().startCommand(0, 1).get();

        assertEquals(1, shadowOf(notifications()).size());
        assertEquals("Hero", shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentTitle().toString());
    }

    /** An update that finishes while a song is being sung is told as downloaded, and the service, with no task left, stops. */
    @Test
    public void apkDownloadEndingOnTheSingingScreenIsDoneAndStopsTheService() throws Exception {
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        server.enqueue(new okhttp3.mockwebserver.MockResponse().setBody("0123456789"));
        String url = server.url("/hero-update.apk").toString();
        File apk = new File(app.util2.DataCacheUtil.INSTANCE.resolvePath(app.util2.DataCacheUtil.INSTANCE.getUrlFileName(url)));
        Activity singing = Robolectric.buildActivity(com.app.hero.ui.PlayActivity.class).get();
        com.app.hero.ui.context.ActivityStackManager.getInstance().pushActivity(singing);
        try {
            Intent intent = new Intent().putExtra("name", "Hero").putExtra("url", url).putExtra("size", 10);
            DownAPKService service = Robolectric.buildService(DownAPKService.class, intent).create().startCommand(0, 1).get();

            ScreenTestSupport.until(() -> shadowOf(service).isStoppedBySelf());
            assertTrue(shadowOf(service).isStoppedBySelf());
            Notification told = shadowOf(notifications()).getAllNotifications().get(0);
            assertEquals("Update downloaded", shadowOf(told).getContentText().toString());
        } finally {
            com.app.hero.ui.context.ActivityStackManager.getInstance().removeActivity(singing);
            com.app.hero.ui.ServerStandIn.stop(server);
            apk.delete();
        }
    }

    @Test
    public void downloadedApkIsHandedToTheInstallerThroughTheFileProvider() {
        Activity shown = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        File apk = new File(shown.getExternalFilesDir(""), "hero.apk");
        ScreenTestSupport.resetFileProviderRoots();

        AppUtils.installApk(apk.getPath(), shown);

        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("content", installer.getData().getScheme());
        assertEquals("com.app.hero.ui.fileprovider", installer.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void bootRebuildsAReminderForEachChosenSignTime() {
        AlarmManager alarms = bootWithSignList("{\"o\":0,\"a\":\"Sign at $time$\",\"b\":\"page?u=https://sign.example\","
                + "\"c\":0,\"d\":[{\"d1\":\"morning\",\"d2\":\"08:30\",\"d3\":1},{\"d1\":\"night\",\"d2\":\"21:00\",\"d3\":0}]}");
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        Intent reminder = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("Sign at 08:30", reminder.getStringExtra("content"));
        assertEquals("page?u=https://sign.example", reminder.getStringExtra("jumpUrl"));
    }

    /** A sign list without a reminder text still gets its reminder back at boot. */
    @Test
    public void bootRebuildsTheReminderOfASignListWithoutAText() {
        AlarmManager alarms = bootWithSignList("{\"o\":0,\"b\":\"page?u=https://sign.example\",\"c\":0,"
                + "\"d\":[{\"d1\":\"morning\",\"d2\":\"08:30\",\"d3\":1}]}");
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    /** Stores the sign list, replays the boot broadcast and hands back the alarms it left. */
    private static AlarmManager bootWithSignList(String signList) {
        HeroApplication.getInstance().servicesEnabled = true;
        PrefsHelper.putStringPref("SAVE_SIGN_LIST_JSON", signList);
        try {
            new BootBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        } finally {
            PrefsHelper.putStringPref("SAVE_SIGN_LIST_JSON", "");
        }
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void songInfoRefreshKeepsTheRepliedInfoAndStopsItsService() throws Exception {
        app.util2.DataCacheUtil.INSTANCE.deleteCacheFile("/ksong_info");
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        try {
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            com.app.hero.ui.ServerStandIn.answerByPath(server, seen, "/api/v5/GetKaraokeInfo", "{\"o\":\"0\",\"a\":[\"s1\",\"s2\"]}");
            KsongItemService service = Robolectric.buildService(KsongItemService.class).create().startCommand(0, 1).get();

            ScreenTestSupport.until(() -> shadowOf(service).isStoppedBySelf());
            assertTrue(shadowOf(service).isStoppedBySelf());
            assertTrue(com.app.hero.ui.ServerStandIn.first(seen, "/api/v5/GetKaraokeInfo").getPath().contains("api_version="));
            assertEquals("{\"o\":\"0\",\"a\":[\"s1\",\"s2\"]}", app.util2.DataCacheUtil.INSTANCE.readText("/ksong_info"));
        } finally {
            com.app.hero.ui.ServerStandIn.stop(server);
            app.util2.DataCacheUtil.INSTANCE.deleteCacheFile("/ksong_info");
        }
    }
    /** The background start asks the server for the client buttons with the app's version and channel; a reply other than "0" turns them off and keeps that. */
    @Test
    public void backgroundStartKeepsTheClientButtonsTheServerTurnsOff() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        try {
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            com.app.hero.ui.ServerStandIn.answerByPath(server, seen, CONFIG, CONFIG_OK, "/api/v4/GetClientBtnVisible", "1");
            Robolectric.buildService(BackgroundService.class, new Intent(RuntimeEnvironment.getApplication(), BackgroundService.class))
                    .create().startCommand(0, 1);

            ScreenTestSupport.until(() -> !PrefsHelper.getBooleanPref("KURO_OK_IS_HIDE_REMOVE_AD_FREE_SONG", true));
            assertEquals("/api/v4/GetClientBtnVisible?version=" + app.util2.DeviceInfo.getAppVersionName() + "&channel_id="
                    + app.util2.DeviceInfo.getChannelId(), com.app.hero.ui.ServerStandIn.first(seen, "/api/v4/GetClientBtnVisible").getPath());
            assertTrue(!AppUtils.showAdButton && !AppUtils.removeRecommend && !AppUtils.hideFeeSong && !AppUtils.hideRemoveAdFreeSong);
            assertTrue(!PrefsHelper.getBooleanPref("kurook_is_show_ad_btn_id", true) && !PrefsHelper.getBooleanPref("KURO_OK_IS_HIDE_FEE_SONG", true));
        } finally {
            com.app.hero.ui.ServerStandIn.stop(server);
            AppUtils.showAdButton = AppUtils.removeRecommend = AppUtils.hideFeeSong = AppUtils.hideRemoveAdFreeSong = true;
        }
    }

    /** The background start sends a share code found on the clipboard to the server; once the server knows it, the clipboard is cleared. */
    @Test
    public void backgroundStartChecksTheShareCodeOnTheClipboardAndClearsIt() throws Exception {
        String code = "K歌达人 code 4711";
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("shared", code));
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        // a screen of the app is open: the clipboard is read through the top one
        org.robolectric.android.controller.ActivityController<com.app.hero.ui.context.BaseFragmentActivity> screen =
                Robolectric.buildActivity(com.app.hero.ui.context.BaseFragmentActivity.class).setup();
        try {
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            com.app.hero.ui.ServerStandIn.answerByPath(server, seen, CONFIG, CONFIG_OK, "/CheckKCodeInfo", "{\"o\":\"1\",\"a\":\"http://go_song|4711\"}");
            Robolectric.buildService(BackgroundService.class, new Intent(RuntimeEnvironment.getApplication(), BackgroundService.class))
                    .create().startCommand(0, 1);

            ScreenTestSupport.until(() -> !clipboard.hasPrimaryClip());
            byte[] text = code.getBytes();
            java.nio.ByteBuffer sent = java.nio.ByteBuffer.allocate(4 + text.length).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(text.length).put(text);
            assertTrue(java.util.Arrays.equals(sent.array(), com.app.hero.ui.ServerStandIn.sentBytes(com.app.hero.ui.ServerStandIn.first(seen, "/CheckKCodeInfo"))));
            assertTrue(!clipboard.hasPrimaryClip());
            // the start's last request, so that none of this start reaches the next test's server
            ScreenTestSupport.until(() -> com.app.hero.ui.ServerStandIn.first(seen, "/api/v4/GetVipStatus") != null);
        } finally {
            screen.pause().stop().destroy();
            com.app.hero.ui.ServerStandIn.stop(server);
            ReflectionHelpers.setStaticField(AppUtils.class, "lastClipboardText", "");
        }
    }

    /** The background start asks for the signed-in user's VIP state; an ended VIP (2001) brings the renewal dialog up on the top screen. */
    @Test
    public void backgroundStartShowsTheRenewalDialogForAnEndedVip() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        app.download2.AccountDbManager.getInstance().saveAccountBasic("1005", "Kay", "0");
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<Activity> top = Robolectric.buildActivity(Activity.class).setup();
        try {
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            com.app.hero.ui.ServerStandIn.answerByPath(server, seen, CONFIG, CONFIG_OK, "/api/v4/GetVipStatus", "{\"o\":2001,\"a\":\"1005\"}");
            Robolectric.buildService(BackgroundService.class, new Intent(RuntimeEnvironment.getApplication(), BackgroundService.class))
                    .create().startCommand(0, 1);

            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                    && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.app.hero.ui.R.id.cover_tips) != null);
            assertEquals("/api/v4/GetVipStatus?platform=" + app.util2.DeviceInfo.getPlatformType() + "&channel_id="
                    + app.util2.DeviceInfo.getChannelId() + "&user_id=1005", com.app.hero.ui.ServerStandIn.first(seen, "/api/v4/GetVipStatus").getPath());
            android.widget.TextView tip = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.app.hero.ui.R.id.cover_tips);
            assertTrue(tip.getText().toString(), tip.getText().toString().startsWith("您购买的VIP服务已经到期"));
            assertEquals(2001, PrefsHelper.getIntPref("1005vipStatus", 0));
        } finally {
            top.destroy();
            com.app.hero.ui.ServerStandIn.stop(server);
            PrefsHelper.removePref("1005vipStatus");
            ScreenTestSupport.signOut();
        }
    }

    /** Coming back to the front asks the server whether the signed-in user was logged out on this device; told (encrypted) that the user was logged out elsewhere, it signs the user out, keeps the exit state, shows the server's text and stops itself. */
    @Test
    public void returnToTheFrontSignsOutTheUserThatTheServerLoggedOutElsewhere() throws Exception {
        app.download2.AccountDbManager.getInstance().saveAccountBasic("1007", "Kay", "0");
        app.download2.AccountDbManager.getInstance().saveConnection("1007", "{\"accountType\":\"5\"}");
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<Activity> top = Robolectric.buildActivity(Activity.class).setup();
        try {
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            com.app.hero.ui.ServerStandIn.answerByPath(server, seen, CONFIG, CONFIG_OK, "/servlet/v3/ValidateLoginDeviceEncryption",
                    com.app.hero.ui.ServerStandIn.encrypted("{\"o\":1,\"m\":\"Logged out from your phone\"}"));
            com.app.hero.ui.context.ActivityStackManager.getInstance().pushActivity(top.get());
            BackToForgroundService service = Robolectric.buildService(BackToForgroundService.class).create().startCommand(0, 1).get();

            ScreenTestSupport.until(() -> shadowOf(service).isStoppedBySelf() && org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
            assertEquals("userId=1007&loginType=5",
                    com.app.hero.ui.ServerStandIn.sent(com.app.hero.ui.ServerStandIn.first(seen, "/servlet/v3/ValidateLoginDeviceEncryption")));
            android.widget.TextView message = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.app.hero.ui.R.id.txt_msg);
            assertEquals("Logged out from your phone", message.getText().toString());
            assertEquals("", app.download2.AccountDbManager.getInstance().getCurrentUserId());
            assertTrue(app.download2.AccountDbManager.getInstance().hasExitState("1007"));
            assertTrue(shadowOf(service).isStoppedBySelf());
        } finally {
            com.app.hero.ui.context.ActivityStackManager.getInstance().removeActivity(top.get());
            top.destroy();
            com.app.hero.ui.ServerStandIn.stop(server);
            app.download2.AccountDbManager.getInstance().removeUser("1007");
            app.download2.AccountDbManager.getInstance().deleteExitState("1007");
            ScreenTestSupport.signOut();
        }
    }
    /** Told (encrypted, o=2) that the user's Facebook grant has expired, the login-device check opens the re-authorise screen with the server's text. */
    @Test
    public void returnToTheFrontOpensTheReauthoriseScreenWhenTheServerAsksForIt() throws Exception {
        app.download2.AccountDbManager.getInstance().saveAccountBasic("1008", "Lin", "0");
        app.download2.AccountDbManager.getInstance().saveConnection("1008", "{\"accountType\":\"2\"}");
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<Activity> top = Robolectric.buildActivity(Activity.class).setup();
        try {
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            com.app.hero.ui.ServerStandIn.answerByPath(server, seen, CONFIG, CONFIG_OK, "/servlet/v3/ValidateLoginDeviceEncryption",
                    com.app.hero.ui.ServerStandIn.encrypted("{\"o\":2,\"m\":\"Grant Facebook again\"}"));
            // the app's screens put themselves on its stack; the check opens the screen from the top one
            com.app.hero.ui.context.ActivityStackManager.getInstance().pushActivity(top.get());
            BackToForgroundService service = Robolectric.buildService(BackToForgroundService.class).create().startCommand(0, 1).get();

            ScreenTestSupport.until(() -> shadowOf(service).isStoppedBySelf() && shadowOf(top.get()).peekNextStartedActivity() != null);
            assertEquals("userId=1008&loginType=2",
                    com.app.hero.ui.ServerStandIn.sent(com.app.hero.ui.ServerStandIn.first(seen, "/servlet/v3/ValidateLoginDeviceEncryption")));
            Intent next = shadowOf(top.get()).getNextStartedActivity();
            assertEquals(com.app.hero.ui.login.FBUpdateActivity.class.getName(), next.getComponent().getClassName());
            org.robolectric.android.controller.ActivityController<com.app.hero.ui.login.FBUpdateActivity> screen =
                    Robolectric.buildActivity(com.app.hero.ui.login.FBUpdateActivity.class, next).setup();
            android.widget.TextView text = screen.get().findViewById(com.app.hero.ui.R.id.content_txt);
            assertEquals("Grant Facebook again", text.getText().toString());
            assertEquals("1008", app.download2.AccountDbManager.getInstance().getCurrentUserId());
            screen.destroy();
        } finally {
            com.app.hero.ui.login.FBUpdateActivity.Companion.setUpdating(false);
            com.app.hero.ui.context.ActivityStackManager.getInstance().removeActivity(top.get());
            top.destroy();
            com.app.hero.ui.ServerStandIn.stop(server);
            app.download2.AccountDbManager.getInstance().removeUser("1008");
            ScreenTestSupport.signOut();
        }
    }

    /** Coming back to the front also asks for the newest launch ad: an image ad is fetched into the ad folder and its reply kept for the next launch to read. */
    @Test
    public void returnToTheFrontFetchesTheNewestLaunchAdAndKeepsItForTheNextLaunch() throws Exception {
        org.robolectric.util.ReflectionHelpers.setStaticField(app.splash.SplashAdLoader.class, "instance", null);
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<Activity> top = Robolectric.buildActivity(Activity.class).setup();
        java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        String reply = "{\"o\":\"0\",\"a\":{\"a1\":\"\",\"a2\":\"" + server.url("/ad/full.jpg") + "\"},\"b\":1,\"c\":7,\"d\":2,\"g\":5}";
        com.app.hero.ui.ServerStandIn.answerByPath(server, seen, CONFIG, CONFIG_OK, "/servlet/GetLoadingAdvert?", reply, "/ad/full.jpg", "JPEG BYTES");
        File image = new File(app.util2.DataCacheUtil.INSTANCE.getLoadingInfoPath("/defaultFullImg.jpg"));
        String kept = app.util2.DataCacheUtil.INSTANCE.getLoadingInfoPath("/loadingInfo.data");
        try {
            Robolectric.buildService(BackToForgroundService.class).create().startCommand(0, 1);

            ScreenTestSupport.until(() -> image.length() == 10 && new File(kept).length() > 0);
            String asked = com.app.hero.ui.ServerStandIn.first(seen, "/servlet/GetLoadingAdvert?").getPath();
            assertTrue(asked, asked.startsWith("/servlet/GetLoadingAdvert?ad_version=0&size=") && asked.contains("&foreign=0&"));
            assertEquals("JPEG BYTES", new String(java.nio.file.Files.readAllBytes(image.toPath()), "UTF-8"));
            assertEquals(reply, AppUtils.decryptToString(app.util2.DataCacheUtil.INSTANCE.readDecryptedBytes(kept)));
        } finally {
            top.destroy();
            com.app.hero.ui.ServerStandIn.stop(server);
            org.robolectric.util.ReflectionHelpers.setStaticField(app.splash.SplashAdLoader.class, "instance", null);
            ScreenTestSupport.signOut();
        }
    }
}
