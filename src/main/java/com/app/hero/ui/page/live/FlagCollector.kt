/*
 * Passes each Boolean it receives to the activity's swipe switch.
 */
package com.app.hero.ui.page.live

class FlagCollector(private val activity: LiveActivity) {
  suspend fun emit(flag: Boolean) {
    activity.setSwipeEnabled(flag)
  }
}
