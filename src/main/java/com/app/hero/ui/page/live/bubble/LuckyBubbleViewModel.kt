/*
 * Exposes a BubbleState whose bubbles flow is the live room's reward stream narrowed to RoomConfig
 * items, and releases the live room when the view model is cleared. Each collection of bubbles
 * starts a new collection of the reward stream.
 */
package com.app.hero.ui.page.live.bubble

import bubble.BubbleState
import com.app.hero.ui.page.live.utils.LiveRoomSdk
import com.app.hero.ui.page.live.utils.CarItem
import com.app.hero.ui.page.live.utils.RoomConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import app.flow2.SimpleViewModel

class LuckyBubbleViewModel(okeLive: LiveRoomSdk) : SimpleViewModel<BubbleState>() {
    private val liveRoom = okeLive
    /**
     * observeRewards is dereferenced with !! during construction, so a null stream throws before
     * the view model exists.
     */
    private val bubbleState: MutableStateFlow<BubbleState> = MutableStateFlow(
        BubbleState(
            // Only RoomConfig events are passed on as bubbles.
            bubbles = okeLive.observeRewards()!!.let { rewards ->
                object : Flow<RoomConfig> {
                    override suspend fun collect(collector: FlowCollector<RoomConfig>) {

                        rewards.collect(
                            object : FlowCollector<CarItem?> {
                                override suspend fun emit(value: CarItem?) {
                                    // Nulls and other CarItem subtypes are dropped, and RoomConfig
                                    // items are forwarded in arrival order.
                                    if (value is RoomConfig) {
                                        collector.emit(value)
                                    }
                                }
                            }
                        )
                    }
                }
            }
        )
    )

    override fun onCleared() {
        super.onCleared()
        // The live room passed to the constructor is released only after the parent's cleanup has
        // run.
        liveRoom.release()
    }

    override fun createViewState(): MutableStateFlow<BubbleState> {
        return bubbleState
    }


}
