/*
 * Turns the KAudio headset callback into a Flow of Booleans that first emits the current headset
 * state, then each change, and removes its listener once the collector stops.
 */
package com.app.hero.ui.page.live.utils

import com.welrafen.kaudio.KAudio
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import logging.AppLogger

fun observeHeadSetState(): Flow<Boolean> = callbackFlow {
    trySendBlocking(KAudio.isHeadSetOn()).onFailure { AppLogger.d(it, "HeadSetStateFlow") }
    val listener = KAudio.HeadSetStateListener { isHeadOn ->
        trySendBlocking(isHeadOn).onFailure { AppLogger.d(it, "HeadSetStateFlow") }
    }
    KAudio.addHeadSetStateListener(listener)

    awaitClose { KAudio.removeHeadSetStateListener(listener) }
}
