/*
 * Shows player settings or ear-monitoring settings, chosen by the viewType intent extra, which is
 * read in onCreate before initTitle and initViewsByType because both branch on it. Type 0 sets up
 * the shake, widget, circle-play and recording-version rows. Type 1 relabels the widget and shake
 * rows to other preferences and hides the shake layout and the version row. Any other type gets a
 * generic title and no rows. Each switch stores an int where 1 means on; each toggle writes the
 * opposite and swaps the drawable, so its default must match the one used when the row was first
 * drawn.
 */
package com.app.hero.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.context.SwipeBackActivity;

import app.emoji.bean.ScanOptions;

import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;

import api.AccountApi;

import app.report.CrashReporter;

import app.util2.AppUtils;
import app.util2.PrefsHelper;

import java.util.ArrayList;

public class PlayerSetupActivity extends SwipeBackActivity implements View.OnClickListener {

    private AccountApi audioPlayer = null;
    private int viewType = 0;//0:播放设置 1:返听设置
    private TextView versionText;

    /**
     * 根据Android版本判断是否显示切换录音版本按钮
     */
    private void initVersionRow() {
        View layout = findViewById(R.id.setVersionBtn_layout);
        // Below API 23 the row is hidden, but its label and the shared sortOrder are still set
        // below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            layout.setVisibility(View.GONE);
        }

