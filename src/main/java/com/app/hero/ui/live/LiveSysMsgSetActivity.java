/*
 * Shows the public system message settings. onCreate sets up the title bar and starts a
 * WeakAsyncTask whose async step calls PublicSysMsgSettings.loadOptions. The outcome travels in a
 * Message whose obj holds either the loaded ArrayList or an exception message. The done callback
 * renders it with a SysMsgAdapter or a failure toast, and does nothing once the activity is
 * finishing or destroyed.
 */
package com.app.hero.ui.live;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.live.adapter.SysMsgAdapter;

import app.live2.PublicSysMsgSettings;

import app.task.WeakAsyncTask;

import app.util2.ToastDialogHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.customview.CustomListView;

import java.util.ArrayList;

public class LiveSysMsgSetActivity extends BaseActivity {

    private PublicSysMsgSettings sysMsgService = new PublicSysMsgSettings();

    private void initTopBar() {
        ((TextView) findViewById(R.id.titleTV))
                .setText(R.string.live_sys_msg_set);

        findViewById(R.id.topLeftLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.topLeftLayout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_sys_msg_set);
        this.initTopBar();
        this.loadData();
    }

    /**
     * Any exception is caught and its message is placed in obj instead of a list. what stays -1000
     * and is never read, since showSysMessages decides by the type of obj.
     */
    private static Message loadSysMessages(LiveSysMsgSetActivity act) {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            msg.obj = act.sysMsgService.loadOptions();

        } catch (Exception e) {
            msg.obj = e.getMessage();
            e.printStackTrace();
        }

        return msg;
    }

    private static void onLoadFinished(LiveSysMsgSetActivity act, Message msg) {
        if (!act.isFinishing() && !act.destroyed) {
            act.showSysMessages(msg);
        }
    }

    /**
     * The progress view is shown before the task starts and hidden only in showSysMessages.
     */
    private void loadData() {
        ((LinearLayout) findViewById(R.id.progress))
                .setVisibility(View.VISIBLE);

        WeakAsyncTask.factory.<LiveSysMsgSetActivity, Message>start(this)
                .setAsyncExec(
                        (act) -> {
                            return loadSysMessages(act);
                        })
                .setDoneCallback(
                        (act, obj) -> {
                            onLoadFinished(act, obj);
                        }
                ).start();
    }

    /**
     * An ArrayList fills the list view and a String is toasted. A null obj, for example from an
     * exception with no message, gets the generic failure toast, and any other type shows nothing.
     * The progress view is hidden in every case.
     */
    private void showSysMessages(Message obj) {
        if (obj != null && obj.obj != null) {
            if (obj.obj instanceof ArrayList) {
                SysMsgAdapter adapter = new SysMsgAdapter(this);
                adapter.setItems((ArrayList) obj.obj);
                ((CustomListView) findViewById(R.id.scrollView))
                        .setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else if (obj.obj instanceof String) {
                ToastDialogHelper.showFailToast((String) obj.obj);

            }
        } else {
            ToastDialogHelper.showFailToast("获取信息失败");

        }
        ((LinearLayout) findViewById(R.id.progress))
                .setVisibility(View.GONE);
    }
}
