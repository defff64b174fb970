/*
 * Declares the room queries and actions that live helpers need on top of the room id from
 * RoomIdHolder: room presence, user flags and lookup, level badges, block checks and message
 * sending.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.RoomIdHolder
import com.app.hero.ui.page.live.LevelInfo

interface LiveRoomApi: RoomIdHolder {

    fun isInRoom(): Boolean

    fun setUserFlag(userId: String, addOrDel: Boolean)
    fun buildLevelBadge(levelIcon: String): LevelInfo

    fun getUserInfo(usrId: String): LiveRole
    fun getLevelBadge(level: Int): LevelInfo
    fun isUserBlocked(userId: String): Boolean

    fun sendLiveMsg(msg: LiveMessage, flag: Int = ChatChannel.config.defaultFlag(), vararg tgtIds: Long)
}
