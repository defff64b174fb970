/*
 * Handles a stream of booleans. A true value records in the shared flag whether the room is ready
 * now. A false value on a room not marked ready waits briefly for readiness before dispatching a
 * reconnect.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.ChatChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.jvm.internal.Ref

internal class RoomStateCollector(
	private val finished: Ref.BooleanRef,
	private val activity: LiveActivity,
) : FlowCollector<Boolean> {
	override suspend fun emit(value: Boolean) {
		if (value) {
			finished.element = RoomStatusCheck.isRoomReady(activity.liveViewModel.playStatus.value)
			return
		}
		
		// The flag lives in a Ref passed in, so it keeps its value between emissions.
		if (finished.element) return
		
		// Reconnect only if the room becomes ready within 750 ms.
		val isExists = withTimeoutOrNull(750L) {
			RoomFlowCollectorLaunch(activity)(this)
		}
		
		// On timeout withTimeoutOrNull gives null, so no reconnect is sent.
		if (isExists != null) {
			activity.liveViewModel.dispatch(LiveEvent.Reconnect(ChatChannel.config.roomId))
		}
	}
}
