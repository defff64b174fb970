/*
 * Requests the opposite of the room's current favorite state for the current user, and passes each
 * response from the repository flow to collectionStateUpdater.
 */
package com.app.hero.ui.page.live.bottomsheet

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.collectionToggleCollector(model: LiveBottomSheetViewModel) {
    val collect = !model.roomState.isFavorite
    val flow = model.repository.setCollectionRoom(model.roomState.roomId, model.currentUserId, collect)
    model.collectFlow(flow, collector = { response ->
        collectionStateUpdater(model, collect, response)
    })
}
