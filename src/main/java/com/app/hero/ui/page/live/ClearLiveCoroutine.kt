/*
 * Suspends while the view model's live manager refreshes the room members.
 */
package com.app.hero.ui.page.live

suspend fun clearLiveCoroutine(model: LiveViewModel) {
    model.liveManager.refreshRoomMembers()
}
