package com.app.hero.ui.page.live

import app.gift2.RoomDetail
import com.app.hero.ui.page.live.LiveRoomMapper.toRoomInfo
import com.app.hero.ui.page.live.utils.LiveUiState

/** Maps the room page's state to what the room manager takes. */
object LiveStateMapper {
    /** The room's details, or null while the page has no room yet. */
    fun toRoomState(state: LiveUiState): RoomDetail? = state.roomInfo?.toRoomInfo()
}
