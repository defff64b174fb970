/*
 * Forwards to the wrapped collector only values that are LiveReward instances; null and every
 * other type are dropped.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.LiveReward
import kotlinx.coroutines.flow.FlowCollector

class InstanceFilterCollector(
    private val collector: FlowCollector<Any?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is LiveReward) {
            collector.emit(value)
        }
    }
}
