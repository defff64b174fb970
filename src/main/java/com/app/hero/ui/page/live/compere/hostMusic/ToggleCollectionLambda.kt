/*
 * Favorites or unfavorites a batch of music items for the current room in a single request. Each
 * response then updates the local DAO to match and shows a success toast.
 */
package com.app.hero.ui.page.live.compere.hostMusic

import app.entity.HostBgMusicEntry
import app.hero.flow.MusicItem
import com.app.hero.ui.R
import kotlinx.coroutines.CoroutineScope

internal class ToggleCollectionLambda(
    private val items: List<MusicItem>,
    private val model: HostMusicViewModel,
    private val collect: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // Items whose song id is empty are dropped, and an empty result sends no request.
        val songIds = items
            .map { item -> model.songIdOf(item = item) }
            .filter { item -> item.isNotEmpty() }
        if (songIds.isEmpty()) return
        // Ids are joined with "|", so ids a and b are sent as "a|b". op is 0 to collect and 1 to
        // cancel.
        model.collectQuietly(
            flow = model.repository.favoriteHostSong(
                roomId = model.roomId(),
                songId = songIds.joinToString(
                    separator = "|"
                ),
                op = if (collect) 0 else 1
            ),
            onEach = { item ->
                if (collect) {
                    // Local entries are keyed "v2_" plus the song id, with flag 1. The delete
                    // branch builds the same keys, so the two must stay in step.
                    model.hostBgMusicDao.upsertEntries(entry = songIds.map { songId ->
                        HostBgMusicEntry(
                            id = "v2_$songId",
                            flag = 1
                        )
                    })
                } else {
                    model.hostBgMusicDao.deleteByIds(ids = songIds.map { songId -> "v2_$songId" })
                }
                model.showToast(
                    model.getString2(
                        (if (collect) R.string.live_room_colection_room_suc else R.string.live_room_cancel_colection_room_suc)
                    )
                )
            }
        )
    }
}
