/*
 * A DrawerLayout whose drawer helpers all target the END drawer. While that drawer is closed, it
 * keeps a band at the right edge out of system edge gestures. The band is vertically centred,
 * 100dp wide and 200dp tall. onLayout recomputes the band and applies it. The drawer listener
 * clears the exclusion when the drawer opens and restores it when the drawer closes.
 */
package com.app.hero.ui.page.live.widget

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import util.setDrawerEdgeSize
import app.flow3.dpToPx

class LiveDrawerLayout @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : DrawerLayout(context, attrs, defStyleAttr) {
  /**
   * A single Rect, created on first use and updated in place by onLayout, so the same list is
   * reused on every layout pass.
   */
  private val exclusionRectsLazy = lazy { listOf(Rect()) }
  private val exclusionRects get() = exclusionRectsLazy.value

  init {
    addDrawerListener(
      object : DrawerLayout.DrawerListener {
        override fun onDrawerOpened(drawerView: View) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 29 and up, nothing is excluded while the drawer is open, so system gestures
            // work across the whole view.
            systemGestureExclusionRects = emptyList()
          }
        }

        override fun onDrawerClosed(drawerView: View) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Reapplies the rect computed in the last layout pass.
            systemGestureExclusionRects = exclusionRects
          }
        }

        override fun onDrawerStateChanged(newState: Int) {}


        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
      }
    )
  }

  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    super.onLayout(changed, l, t, r, b)
    setDrawerEdgeSize(1.5f)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      val centerY = (t + b) shr 1
      val bounds = context.dpToPx(100f)
      // Example: with t = 0, b = 2000 and 100dp = 300px, the rect covers y 700..1300 and the last
      // 300px before r.
      exclusionRects.first().set(r - bounds, centerY - bounds, r, centerY + bounds)
      // Skipped while the drawer is open so that a relayout does not undo the clearing done in
      // onDrawerOpened.
      if (!isDrawerOpen(GravityCompat.END)) {
        systemGestureExclusionRects = exclusionRects
      }
    }
  }

  override fun isOpen(): Boolean = isDrawerOpen(GravityCompat.END)

  override fun open() = openDrawer(GravityCompat.END)

  /**
   * Same as open(), but lets the caller skip the animation.
   */
  fun setEndDrawerOpen(animate: Boolean) = openDrawer(GravityCompat.END, animate)

  override fun close() = closeDrawer(GravityCompat.END)

  fun setLocked(value: Boolean) {
    // locked closed, or back to the undefined (default) lock mode
    val mode = if (value) 1 else 3
    // setDrawerLockMode is called only when getDrawerLockMode reports a different mode, so repeated calls with the same value do
    // nothing.
    if (getDrawerLockMode(GravityCompat.END) != mode) {
      setDrawerLockMode(mode, GravityCompat.END)
    }
  }
}
