/*
 * Styles a text span in an optional colour with no underline and, when clicked, hands its command
 * string and extra payload to a listener.
 */
package app.hero.util

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

open class ClickableLinkSpan(
    private val color: Int? = null,
    private val clickCmd: String? = null,
    protected val listener: OnLinkClickListener? = null,
    protected val extra: Any? = null,
) : ClickableSpan() {
    override fun onClick(widget: View) {
        // A span without a command ignores clicks, so the listener is never called.
        val cmd = clickCmd ?: return
        listener?.onLinkClick(widget, cmd, extra)
    }

    override fun updateDrawState(ds: TextPaint) {
        color?.also { ds.color = it }
        ds.isUnderlineText = false
    }

    interface OnLinkClickListener {
        fun onLinkClick(view: View, cmd: String, extra: Any?)
    }
}
