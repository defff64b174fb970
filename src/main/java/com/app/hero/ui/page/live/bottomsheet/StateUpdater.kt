/*
 * Replaces the view model's room ad expiry value with the given one, including null.
 */
package com.app.hero.ui.page.live.bottomsheet

import kotlinx.coroutines.flow.update
import app.bottomsheet.RoomAdExpiredTime

internal suspend fun stateUpdater(model: LiveBottomSheetViewModel, value: RoomAdExpiredTime?) {
    model.roomAdExpiredTimeFlow.update { _ -> value }
}
