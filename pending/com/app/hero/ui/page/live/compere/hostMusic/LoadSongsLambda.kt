package com.app.hero.ui.page.live.compere.hostMusic

import com.app.hero.model.Page

internal class LoadSongsLambda(
    private val model: HostMusicViewModel,
    private val category: HostMusicFragment.Category.ResourceCategory,
    private val index: Int,
) {
    /**
     * Page and size come from the caller; category and index stay fixed per instance.
     */
    suspend operator fun invoke(page: Int, size: Int): Page<HostMusicUiModel> = model.loadSongsOf(category, index, page, size)
}
