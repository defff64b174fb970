package app.core

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import gj.a
import gj.b
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.f

fun LifecycleOwner.lifecycleStateFlow() = lifecycle.lifecycleStateFlow()

/**
 * 基于生命周期的Flow，生命周期变化时通知订阅者
 */
fun Lifecycle.lifecycleStateFlow(): Flow<Lifecycle.State> {
    return f {
        val observer = object : LifecycleEventObserver {
            // Every event emits the owner's current state rather than the event itself.
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) = sendState(source)

            fun sendState(source: LifecycleOwner) {
                b(source.lifecycle.b())
            }

        }
        this@lifecycleStateFlow.a(observer)
        // The observer is removed when collection ends, so each collector registers its own and
        // none outlives it.
        a {
            this@lifecycleStateFlow.c(observer)
        }
    }
}
