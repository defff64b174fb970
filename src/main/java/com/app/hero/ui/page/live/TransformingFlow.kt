/*
 * Adapts a flow of RemoteLevelCfg into a flow of LevelConfig by collecting the source with
 * LiveRoomRepository's SummaryCollector, which is handed the downstream collector on each collect.
 */
package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import com.app.hero.ui.page.live.LiveRoomRepository.RemoteLevelCfg
import com.app.hero.ui.page.live.LiveRoomRepository.SummaryCollector

internal class TransformingFlow(
    private val source:Flow<RemoteLevelCfg>
):Flow<LevelConfig>{
    override suspend fun collect(collector:FlowCollector<LevelConfig>){
        source.collect(SummaryCollector(collector))
    }
}
