/*
 * Exposes the room-ready check as a suspend call, so it can serve as a flow predicate.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.PlayStatus

internal class RoomUiStateCheck {
	suspend operator fun invoke(state: PlayStatus) = RoomStatusCheck.isRoomReady(state)
}
