package com.app.hero.ui.page.live

import com.app.hero.model.ExtendedSong
import com.app.hero.model.LiveSong
import com.app.hero.model.UserInfo
import com.app.hero.ui.page.live.audience.LivePublicChatMsgItem
import com.app.hero.ui.page.live.utils.CarItem
import com.app.hero.ui.page.live.utils.LiveGift
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import androidx.paging.PagingData
import app.flow3.AlertProperties
import com.app.hero.model.Reward

/**
 * Data class copy() is shallow: the stream fields keep the same instances.
 */
data class LiveViewState(
    val gesturesEnabled: Boolean = false,
    val userCount: StateFlow<Int>,
    val songCount: Flow<Int>,
    val publicChatMsg: Flow<PagingData<LivePublicChatMsgItem>>,
    val privateChatUnread: Flow<Boolean>,
    val liveGift: SharedFlow<LiveGift>,
    val roomReward: StateFlow<RoomRewardState?>,
    val roomADPointInfo: RoomADPointInfo? = null,
    val liveCallback: SharedFlow<CarItem>,
    val userPreview: StateFlow<List<ExtendedSong>>,
    val roomStageBG: RoomStageBG? = null,
    val singContent: LiveSingContent = LiveSingContent.NoSingContent,
    val liveUser: UserInfo? = null,
    /** A dialog held until the room dismisses it (LiveEvent.DismissDialog). */
    val pendingDialog: AlertProperties? = null,
    val livePosition: StateFlow<Float>,
    val liveDuration: StateFlow<Float>,
    /** Set once the room has ended for this page; the page then closes. */
    val isLiveEnded: Boolean = false,
    /** The last price paid in the room, shown on the page's score bar. */
    val giftPrice: Reward? = null,
) {
    /** Someone is on the room's stage: a song or a figure show is being performed. */
    val isOnStage: Boolean get() = song != null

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
