/*
 * Copies a music item with flag 1 when checkedMap has an entry for its unique id, otherwise 0.
 */
package com.app.hero.ui.page.live.compere.hostMusic

import app.hero.flow.MusicItem
import app.model2.MediaItem

internal class UpdateCheckedLambda(private val checkedMap: Map<String, MediaItem>, private val model: HostMusicViewModel) {
    suspend operator fun invoke(source: MusicItem): MusicItem {
        val flag = if (checkedMap[model.uniqueIdOf(source)] != null) 1 else 0
        // A BgmItem comes back unchanged and keeps its own flag; every other listed type gets the
        // computed flag. As an expression, this when must cover every MusicItem type.
        return when (source) {
            is MusicItem.BgmItem -> source
            is MusicItem.FavoriteItem -> source.copy(flag = flag)
            is MusicItem.RecordItem -> source.copy(flag = flag)
            is MusicItem.RecommendedItem -> source.copy(flag = flag)
            is MusicItem.HistoryItem -> source.copy(flag = flag)
            is MusicItem.LocalItem -> source.copy(flag = flag)
        }
    }
}
