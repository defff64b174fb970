/*
 * Lets listeners register for live room events, each a chat message, a song or raw JSON, delivered
 * through a suspending callback.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong
import com.google.gson.JsonElement

interface LiveEventSource {

    fun removeListener(listener: Listener)

    fun addListener(listener: Listener)

    interface Listener {

        /***
         * 输入event，是否消耗了该事件
         */
        suspend fun onEvent(callback: Event): Boolean
    }

    /**
     * Sealed, so a when over Event can cover exactly these three kinds without an else branch.
     */
    sealed interface Event {
        class ChatMessage(val message: LiveMessage): Event
        class SongEvent(val liveSong: LiveSong): Event
        class JsonEvent(val jsonElement: JsonElement): Event

    }
}
