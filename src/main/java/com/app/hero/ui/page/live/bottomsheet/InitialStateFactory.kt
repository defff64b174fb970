/*
 * Supplies a new state flow for the room ad expiry time, starting at null.
 */
package com.app.hero.ui.page.live.bottomsheet

import kotlinx.coroutines.flow.MutableStateFlow
import app.bottomsheet.RoomAdExpiredTime

internal object InitialStateFactory : () -> MutableStateFlow<RoomAdExpiredTime?> {
    override fun invoke(): MutableStateFlow<RoomAdExpiredTime?> = MutableStateFlow(null)
}
