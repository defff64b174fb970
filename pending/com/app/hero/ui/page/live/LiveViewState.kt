package com.app.hero.ui.page.live

import com.app.hero.model.ExtendedSong
import com.app.hero.model.LiveSong
import com.app.hero.model.UserInfo
import com.app.hero.ui.page.live.audience.LivePublicChatMsgItem
import com.app.hero.ui.page.live.utils.CarItem
import com.app.hero.ui.page.live.utils.LiveGift
import kotlinx.coroutines.flow.c0_2
import kotlinx.coroutines.flow.g_2
import kotlinx.coroutines.flow.m0_2
import app.paging.r0_2

/**
 * Data class copy() is shallow: the stream fields keep the same instances.
 */
data class LiveViewState(
    val gesturesEnabled: Boolean = false,
    val userCount: m0_2<Int>,
    val songCount: g_2<Int>,
    val publicChatMsg: g_2<r0_2<LivePublicChatMsgItem>>,
    val privateChatUnread: g_2<Boolean>,
    val liveGift: c0_2<LiveGift>,
    val roomReward: m0_2<RoomRewardState>,
    val roomADPointInfo: RoomAdPointInfo? = null,
    val liveCallback: c0_2<CarItem>,
    val userPreview: m0_2<List<ExtendedSong>>,
    val roomStageBG: RoomStageBG? = null,
    val singContent: LiveSingContent = LiveSingContent.NoSingContent,
    val liveUser: UserInfo? = null,
    val livePosition: m0_2<Float>,
    val liveDuration: m0_2<Float>,
) {
    /**
     * Recomputed on each read. FigureShow is itself a LiveSong, SongContent gives its current
     * liveSong value, and the when has no else, so new subtypes must be added here.
     */
    val song: LiveSong? get() = when (singContent) {
        is LiveSingContent.FigureShow -> singContent
        is LiveSingContent.SongContent -> singContent.liveSong.value
        LiveSingContent.NoSingContent -> null
    }
}
