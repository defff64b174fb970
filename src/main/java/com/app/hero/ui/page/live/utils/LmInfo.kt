package com.app.hero.ui.page.live.utils

import com.app.hero.model.UserInfo

/** The Lm (co-singer) slots of the current song: how many, whether open, who holds and asks for one. */
class LmInfo private constructor(
    val song: RoomSong,
    val maxLmCount: Int,
    val lmSwitch: Boolean,
    val lmUsers: List<UserInfo>,
    val reqLmUsers: List<UserInfo>,
    val config: LmConfig,
) {
    companion object {
        fun create(
            song: RoomSong,
            maxLmCount: Byte,
            lmSwitch: Boolean,
            lmUsers: List<UserInfo>,
            reqLmUsers: List<UserInfo>,
            config: LmConfig,
        ): LmInfo = LmInfo(song, maxLmCount.toInt(), lmSwitch, lmUsers, reqLmUsers, config)
    }
}
