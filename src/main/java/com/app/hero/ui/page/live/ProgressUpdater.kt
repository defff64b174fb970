package com.app.hero.ui.page.live

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import viewstate.viewStateOf

class ProgressUpdater(
    private val model: LiveViewModel,
    private val scope: CoroutineScope
) {
    /**
     * Sets the ad point, then loops: visible for showDurationMillis, hidden for
     * showIntervalMillis. For example, 5000 and 10000 give 5 s shown and 10 s hidden.
     */
    suspend operator fun invoke(adPointInfo: RoomADPointInfo) {
        viewStateOf(model).update {
            it.copy(
                roomADPointInfo = adPointInfo,
            )
        }
        // Alternately hide and show the ad point while the scope stays active
        while (scope.isActive) {
            // Both timings are read again each cycle, and the loop ends once roomADPointInfo is
            // null.
            val showDuration = model.viewStateFlow.value.roomADPointInfo?.showDurationMillis ?: return
            delay(showDuration)
            viewStateOf(model).update {
                it.copy(
                    roomADPointInfo = it.roomADPointInfo?.copy(isVisible = false),
                )
            }
            val showInterval = model.viewStateFlow.value.roomADPointInfo?.showIntervalMillis ?: return
            delay(showInterval)
            viewStateOf(model).update {
                it.copy(
                    roomADPointInfo = it.roomADPointInfo?.copy(isVisible = true),
                )
            }
        }
    }
}
