/*
 * Relays only the bgmId of each CompereState, which may be null, to the wrapped collector in
 * arrival order.
 */
package com.app.hero.ui.page.live.compere.hostMusic

import com.app.hero.ui.page.live.utils.CompereState
import kotlinx.coroutines.flow.FlowCollector

internal class MapToStringCollector(private val target: FlowCollector<String?>) : FlowCollector<CompereState> {
    override suspend fun emit(value: CompereState) {
        target.emit(value.bgmId)
    }
}
