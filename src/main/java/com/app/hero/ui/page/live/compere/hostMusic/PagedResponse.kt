package com.app.hero.ui.page.live.compere.hostMusic

import app.hero.flow.MusicItem

/**
 * One page of the host's music rows. Defaults give an empty page with nextPage 0 (no more pages).
 */
data class PagedResponse(
    private val data: List<MusicItem> = emptyList(),
    private val nextPage: Int = 0
) : com.app.hero.model.PagedResponse<MusicItem>() {

    override fun getItems(): List<MusicItem> = data

    override fun getNextPage(): Int = nextPage
}
