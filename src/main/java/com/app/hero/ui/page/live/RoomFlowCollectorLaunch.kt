package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.PlayStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

internal class RoomFlowCollectorLaunch(private val activity: LiveActivity) {
	suspend operator fun invoke(scope: CoroutineScope): PlayStatus {
		// Suspends until the view model's play status first passes the room-ready check, then
		// returns that status.
		return activity.liveViewModel.playStatus.first { RoomUiStateCheck()(it) }
	}
}
