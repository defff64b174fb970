package com.app.hero.ui.page.live

import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.CarItem
import com.app.hero.ui.page.live.utils.RoomPopupContent
import app.flow3.AlertProperties
import kotlinx.coroutines.flow.FlowCollector

class LiveEventCollector(private val viewModel: LiveViewModel) : FlowCollector<CarItem> {
    override suspend fun emit(value: CarItem) {
        handleEvent(value)
    }

    /**
     * Only level-up popups and song deletion get a response; every other CarItem is silently
     * dropped.
     */
    private suspend fun handleEvent(p: CarItem) {
        when (p) {
            is RoomPopupContent.LevelUpPopup -> {
                viewModel.emitViewIntent(RoomEvent.LevelUp(p.lvIntro, p.lvIconUrl))
            }

            CarItem.DeleteSong -> {
                // The alert sets only a positive button, so it has a single confirm action.
                viewModel.showDialog(
                    AlertProperties(
                        titleAlert = R.string.dia_prompt_str,
                        contentText = R.string.be_manager_del_song,
                        positiveButtonText = R.string.dia_ok_str
                    )
                )
            }

            else -> {

            }
        }
    }

}
