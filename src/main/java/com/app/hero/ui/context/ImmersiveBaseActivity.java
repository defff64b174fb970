/*
 * Base activity that sets the slide-in and slide-out transitions, makes the status bar immersive,
 * and passes every lifecycle step to an ActivityLifecycleHandler. It also shows one loading dialog
 * at a time, shows a notice after a camera or microphone permission is refused, and drops calls to
 * startActivityForResult that come too soon after the last one. The handler is created lazily by
 * whichever callback first needs it. The loading dialog is dismissed in onDestroy before the super
 * call.
 */
package com.app.hero.ui.context;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.app.hero.ui.QuerySongActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.chat.ChatFindFriendActivity;
import com.app.hero.ui.family.FamilySearchActivity;
import com.app.hero.ui.page.live.utils.LiveManagerMediator;
import com.app.hero.ui.talentspace.QueryRecordActivity;
import com.gyf.immersionbar.ImmersionBar;

import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.LoadingProgressDialog;

public class ImmersiveBaseActivity extends BaseListActivity {

    /**
     * Set to true only in onDestroy, after the super call returns, so it stays false for the whole
     * time the screen is live.
     */
    public boolean destroyed = false;
    /**
     * Null until the first lifecycle callback that needs it; onCreate, onBackPressed, onDestroy,
     * onNewIntent, onPause, onResume and onStop each create it if missing.
     */
    private ActivityLifecycleHandler lifecycleHelper = null;
    //加载提示 弹框
    private LoadingProgressDialog loadingDialog = null;

    // 上次启动页面的时间，用于拦截 500ms 内的重复启动
    private static long lastStartTime;

    /**
     * Returns true on API level O exactly, and on any API level when the runtime class is one of
     * the four listed screens. Callers then pass 0, 0 to overridePendingTransition, so these cases
     * get no animation.
     */
    private boolean isLollipop() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return true;
        }
        //不执行渐变动画
        return this instanceof QuerySongActivity
                || this instanceof QueryRecordActivity   //点歌记录
                || this instanceof FamilySearchActivity
                || this instanceof ChatFindFriendActivity;
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is overridden right after super.finish() so that it applies to this
        // closing; a call made before finish would not take effect.
        if (isLollipop()) {
            overridePendingTransition(0, 0);
        } else {
            overridePendingTransition(0, R.anim.activity_ani_exist);
        }
        // Unlike the other callbacks, finish does not create the handler, so a screen that never
        // reached onCreate reports nothing here.
        if (lifecycleHelper != null) {
            lifecycleHelper.onActivityFinish(this);
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Same exit choice as finish: no animation for the listed screens and API O, otherwise the
        // exit animation.
        if (isLollipop()) {
            overridePendingTransition(0, 0);
        } else {
            overridePendingTransition(0, R.anim.activity_ani_exist);
        }

        if (lifecycleHelper == null) {
            lifecycleHelper = new ActivityLifecycleHandler();
        }
        lifecycleHelper.onActivityBackPressed(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isLollipop()) {
            overridePendingTransition(0, 0);
        } else {
            overridePendingTransition(R.anim.activity_ani_enter, 0);
        }
        if (lifecycleHelper == null) {
            lifecycleHelper = new ActivityLifecycleHandler();
        }
        lifecycleHelper.onActivityCreate(this);
        //沉浸式状态栏
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // These two screens keep light status-bar icons, since dark font is false; all other
            // screens get dark icons.
            if(this instanceof QuerySongActivity || this instanceof QueryRecordActivity){
                ImmersionBar.with(this).statusBarDarkFont(false).init();
            }else {
                ImmersionBar.with(this).statusBarDarkFont(true).init();
            }

        } else {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        LiveManagerMediator.attachActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy() so the dialog is no longer showing when the window
        // goes away.
        dismissLoadingDialog();
        super.onDestroy();
        destroyed = true;
        if (lifecycleHelper == null) {
            lifecycleHelper = new ActivityLifecycleHandler();
        }
        lifecycleHelper.onActivityDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (lifecycleHelper == null) {
            lifecycleHelper = new ActivityLifecycleHandler();
        }
        lifecycleHelper.onActivityNewIntent(intent, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lifecycleHelper == null) {
            lifecycleHelper = new ActivityLifecycleHandler();
        }
        lifecycleHelper.onActivityPause(this);
    }

    // 权限请求
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request code 10000 is handled, and only the first permission entry is checked. A
        // combined camera and microphone request therefore shows at most the notice for whichever
        // permission is listed first.
        switch (requestCode) {

            case 10000:
                // 相机权限
                if (permissions.length > 0 && permissions[0].equals(Manifest.permission.CAMERA)) {
                    // An empty grantResults array, as when the request was cancelled, counts as a
                    // denial and also shows the notice.
                    if (grantResults.length <= 0
                            || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        IosAlertDialog.showOnUiThread("「相机」权限关闭后，会导致拍照以及二维码扫描功能无法正常使用，您可以在设置>权限管理内打开该权限");
                    }
                }

                if (permissions.length > 0
                        && permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {

                    if (grantResults.length <= 0
                            || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        IosAlertDialog.showOnUiThread("「麦克风」权限关闭后，会导致麦克风功能无法正常使用，您可以在设置>权限管理内打开该权限");
                    }
                }

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lifecycleHelper == null) {
            lifecycleHelper = new ActivityLifecycleHandler();
        }
        lifecycleHelper.onActivityResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (lifecycleHelper == null) {
            lifecycleHelper = new ActivityLifecycleHandler();
        }
        lifecycleHelper.onActivityStop(this);
    }

    public void showLoadingDialog(final LoadingProgressDialog.CancelCallback callback) {
        // Any earlier dialog is dismissed before the field is replaced, so only one loading dialog
        // is shown and tracked.
        dismissLoadingDialog();
        loadingDialog = new LoadingProgressDialog(this);
        loadingDialog.setCancelCallback(callback);
        loadingDialog.show();
    }

    @Override
    public void startActivityForResult(Intent intent,int requestCode) {
        // lastStartTime is static, so the 500 ms window is shared by all instances. For example,
        // after a start accepted at 1000 ms, a call at 1400 (gap 400) is dropped without notice,
        // while a call at 1501 (gap 501) goes through and resets the time.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastStartTime > 500){
            lastStartTime = currentTime;
            super.startActivityForResult(intent, requestCode);
        }
    }
}
