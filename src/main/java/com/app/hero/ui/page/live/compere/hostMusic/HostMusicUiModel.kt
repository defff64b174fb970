package com.app.hero.ui.page.live.compere.hostMusic

import app.entity.HostBgMusicEntry

/**
 * One row of the host's music list. flag holds the row's marks (bit 1 checked, bit 2 playing);
 * every case starts at 0.
 */
sealed interface HostMusicUiModel {
    val flag: Int

    /** A background-music entry of the host's history. */
    data class BgmItem(val music: HostBgMusicEntry, override val flag: Int = 0) : HostMusicUiModel
}
