/*
 * Wraps a drawer view state flow as a flow of transitions. Every collect starts a new upstream
 * collection.
 */
package com.app.hero.ui.page.live

import app.hero.util.PageTransition
import com.app.hero.ui.page.live.audience.LiveDrawerViewState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StateMapperFlow(
  private val upstream: Flow<LiveDrawerViewState>,
) : Flow<PageTransition> {
  override suspend fun collect(collector: FlowCollector<PageTransition>) {
    upstream.collect(StateMapper(collector))
  }
}
