/*
 * Selector that returns the auto gift flow held by a gift view state without collecting it.
 */
package com.app.hero.ui.page.live.components

import app.gift.LiveAutoGifts
import app.gift.LiveGiftViewState
import kotlinx.coroutines.flow.Flow

internal object GetGiftFlowLambda : Function1<LiveGiftViewState, Flow<LiveAutoGifts>> {
    override fun invoke(state: LiveGiftViewState): Flow<LiveAutoGifts> = state.autoGiftsState
}
