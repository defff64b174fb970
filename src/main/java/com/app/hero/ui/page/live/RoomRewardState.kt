package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.Flow
import androidx.paging.PagingData

/**
 * 直播间 最近打赏 列表
 */
data class RoomRewardState(
    val rewardId: String,
    val rewardUser: Flow<PagingData<Any>>? = null,
    val rewardTitle: String? = null,
)
