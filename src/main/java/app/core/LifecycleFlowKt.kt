/*
 * Turns a Lifecycle's state changes into a cold Flow: each collector adds its own observer, which
 * is removed in awaitClose when collection ends.
 */
package app.core

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun LifecycleOwner.lifecycleStateFlow() = lifecycle.lifecycleStateFlow()

/**
 * 基于生命周期的Flow，生命周期变化时通知订阅者
 */
fun Lifecycle.lifecycleStateFlow(): Flow<Lifecycle.State> {
    return callbackFlow {
        val observer = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) = sendState(source)

            fun sendState(source: LifecycleOwner) {
                // trySend drops a state instead of suspending when the buffer is full; addObserver
                // replays events up to the current state, so a new collector gets it right away,
                // maybe more than once.
                trySend(source.lifecycle.currentState)
            }

        }
        this@lifecycleStateFlow.addObserver(observer)
        awaitClose {
            this@lifecycleStateFlow.removeObserver(observer)
        }
    }
}
