/*
 * Gathers the room's operations into one interface. Engine settings are mutable properties, and
 * session setup and teardown, token and gift lookups are suspend calls. Counts, user flags, errors
 * and room info come as flows, and the queue and room users come as paged data.
 */
package com.app.hero.ui.page.live.utils

import app.entity.LivePrivateChatConvoDetail
import app.gift.GiftInfo
import app.model2.MediaItem
import androidx.paging.PagingData
import com.app.hero.model.ExtendedSong
import com.app.hero.model.LiveSong
import com.app.hero.model.SongLive
import com.app.hero.ui.page.live.LevelInfo
import com.app.hero.ui.page.live.LiveInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The room's commands and streams that LiveSdk takes over from this part: singing, the queue,
 * background music, link-mic, engine settings and room lookups, as OkeLiveSdk implements them.
 */
interface LiveRoomCommands {
    var eq: Float
    var phoneMonitorOn: Boolean
    val highDefinition: Boolean
    var useLeadSong: Boolean
    var leadSongPublic: Boolean
    var leadSongVolume: Float
    suspend fun stopSession()
    fun skipSong(iid: Long)
    suspend fun prepareSession()
    fun startSinging(hd: Boolean)
    /**
     * The result is a Paging stream, so it should be collected through a paging adapter or
     * cachedIn rather than collected twice.
     */
    fun observeMessages(config: Long, isHot: Boolean): Flow<PagingData<ExtendedSong>>
    fun playBgMusic(id: String)
    suspend fun requestToken(): String
    suspend fun releaseSession()
    fun observeSongCount(): Flow<Int>
    fun getSongByUser(userId: String): LiveSong?
    fun acceptLinkMic(userId: Long)
    fun setMute(mute: Boolean, userId: Long)
    suspend fun releasePlayer()
    fun onStateChanged(value: Boolean)
    /**
     * As a SharedFlow, the errors a collector receives depend on when it subscribes and on the
     * implementation's replay setting.
     */
    fun errors(): SharedFlow<Throwable>
    fun showItem(item: MediaItem)
    suspend fun findGiftInfo(id: Long): GiftInfo?
    fun deleteSong(iid: Long)
    fun hideItem()
    fun moveSong(iid: Long, index: Long)
    fun stopSing()
    fun getLevel(levelIcon: String): LevelInfo
    fun prefetchUser(scope: CoroutineScope, userId: Long)
    fun addTempos(list: List<String>)
    fun stopBgMusic()
    fun startRoomSession()
    fun setLeadSongFilePath(path: String)
    fun setSysVolume(volume: Float)
    fun refresh()
    fun giveUpSing()
    fun setBgMusicList(list: List<MediaItem>)
    fun observeDecorateCount(): Flow<Int>
    fun isActive(): Boolean
    fun observeUserFlag(userId: String): Flow<Boolean>
    /**
     * A StateFlow always holds a current value, so callers can read .value without collecting.
     */
    fun observeLiveInfo(): StateFlow<LiveInfo>
    suspend fun saveVolume(volume: Float)
    fun addSong(info: SongLive)
    fun joinRoom()
    suspend fun containsId(id: Long): Boolean
    fun setUserState(id: String, force: Boolean)
    /**
     * Paging requires a new PagingSource after each invalidation, so a Pager factory should call
     * this every time rather than keep one instance.
     */
    fun fetchRoomUsers(): androidx.paging.PagingSource<Int, LivePrivateChatConvoDetail>
    /**
     * Overloads the parameterless refresh.
     */
    fun refresh(force: Boolean)
    fun setAutoPlay(enabled: Boolean)
    fun follow(userId: Long)
}
