package com.app.hero.ui.page.live.utils

import com.app.hero.model.ExtendedSong
import com.app.hero.model.LiveSong
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * The song queue's changes as the room engine reports them (next song, a user leaving the mic, a
 * song given up or moved), handed on in that order to whoever collects [events].
 */
class LiveQueueEvents {
    sealed interface Event {
        data class Next(val song: LiveSong, val byUid: Long) : Event
        data class Exit(val user: ExtendedSong, val byUser: ExtendedSong?) : Event
        data class GiveUp(val song: LiveSong) : Event
        data class Move(val song: LiveSong) : Event
    }

    private val flow = MutableSharedFlow<Event>(extraBufferCapacity = 64)

    val events: SharedFlow<Event> = flow.asSharedFlow()

    fun onNext(song: LiveSong, byUid: Long) {
        flow.tryEmit(Event.Next(song, byUid))
    }

    fun onExit(user: ExtendedSong, byUser: ExtendedSong?) {
        flow.tryEmit(Event.Exit(user, byUser))
    }

    fun onGiveUp(song: LiveSong) {
        flow.tryEmit(Event.GiveUp(song))
    }

    fun onMove(song: LiveSong) {
        flow.tryEmit(Event.Move(song))
    }
}
