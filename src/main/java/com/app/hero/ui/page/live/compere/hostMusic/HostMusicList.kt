/*
 * Holds one page of host music UI models and the next page number, exposed through PagedResponse's
 * getters.
 */
package com.app.hero.ui.page.live.compere.hostMusic

import com.app.hero.model.PagedResponse

data class HostMusicList(
	private val data: List<HostMusicUiModel> = emptyList(),
	private val nextPage: Int = 0
) : PagedResponse<HostMusicUiModel>() {

	override fun getItems(): List<HostMusicUiModel> {
		return data
	}

	override fun getNextPage(): Int {
		return nextPage
	}
}
