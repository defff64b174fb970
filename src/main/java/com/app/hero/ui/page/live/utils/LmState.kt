/*
 * Holds one immutable snapshot of the mic-seat state for a live song: the seated users, the
 * pending requests and the per-user mute flags, which fall back to a room-wide mute switch.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.ExtendedSong
import com.app.hero.model.LiveSong
import app.core.CurrentUser

/**
 * Changes are made with copy(). isFull is true whenever lmMaxCount is 0 or below, because any list
 * size, even 0, reaches that limit.
 */
data class LmState(
    val lmSong: LiveSong,
    val lmMaxCount: Int = 0,                          // 麦位最大人数
    val lmOn: Boolean = false,
    val lmRole: ConnectRole,                          // 用户身份
    val lmUser: List<ExtendedSong> = emptyList(),     // 上麦用户
    val lmRequestUser: List<ExtendedSong> = emptyList(),// 申请上麦用户
    val lmMute: Map<Long, Boolean> = emptyMap(),      // 静麦用户
    val lmAllMute: Boolean = false,                   // 全麦静音
    val lmKey: Int = 0,
    val lmNewRequest: Int = 0,
) {

    /** 连麦申请人数 */
    val requestUserCount get() = lmRequestUser.size

    /** 麦位是否已满 */
    val isFull get() = lmUser.size >= lmMaxCount

    /** 用户静麦状态，默认当前用户；未单独设置时取全麦静音状态 */
    fun isMuted(userId: Long = CurrentUser.userIdLong): Boolean {
        // An explicit entry wins even when it is false. With lmAllMute true and lmMute[5] = false,
        // user 5 reads as unmuted, while users with no entry follow lmAllMute.
        return lmMute[userId] ?: lmAllMute
    }
}
