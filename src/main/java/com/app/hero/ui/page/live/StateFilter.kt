/*
 * Filters a transition stream. Values that are not Zoom or Fade are dropped without notice.
 */
package com.app.hero.ui.page.live

import app.hero.util.PageTransition
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the Zoom and Fade transitions.
class StateFilter<T>(private val downstream: FlowCollector<T>) : FlowCollector<T> {
  override suspend fun emit(value: T) {
    // A value that is not a PageTransition makes this cast throw ClassCastException, so T must be
    // PageTransition.
    val transition = value as PageTransition
    if (transition == PageTransition.Zoom || transition == PageTransition.Fade) {
      downstream.emit(value)
    }
  }
}
