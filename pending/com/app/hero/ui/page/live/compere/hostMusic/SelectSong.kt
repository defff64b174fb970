package com.app.hero.ui.page.live.compere.hostMusic

import music.MusicItem
import com.app.hero.ui.R

suspend fun HostMusicViewModel.selectSong(song: MusicItem) {
	// Mark by uniqueId first, then rerun the search for this fixed category.
	getOkeLive().markSelected(song.uniqueId)
	searchSongs(getCategoryTitle(R.string.live_host_music_19))
}
