package com.app.hero.ui.page.live.utils

import app.hero.flow.HostMusicApi
import com.welrafen.okelive.OkeLive
import concurrency.TaskScope
import app.dao.EntryDao

/**
 * Returns the BgMusicPresenterImpl implementation, while callers see only the BgMusicPresenter
 * type.
 */
fun create(
    roomId: Int,
    bgMusicDao: EntryDao,
    scope: TaskScope,
    liveSdk: OkeLive,
    repository: HostMusicApi
): BgMusicPresenter {
    return BgMusicPresenterImpl(roomId, bgMusicDao, scope, liveSdk, repository)
}
