package com.app.hero.ui.page.live.utils

import com.app.hero.library.Flag

/**
 * Members of LiveRoomApi are delegated to OkeLiveSdk, and liveSdk refers to that same object.
 */
object ChatChannel : LiveRoomApi by OkeLiveSdk {
    private val liveSdk = OkeLiveSdk
    /**
     * Each flag takes its own bit, 0b1 and 0b10, so they never overlap.
     */
    val firstFlag = Flag(0b1)
    val secondFlag = Flag(0b10)
    val combinedFlags = Flag(firstFlag.value or secondFlag.value)

    /** The room's answers come from this object itself. */
    val config: ChatChannel get() = this

    /** Room notices go out on the first flag alone. */
    val channelId: Int get() = firstFlag.value

    fun currentFlag(): Int = firstFlag.value

    fun defaultFlag(): Int = combinedFlags.value

    fun getSessionInfo(): LiveRole? = liveSdk.getSessionInfo()

    fun getUserRole(uid: Long): Int = liveSdk.countSongsByUser(uid)
}
