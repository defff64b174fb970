package com.app.hero.ui.page.live.compere.hostMusic

import app.hero.flow.MusicItem

suspend fun HostMusicViewModel.saveSongs(songs: List<MusicItem>) {
	// If the first save throws, the dao upsert never runs.
	songs.map { toMediaItem(it) }.forEach { musicLibrary().addBgMusic(it) }
	hostBgMusicDao.upsertEntries(songs.map { toEntry(it) })
}
