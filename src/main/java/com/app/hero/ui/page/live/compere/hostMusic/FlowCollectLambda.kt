/*
 * Builds a paging flow whose loader calls LoadSongsLambda with the held category and index, then
 * forwards each PagingData it yields into the given collector, so each invocation starts a new
 * flow and pages from scratch.
 */
package com.app.hero.ui.page.live.compere.hostMusic

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import app.paging2.createFlow
import app.hero.flow.HostMusicFragment
import app.hero.flow.MusicItem
import androidx.paging.PagingData

internal class FlowCollectLambda(
    private val model: HostMusicViewModel,
    private val category: HostMusicFragment.Category.ResourceCategory,
    private val index: Int,
) {
    // The incoming value only triggers a fresh paging flow; it is not used otherwise
    suspend operator fun invoke(collector: FlowCollector<PagingData<MusicItem>>, pageSize: Long) {
        val flow = model.createFlow(model.pagingConfig) { page, size -> LoadSongsLambda(model, category, index)(page, size) }
        // emitAll suspends here until the paging flow completes or the collecting coroutine is
        // cancelled.
        collector.emitAll(flow)
    }
}
