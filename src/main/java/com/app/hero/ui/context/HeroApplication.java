/*
 * Sets up process-wide startup, foreground and background tracking, memory trimming and shutdown
 * for the app. onCreate does the early setup: config, default SSL, the lifecycle tracker, the
 * connectivity receiver and SDK inits. It also switches off push and auth handling. initializeApp
 * then runs the heavier sequence of database upgrade, preference defaults, order recovery, cached
 * URL loading and worker startup, and turns auth handling back on at its end. The inner tracker
 * counts started activities to drive visibility and foreground and background notifications, and
 * destroying HomeActivity calls exitApp, which stops services, saves state and kills the process.
 * The static instance and main-thread handler let other code reach the application and post work
 * to the UI thread.
 */
package com.app.hero.ui.context;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.app.hero.ui.HomeActivity;
import com.app.hero.ui.MainActivity;
import com.app.hero.ui.WelcomeActivity;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.model.chat.NetWorkStateReceiver;
import com.app.hero.ui.onlineplay.OnlinePlayerInfoNotifyReceiver;
import com.app.hero.ui.page.live.LiveActivity;
import com.app.hero.ui.service.BackToForgroundService;
import com.app.hero.ui.service.BackgroundService;
import com.app.hero.ui.service.DownAPKService;
import com.app.hero.ui.service.GetGiveGiftListService;
import com.app.hero.ui.service.GetNewMsgCountService;
import com.baidu.mobstat.StatService;
import com.welrafen.kaudio.KAudio;

import api.CategoryCache;
import api.NotifyManager;
import api.WelfareApi;

import app.auth.AuthResultHandler;
import app.binding.PreferenceStore;
import app.cache.CacheManager;
import app.callback2.ThirdPartyLogin;
import app.chat.ChatManager;
import app.core.AppContextHolder;
import app.core.CurrentUser;
import app.download2.AccountDbManager;
import app.download2.AppSystemMessageManager;
import app.download2.DatabaseUpgrader;
import base.BaseApplication;
import app.download2.CloudRecordDownloadManager;
import app.download2.PendingWavStore;
import app.download2.RecordStore;
import app.download2.SongDownloadManager;
import app.emoji.data.EmojiManager;
import app.gift3.LuckyBubbleClickManager;
import app.image.MemoryImageCache;
import app.karaoke.player.VoiceRecorder;
import app.live2.LiveRoomManager;
import app.net.ApiEndpoint;
import app.net.ApiUrlRouter;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.network.speedtest.HostSpeedTester;
import app.overlay.DataCache;
import app.overlay.PlayerManager;
import app.pay.PayOrderManager;
import app.provider.ContextProvider;
import app.push.PushNotificationManager;
import app.report.ReportManager;
import app.setup.SetupConfig;
import app.share.TencentShareHelper;
import app.startup.StartupInitializer;
import com.opensource.svgaplayer.SVGAParser;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.BitmapCache;
import app.util2.CacheKeys;
import app.util2.ConfigStore;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.PrefsHelper;
import app.lantarix.IxreriaManager;
import app.ad.AdManager;
import app.crypto.StoragePaths;

