/*
 * Turns a Float flow into an Int flow; each value goes through CoerceAtLeastZeroCollector before
 * it reaches the downstream collector.
 */
package com.app.hero.ui.page.live.singContent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MappedIntFlow(
    private val source: Flow<Float>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        val coercing = CoerceAtLeastZeroCollector<Int>(collector)
        source.collect(coercing)
    }
}
