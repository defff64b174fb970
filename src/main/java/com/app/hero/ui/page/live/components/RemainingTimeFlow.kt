/*
 * Flow of the gap between next and current room experience, made by collecting live info through
 * RemainingTimeMapper.
 */
package com.app.hero.ui.page.live.components

import com.app.hero.ui.page.live.LiveInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// 下一经验值与当前经验值差值的流
class RemainingTimeFlow(private val source: Flow<LiveInfo>) :
    Flow<Long> {
    /**
     * Cold: each collect starts a new collection of source.
     */
    override suspend fun collect(collector: FlowCollector<Long>) {
        source.collect(RemainingTimeMapper<LiveInfo>(collector))
    }
}
