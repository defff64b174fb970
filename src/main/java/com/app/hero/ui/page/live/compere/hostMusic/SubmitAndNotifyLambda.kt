/*
 * Adds the item to the music library as background music, then upserts its entry into the host
 * background-music DAO, then shows the live_host_music_18 toast.
 */
package com.app.hero.ui.page.live.compere.hostMusic

import app.hero.flow.MusicItem

internal class SubmitAndNotifyLambda(
    private val model: HostMusicViewModel,
    private val item: MusicItem
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        with(model) {
            musicLibrary().addBgMusic(toMediaItem(item))
            hostBgMusicDao.upsertEntries(
                listOf(toEntry(item))
            )
            showToast(getString2(com.app.hero.ui.R.string.live_host_music_18))
        }
    }
}
