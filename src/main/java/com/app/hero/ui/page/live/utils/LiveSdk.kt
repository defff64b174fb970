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
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import youtube.player.YouTubePlayerView2
import androidx.paging.PagingData

/**
 * A single live-room surface that combines the room API, listeners, playback, events, room commands and
 * player flags.
 */
interface LiveSdk : LiveRoomApi, androidx.lifecycle.LifecycleEventObserver, LiveRoomListener,
    AgreementPresenter, PlaybackControl, LiveEventSource,
    LiveRoomCommands, PlayerFlags {

    fun getSong(iid: Long): LiveSong?

    fun getUserSong(userId: String): LiveSong?

    suspend fun getSongDetail(id: Long): ExtendedSong?

    suspend fun updateSong(id: Long, data: OkeLiveUserData?): ExtendedSong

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

    fun observeViewerCount(): Flow<Int>

    fun getSessionState(): SessionState?

    fun observeFollowing(userId: String): Flow<Boolean>

    /**
     * asc defaults to false, so callers get the non-ascending order unless they ask.
     */
    fun priorityList(iid: Long, asc: Boolean = false): Flow<PagingData<ExtendedSong>>

    fun observeSongVotes(iid: Long): Flow<Int>

    fun observeSongList(): Flow<List<LiveSong>>

    fun observePagedAudience(scope: CoroutineScope): Flow<PagingData<LivePublicChatMsgItem>>

    fun observeState(): StateFlow<LiveInfo?>

    /**
     * Defaults to five entries.
     */
    fun userPreview(limit: Int = 5): Flow<List<ExtendedSong>>

    fun bindUser(scope: CoroutineScope, userId: Long)

    fun observeLikeCount(): Flow<Int>

    fun observeLive(): StateFlow<Live?>

    fun observeSignals(): StateFlow<LiveEvent?>

    /** The room stream's play status: connecting, reconnecting, playing, paused or failed. */
    fun observePlayStatus(): StateFlow<PlayStatus>

    /**
     * Both the channel and its items may be null, so callers must handle both.
     */
    fun getErrors(): SharedFlow<Throwable?>?

    fun observeCurrentSong(): StateFlow<LiveCurrentSong?>?

    fun observeNotices(): SharedFlow<LiveGift?>?

    fun observeQueueSize(): Flow<Int>

    /**
     * Both the channel and its items may be null.
     */
    fun observeRewards(): SharedFlow<CarItem?>?

    /** The room page tells whether its full-screen web view is on screen. */
    fun setShowFullWebView(show: Boolean)

    fun isPlayerReady(): Boolean

    /** Reloads the signed-in user's own entry in the room's user cache. */
    suspend fun syncUserState()

    /** The room page's state: the room, the signed-in user's role there, the layers shown. */
    val uiState: StateFlow<LiveUiState>

    fun setUiState(state: LiveUiState)

    /** The progress of a long room operation, while one runs. */
    val progressController: ProgressController

    /** Hands a message to the room's chat with the given [MessageType] value as its flag. */
    fun postMessage(msg: LiveMessage, type: Int)

    /** A user who is in the room now, or null. */
    fun getMember(userId: String): RoomMember?

    /** The room's cached user, or a placeholder while it loads. */
    suspend fun getUser(uid: Long): ExtendedSong

    /** Puts a song at the end of the room's queue. */
    suspend fun pushRoomSong(song: RoomSong)

    /** Shows the room background [bgId]; with [save] it is stored as the room's background. */
    fun updateBackground(bgId: String?, save: Boolean = false)

    /** Reloads the room's member list. */
    fun refreshRoomMembers()
}
