/*
 * Turns each drawer view state into changes on the live activity. The offset holder is shared with
 * the caller and carries the last slide offset between emissions, because only Slide updates it
 * and Scale reads it. Fade turns off the back handler and clears the widget frame, and Zoom turns
 * it back on. Example: Slide(0.4) stores 0.4 and may show the panel, so a later Scale leaves the
 * frame in place.
 */
package com.app.hero.ui.page.live

import app.hero.util.LayoutBackHandler
import app.hero.util.PageTransition
import com.app.hero.ui.R
import com.app.hero.ui.page.live.audience.LiveDrawerViewState
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

class DrawerStateCollector(
  private val layout: LayoutBackHandler,
  private val activity: LiveActivity,
  private val offset: Ref.FloatRef,
) : FlowCollector<LiveDrawerViewState> {

  override suspend fun emit(value: LiveDrawerViewState) {
    val currentState = value.state
    if (currentState == PageTransition.Fade) {
      layout.isEnabled = false
      activity.removeWidgetFrame()
    } else if (currentState == PageTransition.Zoom) {
      layout.isEnabled = true
    } else if (currentState == PageTransition.Scale) {
      // The offset still holds the last Slide value, or the creator's starting value if no slide
      // has arrived yet, since Fade and Zoom never reset it.
      if (offset.element == 0f) {
        activity.removeWidgetFrame()
      }
    } else if (currentState is PageTransition.Slide) {
      // The offset is stored before the check below, so later Scale states see it even when the
      // panel is not shown.
      offset.element = currentState.offset
      // Show the audience page once the drawer starts sliding and nothing fills the frame yet.
      if (
        offset.element > 0f &&
        activity.supportFragmentManager.findFragmentById(R.id.widget_frame) == null
      ) {
        activity.showAudiencePanel(2)
      }
    }
  }
}
