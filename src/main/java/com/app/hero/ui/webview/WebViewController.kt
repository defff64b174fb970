package com.app.hero.ui.webview

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import com.app.hero.ui.page.web.CommandRouter
import app.hero.decorate.DecoratePreviewFragment

/**
 * Runs the commands that web pages, banners, notes and pushes hand over as command URLs
 * ("http://go_hall|arg|..."): each goes to the handler registered for it; a command that has
 * none is not handled.
 */
class WebViewController(val activity: Activity) {

    private val router = CommandRouter()

    /** The page view this controller drives; null for a controller that only runs commands. */
    private var webView: WebView? = null
    private var url: String? = null
    private var loadingView: View? = null
    private var errorView: TextView? = null
    private var titleView: TextView? = null
    private var newsLoadingView: View? = null
    private var rootLayout: FrameLayout? = null
    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    private var fileCallback: ValueCallback<Array<Uri>>? = null
    private var loadListener: WebLoadListener? = null
    private var actionListener: ActionListener? = null

    /** The page kind the owning screen shows (its ui type); 0 until set. */
    var uiType = 0
        private set

    /** Whether the owning room has fun link-mic on, as the room screen hands it over. */
    var funLmOn = false
        private set

    constructor(activity: Activity, funLmOn: Boolean) : this(activity) {
        this.funLmOn = funLmOn
    }

    constructor(activity: Activity, webView: WebView?, url: String?) : this(activity) {
        this.url = url
        attach(webView)
    }

    /**
     * A page screen: [loadingView] shows while a page loads, [errorView] shows a load error,
     * [titleView] takes the page title and [rootLayout] holds a page's full-screen view. A page
     * that is not said to be ready starts as not ready.
     */
    @JvmOverloads
    constructor(
        activity: Activity, webView: WebView?, url: String?, loadingView: View?, errorView: TextView?,
        titleView: TextView?, newsLoadingView: View?, rootLayout: FrameLayout?, ready: Boolean = false
    ) : this(activity) {
        this.url = url
        this.loadingView = loadingView
        this.errorView = errorView
        this.titleView = titleView
        this.newsLoadingView = newsLoadingView
        this.rootLayout = rootLayout
        this.isReady = ready
        attach(webView)
    }

    private fun attach(view: WebView?) {
        webView = view ?: return
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        view.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return handleOrder(url, null)
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return handleOrder(request.url.toString(), null)
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                loadingView?.visibility = View.VISIBLE
                errorView?.visibility = View.GONE
                loadListener?.onLoadStateChanged(false)
                loadListener?.onPageStarted(url)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                loadingView?.visibility = View.GONE
                newsLoadingView?.visibility = View.GONE
                loadListener?.onLoadStateChanged(true)
            }

