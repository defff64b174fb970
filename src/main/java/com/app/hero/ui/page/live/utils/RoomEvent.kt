package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull

/** What happens to the room's connection that the page must answer with a dialog. */
sealed interface RoomEvent {
    object Connected : RoomEvent
    object Disconnected : RoomEvent
    object Kicked : RoomEvent
}

/**
 * The room's connection events, read from the sdk's signals: a lost connection is Disconnected,
 * a connection made again Connected; other signals are no room event. No signal tells a
 * kick apart yet, so Kicked is not read from them.
 */
val LiveSdk.roomEvents: Flow<RoomEvent>
    get() = observeSignals().mapNotNull {
        when (it) {
            LiveEvent.Disconnected, LiveEvent.Offline -> RoomEvent.Disconnected
            LiveEvent.Connected -> RoomEvent.Connected
            else -> null
        }
    }
