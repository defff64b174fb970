package com.app.hero.ui.page.live

import com.app.hero.model.HostRole
import com.app.hero.ui.page.live.utils.LiveCurrentSong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import logging.AppLogger

/** stageBgLoader as a coroutine block, so the background can load with async. */
class StageBgLoader(
    private val song: LiveCurrentSong,
    private val viewModel: LiveViewModel,
) : suspend (CoroutineScope) -> RoomStageBG? {
    override suspend fun invoke(scope: CoroutineScope): RoomStageBG? = stageBgLoader(song, viewModel)
}

suspend fun stageBgLoader(song: LiveCurrentSong, viewModel: LiveViewModel): RoomStageBG? {
    // The stage ids are the room's decoration: its stage background and the host mic's one
    val room = LiveViewModel.getRoomInfo(viewModel)
    AppLogger.log("RoomStageBG: ${room.decorateEffectCount} hostStageBg: ${room.decorateEffectId}")

    // A compere uses the host's stage background when one is set
    val bg = if (song.micType == HostRole.Compere && room.decorateEffectId > 0) {
        // A host id of zero or less counts as unset and falls back to the default.
        room.decorateEffectId
    } else {
        room.decorateEffectCount
    }
    // Suspends until the repository emits, then uses only that first value.
    return viewModel.repository.loadRoomDecorateBg(bg).first()

}
