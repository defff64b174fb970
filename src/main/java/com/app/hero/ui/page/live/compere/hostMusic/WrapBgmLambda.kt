/*
 * Wraps an entry unchanged as a BgmItem; PagingMapCollector uses it as the per-item mapper.
 */
package com.app.hero.ui.page.live.compere.hostMusic

import app.entity.HostBgMusicEntry

internal class WrapBgmLambda {
    suspend operator fun invoke(source: HostBgMusicEntry): HostMusicUiModel = HostMusicUiModel.BgmItem(source)
}
