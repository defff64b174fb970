/*
 * Routes one link-mic event to the matching live-manager call, or to a dialog when everyone is
 * muted. The checks run in sequence and each matched branch returns at once, so at most one action
 * happens. An event that matches none of them is ignored.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.R
import app.flow3.AlertProperties

internal suspend fun LiveEventHandler(event: LiveEvent.LmEvent, model: LiveViewModel) {

    // The no-argument events are matched by equality, and the rest by type.
    if (event == LiveEvent.LmStart) {
        LiveViewModel.getLiveManager(model).onRoomClosed()
        return
    }

    if (event is LiveEvent.LmAccept) {
        LiveViewModel.getLiveManager(model).acceptLinkMic(event.userId)
        return
    }

    if (event is LiveEvent.LmExit) {
        LiveViewModel.getLiveManager(model).onUserLeft(event.userId)
        return
    }

    if (event is LiveEvent.LmSwitch) {
        LiveViewModel.getLiveManager(model).onLmStatusChanged(event.lmOn)
        return
    }

    if (event is LiveEvent.LmMute) {
        // A mute-all shows a notice and leaves the manager untouched, while a single mute passes
        // the new state along with the server time.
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

    if (event == LiveEvent.LmClose) {
        LiveViewModel.getLiveManager(model).onPause()
        return
    }
}
