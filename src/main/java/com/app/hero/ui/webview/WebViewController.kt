package com.app.hero.ui.webview

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.app.hero.ui.page.web.CommandRouter

/**
 * Runs the commands that web pages, banners, notes and pushes hand over as command URLs
 * ("http://go_hall|arg|..."): each goes to the handler registered for it; a command that has
 * none is not handled.
 *
 * Built with a web view, it also drives that view for its screen: loads the page, shows the
 * loading and error views, opens a page's full-screen video over the root layout, hands a page's
 * file picks back, calls the page's script functions and passes the page's messages (through
 * the script bridge) and load states to the screen's [WebLoadListener].
 */
class WebViewController(val activity: Activity) {

    private val router = CommandRouter()
    private val mainHandler = Handler(Looper.getMainLooper())

    private var webView: WebView? = null
    private var url: String? = null
    private var loadingLayout: View? = null
    private var errorText: TextView? = null
    private var titleText: TextView? = null
    private var errorLayout: View? = null
    private var rootLayout: ViewGroup? = null
    private var pageTitleShown = false

    private var webLoadListener: WebLoadListener? = null
    private var actionListener: ActionListener? = null
    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    private var fileCallback: ValueCallback<Array<Uri>>? = null

    /** The screen's page type, as the screens number them (help, agreement, rank ...). */
    var uiType = 0

    /** Set by the owning screen (true inside a live room); stays false until set. */
    var isReady = false
        private set

    /**
     * A controller for [webView] showing [url]: [loadingLayout] shows while a page loads,
     * [errorText] and [errorLayout] when it fails, and [titleText] takes the page's title when
     * [pageTitleShown]. A page's full-screen video goes over [rootLayout].
     */
    @JvmOverloads
    constructor(
        activity: Activity, webView: WebView?, url: String?, loadingLayout: View?, errorText: TextView?,
        titleText: TextView?, errorLayout: View?, rootLayout: ViewGroup?, pageTitleShown: Boolean = false
    ) : this(activity) {
        this.webView = webView
        this.url = url
        this.loadingLayout = loadingLayout
        this.errorText = errorText
        this.titleText = titleText
        this.errorLayout = errorLayout
        this.rootLayout = rootLayout
        this.pageTitleShown = pageTitleShown
        setUpWebView()
    }

    /** A controller for [webView] showing [url], with no loading, error or title views. */
    constructor(activity: Activity, webView: WebView?, url: String?) :
            this(activity, webView, url, null, null, null, null, null, false)

    /** Told when a car animation shown over the page starts and when it ends or is cancelled. */
    interface ActionListener {
        fun onCancel()

        fun onCarAnimationStart()
    }

    /**
     * Returns whether the command was handled; a null or unreadable URL is not.
     */
    fun handleOrder(url: String?, extra: Any?): Boolean {
        return router.dispatchUrl(url, extra) { false }
    }

    fun setReady(ready: Boolean) {
        isReady = ready
    }

    fun setWebLoadListener(listener: WebLoadListener?) {
        webLoadListener = listener
    }

    fun setActionListener(listener: ActionListener?) {
        actionListener = listener
    }

