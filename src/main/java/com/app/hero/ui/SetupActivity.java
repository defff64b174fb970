/*
 * Settings screen that binds the rows of setup_layout to onClick, which routes to other screens,
 * to login, to cache clearing, to logout or to a host speed test. Cache clearing and logout each
 * run as a WeakAsyncTask chain. The pre-execute step shows a cancellable loading dialog, the
 * background step returns a Message whose what is 0 for cache or 1 for logout, and the done
 * callback dismisses the dialog and toasts through handleLogoutResult. The speed test runs through
 * HostSpeedTester with this activity as its SpeedTestListener; routerChecking blocks overlapping
 * runs. onResume refreshes the login label and the player rows, and onDestroy detaches the
 * tester's listener.
 */
package com.app.hero.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.account.kt.AccountSafeAndBindingActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.live.LiveSysMsgSetActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;
import com.app.hero.ui.ixreria.IxreriaSetActivity;

import app.live2.LiveRoomManager;
import app.account.binding.LoginLauncher;
import app.download2.AccountDbManager;
import app.download2.NavigationHelper;
import app.download2.UpdateManager;
import app.message2.MessageManager;
import app.net.UrlConfig;
import app.pay.PayOrderManager;
import app.network.speedtest.HostSpeedTester;
import app.network.speedtest.SpeedTestListener;
import app.task.WeakAsyncTask;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.PrefsHelper;
import app.util2.ToastDialogHelper;

public class SetupActivity extends SwipeBackActivity implements View.OnClickListener, SpeedTestListener {
    /**
     * NavigationHelper created lazily by every method that uses it, each checking for null first,
     * so one instance serves the whole activity.
     */
    private NavigationHelper updateChecker = null;
    /**
     * Label that reads as logged in or logged out depending on whether the current user id is
     * non-blank. It is set in initExitLogin and onResume, and right after logout is confirmed.
     */
    private TextView exitLoginText = null;
    /**
     * Built once by showLogoutDialog together with coverView, and reused on later calls.
     */
    private Dialog coverDialog = null;
    private View coverView = null;
    /**
     * True from starting HostSpeedTester until onAllTestsFinished or onHostListEmpty. While set,
     * another run cannot start.
     */
    private boolean routerChecking = false;
    private TextView liveNetworkCheckText = null;
    /**
     * Most recent speed tester. onDestroy calls clearListener on it when it is set.
     */
    private HostSpeedTester routerCheckTask;

