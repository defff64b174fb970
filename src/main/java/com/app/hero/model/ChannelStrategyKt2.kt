/*
 * Maps numeric type codes to a ChannelStrategy (1 or 3 give Left, 4 gives Right, null or any other
 * code gives Default) and flags songs whose backupFlag is 1.
 */
package com.app.hero.model

import com.welrafen.mp3code.ChannelStrategy

fun ChannelStrategy.Companion.toChannelStrategy(type: Int?): ChannelStrategy {
    return when (type) {
        1, 3 -> ChannelStrategy.Left
        4 -> ChannelStrategy.Right
        else -> ChannelStrategy.Default
    }
}

val SongInfo.isBackupsSong: Boolean
    get() {
        return 1 == backupFlag
    }
