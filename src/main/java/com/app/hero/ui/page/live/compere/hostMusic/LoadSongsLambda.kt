/*
 * Loads one page of music items for a fixed category and index, passing page and size unchanged to
 * the view model.
 */
package com.app.hero.ui.page.live.compere.hostMusic

import com.app.hero.model.Page
import app.hero.flow.HostMusicFragment
import app.hero.flow.MusicItem

internal class LoadSongsLambda(
    private val model: HostMusicViewModel,
    private val category: HostMusicFragment.Category.ResourceCategory,
    private val index: Int,
) {
    suspend operator fun invoke(page: Int, size: Int): Page<MusicItem> = model.loadSongsByCategory(category, index, page, size)
}
