/*
 * A flow of only the Zoom and Fade transitions from its upstream. Each collect starts a new
 * upstream collection.
 */
package com.app.hero.ui.page.live

import app.hero.util.PageTransition
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StateFilterFlow(private val upstream: Flow<PageTransition>) : Flow<PageTransition> {
  override suspend fun collect(collector: FlowCollector<PageTransition>) {
    upstream.collect(StateFilter(collector))
  }
}