    /**
     * Done callback of the cache chain. Like completeLogoutTask, it skips all UI work when the
     * activity is finishing or destroyed.
     */
    private static void completeCacheTask(SetupActivity activity, Message message) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissLoadingDialog();
        activity.handleLogoutResult(message);
    }

    /**
     * The pre-execute step shows the loading dialog, and the dialog's callback cancels the task.
     * clearLocalCache then runs in the background, and completeCacheTask gets its message.
     */
    private void startClearCache() {
        WeakAsyncTask.AsyncBuilder<SetupActivity, Message> builder;
        builder = WeakAsyncTask.TaskChain.create(this);
        builder.setPreExecute(activity -> SetupActivity.executeCacheClear(builder, activity))
                .setAsyncExec(activity -> SetupActivity.buildCacheMessage(activity))
                .setDoneCallback((activity, result) -> SetupActivity.completeCacheTask(activity, result))
                .start();
    }

    /**
     * Opens the about page and clears AppUtils.clipboardWatching. initAboutLayout shows the
     * new-version tag only while that flag is true, so the tag stays hidden afterwards until the
     * flag is set again.
     */
    private void showAboutPage() {
        if (updateChecker == null) {
            updateChecker = new NavigationHelper(SetupActivity.this);
        }
        updateChecker.openAbout();
        AppUtils.clipboardWatching = false;
        hideNewVersionTag();
    }

    private void openAccountBinding() {
        if (updateChecker == null) {
            updateChecker = new NavigationHelper(SetupActivity.this);
        }
        updateChecker.openAccountManager();
    }

    /**
     * Starts the account safety screen only when it is not already the top activity in
     * ActivityStackManager, so repeated taps do not stack copies.
     */
    private void openAccountSafe() {
        ActivityStackManager asm = ActivityStackManager.getInstance();
        if (asm.getTopActivity().getClass() != AccountSafeAndBindingActivity.class) {
            this.startActivity(new Intent(SetupActivity.this, AccountSafeAndBindingActivity.class));
        }
    }

    private void openHotSoftwares() {
        if (updateChecker == null) {
            updateChecker = new NavigationHelper(SetupActivity.this);
        }
        updateChecker.openRecommendApp();
    }

    private void hideNewVersionTag() {
        ImageView idView = findViewById(R.id.check_new_version_tag);
        idView.setVisibility(View.GONE);
    }

    private void showNewVersionTag() {
        ImageView idView = findViewById(R.id.check_new_version_tag);
        idView.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog is built on the first call only, but the button listeners are reattached on every
     * call, replacing the earlier ones. Confirm dismisses the dialog, starts logout and switches
     * the label at once, before the background step has run. Cancel and the cancel_rel area only
     * dismiss. Back and outside touches cannot close the dialog.
     */
    private void showLogoutDialog() {
        if (coverDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            coverView = inflater.inflate(R.layout.cover_old_recode_dialog,
                    null, false);
            coverDialog = new Dialog(this, R.style.PlayerDialogStyle);
            coverDialog.setCancelable(false);
            coverDialog.setCanceledOnTouchOutside(false);
            coverDialog.setContentView(coverView);
        }
        TextView tipsTextView = coverView
                .findViewById(R.id.cover_tips);
        tipsTextView.setText("\u786E\u8BA4\u9000\u51FA\u767B\u5F55\u5417\uFF1F");

        Button okonBtn = (Button) coverView
                .findViewById(R.id.ensure_cover_record_btn);
        okonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverDialog.dismiss();
                startLogout();
                exitLoginText.setText("\u767B\u5F55");
            }
        });
        Button cancleBtn = (Button) coverView
                .findViewById(R.id.cancle_cover_record_btn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverDialog.dismiss();
            }
        });

        coverView.findViewById(R.id.cancle_rel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverDialog.dismiss();
            }
        });

        // The width is applied after show(): the screen width minus 100 scaled units. For example,
        // on a 1080 px screen where scaleIntToPx(100) gives 150, the dialog is 930 px wide.
        coverDialog.show();
        WindowManager.LayoutParams params = coverDialog.getWindow()
                .getAttributes();
        params.width = ScreenAdapter.screenWidth - ScreenAdapter.scaleIntToPx(100);
        coverDialog.getWindow().setAttributes(params);
    }

    /**
     * Static entry point that other activities call; the boolean goes into the intent under the
     * key is_remove_acitivity.
     */
    public static void startSetupActivity(Activity activity,
                                          boolean isRemoveActivity) {
        Intent intent = new Intent(activity, SetupActivity.class);
        intent.putExtra("is_remove_acitivity", isRemoveActivity);
        activity.startActivity(intent);
    }

    /**
     * Background step of the cache chain. It empties the temp directory through AppUtils and
     * returns what 0, which handleLogoutResult maps to the cache-cleared toast.
     */
    private Message clearLocalCache() {
        if (updateChecker == null) {
            updateChecker = new NavigationHelper(SetupActivity.this);
        }
        AppUtils.clearTempDir();
        Message msg = Message.obtain();
        msg.what = 0;
        return msg;
    }

    /**
     * Background step of the logout chain. Each of the two logout calls runs only if userID equals
     * the current user id when that check is made. A null id therefore does nothing, yet the
     * method still returns what 1, so the logout toast shows either way.
     */
    private Message logoutUser(String userID) {
        if (userID != null
                && userID.equals(AccountDbManager.getInstance().getCurrentUserId())) {
            AccountDbManager.getInstance().onLoginChanged(false);
        }
        if (userID != null
                && userID.equals(AccountDbManager.getInstance().getCurrentUserId())) {
            MessageManager.getInstance().logout();
        }
        Message msg = Message.obtain();
        msg.what = 1;
        return msg;
    }

    /**
     * The user id is read on the UI thread before the chain starts, so the background step acts on
     * the account that was signed in when the user confirmed.
     */
    private void startLogout() {
        final String userID = AccountDbManager.getInstance().getCurrentUserId();
        WeakAsyncTask.AsyncBuilder<SetupActivity, Message> builder;
        builder = WeakAsyncTask.TaskChain.create(this);
        builder.setPreExecute(activity -> SetupActivity.executeLogout(builder, activity))
                .setAsyncExec(activity -> SetupActivity.buildLogoutMessage(userID, activity))
                .setDoneCallback((activity, result) -> SetupActivity.completeLogoutTask(activity, result))
                .start();
    }

    /**
     * Shared by both chains. A what of 0 gives the cache-cleared toast and 1 gives the logout
     * toast. A null message, any other code or a destroyed activity shows nothing.
     */
    private void handleLogoutResult(Message msg) {
        if(msg == null) {
            return;
        }
        if(destroyed) {
            return;
        }
        switch (msg.what) {
            case 0:
                ToastDialogHelper.showSuccessToast(this.getResources().getString(R.string.catch_is_clear));
                break;
            case 1:
                ToastDialogHelper.showSuccessToast("\u9000\u51FA\u767B\u5F55");
                break;
        }
    }

    /**
     * The new-version tag needs both an available update from UpdateManager and clipboardWatching;
     * if either is missing, the tag is hidden.
     */
    private void initAboutLayout() {
        RelativeLayout aboutLayout = (RelativeLayout) findViewById(R.id.about_layout);
        if (aboutLayout != null) {
            aboutLayout.setOnClickListener(this);
        }
        if (UpdateManager.getInstance().canShowUpdate()
                && AppUtils.clipboardWatching) {
            showNewVersionTag();
        } else {
            hideNewVersionTag();
        }
    }

    private void initAccountSafeLayout() {
        LinearLayout accountSafeLayout = (LinearLayout) findViewById(R.id.kuro_account_safe_binding_layout);
        accountSafeLayout.setOnClickListener(this);
    }

    /**
     * Must run after setContentView. Several rows (notify, player set, song ticket, the network
     * row, the live message row) are used without null checks, so the layout has to contain them.
     */
    private void initViews() {
        initAccountBinding();
        initAccountSafeLayout();
        initHotSoftwares();
        initAboutLayout();
        initCleanCache();
        initExitLogin();
        initChatBackground();
        initPrivacy();
        initNotify();
        initPlayerSet();
        initSongTicket();
        initUserShareLayouts();
        LinearLayout checkRoutersLay = (LinearLayout) findViewById(R.id.konline_net_yh);
        checkRoutersLay.setOnClickListener(this);
        liveNetworkCheckText = (TextView) findViewById(R.id.live_network_check_tv);
        View liveMsgSetLayout = findViewById(R.id.live_sysmsg_set_layout);
        liveMsgSetLayout.setOnClickListener(this);

        // If the support pref is off, the row is hidden and gets no listener, so the
        // ixreria_layout case in onClick never fires.
        if (PrefsHelper.getBooleanPref("SUPPERT_IXRERIA_SET", false)) {
            View ixreriaLayout = findViewById(R.id.ixreria_layout);
            ixreriaLayout.setOnClickListener(this);
            if (PrefsHelper.getBooleanPref("IXRERIA_MODE_STATUS", false)) {
                TextView statusText = (TextView) findViewById(R.id.youngsterts_status_txt);
                statusText.setText("\u5F00\u542F\u4E2D");
            } else {
                TextView statusText = (TextView) findViewById(R.id.youngsterts_status_txt);
                statusText.setText("\u672A\u5F00\u542F");
            }
        } else {
            findViewById(R.id.ixreria_layout).setVisibility(View.GONE);
        }

        View kloginLive = findViewById(R.id.kuro_agreement_live_layout);
        kloginLive.setOnClickListener(this);

        // The test connection row and the restart switch appear only while AppLog is enabled;
        // otherwise they keep their layout visibility and get no listeners.
        AppLog log = AppLog.getInstance();
        if (log.isEnabled()) {
            View testLayout = findViewById(R.id.test_ws_layout);
            testLayout.setVisibility(View.VISIBLE);
            testLayout.setOnClickListener(view -> SetupActivity.this.openTestConnection(view));

            View switchLayout = findViewById(R.id.switch_open_test_layout);
            switchLayout.setVisibility(View.VISIBLE);
            ImageView switchBtn = (ImageView) findViewById(R.id.swithc_test_btn);
            boolean switchStatus = PrefsHelper.getBooleanPref("SWITCH_APP_PRL", false);
            if (switchStatus) {
                switchBtn.setImageResource(R.drawable.online_player_on);
            } else {
                switchBtn.setImageResource(R.drawable.online_player_off);
            }
            switchBtn.setOnClickListener(view -> toggleAppPrl(switchBtn, view));
        }
    }

    private void initChatBackground() {
        RelativeLayout backgroundLayout = (RelativeLayout) findViewById(R.id.chat_background_layout);
        if (backgroundLayout != null) {
            backgroundLayout.setOnClickListener(this);
        }
    }

    private void initCleanCache() {
        RelativeLayout cleanCacheLayout = (RelativeLayout) findViewById(R.id.clean_cache_layout);
        if (cleanCacheLayout != null) {
            cleanCacheLayout.setOnClickListener(this);
        }
    }

    /**
     * An id counts as logged in only if it is non-blank after trim: for example " " gives the
     * login label.
     */
    private void initExitLogin() {
        String userID = AccountDbManager.getInstance().getCurrentUserId();
        RelativeLayout exitLayout = (RelativeLayout) findViewById(R.id.exit_login_layout);
        exitLoginText = (TextView) findViewById(R.id.exit_login_tv);
        if (userID != null && userID.trim().length() > 0) {
            exitLoginText.setText("\u9000\u51FA\u767B\u5F55");
        } else {
            exitLoginText.setText("\u767B\u5F55");
        }
        if (exitLayout != null) {
            exitLayout.setOnClickListener(this);
        }
    }

    /**
     * The listener is attached even when the row is then set to GONE, and a GONE view receives no
     * taps.
     */
    private void initSongTicket() {
        LinearLayout songTicketLay = (LinearLayout) findViewById(R.id.getSongTicketLayout);
        songTicketLay.setOnClickListener(this);
        if (!AppUtils.isSongTicketEnabled()) {
            songTicketLay.setVisibility(View.GONE);
        } else {
            songTicketLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * updateChecker is created before the null check so it exists even without the row. When the
     * recommend row exists, it and the other row are both hidden, and the recommend row gets no
     * listener here.
     */
    private void initHotSoftwares() {
        RelativeLayout recomendLayout = (RelativeLayout) findViewById(R.id.hot_softwares_recommend_layout);
        if (updateChecker == null) {
            updateChecker = new NavigationHelper(SetupActivity.this);
        }
        if (recomendLayout == null) {
            return;
        }
        View otherLayout = findViewById(R.id.other);
        otherLayout.setVisibility(View.GONE);
        recomendLayout.setVisibility(View.GONE);
    }

    private void initAccountBinding() {
        LinearLayout accountBindLayout = (LinearLayout) findViewById(R.id.kuro_account_binding_layout);
        if (accountBindLayout != null) {
            accountBindLayout.setOnClickListener(this);
        }
    }

    private void initNotify() {
        RelativeLayout notifyLayout = (RelativeLayout) findViewById(R.id.notify_layout);
        notifyLayout.setOnClickListener(this);
    }

    /**
     * Also called from every onResume. The ehPhone row's visibility therefore follows
     * AppUtils.isErPhoneSupported each time the screen returns, and it gets a listener only when
     * supported.
     */
    private void initPlayerSet() {
        RelativeLayout playerSetLayout = (RelativeLayout) findViewById(R.id.playerSetLayout);
        playerSetLayout.setOnClickListener(this);
        LinearLayout ehPhoneSetLayout = (LinearLayout) findViewById(R.id.ehPhoneSetLayout);
        boolean isEnablerPhone = AppUtils.isErPhoneSupported();
        if (!isEnablerPhone) {
            ehPhoneSetLayout.setVisibility(View.GONE);
        } else {
            ehPhoneSetLayout.setVisibility(View.VISIBLE);
            ehPhoneSetLayout.setOnClickListener(this);
        }

        final RelativeLayout sleepReviewLayout = (RelativeLayout) findViewById(R.id.sleepReviewIn);
        sleepReviewLayout.setOnClickListener(this);
    }

    private void initPrivacy() {
        RelativeLayout privacyLayout = (RelativeLayout) findViewById(R.id.privacy_layout);
        if (privacyLayout != null) {
            privacyLayout.setOnClickListener(this);
        }
    }

    private void initTitleBar() {
        TextView textView = (TextView) findViewById(R.id.titleTV);
        textView.setText(R.string.setup);
        View leftButton = findViewById(R.id.topLeftLayout);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(view -> SetupActivity.this.closeActivity(view));
        hideTopRight();
    }

    private void hideTopRight() {
        View otherIdView = findViewById(R.id.topRightLayout);
        otherIdView.setVisibility(View.GONE);
    }

    /**
     * Both rows open a web page from UrlConfig through their own lambdas instead of onClick.
     */
    private void initUserShareLayouts() {
        RelativeLayout userTermsLayout = (RelativeLayout) findViewById(R.id.user_zl_sj_use_layout);
        if (userTermsLayout != null) {
            userTermsLayout.setOnClickListener(view -> SetupActivity.this.openUserTerms(view));
        }

        RelativeLayout otherShareLayout = (RelativeLayout) findViewById(R.id.user_zl_other_share_layout);
        if (otherShareLayout != null) {
            otherShareLayout.setOnClickListener(view -> SetupActivity.this.openSharePolicy(view));
        }
    }

    /**
     * Done callback of the logout chain, with the same finishing/destroyed guard as
     * completeCacheTask.
     */
    private static void completeLogoutTask(SetupActivity a,
                                           Message m) {
        if (a.isFinishing() || a.destroyed) {
            return;
        }
        a.dismissLoadingDialog();
        a.handleLogoutResult(m);
    }

    /**
     * Flips the SWITCH_APP_PRL pref and the button image. The pref is written before the relaunch
     * is scheduled and before exitApp is called.
     */
    private void toggleAppPrl(ImageView switchBtn, View view) {
        boolean switchStatus = PrefsHelper.getBooleanPref("SWITCH_APP_PRL", false);
        if (switchStatus) {
            PrefsHelper.putBooleanPref("SWITCH_APP_PRL", false);
            switchBtn.setImageResource(R.drawable.online_player_off);
        } else {
            PrefsHelper.putBooleanPref("SWITCH_APP_PRL", true);
            switchBtn.setImageResource(R.drawable.online_player_on);
        }
        // Schedule a relaunch one second from now, then exit so the new setting takes effect
        PackageManager packageManager = getBaseContext().getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.putExtra("REBOOT", "reboot");
        // FLAG_ONE_SHOT lets the PendingIntent be used once; the REBOOT extra marks this launch as
        // the scheduled relaunch.
        PendingIntent prlIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager prl = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        prl.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, prlIntent);
        HeroApplication.getInstance().exitApp();
    }

    private void openUserTerms(View view) {
        WebViewOfBrowseActivity.openWebView(this, UrlConfig.getInstance().informationUrl, 0);
    }

    private void openSharePolicy(View view) {
        WebViewOfBrowseActivity.openWebView(this, UrlConfig.getInstance().privacyUrl, 0);
    }

    /**
     * Speed test finished. It resets the label and clears routerChecking so that a new run can
     * start.
     */
    @Override
    public void onAllTestsFinished() {
        Toast.makeText(this, "K\u6B4C\u623F\u7F51\u7EDC\u4F18\u5316\u5B8C\u6210", Toast.LENGTH_SHORT)
                .show();
        liveNetworkCheckText.setText(R.string.live_router_check);
        routerChecking = false;
    }

    /**
     * Login gate first: for the account safety and notify rows, a user with a blank id is sent to
     * login, unless the login dialog activity is already on top. The method then returns before
     * the switch. Most navigation cases also compare the top activity's class so that a screen
     * already on top is not opened again.
     */
    @Override
    public void onClick(View view) {
        String userId = AccountDbManager.getInstance().getCurrentUserId();

        if (view.getId() == R.id.kuro_account_safe_binding_layout ||
                view.getId() == R.id.notify_layout) {
            if (userId == null || userId.trim().length() <= 0) {
                if (ActivityStackManager.getInstance().getTopActivity().getClass() != LoginShowDialogActivity.class) {
                    new LoginLauncher(this).start(false);
                }
                return;
            }
        }

        switch (view.getId()) {
            case R.id.hot_softwares_recommend_layout:
                openHotSoftwares();
                break;
            case R.id.about_layout:
                showAboutPage();
                break;
            case R.id.kuro_account_binding_layout:
                openAccountBinding();
                break;
            case R.id.clean_cache_layout:
                startClearCache();
                break;
            case R.id.kuro_account_safe_binding_layout:
                openAccountSafe();
                break;
            case R.id.exit_login_layout:
                // A logged-out user is sent to login, as in the gate above; a logged-in user gets
                // the logout confirmation dialog.
                if (userId == null || userId.trim().length() <= 0) {
                    if (ActivityStackManager.getInstance().getTopActivity().getClass() != LoginShowDialogActivity.class) {
                        new LoginLauncher(this).start(false);
                    }
                    return;
                } else {
                    showLogoutDialog();
                }
                break;
            case R.id.chat_background_layout:
                if (ActivityStackManager.getInstance().getTopActivity().getClass() != SetupChatBackgroundActivity.class) {
                    Intent intent = new Intent(this, SetupChatBackgroundActivity.class);
                    intent.putExtra("background_type", 1);
                    intent.putExtra("request_activity", 2);
                    startActivity(intent);
                }
                break;
            case R.id.privacy_layout:
                // Privacy is gated inline: with no user it only launches login and never opens
                // SetupPrivacyActivity.
                if (userId == null || userId.trim().length() <= 0) {
                    if (ActivityStackManager.getInstance().getTopActivity().getClass() != LoginShowDialogActivity.class) {
                        new LoginLauncher(this).start(false);
                    }
                } else {
                    if (ActivityStackManager.getInstance().getTopActivity().getClass() != SetupPrivacyActivity.class) {
                        Intent intent = new Intent(this, SetupPrivacyActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.notify_layout:
                if (ActivityStackManager.getInstance().getTopActivity().getClass() != NotifyMessageSetupActivity.class) {
                    Intent intent = new Intent(this, NotifyMessageSetupActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.playerSetLayout:
                if (ActivityStackManager.getInstance().getTopActivity().getClass() != PlayerSetupActivity.class) {
                    Intent intent = new Intent(this, PlayerSetupActivity.class);
                    intent.putExtra("viewType", 0);
                    startActivity(intent);
                }
                break;
            case R.id.ehPhoneSetLayout:
                if (ActivityStackManager.getInstance().getTopActivity().getClass() != PlayerSetupActivity.class) {
                    Intent intent = new Intent(this, PlayerSetupActivity.class);
                    intent.putExtra("viewType", 1);
                    startActivity(intent);
                }
                break;
            case R.id.konline_net_yh:
                if (routerChecking) {
                    Toast.makeText(this, "\u6B63\u5728\u4F18\u5316\u4E2D...", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Throttle. A startTime of zero or less means there was no earlier run and skips
                // the check. Otherwise a run is refused while fewer than hostListRefreshInterval
                // ms have passed. For example, with an interval of 60000 ms and a start 30000 ms
                // ago, only the toast appears.
                if (HostSpeedTester.startTime > 0) {
                    if ((System.currentTimeMillis() - HostSpeedTester.startTime)
                            < HostSpeedTester.hostListRefreshInterval) {
                        Toast.makeText(this, "\u8BF7\u52FF\u9891\u7E41\u4F18\u5316...", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }
                }
                // The flag and label are set before start, so taps while it runs hit the check
                // above. The live-room timer is stopped for the run.
                routerChecking = true;
                liveNetworkCheckText.setText(getString(R.string.live_router_check)
                        + "(\u4F18\u5316\u4E2D...)");
                routerCheckTask = new HostSpeedTester();
                routerCheckTask.start(this);
                LiveRoomManager.getInstance().stopTimer();
                break;
            case R.id.kuro_agreement_live_layout:
                WebViewOfBrowseActivity.openWebView(this, UrlConfig.getInstance().getCustomBase(), 0);
                break;
            case R.id.live_sysmsg_set_layout:

                if (ActivityStackManager.getInstance().getTopActivity().getClass() != LiveSysMsgSetActivity.class) {
                    Intent intent = new Intent(this, LiveSysMsgSetActivity.class);
                    startActivity(intent);
                }
                break;
            // Unlike the other navigation cases, this opens the screen without checking the top
            // activity.
            case R.id.ixreria_layout:
                Intent intent = new Intent(this, IxreriaSetActivity.class);
                startActivity(intent);
                break;
            case R.id.sleepReviewIn:
                if (ActivityStackManager.getInstance().getTopActivity().getClass() != SleepReviewActivity.class) {
                    Intent startIntent = new Intent(this, SleepReviewActivity.class);
                    startActivity(startIntent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_layout);
        // Resets the guard, since no tester has been started by this instance yet.
        routerChecking = false;
        initTitleBar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The listener is detached before the layout is unbound and before super.onDestroy runs.
        if (this.routerCheckTask != null) {
            this.routerCheckTask.clearListener();
        }
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while PayOrderManager reports a pending payment, so the screen cannot
        // be left with back then. Other keys, and back at other times, go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PayOrderManager payOrderManager = PayOrderManager.getInstance();
            if (payOrderManager.isPayPending()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login state can change while this screen is in the background, for example through
        // LoginLauncher, so the label and the player rows are refreshed on every resume.
        String userID = AccountDbManager.getInstance().getCurrentUserId();
        initPlayerSet();
        if (exitLoginText != null) {
            if (userID != null && userID.trim().length() > 0) {
                exitLoginText.setText("\u9000\u51FA\u767B\u5F55");
            } else {
                exitLoginText.setText("\u767B\u5F55");
            }
        }
    }

    /**
     * Empty host list: the error text is shown in a toast, then the same reset as
     * onAllTestsFinished clears the label and routerChecking.
     */
    @Override
    public void onHostListEmpty(String err) {
        Toast.makeText(this, "K\u6B4C\u623F\u7F51\u7EDC\u4F18\u5316\u51FA\u9519\uFF1A" + err, Toast.LENGTH_SHORT)
                .show();
        liveNetworkCheckText.setText(R.string.live_router_check);
        routerChecking = false;
    }

    /**
     * The fastest-host result is not used here; the method does nothing.
     */
    @Override
    public void onFastestHost(String host) {

    }

    /**
     * Cancel action given to the cache chain's loading dialog.
     */
    private static void runCacheAction(WeakAsyncTask.AsyncBuilder<SetupActivity, Message> b) {
        b.cancel();
    }

    /**
     * Pre-execute step of the cache chain; it shows the loading dialog with builder b's cancel
     * wired in.
     */
    private static void executeCacheClear(
            WeakAsyncTask.AsyncBuilder<SetupActivity, Message> b,
            SetupActivity a) {
        a.showLoadingDialog(() -> SetupActivity.runCacheAction(b));
    }

    /**
     * Background step of the cache chain; it delegates to clearLocalCache.
     */
    private static Message buildCacheMessage(SetupActivity a) {
        return a.clearLocalCache();
    }

    /**
     * Cancel action given to the logout chain's loading dialog.
     */
    private static void runLogoutAction(WeakAsyncTask.AsyncBuilder<SetupActivity, Message> b) {
        b.cancel();
    }

    /**
     * Pre-execute step of the logout chain, matching executeCacheClear.
     */
    private static void executeLogout(
            WeakAsyncTask.AsyncBuilder<SetupActivity, Message> b,
            SetupActivity a) {
        a.showLoadingDialog(() -> SetupActivity.runLogoutAction(b));
    }

    /**
     * Background step of the logout chain; it passes the id captured in startLogout.
     */
    private static Message buildLogoutMessage(
            String userID,
            SetupActivity a) {
        return a.logoutUser(userID);
    }

    /**
     * Reached only from the test row, which exists only while AppLog is enabled.
     */
    private void openTestConnection(View view) {
        Intent intent = new Intent(this, TestConnectionActivity.class);
        startActivity(intent);
    }

    /**
     * Back handler for the title bar's left button.
     */
    private void closeActivity(View view) {
        finish();
    }
}
