/*
 * Reads the gift flow from a gift view state, serving as the key for distinctUntilChangedBy.
 */
package app.audio.volume

import app.gift.LiveGiftViewState
import com.app.hero.ui.page.live.utils.LiveGift
import kotlinx.coroutines.flow.Flow

object GiftFlowSelector: (LiveGiftViewState)-> Flow<LiveGift> {
    override fun invoke(it: LiveGiftViewState): Flow<LiveGift> {
        return it.liveGift
    }
}
