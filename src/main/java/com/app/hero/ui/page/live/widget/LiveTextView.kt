/*
 * A TextView whose link touches go through LinkTouchMethod. A long click sets that method's
 * handled flag before offering the touch point to its long-click handler. performClick is
 * swallowed whenever the flag is set.
 */
package com.app.hero.ui.page.live.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.hero.util.LinkTouchMethod

class LiveTextView
@JvmOverloads
constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
  init {
    movementMethod = LinkTouchMethod
  }

  // This cast throws if movementMethod is later replaced with a different type.
  private val liveMovementMethod get() = movementMethod as LinkTouchMethod

  override fun performClick(): Boolean {
    if (liveMovementMethod.clickHandled) return true
    return super.performClick()
  }

  override fun performLongClick(x: Float, y: Float): Boolean {
    liveMovementMethod.clickHandled = true
    if (liveMovementMethod.handleLongClick(this, x, y)) return true
    return super.performLongClick(x, y)
  }
}
