/*
 * Bottom-anchored popup offering to continue, re-record, end the recording or open the tuner;
 * choices go to RecordPopupActions. The layout (paused or recording) and, in state 5, the button
 * labels for the current mode come from setState before the dialog is first created. Every
 * dismissal passes through onStop and reports onDismiss.
 */
package app.karaoke.player;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.app.hero.ui.R;

import app.ui.dialog.CustomDialog;
import app.util2.AppLog;

/**
 * dialog for ktv,recorded page
 *
 */
public class RecordPopupDialog extends CustomDialog {
    private boolean isPaused = false;
    private int state;
    private int mode = 1;
    private Context context;
    private RecordPopupActions actions;

    public RecordPopupDialog(Context context, int themeResId, RecordPopupActions actions) {
        super(context, themeResId);
        this.context = context;
        this.actions = actions;
    }

    /**
     * The layout is fixed here from isPaused, so a later setState does not change which buttons
     * exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (isPaused) {
            setContentView(R.layout.kuro_ktv_pause_popdialog);
        } else {
            setContentView(R.layout.kuro_ktv_rec_popdialog);
        }

        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.SelectIDDialogStyle);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        bindButtons();
    }

    /**
     * Continue exists in both layouts; tuner and end exist only in the paused one, and re-record
     * only in the recording one.
     */
    private void bindButtons() {
        findViewById(R.id.continue_record_btn).setOnClickListener(v -> onContinueClicked(v));
        if (isPaused) {
            findViewById(R.id.tv_tuner_btn).setOnClickListener(v -> onTunerClicked(v));
            findViewById(R.id.end_recording_btn).setOnClickListener(v -> onEndRecordClicked(v));
            // State 5 relabels the buttons: mode 2 gets the editing wording, other modes the
            // recording wording.
            if(state == 5) {
                TextView endRecordBtn = findViewById(R.id.end_recording_tv);
                if (mode == 2) {
                    endRecordBtn.setText("结束编辑");
                } else {
                    endRecordBtn.setText("结束录音");
                }
            }
        } else {
            findViewById(R.id.re_record_btn).setOnClickListener(v -> onReRecordClicked(v));
            if(state == 5) {
                TextView continueBtn = findViewById(R.id.continue_record_tv);
                TextView reRecordBtn = findViewById(R.id.record_tv);
                if (mode == 2) {
                    reRecordBtn.setText("重新录制");
                    continueBtn.setText("继续录制");
                } else {
                    reRecordBtn.setText("重新录音");
                    continueBtn.setText("继续录音");
                }
            }
        }
    }

    /**
     * Runs on every dismissal, so when the recording is ended onDismiss follows onEndRecord; it
     * also runs for continue and for touches outside.
     */
    @Override
    protected void onStop() {
        super.onStop();
        actions.onDismiss();
        AppLog.logKlog("dialog 终止的地方 停止的地方");
    }

    private void onContinueClicked(View v) {
        this.dismiss(); //关闭对话框
    }

    /**
     * Re-record leaves the dialog open.
     */
    private void onReRecordClicked(View v) {
        actions.onReRecord();
    }

    private void onEndRecordClicked(View v) {
        actions.onEndRecord();
        this.dismiss(); //关闭对话框
    }

    private void onTunerClicked(View v) {
        actions.onTunerClicked();
    }

    /**
     * Takes effect on the layout only if called before the first show.
     */
    public void setState(boolean isPaused, int state, int mode) {
        this.isPaused = isPaused;
        this.state = state;
        this.mode = mode;
    }
}
