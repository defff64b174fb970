/*
 * A clickable link span that also carries a long-click command, passed with the span's extra to
 * its Listener when LinkTouchMethod.handleLongClick finds it.
 */
package app.hero.util

import android.view.View

class LongClickableSpan(
    color: Int? = null,
    clickCmd: String? = null,
    private val longClickCmd: String? = null,
    listener: Listener? = null,
    extra: Any? = null
) : ClickableLinkSpan(color, clickCmd, listener, extra) {
    fun dispatchLongClick(widget: View) {
        // Does nothing unless both a long-click command and a listener were given.
        if (longClickCmd != null && listener != null) {
            (listener as Listener).onLongClick(widget, longClickCmd, extra)
        }
    }

    interface Listener : ClickableLinkSpan.OnLinkClickListener {
        fun onLongClick(view: View, cmd: String, extra: Any?)
    }
}
