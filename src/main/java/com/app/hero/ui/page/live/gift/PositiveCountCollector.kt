/*
 * Passes each emitted value downstream only when it is above zero; other values are skipped
 * without error.
 */
package com.app.hero.ui.page.live.gift

import kotlinx.coroutines.flow.FlowCollector

internal class PositiveCountCollector(private val downstream: FlowCollector<Int>) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (value > 0) {
            downstream.emit(value)
        }
    }
}
