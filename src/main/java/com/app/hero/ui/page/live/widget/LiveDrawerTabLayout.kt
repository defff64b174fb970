/*
 * A TabLayout that spreads wrap-content tabs evenly across its measured width. onMeasure first
 * resets every tab to zero margins and a natural width, then measures to learn those widths. It
 * hands out the leftover space as margins and measures again so the new margins take effect.
 */
package com.app.hero.ui.page.live.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.children
import com.google.android.material.tabs.TabLayout

class LiveDrawerTabLayout @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : TabLayout(context, attrs, defStyleAttr) {

  private fun setTabMargins(
    tab: TabLayout.TabView,
    marginStart: Int = 0,
    marginEnd: Int = 0
  ) {
    // Expects the tab strip to give tabs LinearLayout params. Weight 0 keeps the strip from
    // stretching the tabs itself.
    val tabView = tab.layoutParams as LinearLayout.LayoutParams
    tabView.marginStart = marginStart
    tabView.marginEnd = marginEnd
    tabView.width = LinearLayout.LayoutParams.WRAP_CONTENT
    tabView.weight = 0f
    tab.layoutParams = tabView
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val mTab = (getChildAt(0) as? ViewGroup)
      ?.children
      ?.filterIsInstance<TabLayout.TabView>()
    mTab?.forEach { t -> setTabMargins(t) }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    mTab?.let { tabs ->
      val len = tabs.map { it.measuredWidth }.sum()
      // Leftover space is split into tabCount + 1 gaps. Each outer edge gets a full gap, and each
      // inner gap is made of two half margins. Example: width 1000, tabs totalling 700 and 3 tabs
      // give pad 75, so the margins are 75/37, 37/37 and 37/75.
      val pad = (measuredWidth - len) / (tabCount + 1)
      tabs.forEachIndexed { index, tab ->
        setTabMargins(
          tab,
          marginStart = if (index == 0) pad else pad shr 1,
          marginEnd = if (index == tabCount - 1) pad else pad shr 1
        )
      }
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
  }
}
