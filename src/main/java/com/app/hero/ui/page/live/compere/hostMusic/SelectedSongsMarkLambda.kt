/*
 * Copies a BgmItem with flag 1 if its unique id is in selectedIds, else 0; other item types throw
 * ClassCastException.
 */
package com.app.hero.ui.page.live.compere.hostMusic

import app.hero.flow.MusicItem

internal class SelectedSongsMarkLambda(private val selectedIds: List<String>, private val model: HostMusicViewModel) {
    suspend operator fun invoke(source: MusicItem): MusicItem {
        val bgm = source as MusicItem.BgmItem
        val flag = if (selectedIds.contains(model.uniqueIdOf(source))) 1 else 0
        return bgm.copy(flag = flag)
    }
}
