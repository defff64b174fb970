/*
 * Cold flow of each CompereState's bgmId: every collect subscribes to the source anew and relays
 * through MapToStringCollector.
 */
package com.app.hero.ui.page.live.compere.hostMusic

import com.app.hero.ui.page.live.utils.CompereState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StringFlowMapper(private val source: Flow<CompereState>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(MapToStringCollector(collector))
    }
}
