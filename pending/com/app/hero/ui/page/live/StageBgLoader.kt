package com.app.hero.ui.page.live

import com.app.hero.model.HostRole
import com.app.hero.ui.page.live.utils.LiveCurrentSong
import kotlinx.coroutines.flow.first
import logging.AppLogger

suspend fun stageBgLoader(song: LiveCurrentSong, viewModel: LiveViewModel): RoomStageBG? {
    AppLogger.log("RoomStageBG: ${song.defaultStageBgId} hostStageBg: ${song.hostStageBgId}")

    // A compere uses the host's stage background when one is set
    val bg = if (song.role == HostRole.Compere && song.hostStageBgId > 0) {
        // A host id of zero or less counts as unset and falls back to the default.
        song.hostStageBgId
    } else {
        song.defaultStageBgId
    }
    // Suspends until the repository emits, then uses only that first value.
    return viewModel.repository.getStageBg(bg).first()

}
