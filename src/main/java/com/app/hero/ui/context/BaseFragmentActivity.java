/*
 * Base for fragment activities that adds to stack tracking a shared enter and exit animation
 * policy, edge-to-edge system bar setup, and one loading dialog at a time. It also records page
 * statistics and guards against rapid repeated activity starts. Each lifecycle override forwards
 * to an ActivityLifecycleHandler created on demand, which keeps ActivityStackManager in step. The
 * destroyed flag is set during onDestroy; after that, loading dialog calls and finish() are
 * ignored.
 */
package com.app.hero.ui.context;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.app.hero.ui.HomeActivity;
import com.app.hero.ui.PlayActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.chat.photos.PhotoImgDetailActivity;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.live.LiveRoomFindActivity;
import com.app.hero.ui.live.complement.LiveHostBgQueryActivity;
import com.app.hero.ui.login.FBUpdateActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.app.hero.ui.page.live.utils.LiveManagerMediator;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.app.hero.ui.webview.FirstUserAgreementActivity;
import com.app.hero.ui.webview.WebViewOfUserAgreementActivity;
import com.app.hero.ui.ixreria.IxreriaHomeActivity;
import com.gyf.immersionbar.ImmersionBar;

import audio.volume.AudioVolumeController;
import app.ui.dialog.LoadingProgressDialog;
import app.report.StatTracker;
import app.util2.AppLog;
import app.util2.AppUtils;

/**
 * 所有继承FragmentActivity的activity的父类（包括Fragment activity）
 */
public class BaseFragmentActivity extends FragmentActivity {

    private boolean backgroundWarningEnabled = false;
    public boolean destroyed = false;
    public boolean resumed = false;

    /**
     * Static, so the 600 ms start guard applies across all instances of every subclass: a start
     * from one screen also blocks a start from another within that window.
     */
    private static long lastStartTime;
    private ActivityLifecycleHandler lifecycleHandler = null;
    /**
     * Cleared through setExitAnimationEnabled, for example by ActivityStackManager when it closes
     * several chat screens at once, so that finish and stop use no transition.
     */
    private boolean exitAnimationEnabled = true;
    private boolean hasResumed = true;

    public LoadingProgressDialog loadingDialog = null;
    public boolean noAnimation = false;

    private int lastRequestCode = -1;

    /**
     * 不显示动画过渡的Activity
     */
    private boolean shouldSkipAnimation(){
        // API level 26 skips all transitions whatever the class. Otherwise transitions are skipped
        // for the listed screens, when exitAnimationEnabled is cleared, or when noAnimation is
        // set.
        if(Build.VERSION.SDK_INT == 26){
            return true;
        }
        return (this instanceof IxreriaHomeActivity || this instanceof PlayActivity || this instanceof LoginShowDialogActivity) ||
                !exitAnimationEnabled || this instanceof LiveRoomFindActivity || this instanceof WebViewOfUserAgreementActivity || this instanceof LiveHostBgQueryActivity || this instanceof FBUpdateActivity || this instanceof HomeActivity || noAnimation;
    }

