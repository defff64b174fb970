package com.app.hero.ui.page.live

import com.app.hero.ui.R
import app.flow3.AlertProperties
import com.app.hero.ui.page.live.LiveEvent as LmContract

/**
 * Each branch returns, so at most one manager call runs per event.
 */
internal suspend fun LiveEventHandler(event: LmContract.LmEvent, model: LiveViewModel) {

    if (event == LmContract.LmStart) {
        LiveViewModel.getLiveManager(model).onRoomClosed()
        return
    }

    if (event is LmContract.LmAccept) {
        LiveViewModel.getLiveManager(model).onUserMuted(event.userId)
        return
    }

    if (event is LmContract.LmExit) {
        LiveViewModel.getLiveManager(model).onUserLeft(event.userId)
        return
    }

    if (event is LmContract.LmSwitch) {
        LiveViewModel.getLiveManager(model).onLmStatusChanged(event.lmOn)
        return
    }

    if (event is LmContract.LmMute) {
        // Muting everyone only shows a prompt dialog and does not change the manager's mute state.
        if (event.allMute) {
            LiveViewModel.showDialog(
                model,
                AlertProperties(
                    R.string.dia_warm_prompt,
                    R.string.lm_mute_all_tips,
                    confirmRes = R.string.dia_ok_str,
                )
            )
        } else {
            // The signed-in user's id goes with the mute change.
            LiveViewModel.getLiveManager(model).onMuteChanged(event.mute, LiveViewModel.getServerTime(model))
        }
        return
    }

    // Events matching no branch are ignored.
    if (event == LmContract.LmClose) {
        LiveViewModel.getLiveManager(model).onPause()
        return
    }
}
