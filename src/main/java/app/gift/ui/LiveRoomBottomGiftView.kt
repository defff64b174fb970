package app.gift.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The room's bottom gift bar. The gift list sets whether the newer lucky-star rule applies
 * (`zxNewRule`); senders read it to take the lucky-star count from the server's answer.
 */
class LiveRoomBottomGiftView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    companion object {
        @Volatile
        private var zxNewRule = false

        @JvmStatic
        fun setZxNewRule(enabled: Boolean) {
            zxNewRule = enabled
        }

        fun isEnabled(): Boolean = zxNewRule
    }

    /** Drops the bar's child views when the room lets it go. */
    fun release() {
        removeAllViews()
    }
}
