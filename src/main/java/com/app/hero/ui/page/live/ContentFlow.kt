/*
 * Maps a stream of live view states to their sing content by wrapping each downstream collector.
 */
package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ContentFlow(
    private val upstream: Flow<LiveViewState>
) : Flow<LiveSingContent> {
    override suspend fun collect(collector: FlowCollector<LiveSingContent>) {
        upstream.collect(ContentMappingCollector(collector))
    }
}
