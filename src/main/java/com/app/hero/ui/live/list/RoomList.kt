package com.app.hero.ui.live.list

import com.app.hero.model.ApiResponse

/**
 * A room-list reply as the room collector rewrites it: its rooms, the list's type, the page it is
 * and whether more pages follow.
 */
class RoomList(
    val rooms: List<Room> = emptyList(),
    var type: String = "",
    var currentPage: Int = 0,
    var hasMore: Boolean = false,
) : ApiResponse() {
    class Room(var icon: String? = null, var notice: String = "")
}