    public float getVolumeRatio() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int mediaVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int mediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Fraction of the maximum music volume; for example, volume 9 of 15 gives 0.6.
        return 1.0f * mediaVolume / mediaVolumeMax;
    }

    public void showLoadingDialog(LoadingProgressDialog.CancelCallback cancelCallback){
        // Does nothing after destruction. Otherwise any current dialog is dismissed and replaced.
        if(destroyed){
            return;
        }
        dismissLoadingDialog();
        loadingDialog = new LoadingProgressDialog(this);
        loadingDialog.setMessage(AppUtils.getStringRes(R.string.please_waiting));
        loadingDialog.setCancelCallback(cancelCallback);
        loadingDialog.show();
    }

    public void showLoadingDialogWithMessage(LoadingProgressDialog.CancelCallback cancelCallback, String message){
        if(destroyed){
            return;
        }
        dismissLoadingDialog();
        loadingDialog = new LoadingProgressDialog(this);
        loadingDialog.setMessage(message);
        loadingDialog.setCancelCallback(cancelCallback);
        loadingDialog.show();
    }

    public void updateLoadingMessage(String message){
        if(destroyed){
            return;
        }
        if(loadingDialog != null){
            loadingDialog.setMessage(message);
        }
    }

    @Override
    public void finish() {

        // Once destroyed, finish() is ignored, so no transition override or stack removal happens
        // from here.
        if(destroyed){
            return;
        }
        super.finish();
        // The override comes after super.finish(), because Android applies
        // overridePendingTransition to the transition that the preceding finish() started.
        if (shouldSkipAnimation()) {

            overridePendingTransition(0, 0);

        } else {

            overridePendingTransition(0, R.anim.activity_ani_exist);
        }
        if (lifecycleHandler != null) {
            lifecycleHandler.onActivityFinish(this);
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        if (shouldSkipAnimation()) {

            overridePendingTransition(0, 0);

        } else {

            overridePendingTransition(0, R.anim.activity_ani_exist);
        }
        if (lifecycleHandler == null) {
            lifecycleHandler = new ActivityLifecycleHandler();
        }
        lifecycleHandler.onActivityBackPressed(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Every screen except FirstUserAgreementActivity registers with the shared volume
        // controller.
        if (!(this instanceof FirstUserAgreementActivity)) {
            AudioVolumeController.factory.getInstance().register(this);
        }

        if (shouldSkipAnimation()) {

            overridePendingTransition(0, 0);

        } else {

            overridePendingTransition(R.anim.activity_ani_enter, 0);
        }

        if (lifecycleHandler == null) {
            lifecycleHandler = new ActivityLifecycleHandler();
        }
        // Pushes this activity onto the stack and retries screen measurement if any dimension is
        // still zero.
        lifecycleHandler.onActivityCreate(this);
        // From Lollipop on, content is laid out behind the status and navigation bars and the app
        // draws the bar backgrounds. ImmersionBar then sets light status bar icons for the listed
        // screens and dark icons for all others.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if(this instanceof UserSpaceInfoActivity ||this instanceof HomeActivity || this instanceof LiveMainActivity || this instanceof OnlinePlayerActivity || this instanceof PhotoImgsActivity || this instanceof PhotoImgDetailActivity || this instanceof  LiveRoomFindActivity || this instanceof LiveHostBgQueryActivity){

                ImmersionBar.with(this).statusBarDarkFont(false).init();
            }else{
                ImmersionBar.with(this)
                        .statusBarDarkFont(true).init();
            }
        }else {
            // Older versions only get a translucent status bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        LiveManagerMediator.attachActivity(this);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // This must run before destroyed is set, because dismissLoadingDialog returns early once
        // destroyed is true.
        dismissLoadingDialog();
        destroyed = true;
        if (lifecycleHandler == null) {
            lifecycleHandler = new ActivityLifecycleHandler();
        }
        lifecycleHandler.onActivityDestroy(this);
        //统计页面end
        StatTracker.getInstance().trackPageEnd(this, getClass().getName());
        AppLog.logKlog("onDestroy : " + getLocalClassName());
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        if (lifecycleHandler == null) {
            lifecycleHandler = new ActivityLifecycleHandler();
        }
        lifecycleHandler.onActivityNewIntent(intent, this);
    }

    @Override
    protected void onPause() {

        if (backgroundWarningEnabled) {

            Toast.makeText(getApplicationContext(), "您的界面已运行在后台，请确认环境是否安全", Toast.LENGTH_SHORT).show();
        }

        super.onPause();
        resumed = false;
        if (lifecycleHandler == null) {
            lifecycleHandler = new ActivityLifecycleHandler();
        }
        // Retries screen measurement if any ScreenAdapter dimension is still zero.
        lifecycleHandler.onActivityPause(this);

        StatTracker.getInstance().trackPause(this);
    }

    @Override
    protected void onResume() {

        super.onResume();
        resumed = true;
        if (lifecycleHandler == null) {
            lifecycleHandler = new ActivityLifecycleHandler();
        }
        lifecycleHandler.onActivityResume(this);

        StatTracker.getInstance().trackResume(this);
        hasResumed = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        //统计页面Start
        StatTracker.getInstance().trackPageStart(this, getClass().getName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLog.logKlog("base onStop : " + getLocalClassName());
        if (lifecycleHandler == null) {
            lifecycleHandler = new ActivityLifecycleHandler();
        }
        // Suspends playback and releases audio focus only when AppUtils.isAppForeground reports
        // false.
        lifecycleHandler.onActivityStop(this);
        if (!exitAnimationEnabled) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        long currents = System.currentTimeMillis();

        // A start that comes within 600 ms of the last accepted one, from any instance, is dropped
        // silently. For example, starts at 1000 ms and 1700 ms are accepted and one at 1500 ms is
        // dropped. A dropped start leaves lastStartTime and lastRequestCode unchanged.
        if(currents - lastStartTime <= 600l) {
            AppLog.logKlog("activity startActivityForResult return");
            return;
        } else {
            AppLog.logKlog("activity startActivityForResult ok");
            lastStartTime = currents;

        }

        super.startActivityForResult(intent, requestCode);

        lastRequestCode = requestCode;
    }

    public void dismissLoadingDialog(){
        if(destroyed){
            return;
        }
        // Only a showing dialog is dismissed and cleared; one that exists but is not showing keeps
        // its reference. The field is cleared even if dismiss() throws.
        if(loadingDialog != null && loadingDialog.isShowing()){
            try {
                loadingDialog.dismiss();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                loadingDialog = null;
            }
        }
    }

    public void setExitAnimationEnabled(boolean enabled) {

        exitAnimationEnabled = enabled;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
