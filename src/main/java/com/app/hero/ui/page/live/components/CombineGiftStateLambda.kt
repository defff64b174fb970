/*
 * Pairs the gift found at the given index with the auto gift state. The gift is null when the map
 * has no entry for that index.
 */
package com.app.hero.ui.page.live.components

import app.gift.GiftInfo
import app.gift.LiveAutoGifts

internal class CombineGiftStateLambda : suspend (Int, Map<Int, GiftInfo>, LiveAutoGifts?) -> Pair<GiftInfo?, LiveAutoGifts?> {
    override suspend fun invoke(
        index: Int,
        giftMap: Map<Int, GiftInfo>,
        autoGifts: LiveAutoGifts?
    ): Pair<GiftInfo?, LiveAutoGifts?> {
        return Pair(giftMap[index], autoGifts)
    }
}
