/*
 * Collects the message-set flag flow for one code and forwards each new value to the matching
 * micState setter, logging every update.
 */
package com.app.hero.ui.page.live.utils

import logging.AppLogger

internal suspend fun collectMsgSet(code: Int, sdk: OkeLiveSdk) {
    RoomMsgSet.observe(code).collect { boolean: Boolean ->
        AppLogger.e("observeMsgSet $code $boolean")
        // Codes other than 0–3, 100 and 101 are still collected and logged but change no state.
        when (code) {
            0 -> sdk.micState.setMsgSet0(boolean)
            1 -> sdk.micState.setMsgSet1(boolean)
            2 -> sdk.micState.setMsgSet2(boolean)
            3 -> sdk.micState.setMsgSet3(boolean)
            100 -> sdk.micState.setMsgSet100(boolean)
            101 -> sdk.micState.setMsgSet101(boolean)
        }
    }
}
