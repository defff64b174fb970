/*
 * Shows the user agreement as HTML in a WebView, reading the text in the background from a cached
 * file or, failing that, from a decrypted asset. onCreate reads the intent extras, sets up the top
 * bar and a WebView whose first client blocks link navigation. The first onStart launches a
 * WeakAsyncTask that shows a loading dialog, calls loadAgreementText off the main thread, then
 * passes the text to onAgreementLoaded. That callback stores the text in the url field and calls
 * loadContent, which reconfigures the WebView, installs the full client and loads the text as HTML
 * data. The back key and the top-left button both finish the activity.
 */
package com.app.hero.ui.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.welrafen.kcrypt.KCryptor;

import java.io.InputStream;

import app.net.NetworkClient;
import app.net.UrlConfig;
import app.task.WeakAsyncTask;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.SongFileUtils;
import app.util2.TextUtil;

public class FirstUserAgreementActivity extends SwipeBackActivity {
    private int uiType = 4;
    private int agreementType = 4;
    /**
     * Holds the key_url extra until a non-blank agreement text replaces it; loadContent passes
     * this value as HTML data with a null base URL, not as an address to fetch.
     */
    private String url = null;
    private WebView webView = null;
    private FrameLayout rootLayout = null;
    private View topRightLayout = null;
    private View topLeftLayout = null;
    private TextView titleView = null;
    private TextView errorMsgView = null;
    private View shadowView = null;
    /**
     * Starts true so the first onStart begins the agreement load; onStart clears it, so later
     * starts, such as returning from the background, do not reload.
     */
    private Boolean pendingLoad = Boolean.TRUE;

    /**
     * Runs on the worker thread of the task started in onStart. The cached file wins when it
     * exists and its text passes isNotBlank; otherwise the asset is read, decrypted with KCryptor
     * and decoded. Any exception is logged and whatever content held at that point is returned,
     * which is null if nothing was read.
     */
    private String loadAgreementText() {
        String content = null;
        try {
            String fileName = CacheKeys.AccountInfo.getUserAgreementPath();
            DataCacheUtil cache = DataCacheUtil.INSTANCE;
            if (cache.fileExists(fileName)) {
                content = cache.readUtf8String(fileName);
            }
            // fall back to the encrypted copy bundled in assets
            if (!TextUtil.isNotBlank(content)) {
                InputStream inputStream = getAssets().open("useragreement");
                if (inputStream != null) {
                    byte[] bytes = KCryptor.decrypt(SongFileUtils.readStreamBytes(inputStream));
                    inputStream.close();
                    // new String(bytes) decodes with the platform default charset, while the
                    // cached copy is read as UTF-8.
                    content = new String(bytes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logChunked("agreement", "loadAssets error:" + e.getMessage());
        }
        return content;
    }

    /**
     * 设置顶部栏
     */
    private void initTopBar() {
        // Uses titleView, so onCreate must look it up before calling this; the title set here
        // stays until a loaded page reports a non-blank title.
        topLeftLayout = findViewById(R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener(view -> onBackClicked(view));
        topRightLayout = findViewById(R.id.topRightLayout);
        topRightLayout.setVisibility(View.GONE);
        titleView.setText(AppUtils.getStringRes(R.string.user_protocol));
    }

    /**
     * 设置webView基本信息
     */
    @SuppressLint({"NewApi", "JavascriptInterface"})
    private void initWebView() {
        webView = ((WebView) findViewById(R.id.webView));
        shadowView = findViewById(R.id.shadowView);
        // View.setOnClickListener marks the view clickable even for a null listener, so the shadow
        // view consumes taps instead of letting them reach views below it.
        shadowView.setOnClickListener(null);
        // Exposes this activity to page scripts under the name HTMLOUT.
        webView.addJavascriptInterface(FirstUserAgreementActivity.this, "HTMLOUT");
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WebSettings.ZoomDensity zoomDensity2 = WebSettings.ZoomDensity.MEDIUM;
        // Maps screen density to the default zoom: 120 dpi gives CLOSE, 160 gives MEDIUM, and
        // every other value, for example 480, falls through to FAR.
        switch (metrics.densityDpi) {
            case 120:
                zoomDensity2 = WebSettings.ZoomDensity.CLOSE;
                break;
            case 160:
                zoomDensity2 = WebSettings.ZoomDensity.MEDIUM;
                break;
            case 240:
            case 320:
            default:
                zoomDensity2 = WebSettings.ZoomDensity.FAR;
                break;
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultZoom(zoomDensity2);
        // Swipe-back is turned off for this screen.
        setSwipeEnabled(false);
        if (DeviceInfo.getSdkVersion() >= 9) {
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // Returning true keeps the WebView from following links until loadContent replaces this
        // client.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return true;
            }
        });

    }

    /**
     * Done callback of the onStart task, given the activity the task hands back. It returns early
     * once the activity is finishing or destroyed so no views are touched after teardown; a blank
     * result dismisses the dialog and leaves the WebView empty.
     */
    private static void onAgreementLoaded(FirstUserAgreementActivity activity, String value) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissLoadingDialog();
        if (TextUtil.isNotBlank(value)) {
            activity.url = value;
            activity.loadContent();
        }

    }

    /**
     * webview加载内等，设置webview的使用内
     */
    private void loadContent() {
        // Runs only after onAgreementLoaded has stored the text in url. clearCache(true) also
        // drops cached disk files, so each load starts without earlier cached resources.
        webView.setBackgroundColor(Color.parseColor("#ffffff"));
        webView.clearCache(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // 允许js
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webView.setWebChromeClient(new WebChromeClient());
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //支持Viewport
        webSettings.setUseWideViewPort(true);
        // 如果页面宽度大于WebView的宽度，缩小使页面宽度等于WebView宽度
        if (DeviceInfo.getSdkVersion() >= 7) {
            webSettings.setLoadWithOverviewMode(true);
        }
        webSettings.setSavePassword(false);

        // 支持http与https混合模式
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(0);
        }

        // Replaces the navigation-blocking client from initWebView; from here links are routed by
        // shouldOverrideUrlLoading below, and load errors reveal errorMsgView.
        webView.setWebViewClient(new WebViewClient() {
            public void onLoadResource(WebView webView, String url) {
                AppLog.getInstance().logDebug("onLoadResource url:" + url);
                super.onLoadResource(webView, url);
            }

            public void onPageFinished(WebView view, String url) {
                AppLog.getInstance().logDebug("onPageFinished url:" + url);
                // The bar keeps the user_protocol text from initTopBar unless the page has a
                // non-blank title.
                if (null != titleView && view != null) {
                    if (view.getTitle() != null && view.getTitle().trim().length() > 0) {
                        titleView.setText(view.getTitle());
                    }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                // only pinned certificates may pass despite these errors
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                    case SslError.SSL_EXPIRED:
                    case SslError.SSL_IDMISMATCH:
                    case SslError.SSL_DATE_INVALID:
                    case SslError.SSL_INVALID:
                        SslCertificate cert = error.getCertificate();
                        boolean result = NetworkClient.isPinnedCertificate(cert);
                        if (result) {
                            handler.proceed();
                        } else {
                            handler.cancel();
                        }
                        break;
                    // Primary errors outside the five listed above are cancelled without any
                    // certificate check.
                    default:
                        handler.cancel();
                        break;
                }

            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppLog.getInstance().logDebug("shouldOverrideUrlLoading url:" + url);
                // Only http and https links are handled here, and those are always consumed; other
                // schemes return false so the WebView handles them itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Pages of the app's own hosts stay here; any other link opens in the system
                    // browser, out of reach of the page bridge.
                    if (UrlConfig.isAppHostUrl(url)) {
                        view.loadUrl(url);
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                            // No app can open the link.
                        }
                    }
                    return true;
                }
                return false;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows the error text while leaving the WebView as it is; no code here hides the
                // view again.
                errorMsgView.setVisibility(View.VISIBLE);
            }
        });
        //设置webview最终加载的页面
        webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
    }

