package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.LiveEvent
import kotlinx.coroutines.flow.update

/**
 * Shows a room quickly from the local cache, then refreshes it from the repository. The fresh copy
 * is saved back to the cache, or the error is published to the player state.
 */
internal suspend fun LiveRoomLoader(model: LiveViewModel, roomId: Int) {
    // Only a positive id that differs from the current room gets the cached step. For current room
    // 5 and id 7 with nothing cached, the current info is copied with roomId 7.
    if (roomId > 0 && roomId != LiveViewModel.getRoomInfo(model).roomId) {
        val dao = LiveViewModel.getLiveDao(model)
        val entity = dao.findContactByRoom(roomId)
        val cardInfo = entity?.let { with(LiveRoomMapper) { LiveViewModel.getRoomInfo(model).applyEntity(it) } }
            ?: LiveViewModel.getRoomInfo(model).copy(roomId = roomId)
        LiveViewModel.getLiveManager(model).setLiveInfo(cardInfo)
    }

    // The remote fetch runs for every id, including zero, negative ones and the current room.
    val result = LiveViewModel.getRepository(model).getRoomInfo(roomId, LiveViewModel.getAccountId(model))
    if (result.isSuccess) {
        val cardInfo = result.getOrThrow()
        LiveViewModel.getLiveManager(model).setLiveInfo(cardInfo)
        LiveViewModel.updateUiState(model)
        LiveViewModel.getLiveDao(model).insertContact(with(LiveRoomMapper) { cardInfo.toEntity() })
    }

    val error = result.exceptionOrNull()
    if (error != null) {
        LiveViewModel.getPlayerStateFlow(model).update { LiveEvent.Error(error) }
    }
}
