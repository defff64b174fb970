/*
 * Turns a flow of numbers into a flow of Booleans by collecting the source through
 * PositiveCountCollector, one wrapper per collection.
 */
package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CountPositiveFlow(private val source: Flow<Number>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(PositiveCountCollector(collector))
    }
}
