/*
 * Shared read-only view of a room for the list models; each is-flag derives from a nullable Int
 * code, so null counts as false.
 */
package com.app.hero.ui.live.list

import com.app.hero.model.Reward

interface RoomItem : Reward {
    val id: Int
    val name: String
    val singName: String?
    val icon: String?
    val onlineCount: Int

    val isLocked: Boolean
        get() = lock == 1
    val lock: Int?

    /** True only when pay is 1, as with lock and promoting. */
    val isPayable: Boolean
        get() = pay == 1
    val pay: Int?

    val isPromoting: Boolean
        get() = promoting == 1
    val promoting: Int?

    val notice: String
    val userList: List<OnlineKTVRoomUser>?

}
