package com.app.hero.ui.webview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.app.hero.ui.page.web.CommandRouter

/**
 * Runs the commands that web pages, banners, notes and pushes hand over as command URLs
 * ("http://go_hall|arg|..."): each goes to the handler registered for it; a command that has
 * none is not handled.
 */
class WebViewController(val activity: Activity) {

    private val router = CommandRouter()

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

    /** Called when the owner goes away; this controller holds no web view, so nothing is left to free. */
    fun destroyWebView() {
    }

    companion object {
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