public class HeroApplication
extends HeroHiltApplication
implements NetWorkStateReceiver.NetworkStateListener {
    /**
     * Assigned in onCreate, so getInstance returns null before the platform has created the
     * application.
     */
    private static HeroApplication instance;
    private static ActivityStackManager activityStack;
    private static Handler mainHandler;
    private String label = "";
    /**
     * Written by the lifecycle tracker: true once any non-MainActivity activity is started, false
     * when the started count drops back to zero.
     */
    public boolean activityVisible = false;
    public boolean isEmulator = false;
    /**
     * Gates startBackgroundServices, the speed test in onNetworkStateChanged and the MainActivity
     * path in onActivityResumed; while false none of them start work.
     */
    public boolean servicesEnabled = false;
    private NetWorkStateReceiver networkReceiver = null;
    /**
     * Holds the last speed tester started on a network change so a new one can cancel it before
     * replacing it.
     */
    private HostSpeedTester heartbeatTask = null;

    /**
     * Runs once per app version: if the stored version differs from the current one, it resets the
     * four ad and song display flags to true and stores the current version. Example: stored 120,
     * current 121 calls applyRemoteFlag, resets the flags and stores 121, and the next launch with
     * 121 skips everything.
     */
    private void initPreferenceDefaults() {
        int savedVersion = PrefsHelper.getIntPref("KURO_OK_LAST_START_APP_VERSION", 0);
        int currentVersion = DeviceInfo.getAppVersionCode();
        if (savedVersion != currentVersion) {
            // A stored value of 0 means no version was ever recorded (fresh install or cleared
            // prefs), so applyRemoteFlag only runs on an upgrade from a known version.
            if (savedVersion != 0) {
                PrefsHelper.applyRemoteFlag(true);
            }
            PrefsHelper.putBooleanPref("kurook_is_show_ad_btn_id", true);
            PrefsHelper.putBooleanPref("KURO_OK_IS_REMOVE_RECOMMEND", true);
            PrefsHelper.putBooleanPref("KURO_OK_IS_HIDE_FEE_SONG", true);
            PrefsHelper.putBooleanPref("KURO_OK_IS_HIDE_REMOVE_AD_FREE_SONG", true);
            PrefsHelper.putIntPref("KURO_OK_LAST_START_APP_VERSION", DeviceInfo.getAppVersionCode());
        }
    }

    private void runStartupTask() {
        DatabaseUpgrader upgrader = new DatabaseUpgrader();
        upgrader.upgrade();
    }

    // Returns a context whose font scale is pinned to 1.0, or the given one if it already is.
    public static Context getUnscaledContext(Context context) {
        // Stays null unless a new context is built, so both the already-unscaled case and any
        // exception fall back to the given context.
        Context result = null;
        try {
            Configuration config = new Configuration(context.getResources().getConfiguration());
            if (config.fontScale != 1.0f) {
                config.fontScale = 1.0f;
                result = context.createConfigurationContext(config);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result != null ? result : context;
    }

    // Returns resources whose font scale is pinned to 1.0, or the given ones if they already are.
    public static Resources getUnscaledResources(Context context, Resources origin) {
        Resources result = null;
        try {
            // Reads the scale from origin's configuration rather than from the context, so the
            // caller decides which resources are checked; on any exception origin is returned
            // unchanged.
            Configuration config = new Configuration(origin.getConfiguration());
            if (config.fontScale != 1.0f) {
                config.fontScale = 1.0f;
                Context newContext = context.createConfigurationContext(config);
                result = newContext.getResources();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result != null ? result : origin;
    }

    /**
     * Fetches the user agreement on a new thread so startup does not block on the network; the
     * thread is not tracked or joined.
     */
    public static void requestUserAgreement() {
        new Thread(){

            @Override
            public void run() {
                try {
                    NetworkClient networkClient = new NetworkClient();
                    String respStr = networkClient.sendGet2(UrlConfig.resolveUrl(ApiEndpoint.USER_AGREEMENT));
                    // A null or empty response leaves the previously cached agreement in place
                    // instead of overwriting it.
                    if (respStr != null && respStr.length() > 0) {
                        DataCacheUtil.INSTANCE.saveText(CacheKeys.AccountInfo.getUserAgreementPath(), respStr);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try, so the web URL refresh still runs when the agreement request
                // throws.
                new WelfareApi().refreshWebUrlsIfExpired();
            }
        }.start();
    }

    /**
     * Closes the launch screens if they are still in the stack; initializeApp schedules this 10000
     * ms after it runs.
     */
    private static void finishLaunchActivities() {
        ActivityStackManager.getInstance().finishActivityByClass(MainActivity.class);
        ActivityStackManager.getInstance().finishActivityByClass(WelcomeActivity.class);
    }

    /**
     * Picks up payments that may have been interrupted in an earlier session, using order numbers
     * persisted in preferences.
     */
    private void restorePendingOrders() {
        // The in-progress flag is taken from the IMEI payment check, and a stored song order is
        // resumed only when that check says no payment is in progress.
        PayOrderManager.setInProgress(PayOrderManager.getInstance().isImeiPaid());
        if (!PayOrderManager.isInProgress()) {
            String songOrder = PrefsHelper.getStringPref("kurok_order_no_pay", null);
            if (songOrder != null && songOrder.trim().length() > 0) {
                PayOrderManager.getInstance().setSongOrder(songOrder);
                PayOrderManager.getInstance().resumeSongPay(2);
            }
        }
        String diamondOrder = PrefsHelper.getStringPref("KURO_OK_DIAMOND_ORDER", null);
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        // A diamond order is resumed only if both the order number and the current user id are
        // non-blank; a blank user id leaves the order stored untouched.
        if (diamondOrder != null && diamondOrder.trim().length() > 0 && userId != null && userId.trim().length() > 0) {
            PayOrderManager.getInstance().resumeDiamondPay(2, diamondOrder);
        }
    }

    /**
     * Copies the four persisted flags into static AppUtils fields for fast access; the true
     * defaults match what initPreferenceDefaults writes, and initializeApp calls that method first
     * so a version change is reflected here.
     */
    private void loadAdSettings() {
        boolean showAdButton = PrefsHelper.getBooleanPref("kurook_is_show_ad_btn_id", true);
        AppUtils.showAdButton = showAdButton;
        boolean removeAds = PrefsHelper.getBooleanPref("KURO_OK_IS_REMOVE_RECOMMEND", true);
        AppUtils.removeRecommend = removeAds;
        boolean freeSongOnly = PrefsHelper.getBooleanPref("KURO_OK_IS_HIDE_FEE_SONG", true);
        AppUtils.hideFeeSong = freeSongOnly;
        boolean removeAdFreeSong = PrefsHelper.getBooleanPref("KURO_OK_IS_HIDE_REMOVE_AD_FREE_SONG", true);
        AppUtils.hideRemoveAdFreeSong = removeAdFreeSong;
    }

    /**
     * Restores the seven resource base URLs from one cached string split on '&'; anything other
     * than exactly seven fields leaves UrlConfig unchanged.
     */
    private void loadUserInfo() {
        String raw = DataCacheUtil.INSTANCE.readOkTimestamp();
        if (raw != null && raw.length() > 0) {
            String[] fields = raw.split("&");
            // Because String.split drops trailing empty fields, "a&b&c&d&e&f&" gives six fields
            // and is rejected, while "a&b&c&d&e&f&g" sets bgmusicBase to a through essenceBase to
            // g.
            if (fields.length != 7) {
                return;
            }
            UrlConfig.getInstance().bgmusicBase = fields[0];
            UrlConfig.getInstance().leadBase = fields[1];
            UrlConfig.getInstance().iconBase = fields[2];
            UrlConfig.getInstance().cfBase = fields[3];
            UrlConfig.getInstance().krBase = fields[4];
            UrlConfig.getInstance().lyricBase = fields[5];
            UrlConfig.getInstance().essenceBase = fields[6];
        }
    }

    /**
     * Clears task state in the data cache, marks songs that are not yet downloaded as paused and
     * syncs share states in the record store.
     */
    private void initManagers() {
        DataCache.getInstance().resetTasks();
        SongDownloadManager.getInstance().markUndownSongsPaused();
        RecordStore.getInstance().syncShareStates();
    }

    /**
     * Does nothing unless servicesEnabled is set; an exception while starting the services is
     * printed and swallowed so the caller continues.
     */
    private void startBackgroundServices() {
        if (!this.servicesEnabled) {
            return;
        }
        AppLog.logKlog("###### HeroApplication startService");
        try {
            Intent serviceIntent;
            serviceIntent = new Intent(this, BackToForgroundService.class);
            serviceIntent.setPackage(this.getPackageName());
            this.startService(serviceIntent);
            serviceIntent = new Intent(this, BackgroundService.class);
            serviceIntent.setPackage(this.getPackageName());
            this.startService(serviceIntent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears the app down in order: notifications and chat session, push (only when auto start is
     * disallowed), the report retry thread, every app service, then persisted player and recorder
     * state, and finally the process itself.
     */
    public void exitApp() {
        OnlinePlayerInfoNotifyReceiver.cancelNotification();
        ChatManager.getInstance().clearSession();
        if (!PrefsHelper.getBooleanPref("KURO_OK_IS_ALLOW_AUTO_START", true)) {
            PushNotificationManager.stopPush();
        }
        ReportManager.stopRetryThread();
        // Each stop is attempted in sequence inside one try, so an exception stops the remaining
        // services from being stopped but still lets state saving and the kill run.
        try {
            Intent serviceIntent;
            serviceIntent = new Intent(this, BackToForgroundService.class);
            serviceIntent.setPackage(this.getPackageName());
            this.stopService(serviceIntent);
            serviceIntent = new Intent(this, DownAPKService.class);
            serviceIntent.setPackage(this.getPackageName());
            this.stopService(serviceIntent);
            serviceIntent = new Intent(this, BackgroundService.class);
            serviceIntent.setPackage(this.getPackageName());
            this.stopService(serviceIntent);
            serviceIntent = new Intent(this, GetGiveGiftListService.class);
            serviceIntent.setPackage(this.getPackageName());
            this.stopService(serviceIntent);
            serviceIntent = new Intent(this, GetNewMsgCountService.class);
            serviceIntent.setPackage(this.getPackageName());
            this.stopService(serviceIntent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Pending paths, player and recorder state are saved before killProcess, since nothing
        // runs after the process dies.
        PendingWavStore.getInstance().savePaths();
        PlayerManager.getInstance().destroy();
        VoiceRecorder.getInstance().stopAndSave();
        ActivityStackManager.release();
        Process.killProcess(Process.myPid());
    }

    /**
     * Heavy startup sequence kept out of onCreate; the order matters where later steps read what
     * earlier ones wrote, e.g. preference defaults before loadAdSettings and the database upgrade
     * before stores load records.
     */
    public void initializeApp() {
        SetupConfig.install(SetupConfig.builder().provider(ContextProvider.create(this)));
        StartupInitializer.Companion.getInstance().init(this);
        EmojiManager.getInstance(HeroApplication.getInstance());
        AdManager.getOrCreateInstance().initSdk();
        AppLog.logKlog("***************channel:" + DeviceInfo.getChannelId());
        AppLog.logKlog("toCreate 5.1");
        if (AppUtils.isErPhoneSupported()) {
            // Writes the stored value back, so a missing key becomes a persisted 0.
            int erphoneSet1 = PrefsHelper.getIntPref("KURO_OK_ERPHONE_SET1", 0);
            PrefsHelper.putIntPref("KURO_OK_ERPHONE_SET1", erphoneSet1);
        }
        AppLog.logKlog("toCreate 5.2");
        AppLog.logKlog("toCreate 5.4");
        this.runStartupTask();
        AppLog.logKlog("toCreate 5.5");
        this.initPreferenceDefaults();
        this.restorePendingOrders();
        AppLog.logKlog("toCreate 5.6");
        this.loadAdSettings();
        AppLog.logKlog("toCreate 5.7");
        this.initManagers();
        AppLog.logKlog("toCreate 5.8");
        ApiUrlRouter.getInstance().refresh();
        AppLog.logKlog("toCreate 5.9");
        this.loadUserInfo();
        AppLog.logKlog("toCreate 5.9.1");
        RecordStore.getInstance().loadRecords();
        AppLog.logKlog("toCreate 5.9.2");
        CategoryCache.getInstance().loadFromStorage();
        AppLog.logKlog("toCreate 5.9.3");
        CloudRecordDownloadManager.getInstance().refreshCache();
        AppLog.logKlog("toCreate 5.9.4");
        AppLog.logKlog("toCreate 5.9.5");
        HeroApplication.requestUserAgreement();
        AppLog.logKlog("toCreate 5.9.6");
        ReportManager.getInstance().startRetryThread();
        AppLog.logKlog("toCreate 5.9.7");
        LuckyBubbleClickManager.Companion.getInstance().startWorker();
        // Launch activities are finished after a 10 second delay on the main thread, while live
        // activities are finished immediately below.
        HeroApplication.postDelayedToMainThread(() -> HeroApplication.finishLaunchActivities(), 10000L);
        ActivityStackManager.getInstance().finishActivityByClass(LiveActivity.class);
        ActivityStackManager.getInstance().finishActivityByClass(LiveMainActivity.class);
        this.startBackgroundServices();
        // Turns auth handling back on after onCreate switched it off, so auth results are only
        // acted on once startup has completed.
        AuthResultHandler.setActive(true);
        TencentShareHelper.init();
    }

    @Override
    public void onNetworkStateChanged(boolean networkAvailable) {
        AppLog.logKlog("###### 网络变化 " + networkAvailable);
        // When the network comes back, the pending system message URL is handed back to the
        // manager so it can update.
        if (networkAvailable) {
            AppSystemMessageManager.Companion companion = AppSystemMessageManager.Companion;
            String url = companion.getInstance().getPendingUrl();
            companion.getInstance().updateUrl(url);
        }
        // A speed test is started only with network, services enabled, and either no previous
        // start (startTime at or below 0) or the refresh interval elapsed; e.g. if the interval
        // were 600000 ms and 300000 ms had passed, nothing is started.
        if (networkAvailable && this.servicesEnabled && (HostSpeedTester.startTime <= 0L || System.currentTimeMillis() - HostSpeedTester.startTime >= HostSpeedTester.hostListRefreshInterval)) {
            // Cancels the previous tester so at most one started from here is active.
            if (this.heartbeatTask != null) {
                this.heartbeatTask.cancel();
            }
            this.heartbeatTask = new HostSpeedTester();
            this.heartbeatTask.start(null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set right after super.onCreate so getInstance works for the initializers below.
        instance = this;
        ConfigStore.INSTANCE.loadConfig(this);
        NetworkClient.setDefaultSslFactory();
        activityStack = ActivityStackManager.getInstance();
        this.isEmulator = DeviceInfo.detectEmulator() != null;
        System.out.println("App\u8fd0\u884c\u5728" + (this.isEmulator ? "\u865a\u62df\u673a\u4e0a" : "\u771f\u673a\u4e0a"));
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        ThirdPartyLogin.init(this);
        KAudio.init(this);
        AppContextHolder.Companion.setAppContext(this);
        this.networkReceiver = new NetWorkStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The listener is attached after registration, so a broadcast delivered in between would
        // reach a receiver without this listener.
        this.registerReceiver(this.networkReceiver, filter);
        this.networkReceiver.setListener(this);
        DataCacheUtil.INSTANCE.logPaths();
        PreferenceStore.INSTANCE.initialize(this, CurrentUser.INSTANCE.getUserId());
        SVGAParser.shareParser().init(this);
        StoragePaths.INSTANCE.init(this);
        PushNotificationManager.disablePush();
        StatService.setAuthorizedState(this, false);
        AuthResultHandler.setActive(false);
    }

    @Override
    public void onLowMemory() {
        AppLog.logKlog("onLowMemory");
        CacheManager.clearAll();
        LiveRoomManager liveRoomManager = LiveRoomManager.getInstance2();
        if (liveRoomManager != null) {
            liveRoomManager.clearCache();
        }
        BitmapCache.getInstance().clearCache();
        app.imagecache.ImageCache.getInstance().clearCache();
        MemoryImageCache.companion.clearCache();
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        switch (level) {
            case 60: 
            case 80: {
                AppLog.logKlog("onTrimMemory() 手机内存很低，系统开始杀app");
                break;
            }
            case 40: {
                AppLog.logKlog("onTrimMemory() 手机内存很低，系统开始杀app");
                break;
            }
            case 20: {
                AppLog.logKlog("onTrimMemory() app的所有ui被隐藏");
                break;
            }
            case 5: 
            case 10: 
            case 15: {
                AppLog.logKlog("onTrimMemory() app正常运行，系统可能根据LRU缓存规则杀掉缓存的进程了。");
            }
        }
        // The switch only logs; the cache trimming below runs for every level.
        AppLog.logKlog("onTrimMemory : " + level);
        // Failures while trimming are caught so super.onTrimMemory is still called.
        try {
            CacheManager.trimMemory(level);
            LiveRoomManager liveRoomManager = LiveRoomManager.getInstance2();
            if (liveRoomManager != null) {
                liveRoomManager.clearCache();
            }
            BitmapCache.getInstance().clearCache();
            app.imagecache.ImageCache.getInstance().clearCache();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        super.onTrimMemory(level);
    }

    public static HeroApplication getInstance() {
        return instance;
    }

    public static void postToMainThread(Runnable runnable) {
        // Uses the main-looper handler from the static initializer, so posting works from any
        // thread and even before onCreate.
        mainHandler.post(runnable);
    }

    public static void postDelayedToMainThread(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public ActivityStackManager getActivityStack() {
        return activityStack;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    static {
        mainHandler = new Handler(Looper.getMainLooper()){};
    }

    /**
     * Tracks activity lifecycles to derive visibility and foreground and background transitions,
     * and to exit the app when HomeActivity is destroyed.
     */
    class ActivityLifecycleTracker
    implements Application.ActivityLifecycleCallbacks {
        // Number of started activities, MainActivity excluded
        private int startedCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            AppLog.logKlog("HeroApplication    onActivityCreated(" + activity.getLocalClassName() + ")");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            AppLog.logKlog("HeroApplication    onActivityDestroyed(" + activity.getLocalClassName() + ")");
            // Destroying HomeActivity ends the whole process through exitApp, so no code after
            // this should rely on the app staying alive.
            if (activity instanceof HomeActivity) {
                HeroApplication.this.exitApp();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            AppLog.logKlog("HeroApplication    onActivityResumed(" + activity.getLocalClassName() + ")");
            boolean isMainActivity = activity instanceof MainActivity;
            // MainActivity returns early while services are disabled; with services enabled it
            // still posts the foreground notification but neither resumes the player nor starts
            // services.
            if (isMainActivity && !HeroApplication.this.servicesEnabled) {
                return;
            }
            // notifyEnabled acts as the foreground flag: cleared in onActivitySaveInstanceState
            // and set here, so each foreground and background notification is posted once per
            // transition.
            if (!AppUtils.notifyEnabled) {
                AppUtils.notifyEnabled = true;
                if (!isMainActivity) {
                    PlayerManager.getInstance().setSuspended(false);
                    HeroApplication.this.startBackgroundServices();
                }
                AppLog.logKlog("***************run CompositeInfoProtocolService");
                NotifyManager.getInstance().notifyKey("UIApplicationWillEnterForegroundNotification", null);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            AppLog.logKlog("HeroApplication    onActivityPaused(" + activity.getLocalClassName() + ")");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            AppLog.logKlog("HeroApplication    onActivitySaveInstanceState(" + activity.getLocalClassName() + ")");
            // Saving instance state is used as the sign of going to the background; the flag check
            // stops repeated background notifications when several activities save state.
            if (AppUtils.notifyEnabled) {
                AppUtils.notifyEnabled = false;
                NotifyManager.getInstance().notifyKey("UIApplicationDidEnterBackgroundNotification", null);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // MainActivity is skipped in both started and stopped so the counter stays balanced.
            if (activity instanceof MainActivity) {
                return;
            }
            // The 0 to 1 transition marks the app becoming visible. Example: A started (1), B
            // started (2), A stopped (1), B stopped (0) gives one refresh and one stopTimer.
            if (this.startedCount == 0) {
                AppLog.logKlog("HeroApplication    onActivityStarted(" + activity.getLocalClassName() + ")");
                IxreriaManager.Companion.getInstance().refresh();
            }
            ++this.startedCount;
            HeroApplication.this.activityVisible = true;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity instanceof MainActivity) {
                return;
            }
            --this.startedCount;
            // Checked with at most 0 rather than equal to 0 so an extra stop still stops the timer
            // and clears activityVisible.
            if (this.startedCount <= 0) {
                IxreriaManager.Companion.getInstance().stopTimer();
                HeroApplication.this.activityVisible = false;
                AppLog.logKlog("HeroApplication    onActivityStopped(" + activity.getLocalClassName() + ")");
            }
        }
    }

}
