package com.app.hero.ui.page.live.compere.hostMusic

import app.hero.flow.MusicItem
import com.app.hero.ui.R

suspend fun HostMusicViewModel.selectSong(song: MusicItem) {
	// Mark by unique id first, then tell the user.
	musicLibrary().setCurrentId(uniqueIdOf(song))
	showToast(getString2(R.string.live_host_music_19))
}
