package com.app.hero.ui.page.live.compere.hostMusic

import kotlinx.coroutines.flow.FlowCollector
import app.entity.HostBgMusicEntry
import androidx.paging.map
import androidx.paging.PagingData

internal class PagingMapCollector(private val target: FlowCollector<PagingData<HostMusicUiModel>>) : FlowCollector<PagingData<HostBgMusicEntry>> {
    override suspend fun emit(value: PagingData<HostBgMusicEntry>) {
        // Each page goes through map with WrapBgmLambda, so every entry becomes a BgmItem.
        target.emit(value.map(WrapBgmLambda()::invoke))
    }
}
