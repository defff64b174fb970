/*
 * Keeps the first and third combined values as a pair and drops the balance passed between them.
 */
package com.app.hero.ui.page.live.components

import app.gift.FreeGiftCount

// 合并两个 Long 值为 Pair<Long, Long>，中间的余额参数不参与结果
internal class LongPairCombiner : suspend (Long, FreeGiftCount, Long) -> Pair<Long, Long> {
    override suspend fun invoke(first: Long, second: FreeGiftCount, third: Long) = first to third
}
