/*
 * Lists the events a live room can report: an error carrying its throwable, stateless lifecycle
 * and connection markers, and events carrying a version with a time, a password or a reward.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.Reward

sealed interface LiveEvent {
    class Error(val throwable: Throwable) : LiveEvent
    object Loading : LiveEvent
    object Connected : LiveEvent
    object Disconnected : LiveEvent
    object Paused : LiveEvent
    object Resumed : LiveEvent
    object Finished : LiveEvent
    object Cancelled : LiveEvent

    // Connection states of the room, from idle through connecting to connected, offline or closed.
    object Idle : LiveEvent
    object Connecting : LiveEvent
    object Reconnecting : LiveEvent
    object Optimizing : LiveEvent
    object Offline : LiveEvent
    object Closed : LiveEvent
    object Hidden : LiveEvent
    object None : LiveEvent

    /**
     * Only time can be read from outside, because version is private to this class.
     */
    class Version(private val version: String?, val time: Int) : LiveEvent

    class Password(val pwd: String) : LiveEvent

    class Payable(val payable: Reward) : LiveEvent
}
