package com.app.hero.ui.page.live.compere.hostMusic

import music.MusicItem
import com.app.hero.model.PagedResponse

/**
 * Defaults give an empty page with nextPage 0 when fields are omitted.
 */
data class HostMusicList(
	private val data: List<MusicItem> = emptyList(),
	private val nextPage: Int = 0
) : PagedResponse<MusicItem>() {

	override fun getItems(): List<MusicItem> {
		return data
	}

	override fun getNextPage(): Int {
		return nextPage
	}
}
