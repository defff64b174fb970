/*
 * Forwards only positive values to the downstream collector; zero and negatives are silently
 * dropped.
 */
package com.app.hero.ui.page.live.gift

import kotlinx.coroutines.flow.FlowCollector

internal class LargeCountCollector(private val downstream: FlowCollector<Int>) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (value > 0) {
            downstream.emit(value)
        }
    }
}
