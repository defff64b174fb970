/*
 * Adapts a lifecycle-state flow into a boolean flow: each collection wraps the downstream
 * collector in LifecycleStateMapper, so the mapping happens once per emitted state.
 */
package com.app.hero.ui.page.live

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Converts Lifecycle.State to Boolean (true while not resumed)
 */
class LifecycleStateFlow(private val source: Flow<Lifecycle.State>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(LifecycleStateMapper(collector))
    }
}
