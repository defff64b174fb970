/*
 * When invoked, adds the current room id, converted with toLong, to the given analytics event
 * builder.
 */
package com.app.hero.ui.page.live.bottomsheet

import app.factory.AnalyticsEvent
import app.factory.EventBuilder

internal class LogRoomIdAction(private val model: LiveBottomSheetViewModel) : (EventBuilder) -> Unit {
    private fun logRoomId(logEvent: EventBuilder) {
        logEvent.putLong(AnalyticsEvent.EventParam.ROOM_ID, model.roomState.roomId.toLong())
    }

    override fun invoke(logEvent: EventBuilder) {
        logRoomId(logEvent)
    }
}
