package com.app.hero.ui.page.live.compere.hostMusic

import music.MusicItem

suspend fun HostMusicViewModel.saveSongs(songs: List<MusicItem>) {
	// If the first save throws, the dao insert never runs.
	getOkeLive().saveItems(songs.map { it.toMusicEntity() })
	getBgMusicDao().insertAll(songs.map { it.toPlayerItem() })
}
