package com.app.hero.ui.webview

import android.app.Activity
import com.app.hero.ui.page.web.CommandRouter

/**
 * Runs the commands that web pages, banners, notes and pushes hand over as command URLs
 * ("http://go_hall|arg|..."): each goes to the handler registered for it; a command that has
 * none is not handled.
 */
class WebViewController(val activity: Activity) {

    private val router = CommandRouter()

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
