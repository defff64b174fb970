/*
 * Handles a click on a resource category. Only the category whose id is R.string.live_host_music_3
 * does anything: it fetches the room's recommended categories and writes them into the model's UI
 * state, together with the selected id and a songs flow for that id.
 */
package com.app.hero.ui.page.live.compere.hostMusic

import app.hero.flow.HostMusicFragment.Category
import com.app.hero.ui.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import logging.AppLogger

internal class CategorySelectLambda(
    private val category: Category.ResourceCategory,
    private val model: HostMusicViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        AppLogger.e("category $category")
        // Any other category id falls through the when and leaves the state unchanged.
        when (category.id) {
            R.string.live_host_music_3 -> {
                // Each response the flow emits replaces cateSel, categories and items together in
                // one update call.
                model.collectQuietly(
                    flow = model.repository.getHostRecommCategories(
                        roomId = model.roomId()
                    ),
                    onEach = { response ->
                        model.uiState.update { state ->
                            state.copy(
                                cateSel = response.selId,
                                categories = response.list.map {
                                    // Each remote category keeps only the id and title of its
                                    // response entry.
                                    Category.RemoteCategory(
                                        id = it.id,
                                        title = it.title
                                    )
                                },
                                items = model.loadSongsFlow(
                                    e = category,
                                    f = response.selId
                                )
                            )
                        }
                    }
                )
            }
        }
    }
}
