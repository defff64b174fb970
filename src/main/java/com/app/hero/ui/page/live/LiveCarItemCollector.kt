/*
 * Receives car items from a flow and turns two kinds into view-model actions. A room level-up item
 * becomes a LiveRoomLevelUp view intent carrying its intro and icon URL. A clear event opens a
 * prompt dialog with an OK button. Every other item is ignored.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.CarItem
import com.app.hero.ui.page.live.utils.RoomPopupContent
import app.flow3.AlertProperties
import kotlinx.coroutines.flow.FlowCollector

class LiveCarItemCollector(private val viewModel: LiveViewModel) : FlowCollector<CarItem> {
    override suspend fun emit(value: CarItem) {
        handleEvent(value)
    }

    private suspend fun handleEvent(p: CarItem) {
        when (p) {
            is RoomPopupContent.LiveRoomLevelUp -> {
                viewModel.emitViewIntent(RoomEvent.LiveRoomLevelUp(p.lvIntro, p.lvIconUrl))
            }

            // ClearEvent is matched by equality rather than by type, unlike the level-up branch
            // above.
            CarItem.ClearEvent -> {
                viewModel.showDialog(
                    AlertProperties(
                        titleRes = R.string.dia_prompt_str,
                        textRes = R.string.be_manager_del_song,
                        confirmRes = R.string.dia_ok_str
                    )
                )
            }

            else -> {

            }
        }
    }

}
