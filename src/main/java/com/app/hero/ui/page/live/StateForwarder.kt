/*
 * Sends every transition it receives to the drawer view model as a StateChanged intent, and emits
 * nothing downstream.
 */
package com.app.hero.ui.page.live

import app.hero.util.PageTransition
import com.app.hero.ui.page.live.audience.LiveDrawerEvent
import com.app.hero.ui.page.live.audience.LiveDrawerViewModel
import kotlinx.coroutines.flow.FlowCollector

class StateForwarder(
  private val drawerViewModel: Lazy<LiveDrawerViewModel>,
) : FlowCollector<PageTransition> {
  override suspend fun emit(value: PageTransition) {
    // The first emit creates or fetches the view model through the Lazy.
    drawerViewModel
        .value
        .handleIntent(LiveDrawerEvent.StateChanged(value))
  }
}
