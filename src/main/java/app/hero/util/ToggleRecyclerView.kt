/*
 * A RecyclerView whose own touch handling can be switched off with setUserInputEnabled.
 */
package app.hero.util

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

@SuppressLint("ClickableViewAccessibility")
open class ToggleRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    private var userInputEnabled = true
    /**
     * When input is disabled, super is never called and false is returned. The list then neither
     * scrolls nor intercepts, while its children still receive touches.
     */
    override fun onInterceptTouchEvent(event: MotionEvent) =
        userInputEnabled && super.onInterceptTouchEvent(event)

    override fun onTouchEvent(e: MotionEvent) =
        userInputEnabled && super.onTouchEvent(e)

    fun setUserInputEnabled(enabled: Boolean) {
        userInputEnabled = enabled
    }
}
