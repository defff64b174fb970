package com.app.hero.ui.page.live

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits true while the state is below RESUMED
 */
class LifecycleStateMapper(private val collector: FlowCollector<Boolean>) :
    FlowCollector<Lifecycle.State> {
    override suspend fun emit(value: Lifecycle.State) {
        // RESUMED maps to false; INITIALIZED, CREATED, STARTED and DESTROYED map to true.
        collector.emit(!value.isAtLeast(Lifecycle.State.RESUMED))
    }
}
