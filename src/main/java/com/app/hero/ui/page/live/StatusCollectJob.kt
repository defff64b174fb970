/*
 * Turns player info callbacks into a flow of state codes and feeds them to ExitOnStatusCollector,
 * so the activity closes on states 1 and 2.
 */
package com.app.hero.ui.page.live

import app.room.callback.PhoneCallListener
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.callbackFlow
import app.overlay.PlayerManager

class StatusCollectJob(
    private val activity: LiveActivity
) {
    suspend fun run() {
        callbackFlow {
            // The error string is dropped; trySendBlocking waits for buffer space instead of
            // losing a state.
            PlayerManager.getInstance().bindInfoListener(PhoneCallListener { state: Int, err: String? ->
                trySendBlocking(
                    state
                )
            })
            // Unregister the listener once the collector goes away.
            awaitClose {
                PlayerManager.getInstance().bindInfoListener(null)
            }
        }.collect(
            ExitOnStatusCollector(activity)
        )
    }
}
