package com.app.hero.ui.page.live.utils

import app.gift.GiftInfo
import app.gift.GiveGiftResult
import com.app.hero.model.ExtendedSong
import com.app.hero.model.Live
import com.app.hero.model.LiveSong
import com.app.hero.model.ModelMarker
import com.app.hero.model.SongLive
import com.app.hero.model.UserInfo
import com.app.hero.ui.page.live.LevelConfig
import com.app.hero.ui.page.live.LiveInfo
import com.app.hero.ui.page.live.audience.LivePublicChatMsgItem
import app.entity.OkeLiveUserData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.c0_2
import kotlinx.coroutines.flow.g_2
import kotlinx.coroutines.flow.m0_2
import youtube.player.YouTubePlayerView2
import app.paging.r0_2

/**
 * A single live-room surface that combines the room API, listeners, playback, events, dialogs and
 * player flags.
 */
interface LiveSdk : LiveRoomApi, androidx.lifecycle.r_2, LiveRoomListener,
    AgreementPresenter, PlaybackControl, LiveEventSource,
    ConfirmDialog, PlayerFlags {

    fun getSong(iid: Long): LiveSong?

    fun getUserSong(userId: String): LiveSong?

    suspend fun getSongDetail(id: Long): ExtendedSong?

    suspend fun updateSong(id: Long, data: OkeLiveUserData): ExtendedSong?

    suspend fun exists(id: Long): Boolean

    suspend fun skipTo(target: LiveSong?)

    fun updateSongInfo(info: SongLive?)

    fun configure(cfg: LevelConfig?)

    fun onResult(result: LoadState)

    fun moveSong2(iid: Long, index: Long)

    fun clearSongs()

    fun removeSong(iid: Long)

    fun setHighDefinition2(hd: Boolean)

    fun pinSong(iid: Long)

    fun applyResource(resource: ModelMarker?)

    fun getDuration(): Float

    fun getPosition(): Float

    fun reset()

    fun resetSession()

    fun setBlockedWords(list: List<String>)

    fun close()

    fun release(force: Boolean = false)

    fun setActive(value: Boolean)

    fun selectUser(userId: Long)

    fun setLiveInfo(info: LiveInfo?)

    fun getPlaybackSettings(): YouTubePlayerView2?

    fun startSession()

    suspend fun loadText(): String

    suspend fun sendText(text: String)

    suspend fun giveGift(target: UserInfo, giftInfo: GiftInfo, count: Int, result: GiveGiftResult)

    fun observeViewerCount(): g_2<Int>

    fun getSessionState(): SessionState?

    fun observeFollowing(userId: String): g_2<Boolean>

    /**
     * asc defaults to false, so callers get the non-ascending order unless they ask.
     */
    fun priorityList(iid: Long, asc: Boolean = false): g_2<r0_2<ExtendedSong>>

    fun observeSongVotes(iid: Long): g_2<Int>

    fun observeSongList(): g_2<List<LiveSong>>

    fun observePagedAudience(scope: CoroutineScope): g_2<r0_2<LivePublicChatMsgItem>>

    fun observeState(): m0_2<LiveInfo?>

    /**
     * Defaults to five entries.
     */
    fun userPreview(limit: Int = 5): g_2<List<ExtendedSong>>

    fun bindUser(scope: CoroutineScope, userId: Long)

    fun observeLikeCount(): g_2<Int>

    fun observeLive(): m0_2<Live?>

    fun observeSignals(): m0_2<LiveEvent?>

    /**
     * Both the channel and its items may be null, so callers must handle both.
     */
    fun getErrors(): c0_2<Throwable?>?

    fun observeCurrentSong(): m0_2<LiveCurrentSong>?

    fun observeNotices(): c0_2<LiveGift?>?

    fun observeQueueSize(): g_2<Int>

    /**
     * Both the channel and its items may be null.
     */
    fun observeRewards(): c0_2<CarItem?>?
}