    /**
     * Opens a shop or advert link: a command URL runs its command, any other URL opens in the
     * system browser. A blank URL does nothing.
     */
    fun openTaobao(url: String?) {
        if (url.isNullOrBlank()) {
            return
        }
        if (handleOrder(url, null)) {
            return
        }
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            // No app can open the link.
        }
    }

    /** Loads the page again from its URL; nothing without a web view or a URL. */
    fun reloadPage() {
        val view = webView ?: return
        val page = url
        if (page.isNullOrBlank()) {
            return
        }
        errorLayout?.visibility = View.GONE
        view.loadUrl(page)
    }

    /**
     * Calls the page's script function [function] with [args] as string arguments, e.g.
     * callJs("updateStatus", "1") runs updateStatus('1').
     */
    fun callJs(function: String, vararg args: String?) {
        val view = webView ?: return
        val script = "javascript:" + function + args.joinToString(",", "(", ")") { quote(it) }
        mainHandler.post {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.evaluateJavascript(script, null)
            } else {
                view.loadUrl(script)
            }
        }
    }

    /** Hands a file pick the page asked for back to it; other results are not the page's. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != FILE_CHOOSER_REQUEST) {
            return
        }
        val callback = fileCallback ?: return
        fileCallback = null
        val picked = data?.data
        callback.onReceiveValue(if (resultCode == Activity.RESULT_OK && picked != null) arrayOf(picked) else null)
    }

    /** Closes a full-screen video of the page; false when none is shown. */
    fun hideCustomView(): Boolean {
        val view = customView ?: return false
        rootLayout?.removeView(view)
        customView = null
        webView?.visibility = View.VISIBLE
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
        return true
    }

    /** Goes one page back; false when the page is the first one. */
    fun handleBack(): Boolean {
        val view = webView ?: return false
        if (view.canGoBack()) {
            view.goBack()
            return true
        }
        return false
    }

    /** Goes one page back when there is one; true when there is none, so the screen may close. */
    fun goBackInHistory(): Boolean {
        return !handleBack()
    }

    fun onPauseWebView() {
        webView?.onPause()
    }

    fun onResumeWebView() {
        webView?.onResume()
    }

    /** Called when the owner goes away: the web view, if any, is stopped and freed. */
    fun destroyWebView() {
        val view = webView ?: return
        webView = null
        (view.parent as? ViewGroup)?.removeView(view)
        view.stopLoading()
        view.destroy()
    }

    private fun setUpWebView() {
        val view = webView ?: return
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        view.addJavascriptInterface(PageBridge(), BRIDGE_NAME)
        view.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return handleOrder(url, null)
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                loadingLayout?.visibility = View.VISIBLE
                webLoadListener?.onLoadStateChanged(false)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                loadingLayout?.visibility = View.GONE
                if (pageTitleShown && !view.title.isNullOrBlank()) {
                    titleText?.text = view.title
                }
                webLoadListener?.onUrlChanged2(url)
                webLoadListener?.onLoadStateChanged(true)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) {
                    showError(error.description?.toString())
                }
            }

            @Deprecated("Deprecated in Java")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                showError(description)
            }
        }
        view.webChromeClient = object : WebChromeClient() {
            override fun onShowCustomView(custom: View, callback: CustomViewCallback) {
                val root = rootLayout
                if (root == null || customView != null) {
                    callback.onCustomViewHidden()
                    return
                }
                customView = custom
                customViewCallback = callback
                view.visibility = View.GONE
                root.addView(custom, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }

            override fun onHideCustomView() {
                hideCustomView()
            }

            override fun onShowFileChooser(
                webView: WebView, callback: ValueCallback<Array<Uri>>, params: FileChooserParams
            ): Boolean {
                fileCallback?.onReceiveValue(null)
                fileCallback = callback
                return try {
                    activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST)
                    true
                } catch (e: Exception) {
                    fileCallback = null
                    false
                }
            }
        }
    }

    private fun showError(message: String?) {
        loadingLayout?.visibility = View.GONE
        errorLayout?.visibility = View.VISIBLE
        if (message != null) {
            errorText?.text = message
        }
        webLoadListener?.onLoadStateChanged(false)
    }

    /** What the page's scripts call on the app; every call reaches the screen on its main thread. */
    private inner class PageBridge {
        /** A message of the page: [code] as the screen numbers them, [value] its text. */
        @JavascriptInterface
        fun postMessage(code: Int, value: String?) {
            mainHandler.post { webLoadListener?.onWebError(code, value) }
        }

        @JavascriptInterface
        fun carAnimationStart() {
            mainHandler.post { actionListener?.onCarAnimationStart() }
        }

        @JavascriptInterface
        fun carAnimationEnd() {
            mainHandler.post { actionListener?.onCancel() }
        }

        /** Runs a command URL of the page. */
        @JavascriptInterface
        fun order(url: String?) {
            mainHandler.post { handleOrder(url, null) }
        }
    }

    companion object {
        /** Request code of a page's file pick. */
        const val FILE_CHOOSER_REQUEST = 0x5E1

        /** The name the page's scripts reach the app under. */
        const val BRIDGE_NAME = "heroApp"

        /** Set once a contest page has verified the user; the pending contest share then goes on. */
        @JvmField
        var competitionVerified = false

        /** Runs the command of [url] as [handleOrder] does, for callers that hold no screen. */
        @JvmStatic
        fun callStatic(url: String?, extra: Any?): Boolean {
            return CommandRouter().dispatchUrl(url, extra) { false }
        }

        private fun quote(arg: String?): String {
            if (arg == null) {
                return "null"
            }
            return "'" + arg.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n") + "'"
        }
    }
}
