package app.live.gift

import android.annotation.SuppressLint
import android.app.Activity
import android.view.ViewGroup
import android.webkit.JavascriptInterface

/**
 * Plays one HTML gift animation: adds a [ToggleTouchWebView] over the container, loads the
 * animation's index page and, when the page reports that it has ended through the
 * "AndroidInterface" bridge, removes and releases the view and tells the listener.
 */
class HostWebView(private val activity: Activity, private val container: ViewGroup) {

    private var listener: WebViewListener? = null
    private var webView: ToggleTouchWebView? = null

    fun setListener(listener: WebViewListener?) {
        this.listener = listener
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun load(indexPath: String, subtitle: String?, isActive: Boolean) {
        val view = ToggleTouchWebView(activity)
        view.settings.javaScriptEnabled = true
        view.settings.allowFileAccess = true
        view.setBackgroundColor(0)
        view.setTouchEvent(isActive)
        view.addJavascriptInterface(Bridge(subtitle), "AndroidInterface")
        container.addView(
            view,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        webView = view
        view.loadUrl(if (indexPath.startsWith("file://")) indexPath else "file://$indexPath")
    }

    /** Removes and releases the web view; the listener is told once. */
    fun finish() {
        val view = webView ?: return
        webView = null
        container.removeView(view)
        view.release()
        listener?.onWebViewReady(this)
    }

    private inner class Bridge(private val subtitle: String?) {
        @JavascriptInterface
        fun getSubtitle(): String = subtitle ?: ""

        @JavascriptInterface
        fun onFinish() {
            activity.runOnUiThread { finish() }
        }
    }
}
