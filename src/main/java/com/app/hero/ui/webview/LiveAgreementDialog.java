/*
 * Shows a non-cancelable dialog that loads an agreement page into a WebView and keeps its agree
 * button disabled until a countdown ends. The constructor inflates and wires the views. show()
 * displays the dialog, then loadAgreement builds a WebViewController, starts the page load and
 * starts a CountDownTimer whose ticks append the seconds left to the button label. When the timer
 * finishes, the button is enabled and its clicks reach onClick, which reports agree or cancel
 * through AgreementCallback but dismisses nothing; the caller ends the dialog with close(). pause,
 * resume and handleActivityResult forward to the controller and do nothing before show() has
 * created it.
 */
package com.app.hero.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;

import app.net.UrlConfig;

import app.util2.AppUtils;
import app.util2.DeviceInfo;
import app.util2.TextUtil;

public class LiveAgreementDialog implements WebLoadListener, View.OnClickListener, WebViewController.ActionListener {

    /**
     * One-second tick, so each onTick can show a whole-second count.
     */
    private final long tickIntervalMillis = 1000;
    private long countdownMillis;
    private Activity activity;
    private LinearLayout progressLayout = null;
    private WebView webView = null;
    private LinearLayout newsLoadLayout = null;
    private WebViewController presenter = null;
    private AgreementCallback listener;
    private TextView agreeButton = null;
    private CountDownTimer countDownTimer = null;
    private Dialog dialog = null;
    private View contentView = null;
    private String agreeText = null;
    private View bottomView = null;

    public LiveAgreementDialog(Activity activity, int countdownSeconds,
            AgreementCallback listener) {
        this.activity = activity;
        this.listener = listener;
        // The multiplication is done in long (1000L), so a large second count cannot overflow int;
        // 30 seconds becomes 30000 ms.
        this.countdownMillis = countdownSeconds * 1000L;
        initDialog();
    }

    private void initDialog() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.webview_browse_live_agreement_layout, null);
        dialog = new Dialog(activity, R.style.LiveAgreementDialogStyle);
        // Neither the back key nor a touch outside can dismiss the dialog, so it stays until
        // close() is called.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(contentView);
        TextView titleTV = (TextView) contentView.findViewById(R.id.titleTV);
        titleTV.setText(AppUtils.getStringRes(R.string.live_agreement));
        contentView.findViewById(R.id.topLeftLayout).setOnClickListener(this);
        bottomView = contentView.findViewById(R.id.bottom);
        initViews();
    }

    @SuppressLint({"NewApi", "JavascriptInterface"})
    private void initViews() {
        progressLayout = (LinearLayout) contentView.findViewById(R.id.lottery_progress);
        webView = (WebView) contentView.findViewById(R.id.webView);
        newsLoadLayout = (LinearLayout) contentView.findViewById(R.id.load_web_news);
        // Registers this object as the page's JavaScript interface under the name HTMLOUT before
        // any page is loaded.
        webView.addJavascriptInterface(this, "HTMLOUT");
        agreeButton = (TextView) contentView.findViewById(R.id.ensure_agreement_Tv);
        agreeButton.setEnabled(false);
        agreeButton.setText(R.string.kuro_live_agreement);
        // Captures the base label once, so onTick can append the countdown to it and enableAgree
        // can restore it.
        agreeText = agreeButton.getText().toString();
        if (DeviceInfo.getSdkVersion() >= 9) {
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /** 加载协议页面 */
    private void loadAgreement() {
        TextView titleView = (TextView) contentView.findViewById(R.id.titleTV);
        TextView errorMsgView = (TextView) contentView.findViewById(R.id.errorMsgView);
        String loadUrl = UrlConfig.getInstance().getCustomBase();
        // The controller gets the base URL from UrlConfig, plus the views it drives for progress,
        // error message, title and loading state.
        presenter = new WebViewController(activity, webView, loadUrl, progressLayout, errorMsgView, titleView,
                newsLoadLayout, (FrameLayout) contentView.findViewById(R.id.live_agreement_root_Layout));
        presenter.setState(0);
        presenter.setOverlay(this);
        presenter.setListener(this);
        if (null != presenter) {
            progressLayout.setVisibility(View.VISIBLE);
            presenter.reloadPage();
        }
        // The bottom bar holding the agree button only appears once loading begins.
        bottomView.setVisibility(View.VISIBLE);
        // 开启定时器
        countDownTimer = new CountDownTimer(countdownMillis, tickIntervalMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so with label text L and 4999 ms left the button
                // reads "L (4s)".
                agreeButton.setText(TextUtil.concat(agreeText, " (", (millisUntilFinished / 1000), "s)"));
            }

            @Override
            public void onFinish() {
                enableAgree();
            }
        };
        countDownTimer.start();
        progressLayout.setVisibility(View.VISIBLE);
        presenter.reloadPage();
    }

    /**
     * The click listener is attached only here, so before the countdown finishes the button is
     * both disabled and without a listener.
     */
    private void enableAgree() {
        agreeButton.setText(R.string.kuro_live_agreement);
        agreeButton.setEnabled(true);
        agreeButton.setOnClickListener(this);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        if (null != presenter) {
            presenter.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Cancels the timer first so that no later tick or finish touches the button after dismissal;
     * nulling it makes a repeated close skip the cancel. Before show(), presenter and timer are
     * still null, so only the dismiss runs.
     */
    public void close() {
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
        if (null != presenter) {
            presenter.destroyWebView();
        }
        dialog.dismiss();
    }

    public void pause() {
        if (null != presenter) {
            presenter.onPauseWebView();
        }
    }

    public void resume() {
        if (null != presenter) {
            presenter.onResumeWebView();
        }
    }

    public void show() {
        // The dialog is shown first; the page load and the countdown start only here, not at
        // construction.
        dialog.show();
        loadAgreement();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ensure_agreement_Tv:// 按钮 确定同意
                // Removing the listener before reporting keeps repeated taps from delivering
                // confirm(true) more than once.
                agreeButton.setOnClickListener(null);
                if (null != listener) {
                    listener.confirm(true);
                }
                break;
            case R.id.topLeftLayout:// 取消
                if (listener != null) {
                    listener.confirm(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Load and action events from the controller are accepted but ignored here.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onWebError(int errorCode, String errorMsg) {
    }

    public boolean isShowing() {
        return null != dialog && dialog.isShowing();
    }

    @Override
    public void onPageStarted(String url) {

    }

    @Override
    public void onLoadStateChanged(boolean loadFinish) {

    }

    @Override
    public void onCarAnimationStart() {

    }

    /**
     * Receives the user's choice: true from the agree button, false from the top-left cancel area.
     */
    public interface AgreementCallback {

        public void confirm(boolean agree);

    }
}
