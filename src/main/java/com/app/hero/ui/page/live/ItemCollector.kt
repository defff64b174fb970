/*
 * Takes LiveReward items, appends each one's rewardId to the model's song queue, and shows the
 * next reward when none is currently displayed.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.LiveReward
import kotlinx.coroutines.flow.FlowCollector

class ItemCollector(
    private val model: LiveViewModel
) : FlowCollector<LiveReward> {
    override suspend fun emit(value: LiveReward) {
        onItemAdded(value)
    }

    suspend fun onItemAdded(liveRewardItem: LiveReward) {
        // Locks on the queue itself so concurrent adds do not interleave.
        synchronized(model.getSongQueue()) {
            model.getSongQueue().add(liveRewardItem.rewardId)
        }
        if (model.viewStateFlow.value.roomReward.value == null) {
            model.showNextReward()
        }
    }
}
