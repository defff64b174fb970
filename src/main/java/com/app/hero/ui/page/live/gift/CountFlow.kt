/*
 * Wraps an Int flow so that collectors receive only values above zero, dropping zero and
 * negatives.
 */
package com.app.hero.ui.page.live.gift

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CountFlow(private val upstream: Flow<Int>) : Flow<Int> {

    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(PositiveCountCollector(collector))
    }
}
