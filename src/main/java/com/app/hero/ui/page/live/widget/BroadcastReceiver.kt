/*
 * Turns broadcasts for the given actions into a Flow of Intents. Collecting the flow registers a
 * receiver on this Context, each received Intent is pushed into the flow, and cancelling the
 * collection unregisters the receiver.
 */
package com.app.hero.ui.page.live.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import logging.AppLogger

fun Context.collectBroadcastReceiver(vararg actions: String): Flow<Intent> = callbackFlow {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A failed send is logged rather than thrown, for example once the flow has been
            // closed.
            trySendBlocking(intent)
                .onFailure { AppLogger.d(it, "BroadcastReceiver") }
        }
    }
    val filter = IntentFilter()
    actions.forEach { filter.addAction(it) }
    registerReceiver(receiver, filter)
    // Keeps the flow open until the collector cancels, then unregisters the receiver.
    awaitClose { unregisterReceiver(receiver) }
}
