/*
 * Builds the gift panel popup flow by combining remaining time, distinct balances and the live
 * room experience gap. Each resulting pair goes to CountdownMessageHandler, and the scope is
 * passed through so that handler can launch balance collection.
 */
package com.app.hero.ui.page.live.components

import android.view.View
import com.app.hero.ui.page.live.LiveInfo
import app.gift.FreeGiftCount
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

// 礼物面板信息收集器，结合余额、倒计时、直播间信息
internal class GiftPanelCollector(
    private val remainingTime: Flow<Long>,
    private val balance: Flow<FreeGiftCount>,
    private val liveInfo: Flow<LiveInfo>,
    private val popup: GiftPanel.IntegralPopup,
    private val view: View,
    private val onShown: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    /**
     * combine waits until all three flows have emitted once, then emits on any change; a balance
     * change re-emits an identical pair because LongPairCombiner drops it.
     */
    override suspend fun invoke(scope: CoroutineScope) = combine(remainingTime,
        balance.distinctUntilChanged(),
        RemainingTimeFlow(liveInfo),
        LongPairCombiner()
    )
        .collectLatest(CountdownMessageHandler(popup, view, onShown, scope, balance))
}
