/*
 * Fills an analytics event with the current room id and the song's safeId; invoking the action and
 * calling fillEvent write the same two parameters.
 */
package com.app.hero.ui.page.live.utils

import app.factory.AnalyticsEvent
import app.factory.putInt
import app.factory.EventBuilder
import com.app.hero.model.safeId

internal class LogSongEventAction(
    private val sdk: OkeLiveSdk,
    private val song: RoomSong
) : (EventBuilder) -> Unit {
    override fun invoke(builder: EventBuilder): Unit = fillEvent(builder)
    fun fillEvent(builder: EventBuilder) {
        // The room id is read from sdk each time the action runs, not when the action is built.
        builder.putInt(AnalyticsEvent.EventParam.ROOM_ID, sdk.roomId)
        builder.putString(AnalyticsEvent.EventParam.SONG_ID, song.safeId)
    }
}
