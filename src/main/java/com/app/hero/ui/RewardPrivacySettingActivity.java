/*
 * Shows one on/off switch for a reward privacy setting and sends each change to the server. The
 * setting lives in a LayoutParams object whose skewX field is 1 for on; any other value shows as
 * off. onCreate loads the stored value from AppUtils and paints the button. A tap starts a
 * WeakAsyncTask chain: the pre-execute step shows a cancellable loading dialog,
 * toggleRewardSetting runs in the background, and completeTask passes its Message to handleResult
 * on the activity. rewardSetting is shared between the background step and the UI steps.
 */
package com.app.hero.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.context.SwipeBackActivity;

import api.ChatMessageSync;
import app.emoji.entity.LayoutParams;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.download2.AccountDbManager;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

public class RewardPrivacySettingActivity extends SwipeBackActivity implements View.OnClickListener{
    private LayoutParams rewardSetting = null;
    /**
     * Result codes carried in Message.what. stateOne means the server refused or a
     * DataFetchException occurred, stateTwo means success, and stateThree means a
     * NetworkException. handleResult ignores any other value.
     */
    private final int stateOne = 1;
    private final int stateTwo = 2;
    private final int stateThree = 3;
    private ChatMessageSync settingApi = null;

    /**
     * Done callback of the chain. It returns without touching the UI when the activity is
     * finishing or destroyed, so in that case the loading dialog is not dismissed here.
     */
    private static void completeTask(RewardPrivacySettingActivity activity,
                                     Message message) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissLoadingDialog();
        activity.handleResult(message);
    }

    /**
     * Background step. It lazily creates the API client and reloads rewardSetting if null, then
     * sends the flipped value for the current user. Example: with skewX 1 the server is sent 0; on
     * success the local object becomes 0 and what is 2. On a false reply or a DataFetchException
     * what is 1, on a NetworkException it is 3, and in both cases the local value stays 1.
     */
    private Message toggleRewardSetting() {
        Message message = Message.obtain();
        message.what = -1000;
        if (settingApi == null) {
            settingApi = new ChatMessageSync();
        }

        if (rewardSetting == null) {
            rewardSetting = AppUtils.getNotificationSettings();
        }
        try {
            // Send a flipped copy; the local setting is only flipped once the server accepts it
            boolean ok = settingApi.setPushSetting(AccountDbManager.getInstance()
                    .getCurrentUserId(), flipSettingValue(rewardSetting.copy()));
            if(ok) {
                rewardSetting = flipSettingValue(rewardSetting);
                message.what = stateTwo;
            }else {
                message.what = stateOne;
            }
        } catch (NetworkException e) {
            message.what = stateThree;
        } catch(DataFetchException e){
            message.what = stateOne;
        }
        return message;
    }


    /**
     * Mutates and returns the same object: a skewX of 1 becomes 0, and any other value (0, 2 or
     * -1) becomes 1. Callers that must keep the original pass a copy.
     */
    private LayoutParams flipSettingValue(LayoutParams settingObject) {
        if (settingObject.getSkewX() == 1) {
            settingObject.setSkewX(0);
        } else {
            settingObject.setSkewX(1);
        }
        return settingObject;
    }

    /**
     * On stateTwo the button is repainted from the already flipped rewardSetting and the new value
     * is saved. On a failure code only a toast appears, so the local value and the button stay
     * unchanged.
     */
    private void handleResult(Message msg) {
        if(msg == null) {
            return;
        }
        if(destroyed) {
            return;
        }
        switch (msg.what) {
            case stateOne:
                ToastDialogHelper.showFailToast(this.getResources()
                        .getString(R.string.notify_msg_set_fail));
                break;
            case stateThree:
                ToastDialogHelper.showFailToast(this.getResources()
                        .getString(R.string.get_data_fail));
                break;
            case stateTwo:
                refreshToggleButton();
                AppUtils.saveNotificationSettings(rewardSetting);
                break;
        }
    }


    /**
     * Uses the on drawable only when skewX is 1. It also reattaches this activity as the button's
     * click listener on every call.
     */
    private void refreshToggleButton() {
        ImageView button = findViewById(R.id.showRewardBtn);
        if (rewardSetting.getSkewX() == 1) {
            button.setBackgroundResource(R.drawable.online_player_on);
        } else {
            button.setBackgroundResource(R.drawable.online_player_off);
        }
        button.setOnClickListener(this);
    }

    private void initTitleBar() {
        TextView titleTextView = findViewById(R.id.titleTV);
        titleTextView.setText("\u5956\u7ae0\u9690\u79c1\u8bbe\u7f6e");
        View leftButton = findViewById(R.id.topLeftLayout);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.showRewardBtn) {
            WeakAsyncTask.AsyncBuilder<RewardPrivacySettingActivity, Message> builder;
            builder = WeakAsyncTask.TaskChain.create(this);
            // Back on the loading dialog cancels the background step. Each tap builds a new chain.
            builder.setPreExecute(activity -> RewardPrivacySettingActivity.runTaskOnActivity(builder, activity))
                    .setAsyncExec(activity -> RewardPrivacySettingActivity.buildToggleMessage(activity))
                    .setDoneCallback((activity, result) -> RewardPrivacySettingActivity.completeTask(activity, result))
                    .start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward_privacy_layout);
        rewardSetting = AppUtils.getNotificationSettings();
        initTitleBar();
        refreshToggleButton();
    }

    /**
     * Cancel action that the loading dialog receives. It cancels the chain that opened the dialog.
     */
    private static void runTaskAction(WeakAsyncTask.AsyncBuilder<RewardPrivacySettingActivity,
            Message> b) {
        b.cancel();
    }

    /**
     * Pre-execute step. It shows the loading dialog and wires its cancel action to builder b.
     */
    private static void runTaskOnActivity(
            WeakAsyncTask.AsyncBuilder<RewardPrivacySettingActivity, Message> b,
            RewardPrivacySettingActivity a) {
        a.showLoadingDialog(() -> RewardPrivacySettingActivity.runTaskAction(b));
    }

    /**
     * Background step of the chain; it delegates to toggleRewardSetting.
     */
    private static Message buildToggleMessage(
            RewardPrivacySettingActivity a) {
        return a.toggleRewardSetting();
    }
}
