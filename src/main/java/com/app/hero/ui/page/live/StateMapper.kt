/*
 * Reduces each drawer view state to its transition and passes that downstream.
 */
package com.app.hero.ui.page.live

import app.hero.util.PageTransition
import com.app.hero.ui.page.live.audience.LiveDrawerViewState
import kotlinx.coroutines.flow.FlowCollector

class StateMapper(
  private val downstream: FlowCollector<PageTransition>,
) : FlowCollector<LiveDrawerViewState> {
  override suspend fun emit(value: LiveDrawerViewState) {
    downstream.emit(value.state)
  }
}
