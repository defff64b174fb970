package com.app.hero.ui.page.live.utils

import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.map
import com.app.hero.model.JsonUtils
import com.app.hero.model.LiveSong
import com.app.hero.model.LiveSongItem
import com.app.hero.model.isBackupsSong
import com.app.hero.ui.page.live.audience.LivePublicChatMsgItem
import com.welrafen.kaudio.KAudio
import com.welrafen.okelive.OkeLive
import kotlin.ranges.coerceAtMost
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import app.core.AudioFocusListener
import nl.AppLogger
import audio.volume.AudioVolumeController
import app.gift3.SongPlayer
import app.paging2.newPager

class OkeLiveSdk private constructor(delegate: LiveRoomHelper) :
    LiveListenerAdapter(),
    LiveSdk,
    LiveRoomHelper by delegate,
    VolumeControl,
    AudioFocusListener,
    KAudio.HeadSetStateListener,
    LivePlayerListener {

    /**
     * These delegate through peerP2P by property name, so each name must appear in both operator
     * functions below or every access throws.
     */
    override var useLeadSong: Boolean by peerP2P

    override var amationVolume: Float by peerP2P

    /**
     * Reads always return 0f and writes only log a warning, so eq never reaches the SDK.
     */
    override var eq: Float by peerP2P

    override var key: Int by peerP2P
    override var leadSongPublic: Boolean by peerP2P

    override var phoneMonitorOn: Boolean by peerP2P

    private var youTubeManager: YouTubeManager? = null
    private var helper: BgMusicPlayer? = null
    private var audioEngine: SongPlayer? = null

    private var cachedDuration = 0f

    override val duration: Float
        get() {
            // A positive duration is cached once it is known
            val fromSdk = cachedDuration.takeIf { it > 0 }
            if (fromSdk != null) return fromSdk

            val playingSong = observeCurrentSong().value
            val sdkDuration = when {
                // Only an online, non-backup song with a YouTube manager uses the YouTube player;
                // otherwise the audio engine answers, falling back to peerP2P.
                playingSong?.takeUnless { it.isBackupsSong || !it.isOnline } != null &&
                        youTubeManager != null -> youTubeManager!!.getDuration()

                else -> audioEngine?.getDuration() ?: peerP2P.duration
            }.toFloat()
            // A zero or negative result is stored but not trusted, so the next read queries the
            // players again.
            cachedDuration = sdkDuration
            return sdkDuration
        }

    override val position: Float
        get() {
            val playingSong = observeCurrentSong().value
            return when {
                playingSong?.takeUnless { it.isBackupsSong || !it.isOnline } != null &&
                        youTubeManager != null -> youTubeManager!!.getCurrentTime()

                else -> audioEngine?.getPosition() ?: peerP2P.position
            }.toFloat()
        }

    override fun setPitch(value: Float) {
        val playingSong = roomCurrentSong.value
        when {
            // Online songs are played by the YouTube player
            playingSong?.takeUnless { it.isBackupsSong || !it.isOnline } != null -> {
                youTubeManager?.setVolume(value)
            }

            else -> {
                peerP2P.acommpanyVolume = value
            }
        }
    }

    override fun setVolume3(volume: Float) {
        // The SDK is written only on change, but the player always gets the volume.
        if (peerP2P.listenerVolume != volume) peerP2P.listenerVolume = volume
        livePlayer().setVolume3(volume)
    }

    override suspend fun skipTo(target: LiveSong) {
        // A missing honor duration is sent as 0.
        peerP2P.prioritySong(target.iid, roomInfo.honorDuration ?: 0L, roomInfo.isSuperRoom, 1)
    }

    override suspend fun requestToken(): String {
        return tokenHelper.requestRtcToken(itemDao().getIds())
    }

    override suspend fun releaseSession() {
        helper?.release()
    }

    override fun resetSession() {
        AppLogger.info("onNextShowFullWebView")
        if (pendingSongs.isEmpty()) {
            AppLogger.info("onNextShowFullWebView no msg in task array")
            return
        }
        // The queue is taken from the front, one entry per call.
        val first = pendingSongs.removeFirstOrNull()
        if (first != null) {
            val log = JsonUtils.toJsonString(first)
            AppLogger.info("onNextShowFullWebView msg: $log")
            // emit suspends, so it runs in a launched coroutine.
            launch { fullWebViewFlow.emit(first) }
        } else {
            AppLogger.info("onNextShowFullWebView no msg to process")
        }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun observePagedAudience(scope: CoroutineScope): Flow<PagingData<LivePublicChatMsgItem>> {
        val pager = newPager(builder = {
            itemDao().pagingAll(roomId)
        })
        // The pager is cached before combining, so new singer ids re-map the loaded pages instead
        // of reloading them; flatMapLatest drops the lookup for a song that is no longer current.
        return pager.cachedIn(scope).combine(observeCurrentSong().flatMapLatest { song -> observeSingerIds(song) }) { page, singerIds ->
            page.map { toAudienceItem(it, singerIds) }
        }.cachedIn(scope).flowOn(Dispatchers.IO)
    }

    override fun onLmStatusChanged(lmOn: Boolean) {
        // Without a current song nothing is sent.
        val playingSong = observeCurrentSong().value ?: return
        peerP2P.setLmSwitch(playingSong.iid, serverTime, lmOn)
    }

    override fun onResult(result: LoadState) {
        when (result) {
            LoadState.Loading -> {
                _stateFlow.update { PlayStatus.Pause }
            }

            LoadState.Idle -> {
                // Idle only settles the Pause set by Loading, into Paused or Playing per isPaused;
                // any other status is kept.
                _stateFlow.update { order ->
                    when (order) {
                        PlayStatus.Pause -> if (isPaused)
                            PlayStatus.Paused else PlayStatus.Playing

                        else -> order
                    }
                }
            }

            is LoadState.Failure -> {
                _stateFlow.update { PlayStatus.Error(result.throwable) }
            }

            is LoadState.Success -> {
                updateRoomInfo(result.info)
                reset()
            }
        }
    }

    override fun getUserInfo(usrId: String): LiveRole {
        return when {
            // The creator is checked first, so a creator who is also a manager is Owner.
            roomInfo.creatorUserId == usrId -> LiveRole.Owner
            roomInfo.hasManager(usrId) -> LiveRole.Manager
            else -> LiveRole.Member
        }
    }

    @OptIn(FlowPreview::class)
    override fun observeUserPreview(limit: Int): Flow<List<LiveSongItem>> {
        return itemDao().observeRecent(limit)
            .debounce(750L)
            .map { list -> convertLiveSongs(list) }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun observeSongCount(): Flow<Int> {
        // A new user id switches to that user's count and drops the old one.
        return countFlow.flatMapLatest { usrId -> itemDao().observeSongCount(usrId) }
    }
}

// Delegated properties read the OkeLive accessor of the same name
@Suppress("UNCHECKED_CAST")
private inline operator fun <T> OkeLive.getValue(thisRef: Any?, property: KProperty<*>): T =
    when (property.name) {
        "useLeadSong" -> useLeadSong
        "volumeScale" -> volumeScale
        "reverbGain" -> reverbGain
        "amationVolume" -> amationVolume
        "eq" -> {
            // Reading eq always gives 0f.
            AppLogger.warn("[${property.name}] unsupported yet~")
            0f
        }
        "key" -> key
        "highDefinition" -> highDefinition
        "leadSongPublic" -> leadSongPublic
        "recordVolume" -> recordVolume
        "leadSongVolume" -> leadSongVolume
        "phoneMonitorOn" -> phoneMonitorOn
        else -> throw IllegalArgumentException("unsupported property ${property.name}")
    } as T

// Delegated properties write the OkeLive accessor of the same name
private inline operator fun <T> OkeLive.setValue(thisRef: Any?, property: KProperty<*>, value: T) {
    when (property.name) {
        "useLeadSong" -> useLeadSong = value as Boolean
        "volumeScale" -> volumeScale = value as Float
        "reverbGain" -> reverbGain = if (AudioVolumeController.getInstance().isEnabled()) 0.58f else value as Float
        "amationVolume" -> amationVolume = value as Float
        "eq" -> AppLogger.warn("[${property.name}] unsupported yet~")
        "key" -> key = value as Int
        "highDefinition" -> highDefinition = value as Boolean
        "leadSongPublic" -> leadSongPublic = value as Boolean
        "recordVolume" -> {
            val volume = value as Float
            // When the volume controller is enabled the record volume is scaled by 1.5 and capped
            // at 1.5, so 0.5 becomes 0.75 and 1.2 becomes 1.5; otherwise it is stored as given.
            recordVolume = if (AudioVolumeController.getInstance().isEnabled()) (volume * 1.5f).coerceAtMost(1.5f) else volume
        }
        "leadSongVolume" -> leadSongVolume = value as Float
        "phoneMonitorOn" -> phoneMonitorOn = value as Boolean
        else -> throw IllegalArgumentException("unsupported property ${property.name}")
    }
}
