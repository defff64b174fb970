/*
 * Presents a flow of entry pages as a flow of UI-model pages; each collect re-collects the source
 * and converts every page through PagingMapCollector.
 */
package com.app.hero.ui.page.live.compere.hostMusic

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.entity.HostBgMusicEntry
import androidx.paging.PagingData

internal class PagingMapFlow(private val source: Flow<PagingData<HostBgMusicEntry>>) : Flow<PagingData<HostMusicUiModel>> {
    override suspend fun collect(collector: FlowCollector<PagingData<HostMusicUiModel>>) {
        source.collect(PagingMapCollector(collector))
    }
}
