/*
 * Each collect runs source through InstanceFilterCollector, so collectors typed Any? see only
 * LiveReward values.
 */
package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class InstanceFilteredFlow(private val source: Flow<Any?>) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        source.collect(InstanceFilterCollector(collector))
    }
}
