/*
 * Passes each Float on to an Int collector, cut toward zero by toInt and then raised to at least
 * 0, so 3.9 becomes 3 and -2.5 becomes 0.
 */
package com.app.hero.ui.page.live.singContent

import kotlinx.coroutines.flow.FlowCollector

internal class CoerceAtLeastZeroCollector<T>(
    private val collector: FlowCollector<Int>
) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        val coerced = value.toInt().coerceAtLeast(0)
        collector.emit(coerced)
    }
}
