package com.app.hero.ui.customview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that shows each touch event to [dispatchTouchConsumer] before dispatching it,
 * so a page can react to touches inside the list (for example pause its own swipe gesture).
 */
open class BaseRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RecyclerView(context, attrs, defStyleAttr) {

    var dispatchTouchConsumer: ((MotionEvent) -> Unit)? = null

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        dispatchTouchConsumer?.invoke(ev)
        return super.dispatchTouchEvent(ev)
    }
}
