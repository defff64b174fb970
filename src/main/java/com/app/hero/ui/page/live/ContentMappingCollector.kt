/*
 * Forwards only each state's sing content to the downstream collector, one emission per incoming
 * state.
 */
package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.FlowCollector

class ContentMappingCollector(
    private val downstream: FlowCollector<LiveSingContent>
) : FlowCollector<LiveViewState> {
    override suspend fun emit(value: LiveViewState) {
        downstream.emit(value.singContent)
    }
}
