package app.gift.ui

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import gift.GiftPanelListener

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

    private var listener: GiftPanelListener? = null
    private var container: RelativeLayout? = null

    /** The user that the gifts go to: the playing song's singer, or null when nobody sings. */
    private var singerId: String? = null
    private var singerName: String? = null

    /** The bar of a room screen, shown in [container] and sending to the given singer. */
    constructor(
        activity: Activity,
        listener: GiftPanelListener,
        container: RelativeLayout,
        singerId: String?,
        singerName: String?,
    ) : this(activity) {
        this.listener = listener
        this.container = container
        this.singerId = singerId
        this.singerName = singerName
    }

    /**
     * Puts the bar at the bottom of its container and shows both. A bar built for an earlier tap
     * is taken out first, so the container holds one bar.
     */
    fun show() {
        val parent = container ?: return
        for (i in parent.childCount - 1 downTo 0) {
            val child = parent.getChildAt(i)
            if (child is LiveRoomBottomGiftView && child !== this) {
                parent.removeViewAt(i)
            }
        }
        if (parent.indexOfChild(this) < 0) {
            val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            parent.addView(this, params)
        }
        parent.visibility = VISIBLE
        visibility = VISIBLE
    }

    /** Drops the bar's child views when the room lets it go. */
    fun release() {
        removeAllViews()
    }
}