            @Deprecated("Deprecated in Java")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                loadingView?.visibility = View.GONE
                errorView?.let {
                    it.text = description
                    it.visibility = View.VISIBLE
                }
                loadListener?.onWebError(errorCode, description)
            }
        }
        view.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String?) {
                if (!title.isNullOrBlank()) {
                    titleView?.text = title
                }
            }

            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                val root = rootLayout
                if (root == null) {
                    callback.onCustomViewHidden()
                    return
                }
                hideCustomView()
                customView = view
                customViewCallback = callback
                root.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }

            override fun onHideCustomView() {
                hideCustomView()
            }

            override fun onShowFileChooser(
                webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams
            ): Boolean {
                fileCallback?.onReceiveValue(null)
                fileCallback = filePathCallback
                return try {
                    activity.startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST)
                    true
                } catch (e: Exception) {
                    fileCallback = null
                    false
                }
            }
        }
    }

    /** Told of page loads, URL changes and load errors. */
    fun setOverlay(listener: WebLoadListener?) {
        loadListener = listener
    }

    fun setDataSource(listener: WebLoadListener?) {
        loadListener = listener
    }

    fun setWebLoadListener(listener: WebLoadListener?) {
        loadListener = listener
    }

    fun setListener(listener: ActionListener?) {
        actionListener = listener
    }

    fun setActionListener(listener: ActionListener?) {
        actionListener = listener
    }

    fun setState(type: Int) {
        uiType = type
    }

    fun setUiType(type: Int) {
        uiType = type
    }

    /** Loads the controller's URL into its page; a controller without a page or URL does nothing. */
    fun reloadPage() {
        val target = url
        if (target.isNullOrBlank()) {
            return
        }
        webView?.loadUrl(target)
    }

    fun reload() {
        webView?.reload()
    }

    fun reloadWithData() {
        reloadPage()
    }

    fun startLoading() {
        reloadPage()
    }

    /** Runs the page's script function [name] with no argument. */
    fun callJs(name: String) {
        runScript("$name()")
    }

    fun callJsNoArgs(name: String) {
        callJs(name)
    }

    fun callJsWithArg(name: String, arg: String?) {
        runScript("$name(${quote(arg)})")
    }

    fun callJsWithTwoArgs(name: String, first: String?, second: String?) {
        runScript("$name(${quote(first)},${quote(second)})")
    }

    fun callJs(name: String, first: String?, second: String?) {
        callJsWithTwoArgs(name, first, second)
    }

    private fun quote(arg: String?): String {
        if (arg == null) {
            return "null"
        }
        return "'" + arg.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n") + "'"
    }

    private fun runScript(script: String) {
        webView?.loadUrl("javascript:$script")
    }

    /** True when the page has no earlier page to go back to, so the screen should close. */
    fun goBackInHistory(): Boolean {
        val view = webView ?: return true
        return !view.canGoBack()
    }

    /** Goes one page back; false when the page has no history, so the back press is not used. */
    fun handleBack(): Boolean {
        val view = webView ?: return false
        if (hideCustomView()) {
            return true
        }
        if (view.canGoBack()) {
            view.goBack()
            return true
        }
        return false
    }

    /** Closes a page's full-screen view; false when none is shown. */
    fun hideCustomView(): Boolean {
        val view = customView ?: return false
        rootLayout?.removeView(view)
        customView = null
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
        return true
    }

    /** Hands the file a page asked for (or none, when the pick was cancelled) back to the page. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != FILE_CHOOSER_REQUEST) {
            return
        }
        val callback = fileCallback ?: return
        fileCallback = null
        callback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
    }

    fun onPauseWebView() {
        webView?.onPause()
    }

    fun onResumeWebView() {
        webView?.onResume()
    }

    /** Set by the owning screen (true inside a live room); stays false until set. */
    var isReady = false
        private set

    /** Told when a car animation shown over the page starts and when it ends or is cancelled. */
    interface ActionListener {
        fun onCancel()

        fun onCarAnimationStart()
    }

    /**
     * Returns whether the command was handled; a null or unreadable URL is not.
     */
    fun handleOrder(url: String?, extra: Any?): Boolean {
        // The decoration commands open their preview over this screen.
        if (url != null && DecoratePreviewFragment.handleCommand(activity, url, url)) return true
        return router.dispatchUrl(url, extra) { false }
    }

    fun setReady(ready: Boolean) {
        isReady = ready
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

    /** Called when the owner goes away: stops and frees the page, if this controller has one. */
    fun destroyWebView() {
        hideCustomView()
        fileCallback?.onReceiveValue(null)
        fileCallback = null
        val view = webView ?: return
        webView = null
        view.stopLoading()
        (view.parent as? ViewGroup)?.removeView(view)
        view.destroy()
    }

    companion object {
        private const val FILE_CHOOSER_REQUEST = 0x5701

        /** Set once a contest page has verified the user; the pending contest share then goes on. */
        @JvmField
        var competitionVerified = false

        /** Runs the command of [url] as [handleOrder] does, for callers that hold no screen. */
        @JvmStatic
        fun callStatic(url: String?, extra: Any?): Boolean {
            return CommandRouter().dispatchUrl(url, extra) { false }
        }

        /** Opens a link shown in a note or message: a command URL runs its command. */
        @JvmStatic
        fun openLink(url: String?, extra: Any?): Boolean {
            return callStatic(url, extra)
        }
    }
}
