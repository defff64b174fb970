/*
 * A movement method shared by every TextView that uses it. On ACTION_UP it fires the first
 * ClickableLinkSpan under the touch point, at most once per gesture, and otherwise falls back to
 * LinkMovementMethod. onTouchEvent records the buffer and resets clickHandled on ACTION_DOWN.
 * handleLongClick works only on that recorded buffer, so it needs an earlier touch event.
 */
package app.hero.util

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView

object LinkTouchMethod : LinkMovementMethod() {
    private var lastBuffer: Spannable? = null
    var clickHandled = false

    fun handleClick(widget: TextView, buffer: Spannable?, x: Float, y: Float): Boolean {
        if (buffer == null) return false
        val layout = widget.layout
        // Touch coordinates become layout coordinates by removing padding and adding scroll: y 50
        // with top padding 10 and scrollY 20 gives 60.
        val line = layout.getLineForVertical((y - widget.totalPaddingTop + widget.scrollY).toInt())
        val offset = layout.getOffsetForHorizontal(
            line,
            x - widget.totalPaddingLeft + widget.scrollX
        )
        val links = buffer.getSpans(offset, offset, ClickableLinkSpan::class.java)
        if (links.isNotEmpty() && !clickHandled) {
            links[0].onClick(widget)
            clickHandled = true
        }
        // Returns true when a click already fired in this gesture, even if no span is hit now,
        // which keeps super from handling the event.
        return clickHandled
    }

    fun handleLongClick(widget: TextView, x: Float, y: Float): Boolean {
        val buffer = lastBuffer ?: return false
        val layout = widget.layout
        val line = layout.getLineForVertical((y - widget.totalPaddingTop + widget.scrollY).toInt())
        val offset = layout.getOffsetForHorizontal(
            line,
            x - widget.totalPaddingLeft + widget.scrollX
        )
        val links = buffer.getSpans(offset, offset, ClickableLinkSpan::class.java)
        if (links.isNotEmpty()) {
            val span = links[0]
            val lcs = span as? LongClickableSpan ?: return false
            lcs.dispatchLongClick(widget)
            return true
        }
        return false
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable?, event: MotionEvent): Boolean {
        lastBuffer = buffer
        when (event.action) {
            MotionEvent.ACTION_DOWN -> clickHandled = false
            MotionEvent.ACTION_UP -> {
                if (handleClick(widget, buffer, event.x, event.y)) return true
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
