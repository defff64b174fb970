/*
 * Drives the integral popup's balance display by passing each distinct balance value to
 * BalanceViewUpdater.
 */
package com.app.hero.ui.page.live.components

import app.gift.FreeGiftCount
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

// 收集余额变化并更新视图
internal class BalanceCollector(
    private val balance: Flow<FreeGiftCount>,
    private val popup: GiftPanel.IntegralPopup,
) {
    /**
     * collectLatest cancels an update still running when a newer balance arrives; this suspends
     * until the flow ends or the caller is cancelled.
     */
    suspend operator fun invoke() = balance.distinctUntilChanged().collectLatest(BalanceViewUpdater(popup))
}
