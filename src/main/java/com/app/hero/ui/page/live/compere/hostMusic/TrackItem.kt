package com.app.hero.ui.page.live.compere.hostMusic

import app.hero.flow.HostMusicApi

/**
 * Rows of the host's music list that hold a server song: a favourite or a recommendation. The
 * mapper copies the song with its icon url completed; flag starts at 0 like every other row.
 */
sealed interface TrackItem : HostMusicUiModel {
    val item: HostMusicApi.Music

    data class FavoriteItem(override val item: HostMusicApi.Music, override val flag: Int = 0) : TrackItem

    data class RecommendedItem(override val item: HostMusicApi.Music, override val flag: Int = 0) : TrackItem
}
