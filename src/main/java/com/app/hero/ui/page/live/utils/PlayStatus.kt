package com.app.hero.ui.page.live.utils

/** Where the room's connection and playback stand, as the live SDK publishes it. */
sealed interface PlayStatus {
    object Connecting : PlayStatus

    object Reconnecting : PlayStatus

    /** Held until the load settles into Paused or Playing. */
    object Loading : PlayStatus

    object Paused : PlayStatus

    object Playing : PlayStatus

    object Failed : PlayStatus

    class Error(val throwable: Throwable) : PlayStatus
}
