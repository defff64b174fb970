/*
 * Shows and edits the user's notification preferences. Six server-backed switches (present, msg,
 * comment, kroom, starSong, zan) are stored as flag fields of a LayoutParams object held in
 * settings. A tap calls runToggleAsync, whose work step calls privateApplyToggle to send a toggled
 * copy through ChatMessageSync. deliverResult then passes the resulting Message to handleResult,
 * which redraws and saves the settings on success or shows a toast on failure. Sound, vibrate,
 * kroom waiting-sing and auto-launch are local preferences that onClick flips directly, and
 * onResume redraws the system notification state.
 */
package com.app.hero.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.context.SwipeBackActivity;

import app.async.function.Consumer;

import app.download2.AccountDbManager;

import app.emoji.bean.ScanOptions;

import app.emoji.entity.LayoutParams;

import app.error.DataFetchException;
import app.error.NetworkException;

import app.task.WeakAsyncTask;

import app.ui.dialog.IosListDialog;

import api.ChatMessageSync;

import app.util2.AppUtils;
import app.util2.PermissionUtils;
import app.util2.PrefsHelper;
import app.util2.ToastDialogHelper;

import java.util.ArrayList;

public class NotifyMessageSetupActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Request keys passed to privateApplyToggle. They share values with presentIndex, msgIndex and
     * commentIndex so that toggleItem matches them, and the two sets must stay equal if either
     * changes.
     */
    private final int presentKey = 1;
    private final int msgKey = 2;
    private final int commentKey = 3;
    /**
     * Each index selects one flag in toggleItem: 1 scaleX, 2 scaleY, 3 translateX, 4 translateY, 5
     * skewY, 6 red. refreshSwitches reads the same pairing to pick each switch image.
     */
    private final int presentIndex = 1;//present分表示item
    private final int msgIndex = 2;//msg分表示item
    private final int commentIndex = 3;//comment分表示item
    private final int kroomIndex = 4;//kroom分表示item
    private final int starSongIndex = 5;//starSong分表示item
    private final int zanIndex = 6;//赞表示item
    /**
     * Current switch states, loaded in onCreate and reloaded from AppUtils wherever they are still
     * null. A flag reads as on only when it equals 1.
     */
    private LayoutParams settings = null;
    /**
     * Created on first use by privateApplyToggle and reused for later toggles.
     */
    private ChatMessageSync pushUpdater = null;//设置推送开关

    private ImageView presentImage = null;
    private TextView autoLaunchText = null;
    private ImageView msgImage = null;
    private ImageView zanImage = null;
    private ImageView commentImage = null;
    private ImageView starSongImage = null;
    private ImageView kroomImage = null;
    private ImageView soundImage = null;
    private ImageView vibrateImage = null;
    private ImageView kroomWaitingSingImage = null;
    /**
     * Sends the state the switch for key would have after a flip, then returns a Message whose
     * what reports the outcome to handleResult. The value is 2 when the server accepts, 1 when it
     * refuses or a DataFetchException is thrown, and 3 on a NetworkException.
     */
    private Message privateApplyToggle(int key) {
        Message message = Message.obtain();
        // handleResult has no case for this placeholder, so a message still holding it would cause
        // neither a toast nor a redraw.
        message.what = -1000;
        if (pushUpdater == null) {
            pushUpdater = new ChatMessageSync();
        }
        if (settings == null) {
            settings = AppUtils.getNotificationSettings();
        }
        try {
            // 先在副本上切换并提交，成功后再更新本地设置
            LayoutParams copy_settings = settings.copy();
            // toggleItem flips the flag on the object it is given and returns that same object.
            // The copy therefore carries the new value, while settings keeps the old one until the
            // server accepts.
            boolean isSuccess = pushUpdater.setPushSetting(AccountDbManager.getInstance().getCurrentUserId(), toggleItem(key, copy_settings));
            if (isSuccess) {
                // Flipping the live settings only after success keeps the shown state in step with
                // what the server accepted; a refusal or exception leaves settings as it was.
                settings = toggleItem(key, settings);
                message.what = 2;
            } else {
                message.what = 1;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            message.what = 3;
        } catch (DataFetchException e) {
            e.printStackTrace();
            message.what = 1;
        }
        return message;
    }

    /**
     * Flips one flag of params, chosen by item. A flag equal to 1 becomes 0, and any other value
     * becomes 1, so a stored 2 turns into 1. The object is changed in place and returned. A null
     * params returns null, and an item outside 1 to 6 leaves it unchanged. Example: item 6 with
     * red 0 sets red to 1.
     */
    private LayoutParams toggleItem(int item, LayoutParams params) {
        LayoutParams retVal = params;
        if (retVal != null) {
            if (item == msgIndex) {
                if(retVal.getScaleY()==1){
                    retVal.setScaleY(0);
                }else{
                    retVal.setScaleY(1);
                }
            } else if (item == presentIndex) {
                if(retVal.getScaleX()==1){
                    retVal.setScaleX(0);
                }else{
                    retVal.setScaleX(1);
                }
            } else if (item == commentIndex) {
                if(retVal.getTranslateX()==1){
                    retVal.setTranslateX(0);
                }else{
                    retVal.setTranslateX(1);
                }
            } else if (item == kroomIndex) {
                if(retVal.getTranslateY()==1){
                    retVal.setTranslateY(0);
                }else{
                    retVal.setTranslateY(1);
                }
            } else if (item == starSongIndex) {
                if(retVal.getSkewY()==1){
                    retVal.setSkewY(0);
                }else{
                    retVal.setSkewY(1);
                }
            } else if (item == zanIndex) {
                if(retVal.getRed()==1){
                    retVal.setRed(0);
                }else{
                    retVal.setRed(1);
                }
            }
        }
        return retVal;
    }

    /**
     * Receives the Message from privateApplyToggle through deliverResult; what values other than
     * 1, 2 and 3 fall through the switch with no effect.
     */
    private void handleResult(Message msg) {
        if (msg == null) {
            return;
        }
        // destroyed is an inherited flag; returning here keeps the method from touching views
        // after teardown.
        if (destroyed) {
            return;
        }
        int key = msg.what;
        switch (key) {
            case 1:
                ToastDialogHelper.showFailToast(getResources().getString(R.string.notify_msg_set_fail));
                break;
            case 2:
                // On success, redraw from the settings already flipped in privateApplyToggle, then
                // pass them to AppUtils.saveNotificationSettings. Failures never changed settings,
                // so nothing needs undoing.
                refreshSwitches();
                AppUtils.saveNotificationSettings(settings);
                break;
            case 3:
                ToastDialogHelper.showFailToast(getResources().getString(R.string.get_data_fail));
                break;
        }
    }

    /**
     * Sets each switch image to the on drawable when its flag equals 1 and to off otherwise, so
     * initViews must assign the image fields first. The kroom waiting-sing and auto-launch rows
     * come from local preferences rather than settings. Auto-launch counts as allowed when its
     * preference has never been written.
     */
    private void refreshSwitches() {
        if (settings == null) {
            settings = AppUtils.getNotificationSettings();
        }
        if (settings.getScaleX()==1) {
            presentImage.setBackgroundResource(R.drawable.online_player_on);
        } else {
            presentImage.setBackgroundResource(R.drawable.online_player_off);
        }
        if (settings.getScaleY()==1) {
            msgImage.setBackgroundResource(R.drawable.online_player_on);
        } else {
            msgImage.setBackgroundResource(R.drawable.online_player_off);
        }
        if (settings.getRed()==1) {
            zanImage.setBackgroundResource(R.drawable.online_player_on);
        } else {
            zanImage.setBackgroundResource(R.drawable.online_player_off);
        }
        if (settings.getTranslateX()==1) {
            commentImage.setBackgroundResource(R.drawable.online_player_on);
        } else {
            commentImage.setBackgroundResource(R.drawable.online_player_off);
        }
        if (settings.getSkewY()==1) {
            starSongImage.setBackgroundResource(R.drawable.online_player_on);
        } else {
            starSongImage.setBackgroundResource(R.drawable.online_player_off);
        }
        if (settings.getTranslateY()==1) {
            kroomImage.setBackgroundResource(R.drawable.online_player_on);
        } else {
            kroomImage.setBackgroundResource(R.drawable.online_player_off);
        }
        int kroomWaitingSingSet = AppUtils.getKroomWaitingSingSet();
        if(kroomWaitingSingSet == 1){
            kroomWaitingSingImage.setBackgroundResource(R.drawable.online_player_on);
        }else {
            kroomWaitingSingImage.setBackgroundResource(R.drawable.online_player_off);
        }
        // get是否授权（自动启动）
        boolean isAllow = PrefsHelper.getBooleanPref("KURO_OK_IS_ALLOW_AUTO_START",true);
        if(isAllow){
            autoLaunchText.setText("允许");
        }else{
            autoLaunchText.setText("不允许");
        }
    }

    /**
     * Called from onResume so the label picks up changes made in the system settings screen. The
     * click listener is set again on each resume, replacing the previous one.
     */
    private void refreshPushSwitch() {
        TextView pushTxtView = (TextView) findViewById( R.id.pushSwitchStateTxt);
        // 调用判断方法，是否显示
        if (PermissionUtils.areNotificationsEnabled()) {
            pushTxtView.setText("已开启");
            pushTxtView.setTextColor(Color.DKGRAY);
        } else {
            pushTxtView.setText("已关闭");
            pushTxtView.setTextColor(Color.RED);
        }
        RelativeLayout pushSwitchLayout = (RelativeLayout) findViewById(R.id.pushSwitchLayout);
        pushSwitchLayout.setOnClickListener((v)-> openNotificationSettings(v));


    }

    private void refreshSoundVibrate() {
        if (AppUtils.getNotifySoundSet() == 1) {
            soundImage.setBackgroundResource(R.drawable.online_player_on);
        } else {
            soundImage.setBackgroundResource(R.drawable.online_player_off);
        }
        if (AppUtils.getNotifyVibrateSet() == 1) {
            vibrateImage.setBackgroundResource(R.drawable.online_player_on);
        } else {
            vibrateImage.setBackgroundResource(R.drawable.online_player_off);
        }
    }

    private void initTitleBar() {
        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        titleTV.setText(R.string.notify_msg_set);
        View cancelBtn = findViewById(R.id.topLeftLayout);
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Picks the settings intent by API level. From 26 it opens the app notification page with the
     * standard package extra. From 21 to 25 it uses the same action with app_package and app_uid
     * extras. Below 21 it opens the generic app details page, addressed by a package URI.
     */
    private void openNotificationSettings(View view) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //这种方案适用于 API 26, 即8.0（含8.0）以上可以用
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //这种方案适用于 API21——25，即 5.0——7.1 之间的版本可以使用
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        } else {
            //其它低版本，进入APP设置界面
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }



    /**
     * Done callback for runToggleAsync. It takes the activity as a parameter rather than capturing
     * this, and it skips both the dialog dismissal and the result when the activity is finishing
     * or destroyed.
     */
    private static void deliverResult(NotifyMessageSetupActivity activity, Message message) {
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.dismissLoadingDialog();
            activity.handleResult(message);
        }
    }

    /**
     * whichItem matches the ScanOptions ids built in onClick: 0 is allow and 1 is disallow. Any
     * other index changes nothing.
     */
    private void setAutoLaunch(int whichItem) {
        if (whichItem == 0) {
            PrefsHelper.putBooleanPref("KURO_OK_IS_ALLOW_AUTO_START",true);
            autoLaunchText.setText("允许");
        }else if(whichItem == 1){
            PrefsHelper.putBooleanPref("KURO_OK_IS_ALLOW_AUTO_START",false);
            autoLaunchText.setText("不允许");
        }
    }

    /**
     * Work step for runToggleAsync. It is static so the lambda passes the activity in instead of
     * holding it, and it returns whatever privateApplyToggle produces.
     */
    private static Message worker(int choice, NotifyMessageSetupActivity self) {
        return self.privateApplyToggle(choice);
    }

    /**
     * The builder first shows a loading dialog whose cancel action cancels this task, then runs
     * worker with choice, then hands the activity and the Message to deliverResult. choice must be
     * a value from 1 to 6 that toggleItem recognises.
     */
    private void runToggleAsync(int choice) {
        WeakAsyncTask.AsyncBuilder<NotifyMessageSetupActivity, Message> builder = WeakAsyncTask.factory.of(this);
        builder.setPreExecute((Consumer<NotifyMessageSetupActivity>) activity -> activity.showLoadingDialog(() -> builder.cancel()))
                .setAsyncExec( target -> worker(choice, target))
                .setDoneCallback((targetObj, msgResult) -> deliverResult(targetObj, msgResult))
                .start();
    }

    /**
     * Finds every switch view before refreshSwitches and refreshSoundVibrate run, since both write
     * to these fields; this activity handles all the clicks.
     */
    private void initViews() {
        TextView remindSetTitle = (TextView) findViewById(R.id.commentTV);
        remindSetTitle.setText("动态&评论");
        presentImage = (ImageView) findViewById(R.id.presentBtn);
        msgImage = (ImageView) findViewById(R.id.msgBtn);
        autoLaunchText = (TextView) findViewById(R.id.autoLaunchSwitchStateTxt);
        zanImage = (ImageView) findViewById(R.id.zanBtn);
        commentImage = (ImageView) findViewById(R.id.commentBtn);
        starSongImage = (ImageView) findViewById(R.id.star_song_Btn);
        kroomImage = (ImageView) findViewById(R.id.iv_kroom);
        soundImage = (ImageView) findViewById(R.id.soundBtn);
        vibrateImage = (ImageView) findViewById(R.id.vibrateBtn);
        kroomWaitingSingImage = (ImageView) findViewById(R.id.iv_kroom_waiting_sing);
        presentImage.setOnClickListener(this);
        msgImage.setOnClickListener(this);
        zanImage.setOnClickListener(this);
        commentImage.setOnClickListener(this);
        starSongImage.setOnClickListener(this);
        kroomImage.setOnClickListener(this);
        soundImage.setOnClickListener(this);
        vibrateImage.setOnClickListener(this);
        kroomWaitingSingImage.setOnClickListener(this);
        View autoLaunchLayout = findViewById(R.id.autoLaunchSwitchStateLayout);
        autoLaunchLayout.setOnClickListener(this);
        refreshSwitches();
        refreshSoundVibrate();
    }

    /**
     * Server-backed switches go through runToggleAsync, using key or index constants because both
     * sets share the values 1 to 6. Local switches write their preference at once: a reading of 1
     * from AppUtils stores 0, and any other reading stores 1.
     */
    @Override
    public void onClick(View view) {
        // 当为present按钮事件时
        if (view.getId() == R.id.presentBtn) {
            runToggleAsync(presentKey);
            // 当为msg按钮事件时
        } else if (view.getId() == R.id.msgBtn) {
            runToggleAsync(msgKey);
            // 当为comment按钮事件时
        } else if (view.getId() == R.id.commentBtn) {
            runToggleAsync(commentKey);
            // 当为kroom按钮事件时
        } else if (view.getId() == R.id.iv_kroom) {
            runToggleAsync(kroomIndex);
            // 当为starSong按钮事件时
        } else if (view.getId() == R.id.star_song_Btn) {
            runToggleAsync(starSongIndex);
            // 当为赞按钮事件时
        } else if (view.getId() == R.id.zanBtn) {
            runToggleAsync(zanIndex);
            // 当为sound按钮事件时
        } else if (view.getId() == R.id.soundBtn) {
            if (AppUtils.getNotifySoundSet() == 1) {
                PrefsHelper.putIntPref("KURO_OK_NOTIFICATION_REMIND_SOUND_SET", 0);
            } else {
                PrefsHelper.putIntPref("KURO_OK_NOTIFICATION_REMIND_SOUND_SET", 1);
            }
            refreshSoundVibrate();
            // 当为vibrate按钮事件时
        } else if (view.getId() == R.id.vibrateBtn) {
            if (AppUtils.getNotifyVibrateSet() == 1) {
                PrefsHelper.putIntPref("KURO_OK_NOTIFICATION_REMIND_VIBRATE_SET", 0);
            } else {
                PrefsHelper.putIntPref("KURO_OK_NOTIFICATION_REMIND_VIBRATE_SET", 1);
            }
            refreshSoundVibrate();
        }else if (view.getId() == R.id.iv_kroom_waiting_sing) {
            int isSet = AppUtils.getKroomWaitingSingSet();
            if(isSet == 1){
                PrefsHelper.putIntPref("KURO_OK_KROOM_WIAITING_SING_SET", 0);
                // Sets this one image directly instead of calling refreshSwitches, which would
                // redraw every switch.
                kroomWaitingSingImage.setBackgroundResource(R.drawable.online_player_off);
            }else{
                PrefsHelper.putIntPref("KURO_OK_KROOM_WIAITING_SING_SET", 1);
                kroomWaitingSingImage.setBackgroundResource(R.drawable.online_player_on);
            }
        } else if (view.getId() == R.id.autoLaunchSwitchStateLayout) {
            // setAutoLaunch receives the chosen index; the ids 0 and 1 below are the values it
            // tests.
            IosListDialog iDialog = new IosListDialog(this, this::setAutoLaunch);
            ArrayList<ScanOptions> items = new ArrayList<ScanOptions>();
            items.add(new ScanOptions(0, "允许"));
            items.add(new ScanOptions(1, "不允许"));
            iDialog.setItems(items);
            iDialog.show();
            // get是否授权（自动启动）
            boolean isAllow = PrefsHelper.getBooleanPref("KURO_OK_IS_ALLOW_AUTO_START",true);
            // Shows the value stored at the moment this runs; a later pick in the dialog is
            // written and displayed by setAutoLaunch.
            if(isAllow){
                autoLaunchText.setText("允许");
            }else{
                autoLaunchText.setText("不允许");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_msg_layout);
        // Loaded before initViews so that refreshSwitches draws from the stored values.
        settings = AppUtils.getNotificationSettings();
        initTitleBar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshPushSwitch();
    }

}
