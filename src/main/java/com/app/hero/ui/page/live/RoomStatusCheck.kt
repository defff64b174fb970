package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.PlayStatus

/**
 * Whether the room's stream has settled: a room is ready once it plays or is paused after loading;
 * connecting, reconnecting, loading and failures are not ready.
 */
object RoomStatusCheck {
    fun isRoomReady(state: PlayStatus?): Boolean =
        state == PlayStatus.Playing || state == PlayStatus.Paused
}
