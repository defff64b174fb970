/*
 * Clears the enter-room load, anchor-left and enter-room status flags, then emits a
 * RoomEvent.Payment intent carrying the result.
 */
package com.app.hero.ui.page.live

class EventHandler(
    private val model: LiveViewModel
) {
    suspend operator fun invoke(value: EnterRoomResult) {
        model.resetStateFlags(
            resetEnterRoomLoad = true,
            resetAnchorLeft = true,
            resetEnterRoomStatus = true
        )
        model.emitViewIntent(RoomEvent.Payment(value))
    }
}