        versionText = (TextView) findViewById(R.id.versionTv);
        layout.setOnClickListener(this);
        // The fallback depends on AppUtils.isBelowAndroid8: 1 when it returns true, otherwise 0.
        // The value is copied to the shared AppUtils.sortOrder. A value of 1 shows V2.0, and any
        // other stored value shows V1.0.
        int ver = AppUtils.isBelowAndroid8() ? PrefsHelper.getIntPref("KURO_OK_AUDIO_VERSION", 1) :
                PrefsHelper.getIntPref("KURO_OK_AUDIO_VERSION", 0);
        AppUtils.sortOrder = ver;
        if(ver == 1) {
            versionText.setText("V2.0");
        }else {
            versionText.setText("V1.0");
        }
    }

    /**
     * Circle play defaults to 0 (off), the same default that toggleCirclePlay uses.
     */
    private void initCirclePlayRow() {
        ImageView circlePlayView = (ImageView) findViewById(R.id.cirlce_play_textBtn);
        circlePlayView.setOnClickListener(this);
        if (PrefsHelper.getIntPref("KURO_OK_CIRCLE_PLAY", 0) == 1) {
            circlePlayView.setBackgroundResource(R.drawable.online_player_on);
        } else {
            circlePlayView.setBackgroundResource(R.drawable.online_player_off);
        }
    }

    /**
     * Shake defaults to 1 (on), matching toggleShake for type 0.
     */
    private void initShakeRow() {
        ImageView shakeBtn = (ImageView) findViewById(R.id.startShakeControlBtn);
        shakeBtn.setOnClickListener(this);
        if (PrefsHelper.getIntPref("KURO_OK_START_SHAKE_CHANGE_SONG", 1) == 1) {
            shakeBtn.setBackgroundResource(R.drawable.online_player_on);
        } else {
            shakeBtn.setBackgroundResource(R.drawable.online_player_off);
        }
    }

    /**
     * The title follows viewType: a string resource for 0, the ear-monitoring label for 1, and a
     * generic label for anything else.
     */
    private void initTitle() {
        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        if (this.viewType == 0) {
            titleTV.setText(R.string.player_setup);
        } else if (this.viewType == 1) {
            titleTV.setText("返听设置");
        } else {
            titleTV.setText("设置");
        }
        View cancelBtn = findViewById(R.id.topLeftLayout);
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerSetupActivity.this.finish();
            }
        });
    }

    /**
     * The widget switch defaults to 1, matching toggleWidget for type 0.
     */
    private void initWidgetRow() {
        ImageView widgetBtn = (ImageView) findViewById(R.id.startWidgetBtn);
        widgetBtn.setOnClickListener(this);
        if (PrefsHelper.getIntPref("KURO_OK_START_LINE_CONTROL", 1) == 1) {
            widgetBtn.setBackgroundResource(R.drawable.online_player_on);
        } else {
            widgetBtn.setBackgroundResource(R.drawable.online_player_off);
        }
    }

    /**
     * The same startWidgetBtn view holds a different preference for each viewType. Type 0 uses
     * KURO_OK_START_LINE_CONTROL (default 1), type 1 uses KURO_OK_ERPHONE_SET1 (default 0), and
     * other types change nothing. Example: type 1 with nothing stored reads 0, writes 1 and shows
     * the on image.
     */
    private void toggleWidget() {
        ImageView widgetBtn = (ImageView) findViewById(R.id.startWidgetBtn);
        if (this.viewType == 0) {
            int v = PrefsHelper.getIntPref("KURO_OK_START_LINE_CONTROL", 1);
            if (v == 1) {
                PrefsHelper.putIntPref("KURO_OK_START_LINE_CONTROL", 0);
                widgetBtn.setBackgroundResource(R.drawable.online_player_off);
            } else {
                PrefsHelper.putIntPref("KURO_OK_START_LINE_CONTROL", 1);
                widgetBtn.setBackgroundResource(R.drawable.online_player_on);
            }
        } else if (this.viewType == 1) {
            int v2 = PrefsHelper.getIntPref("KURO_OK_ERPHONE_SET1", 0);
            if (v2 == 1) {
                PrefsHelper.putIntPref("KURO_OK_ERPHONE_SET1", 0);
                widgetBtn.setBackgroundResource(R.drawable.online_player_off);
            } else {
                PrefsHelper.putIntPref("KURO_OK_ERPHONE_SET1", 1);
                widgetBtn.setBackgroundResource(R.drawable.online_player_on);
            }
        }
    }

    /**
     * Unlike the other toggles, this one ignores viewType. The early return keeps a cleared flag
     * from falling into the switch-on steps.
     */
    private void toggleCirclePlay() {
        ImageView circlePlayView = (ImageView) findViewById(R.id.cirlce_play_textBtn);
        int v = PrefsHelper.getIntPref("KURO_OK_CIRCLE_PLAY", 0);
        if (v == 1) {
            PrefsHelper.putIntPref("KURO_OK_CIRCLE_PLAY", 0);
            circlePlayView.setBackgroundResource(R.drawable.online_player_off);
            return;
        }
        PrefsHelper.putIntPref("KURO_OK_CIRCLE_PLAY", 1);
        circlePlayView.setBackgroundResource(R.drawable.online_player_on);
    }

    /**
     * Type 0 flips KURO_OK_START_SHAKE_CHANGE_SONG and type 1 flips RECORD_HELP_TIP_SET, both
     * defaulting to 1; other types do nothing.
     */
    private void toggleShake() {
        ImageView shakeBtn = (ImageView) findViewById(R.id.startShakeControlBtn);
        if (this.viewType == 0) {
            int v = PrefsHelper.getIntPref("KURO_OK_START_SHAKE_CHANGE_SONG", 1);
            if (v == 1) {
                PrefsHelper.putIntPref("KURO_OK_START_SHAKE_CHANGE_SONG", 0);
                shakeBtn.setBackgroundResource(R.drawable.online_player_off);
            } else {
                PrefsHelper.putIntPref("KURO_OK_START_SHAKE_CHANGE_SONG", 1);
                shakeBtn.setBackgroundResource(R.drawable.online_player_on);
            }
        } else if (this.viewType == 1) {
            int v2 = PrefsHelper.getIntPref("RECORD_HELP_TIP_SET", 1);
            if (v2 == 1) {
                PrefsHelper.putIntPref("RECORD_HELP_TIP_SET", 0);
                shakeBtn.setBackgroundResource(R.drawable.online_player_off);
            } else {
                PrefsHelper.putIntPref("RECORD_HELP_TIP_SET", 1);
                shakeBtn.setBackgroundResource(R.drawable.online_player_on);
            }
        }
    }

    /**
     * The dialog is built with a null listener and gets one through setListener before show. Any
     * pick sets KURO_USER_SEL_REC_VERSION to true, even an index other than 0 or 1. Index 0 or 1
     * also stores the version, updates AppUtils.sortOrder and the label, and passes a new
     * Throwable naming the choice to CrashReporter.reportException; it is not thrown.
     */
    private void showVersionDialog() {
        IosListDialog iosDialog = new IosListDialog(this, null);
        IndexSelectListener listener = new IndexSelectListener() {
            @Override
            public void onIndexSelected(int whichItem) {
                PrefsHelper.putBooleanPref("KURO_USER_SEL_REC_VERSION",true);
                if (whichItem == 0) {
                    PrefsHelper.putIntPref("KURO_OK_AUDIO_VERSION", 0);
                    AppUtils.sortOrder = 0;
                    versionText.setText("V1.0");
                    CrashReporter.getInstance().reportException(new Throwable("选择版本V1.0"));
                } else if (whichItem == 1) {
                    PrefsHelper.putIntPref("KURO_OK_AUDIO_VERSION", 1);
                    AppUtils.sortOrder = 1;
                    versionText.setText("V2.0");
                    CrashReporter.getInstance().reportException(new Throwable("选择版本V2.0"));
                }
            }
        };
        iosDialog.setItems(buildVersionOptions());
        iosDialog.setListener(listener);
        iosDialog.show();
    }

    /**
     * The ids 0 and 1 are the indices the version listener tests. The matching stored values 0 and
     * 1 display as V1.0 and V2.0 in initVersionRow.
     */
    private ArrayList<ScanOptions> buildVersionOptions() {
        ArrayList<ScanOptions> items = new ArrayList<>();
        items.add(new ScanOptions(0, "V1.0"));
        items.add(new ScanOptions(1, "V2.0 (体验版-支持实时耳返)"));
        return items;
    }

    /**
     * Type 1 sets up the widget and shake switches inline with their own preference keys and
     * defaults (0 and 1), then hides the shake layout and the version row. The circle-play view
     * gets no click listener in this branch.
     */
    private void initViewsByType() {
        if (this.viewType == 0) {
            initShakeRow();
            initWidgetRow();
            initCirclePlayRow();
            initVersionRow();
        } else if (this.viewType == 1) {
            TextView widgetText = (TextView) findViewById(R.id.start_widget_text);
            widgetText.setText("耳机返听");
            ImageView widgetBtn = (ImageView) findViewById(R.id.startWidgetBtn);
            widgetBtn.setOnClickListener(this);
            int w1 = PrefsHelper.getIntPref("KURO_OK_ERPHONE_SET1", 0);
            if (w1 == 1) {
                widgetBtn.setBackgroundResource(R.drawable.online_player_on);
            } else {
                widgetBtn.setBackgroundResource(R.drawable.online_player_off);
            }
            TextView shakeControlText = (TextView) findViewById(R.id.shake_control_text);
            shakeControlText.setText("演唱提醒");
            ImageView shakeBtn = (ImageView) findViewById(R.id.startShakeControlBtn);
            shakeBtn.setOnClickListener(this);
            int v = PrefsHelper.getIntPref("RECORD_HELP_TIP_SET", 1);
            if (v == 1) {
                shakeBtn.setBackgroundResource(R.drawable.online_player_on);
            } else {
                shakeBtn.setBackgroundResource(R.drawable.online_player_off);
            }
            ((RelativeLayout) findViewById(R.id.shake_control_layout)).setVisibility(View.GONE);
            findViewById(R.id.setVersionBtn_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches by view id to the toggle or dialog for that row; other ids do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cirlce_play_textBtn:
                toggleCirclePlay();
                return;
            case R.id.setVersionBtn_layout:
                showVersionDialog();
                return;
            case R.id.startShakeControlBtn:
                toggleShake();
                return;
            case R.id.startWidgetBtn:
                toggleWidget();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_setup_layout);
        // When the intent has no viewType extra, type 0 (player settings) is used.
        this.viewType = getIntent().getIntExtra("viewType", 0);
        initTitle();
        initViewsByType();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.audioPlayer != null) {
            this.audioPlayer.cancelRequests();
            this.audioPlayer = null;
        }
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
