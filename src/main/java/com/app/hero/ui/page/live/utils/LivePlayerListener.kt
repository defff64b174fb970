/*
 * Extends the OkeLive player listener with default helpers that turn a player state or play time
 * into one log line.
 */
package com.app.hero.ui.page.live.utils

import com.welrafen.okelive.OkePlayerListener
import com.welrafen.okelive.OkePlayerState
import logging.AppLogger

interface LivePlayerListener : OkePlayerListener {

    /**
     * All three helpers log at error level through AppLogger, whatever the state.
     */
    fun logOkePlayerStateChange(state: OkePlayerState) {
        AppLogger.e("onOkePlayerStateChange $state")
    }

    fun logStreamPlayerStateChange(
        state: OkePlayerState,
        playTime: Float
    ) {
        AppLogger.e("onStreamPlayerStateChange $state $playTime")
    }

    fun logPlayTimeChange(playTime: Float) {
        AppLogger.e("onStreamPlayerPlayTimeChange $playTime")
    }
}
