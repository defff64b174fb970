package com.app.hero.ui.page.live.compere.hostMusic

import app.hero.flow.MusicItem

internal class MarkSelectedLambda(private val model: HostMusicViewModel, private val selectedId: String) {
    suspend operator fun invoke(source: MusicItem): MusicItem {
        // Non-BgmItem input throws ClassCastException; on a match a flag of 1 becomes 3, otherwise the
        // flag is unchanged.
        val bgm = source as MusicItem.BgmItem
        // Bit 2 is set on the entry whose id matches the selected one
        val flag = if (model.uniqueIdOf(source) == selectedId) source.flag or 2 else source.flag
        return bgm.copy(flag = flag)
    }
}
