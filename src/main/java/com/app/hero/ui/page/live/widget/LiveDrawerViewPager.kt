/*
 * A ViewPager that, when it has more than one page, stops its parents from intercepting its touch
 * stream. It lets them intercept again only when a horizontal swipe pushes past the first or last
 * page, so the parent can take over only at the ends.
 */
package com.app.hero.ui.page.live.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

class LiveDrawerViewPager
@JvmOverloads
constructor(
  context: Context,
  attrs: AttributeSet? = null
) : ViewPager(context, attrs) {
  private var startY = 0F
  private var startX = 0F
  override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

    // With no adapter or a single page, touches pass straight through and the parent may intercept
    // as usual.
    val adapter = getAdapter()?.takeIf { it.count > 1 } ?: return super.dispatchTouchEvent(ev)
    when (ev.action and MotionEvent.ACTION_MASK) {
      MotionEvent.ACTION_DOWN -> {
        startX = ev.x
        startY = ev.y
        // Set on every new gesture; only the edge checks below ever release it.
        parent?.requestDisallowInterceptTouchEvent(true)
      }
      MotionEvent.ACTION_MOVE -> {
        val curX = ev.x
        val curY = ev.y
        // Only mostly horizontal movement is checked, so vertical drags keep the parent blocked.
        if (abs(curX - startX) > abs(curY - startY)) {
          // 当前左右滑动
          if (currentItem == 0 && curX - startX > 0) {
            // 不拦截
            parent?.requestDisallowInterceptTouchEvent(false)
          } else if (currentItem == adapter.count - 1 && curX - startX < 0) {
            // 不拦截
            parent?.requestDisallowInterceptTouchEvent(false)
          }
        }
      }
    }
    return super.dispatchTouchEvent(ev)
  }
}
