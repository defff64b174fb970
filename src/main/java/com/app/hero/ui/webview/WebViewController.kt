package com.app.hero.ui.webview

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.app.hero.ui.page.web.CommandRouter

/**
 * Runs the commands that web pages, banners, notes and pushes hand over as command URLs
 * ("http://go_hall|arg|..."): each goes to the handler registered for it; a command that has
 * none is not handled.
 */
class WebViewController(val activity: Activity) {

    private val router = CommandRouter()

    private var webView: WebView? = null
    private var pageUrl: String? = null
    private var overlay: WebLoadListener? = null
    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    private var fileCallback: ValueCallback<Array<Uri>>? = null

    /**
     * A controller that also shows [url] in [webView]: command URLs the page opens run as
     * [handleOrder] runs them, and page starts, ends and errors go to the overlay.
     */
    constructor(activity: Activity, webView: WebView, url: String?) : this(activity) {
        this.webView = webView
        this.pageUrl = url
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean = handleOrder(url, null)

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                overlay?.onUrlChanged2(url)
                overlay?.onLoadStateChanged(false)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                overlay?.onLoadStateChanged(true)
            }

            @Deprecated("Deprecated in Java")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                overlay?.onWebError(errorCode, description)
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                hideCustomView()
                customView = view
                customViewCallback = callback
                (activity.window.decorView as ViewGroup).addView(view,
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }

            override fun onHideCustomView() {
                hideCustomView()
            }

            override fun onShowFileChooser(view: WebView, callback: ValueCallback<Array<Uri>>, params: FileChooserParams): Boolean {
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

    /** The screen told of the page's loads, address changes and errors. */
    fun setOverlay(listener: WebLoadListener?) {
        overlay = listener
    }

    /** Loads the page again from its address; without a web view or address nothing happens. */
    fun reloadPage() {
        val url = pageUrl ?: return
        webView?.loadUrl(url)
    }

    /** Hands a file the page asked for (or none, when cancelled) back to it. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != FILE_CHOOSER_REQUEST) {
            return
        }
        fileCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
        fileCallback = null
    }

    /** Closes a full-screen view (a playing video) of the page; returns whether one was shown. */
    fun hideCustomView(): Boolean {
        val view = customView ?: return false
        (view.parent as? ViewGroup)?.removeView(view)
        customView = null
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
        return true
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

    /** Called when the owner goes away: a page this controller shows is stopped and freed. */
    fun destroyWebView() {
        hideCustomView()
        webView?.let {
            it.stopLoading()
            it.destroy()
        }
        webView = null
    }

    companion object {
        /** Request code of the file picker that a page opens. */
        const val FILE_CHOOSER_REQUEST = 0x2f1

        /** Set once a contest page has verified the user; the pending contest share then goes on. */
        @JvmField
        var competitionVerified = false

        /** Runs the command of [url] as [handleOrder] does, for callers that hold no screen. */
        @JvmStatic
        fun callStatic(url: String?, extra: Any?): Boolean {
            return CommandRouter().dispatchUrl(url, extra) { false }
        }
    }
}
