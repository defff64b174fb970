package app.hilt.fragment

import com.app.hero.ui.page.live.LiveViewState
import com.app.hero.ui.page.live.LiveSingContent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each upstream LiveViewState to its singContent, one emission per upstream emission, with
 * no filtering or dedup of its own.
 */
class SingContentMapper(
    private val upstream: Flow<LiveViewState>,
) : Flow<LiveSingContent> {
    override suspend fun collect(
        collector: FlowCollector<LiveSingContent>,
    ) {
        upstream.collect(SingContentCollector(collector))
    }

    private class SingContentCollector(
        private val collector: FlowCollector<LiveSingContent>
    ) : FlowCollector<LiveViewState> {
        override suspend fun emit(value: LiveViewState) {
            collector.emit(value.singContent)
        }
    }
}
