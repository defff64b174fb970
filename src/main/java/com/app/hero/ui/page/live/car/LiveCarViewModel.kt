/*
 * Plays a car animation for each car event in the live room's reward stream. The live room SDK is
 * released when the view model is cleared.
 */
package com.app.hero.ui.page.live.car

import app.carconfig.CarEvent
import app.carconfig.RemoteCarRepository
import com.app.hero.ui.page.live.utils.LiveRoomSdk
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance

class LiveCarViewModel(
    carRepository: RemoteCarRepository,
    private val okeLive: LiveRoomSdk
) : CarViewModel(carRepository) {
    init {
        collectCars()
    }

    override fun onCleared() {
        super.onCleared()
        okeLive.release()
    }

    private fun collectCars() {
        launch {
            okeLive.observeRewards()!!
                .filterIsInstance<CarEvent>()
                .collectLatest {
                    playCarAnim(it)
                }
        }
    }
}
