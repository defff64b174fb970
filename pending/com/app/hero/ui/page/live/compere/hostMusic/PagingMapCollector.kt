package com.app.hero.ui.page.live.compere.hostMusic

import kotlinx.coroutines.flow.FlowCollector
import app.entity.HostBgMusicEntry
import app.paging.d
import app.paging.r0_2

internal class PagingMapCollector(private val target: FlowCollector<r0_2<HostMusicUiModel>>) : FlowCollector<r0_2<HostBgMusicEntry>> {
    override suspend fun emit(value: r0_2<HostBgMusicEntry>) {
        // Each page goes through d with WrapBgmLambda, so every entry becomes a BgmItem.
        target.emit(value.d(WrapBgmLambda()::invoke))
    }
}
