package com.app.hero.ui.page.live.compere.hostMusic

import app.entity.HostBgMusicEntry
import app.flow2.collectQuietly
import app.hero.flow.MusicItem
import com.app.hero.ui.R
import kotlinx.coroutines.CoroutineScope

internal class ToggleCollectionLambda(
    private val items: List<MusicItem>,
    private val model: HostMusicViewModel,
    private val collect: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // Items whose song id is empty are dropped. If none remain, no request is sent.
        val songIds = items
            .map { item -> model.getSongIdOf(item = item) }
            .filter { item -> item.isNotEmpty() }
        if (songIds.isEmpty()) return
        model.collectQuietly(
            flow = model.repository.favoriteHostSong(
                roomId = model.roomId,
                songIds = songIds.joinToString(
                    separator = "|"
                ),
                isDelete = if (collect) 0 else 1
            ),
            onEach = { item ->
                if (collect) {
                    // Local rows change only after the server responds. Upsert and delete use the
                    // same "v2_" key form, so a collect and an uncollect act on the same rows.
                    model.bgMusicDao.upsertEntries(entities = songIds.map { songId ->
                        HostBgMusicEntry(
                            identity = "v2_$songId",
                            favorite = 1
                        )
                    })
                } else {
                    model.bgMusicDao.deleteByIds(identities = songIds.map { songId -> "v2_$songId" })
                }
                model.searchSongs(
                    searchWord = model.getCategoryTitle(
                        stringId = (if (collect) R.string.live_room_colection_room_suc else R.string.live_room_cancel_colection_room_suc)
                    )
                )
            }
        )
    }
}
