/*
 * Finishes the activity when a status of 1 or 2 arrives; other values are ignored.
 */
package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.FlowCollector
import app.live2.LiveRoomManager

class ExitOnStatusCollector(
    private val activity: LiveActivity
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        handleStatus(value)
    }

    fun handleStatus(status: Int) {
        if (status == 1 || status == 2) {
            // Only the current singer reports play state 2 before the activity closes.
            if (LiveRoomManager.getInstance().isCurrentSinger) {
                LiveRoomManager.getInstance()
                    .reportPlayState(2)
            }
            activity.finish()
        }
    }
}
