/*
 * Collector that turns each LiveInfo into nextRoomExp minus curRoomExp and emits the result
 * downstream.
 */
package com.app.hero.ui.page.live.components

import com.app.hero.ui.page.live.LiveInfo
import kotlinx.coroutines.flow.FlowCollector

// 将 LiveInfo 映射为下一经验值与当前经验值的差值
class RemainingTimeMapper<T>(private val downstream: FlowCollector<Long>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The cast throws for any value that is not a LiveInfo; for example, next 1200 and current
        // 900 emit 300.
        val remainingTime = (value as LiveInfo)
            .nextRoomExp - value.curRoomExp
        downstream.emit(remainingTime)
    }
}
