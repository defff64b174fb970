/*
 * Declares the callbacks a live room raises when it closes, pauses, changes Lm status, or has
 * users leave or get muted, plus a StateFlow of LmState to observe.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.StateFlow

interface LiveRoomListener {
    fun onRoomClosed()

    fun observeRoomState(): StateFlow<LmState>

    fun onLmStatusChanged(lmOn: Boolean)

    //有人退出房间
    fun onUserLeft(userId: Long)

    // 禁言
    fun onUserMuted(userId: Long)

    fun onPause()

    //自己禁言/取消禁言了，回调
    fun onMuteChanged(
        mute: Boolean, userId: Long
    )
}
