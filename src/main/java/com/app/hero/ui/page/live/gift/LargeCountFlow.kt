/*
 * Wraps an Int flow, filtering it through LargeCountCollector so that collectors see only positive
 * values, in upstream order.
 */
package com.app.hero.ui.page.live.gift

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LargeCountFlow(private val upstream: Flow<Int>) : Flow<Int> {

    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(LargeCountCollector(collector))
    }
}
