/*
 * Forwards each number downstream as whether it is positive; toInt truncates first, so 0.9 gives
 * false.
 */
package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.FlowCollector

class PositiveCountCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Number> {
    override suspend fun emit(value: Number) {
        downstream.emit(value.toInt() > 0)
    }
}
