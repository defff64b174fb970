package com.app.hero.ui.page.live.utils

import app.hero.flow.HostMusicApi
import com.welrafen.okelive.OkeLive
import kotlinx.coroutines.CoroutineScope
import app.dao.EntryDao

/**
 * Returns the BgMusicPresenter implementation, while callers see only the BgMusicPlayer
 * type.
 */
fun create(
    roomId: Int,
    bgMusicDao: EntryDao,
    scope: CoroutineScope,
    liveSdk: OkeLive,
    repository: HostMusicApi
): BgMusicPlayer {
    return BgMusicPresenter(roomId, bgMusicDao, scope, liveSdk, repository)
}
