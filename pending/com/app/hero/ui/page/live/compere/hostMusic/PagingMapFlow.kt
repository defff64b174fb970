package com.app.hero.ui.page.live.compere.hostMusic

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.entity.HostBgMusicEntry
import app.paging.r0_2

/**
 * Each collection re-collects the source and converts every page through PagingMapCollector.
 */
internal class PagingMapFlow(private val source: Flow<r0_2<HostBgMusicEntry>>) : Flow<r0_2<HostMusicUiModel>> {
    override suspend fun collect(collector: FlowCollector<r0_2<HostMusicUiModel>>) {
        source.collect(PagingMapCollector(collector))
    }
}
