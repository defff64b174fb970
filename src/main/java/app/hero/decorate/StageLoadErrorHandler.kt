/*
 * Logs a stage-load throwable under a fixed tag, then emits null on the receiver collector, so
 * downstream gets no stage instead of an error.
 */
package app.hero.decorate

import app.crypto.logDebugThrowable
import com.app.hero.ui.page.live.RoomStageBG
import kotlinx.coroutines.flow.FlowCollector
import logging.AppLogger

class StageLoadErrorHandler {

    suspend operator fun FlowCollector<RoomStageBG?>.invoke(
        throwable: Throwable,
    ) {
        AppLogger.logDebugThrowable(
            throwable
        ) {
            "loadRoomStageBG"
        }
        emit(null)
    }

}
