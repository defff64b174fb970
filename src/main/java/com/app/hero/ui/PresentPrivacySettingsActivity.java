/*
 * Shows one on/off button for a push setting held in privacySetting, where getRotation() == 1
 * selects the "on" drawable. A click on the button runs a WeakAsyncTask. Its pre-execute step
 * shows a cancellable loading dialog. Its async step sends a toggled copy of the setting to
 * ChatMessageSync.setPushSetting and encodes the outcome in Message.what. Its done callback
 * dismisses the dialog and passes the message to handleResult. The held setting is flipped only
 * after the server accepts it, and only then is the button redrawn and the setting saved through
 * AppUtils.
 */
package com.app.hero.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.context.SwipeBackActivity;

import api.ChatMessageSync;

import app.async.function.Consumer;

import app.download2.AccountDbManager;

import app.emoji.entity.LayoutParams;

import app.error.DataFetchException;
import app.error.NetworkException;

import app.task.WeakAsyncTask;
import app.task.WeakAsyncTask.AsyncBuilder;

import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

public class PresentPrivacySettingsActivity extends SwipeBackActivity implements View.OnClickListener {
    private LayoutParams privacySetting = null;
    private ChatMessageSync settingsService = null;
    /**
     * Result codes written to Message.what by buildToggleMessage. handleResult tests the literals
     * 1, 2 and 3, so these values must stay in step with it.
     */
    private final int codeFail = 1;
    private final int codeSuccess = 2;
    private final int codeError = 3;

    private Message buildToggleMessage() {
        Message message = Message.obtain();
        // -1000 matches no code in handleResult. Every path through the try below overwrites it.
        message.what = -1000;
        if (settingsService == null) {
            settingsService = new ChatMessageSync();
        }
        if (privacySetting == null) {
            // Reloaded here as well as in onCreate, so the async step never works on a null
            // setting.
            privacySetting = AppUtils.getNotificationSettings();
        }
        try {
            // The object returned by copy() is toggled and sent, not privacySetting itself. The
            // held value therefore stays as it was when the call returns false or throws.
            boolean success = settingsService.setPushSetting(AccountDbManager.getInstance().getCurrentUserId(),
                    toggleSetting(privacySetting.copy()));
            if (success) {
                // Flipped only once the server has accepted the change. handleResult then redraws
                // and persists this same object.
                privacySetting = toggleSetting(privacySetting);
                message.what = codeSuccess;
            } else {
                message.what = codeFail;
            }
        } catch (NetworkException e) {
            message.what = codeError;
        } catch (DataFetchException e) {
            message.what = codeFail;
        }
        return message;
    }

    /**
     * Flips the rotation value in place and returns the same object. 1 becomes 0, and any other
     * value (0, or for example 5) becomes 1.
     */
    private LayoutParams toggleSetting(LayoutParams setting) {
        if (setting.getRotation() == 1) {
            setting.setRotation(0);
        } else {
            setting.setRotation(1);
        }
        return setting;
    }

    private void handleResult(Message message) {
        if (message == null) {
            return;
        }
        // A result that arrives after the activity is destroyed is dropped, so no toast or view
        // lookup runs on a dead activity.
        if (destroyed) {
            return;
        }
        int i = message.what;
        if (i != 1) {
            if (i != 2) {
                if (i == 3) {
                    ToastDialogHelper.showFailToast(getResources().getString(R.string.get_data_fail));
                }
            } else {
                // The button is redrawn from the already flipped setting before it is saved, so
                // the screen and the stored value agree.
                refreshPresentButton();
                AppUtils.saveNotificationSettings(privacySetting);
            }
        } else {
            ToastDialogHelper.showFailToast(getResources().getString(R.string.notify_msg_set_fail));
        }
    }

    private void refreshPresentButton() {
        ImageView showPresentBtn = (ImageView) findViewById(R.id.showPresentBtn);
        if (privacySetting.getRotation() == 1) {
            showPresentBtn.setBackgroundResource(R.drawable.online_player_on);
        } else {
            showPresentBtn.setBackgroundResource(R.drawable.online_player_off);
        }
        showPresentBtn.setOnClickListener(this);
    }

    private void initTitleBar() {
        ((TextView) findViewById(R.id.titleTV)).setText("礼物隐私设置");
        View backLayout = findViewById(R.id.topLeftLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.showPresentBtn) {
            // The builder is bound to this activity through WeakAsyncTask. The three steps receive
            // the activity as a parameter instead of capturing it.
            AsyncBuilder<PresentPrivacySettingsActivity, Message> builder = WeakAsyncTask.factory.create(this);
            // The work is cancelled from the callback handed to showLoadingDialog. The
            // helpers are static and take the activity as a parameter, so these lambdas hold no
            // reference to this activity.
            AsyncBuilder iAsyncBuilder = builder.setPreExecute((Consumer<PresentPrivacySettingsActivity>) (activity ->
                    startTask(builder, activity)))
                    .setAsyncExec(activity -> toggleMessageOf(activity))
                    .setDoneCallback((activity, message) -> dispatchResult(activity, message));
            iAsyncBuilder.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.present_privacy_setting_layout);
        privacySetting = AppUtils.getNotificationSettings();
        initTitleBar();
        refreshPresentButton();
    }

    private static void dispatchResult(PresentPrivacySettingsActivity activity, Message msg) {
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.dismissLoadingDialog();
            activity.handleResult(msg);
        }
    }

    /**
     * The cancel callback captures only the builder. Dismissing the loading dialog cancels the
     * pending toggle.
     */
    private static void startTask(AsyncBuilder builder, PresentPrivacySettingsActivity activity) {
        activity.showLoadingDialog(() -> finishTask(builder));
    }

    private static void finishTask(AsyncBuilder builder) {
        builder.cancel();
    }

    private static Message toggleMessageOf(PresentPrivacySettingsActivity activity) {
        return activity.buildToggleMessage();
    }
}
