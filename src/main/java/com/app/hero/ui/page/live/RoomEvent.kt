package com.app.hero.ui.page.live

import com.app.hero.model.Reward
import com.app.hero.model.UserInfo
import app.flow2.UiEvent

/**
 * Sealed, so a when over RoomEvent needs no else branch.
 */
sealed interface RoomEvent : UiEvent {
    data class Payment(val payable: Reward) : RoomEvent

    data class TagUser(val info: UserInfo) : RoomEvent

    data class LiveRoomLevelUp(
        val lvIntro: String,
        val lvIconUrl: String
    ) : RoomEvent

    /** The singer tapped their own figure show on the stage. */
    object FigureShowClick : RoomEvent
}
