package com.app.hero.ui.page.live.compere.hostMusic

import kotlinx.coroutines.flow.FlowCollector
import app.entity.HostBgMusicEntry
import app.paging.d
import androidx.paging.PagingData

internal class PagingMapCollector(private val target: FlowCollector<PagingData<HostMusicUiModel>>) : FlowCollector<PagingData<HostBgMusicEntry>> {
    override suspend fun emit(value: PagingData<HostBgMusicEntry>) {
        // Each page goes through d with WrapBgmLambda, so every entry becomes a BgmItem.
        target.emit(value.d(WrapBgmLambda()::invoke))
    }
}
