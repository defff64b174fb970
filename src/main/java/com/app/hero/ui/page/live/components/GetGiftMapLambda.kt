/*
 * Selector that returns the gift map of a gift view state, keyed by integer index.
 */
package com.app.hero.ui.page.live.components

import app.gift.GiftInfo
import app.gift.LiveGiftViewState

internal object GetGiftMapLambda : Function1<LiveGiftViewState, Map<Int, GiftInfo>> {
    override fun invoke(state: LiveGiftViewState): Map<Int, GiftInfo> = state.giftMap
}
