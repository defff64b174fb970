package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each collect wraps the downstream collector in a fresh SummaryCollector.
 */
class TransformingFlow(
    private val source:Flow<LevelConfig>
):Flow<LevelConfig>{
    override suspend fun collect(collector:FlowCollector<LevelConfig>){
        source.collect(SummaryCollector(collector))
    }
}