    /**
     * Extras are read first; initTopBar and initWebView need the inflated layout and titleView, so
     * they must run after setContentView and the view lookups.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        url = intent.getStringExtra("key_url");
        uiType = intent.getIntExtra("key_ui_type", 0);
        agreementType = intent.getIntExtra("USERAGREEMENT_TYPE", 4);
        setContentView(R.layout.webview_browse_layout);
        rootLayout = (FrameLayout) findViewById(R.id.rootLayout);
        titleView = (TextView)findViewById(R.id.titleTV);
        errorMsgView = (TextView)findViewById(R.id.errorMsgView);
        View topView = findViewById(R.id.top);
        topView.setVisibility(View.VISIBLE);
        initTopBar();
        initWebView();
    }


    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, releasing the view tree through AppUtils.unbindLayout.
        AppUtils.unbindLayout(rootLayout);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly instead of stepping back through WebView history;
        // other keys get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        finish();
        return true;
    }

    protected void onStart() {
        super.onStart();
        // pendingLoad is cleared first, so the load is tried at most once per instance, and it is
        // skipped when a loading dialog already exists.
        if (pendingLoad) {
            pendingLoad = Boolean.FALSE;
            if (loadingDialog != null) {
                return;
            }
            // The pre-execute step shows the dialog that onAgreementLoaded dismisses; the lambdas
            // call static helpers with the activity the task passes in rather than capturing this.
            WeakAsyncTask.factory.<FirstUserAgreementActivity, String>create(this)
                    .setPreExecute(activity -> startLoading(activity))
                    .setAsyncExec(activity -> readAgreement(activity))
                    .setDoneCallback((task, result) -> onAgreementLoaded(task, result))
                    .start();
        }
    }

    private void onBackClicked(View v) {
        finish();
    }

    private static void startLoading(FirstUserAgreementActivity activity) {
        activity.showLoadingDialog(null);
    }

    private static String readAgreement(FirstUserAgreementActivity activity) {
        return activity.loadAgreementText();
    }
}
