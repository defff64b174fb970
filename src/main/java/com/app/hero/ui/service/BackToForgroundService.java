/*
 * Runs the checks needed when the app returns to the foreground, on a worker thread, when started
 * while no run is in progress and the activity stack's exit flag is clear. The worker fetches
 * server config, starts splash ad loading for the top activity, checks login, account validity and
 * the user agreement, and saves the user's push settings. It then posts the validity result to the
 * handler, whose callback finishes the work on the thread that created the service. The `running`
 * flag is the only thing that stops runs from overlapping.
 */
package com.app.hero.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;

import app.ad.AdManager;
import api.ChatMessageSync;
import app.emoji.entity.LayoutParams;
import app.config.LoginStatusChecker;
import app.config.ServerConfigLoader;
import app.download2.AccountDbManager;
import app.download2.UpdateManager;
import app.splash.SplashAdLoader;
import app.util2.AppUtils;

import java.lang.ref.WeakReference;

/**
 * 切换到前台需要的任务
 *
 */
public class BackToForgroundService extends Service {
    /**
     * Built with the constructor's thread's Looper, which is the main thread when the framework
     * creates the service, so the callback can touch UI-bound managers.
     */
    Handler handler;
    /**
     * Used only as the message `what` code that tags the worker's result message.
     */
    private final int serviceId = 1;
    /**
     * Set before the worker starts and cleared only in the handler callback, so starts that arrive
     * during a run do nothing.
     */
    private boolean running = false;

    public BackToForgroundService() {
        handler = new Handler(new WeakReference<>(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                //通过handler返回主界面刷新UI
                if (msg.what == serviceId) {
                    // arg1 holds the worker's result; it stays at 1 when the user is not logged
                    // in, so only an explicit validity result of 2 logs the device out.
                    if (msg.arg1 == 2) {
                        LoginStatusChecker.getInstance().logoutCurrentDevice();
                    }
                    if (HeroApplication.getInstance().servicesEnabled && !AdManager.Companion.isStarted()) {
                        AdManager.getOrCreateInstance().initSdk();
                    }
                    UpdateManager.getInstance().checkInBackground();
                    // The service stops here, after the whole run, whether or not other start
                    // requests were skipped meanwhile.
                    stopSelf();
                    running = false;
                }
                return false;
            }
        }).get());
    }

    /**
     * Looks up the current user's push settings through `ChatMessageSync` and stores them through
     * `AppUtils`. Nothing here catches exceptions, so a failure ends the worker before the result
     * message is posted.
     */
    private void uploadClientInfo() {
        String currentUserId = AccountDbManager.getInstance().getCurrentUserId();
        LayoutParams info = new ChatMessageSync().getUserPushSetting(currentUserId);

        AppUtils.saveNotificationSettings(info);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!running && !ActivityStackManager.getInstance().getExitFlag()) {
            System.out.println("BackToFort groundService    start run**********************");
            // Set here as well as inside the worker so a second start arriving before the thread
            // runs is already skipped.
            running = true;
            new Thread() {
                @Override
                public void run() {
                    running = true;
                    ServerConfigLoader.getInstance().fetchConfig();

                    SplashAdLoader.getInstance().startLoading(ActivityStackManager.getInstance().getTopActivity());

                    LoginStatusChecker loginChecker = LoginStatusChecker.getInstance();
                    // Default used when `checkLoginStatus` returns false, so the validity check is
                    // skipped.
                    int result = 1;
                    if (loginChecker.checkLoginStatus()) {
                        result = loginChecker.checkAccountValidity();
                    }
                    loginChecker.checkUserAgreement();

                    uploadClientInfo();

                    Message msg = Message.obtain();
                    msg.what = serviceId;
                    msg.arg1 = result;
                    handler.sendMessage(msg);
                }
            }.start();

            return super.onStartCommand(intent, flags, startId);
        } else {
            return super.onStartCommand(intent, flags, startId);
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
