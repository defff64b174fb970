package com.app.hero.ui.page.live.utils

import android.content.Context
import app.AppInfo
import app.core.AudioFocusListener
import com.app.hero.model.JsonUtils
import com.app.hero.model.Live
import com.app.hero.model.LiveSong
import com.app.hero.model.SingMode
import com.app.hero.model.SongLive
import com.app.hero.model.UpdateResult
import com.app.hero.ui.page.live.LevelConfig
import com.app.hero.ui.page.live.LevelInfo
import com.app.hero.ui.page.live.LiveInfo
import com.app.hero.ui.page.live.LiveSongFiles
import com.welrafen.kaudio.KAudio
import com.welrafen.okelive.QueueSong
import image.ImageUrls
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import app.model2.MediaItem
import request.UpdateRequest
import track.TrackEvent
import user.UserIds
import app.dao.QueueStore
import app.gift3.SongPlayer
import youtube.player.YouTubePlayerView2

class OkeLiveSdk(
    private val delegate: LiveRoomHelper,
    private val audioController: AudioController,
    private val songRepository: LiveUserCache,
    private val liveInfoFlow: StateFlow<LiveInfo>,
    private val currentSongFlow: StateFlow<LiveCurrentSong>,
    private val liveFlow: StateFlow<Live>,
    private val songListFlow: Flow<List<LiveSong>>,
    private val queueSizeFlow: Flow<Int>,
    private val decorateCountFlow: Flow<Int>,
    private val viewerCountFlow: Flow<Int>,
    private val rewardFlow: SharedFlow<CarItem>
) :
    LiveSdk,
    LiveRoomHelper,
    VolumeControl,
    LiveListenerAdapter(),
    AudioFocusListener,
    DeviceInfo,
    KAudio.HeadSetStateListener {

    private var mode = 0
    private var speechRes = 0f
    private var active = false

    private lateinit var activeState: RoomUser
    private var helper: BgMusicPlayer? = null
    private var listener: LiveRoomSession? = null
    private var youTubeManager: YouTubeManager? = null
    private var config: LevelConfig? = null
    private var actionHandler: ActionHandler? = null
    private var audioEngine: SongPlayer? = null

    override fun getLevel(levelIcon: String): LevelInfo {
        // First level whose icon matches; the empty level when no config is set or nothing
        // matches.
        return config?.levels()?.values?.firstOrNull { it.icon == levelIcon } ?: LevelInfo.empty()
    }

    override fun prefetchUser(scope: CoroutineScope, userId: Long) {
        songRepository.prefetchUser(userId, scope)
    }

    override suspend fun applyVolume(volume: Float) {
        audioController.applyVolume(volume)
    }

    override fun addTempos(list: List<String>) {
        tempoList += list
    }

    override fun stopBgMusic() {
        helper?.stop()
    }

    override fun observeLive(): StateFlow<Live> = liveFlow

    override fun startRoomSession() {
        listener?.start()
    }

    override fun setLeadSongFilePath(path: String) {
        getLiveClient().setLeadSongFilePath(path, 3)
    }

    override fun getRoomSession(): RoomSession = delegate.getRoomSession()

    override fun setSysVolume(volume: Float) {
        getLiveClient().setSysVolume(volume)
    }

    override fun refresh() {
        launchSafe { eventFlow.emit(CarItem.RefreshEvent) }
    }

    override fun getSessionState(): SessionState {
        return getKeyPlayer()
    }

    fun getCurrentUser(): UserInfo? {
        return getUserById(activeState.userId)
    }

    override fun observeCurrentSong(): StateFlow<LiveCurrentSong> = currentSongFlow

    override suspend fun loadVolume(): Float? = audioController.loadVolume()

    override fun observeViewerCount(): Flow<Int> = viewerCountFlow

    override fun giveUpSing() {
        getLiveClient().giveupSing()
    }

    override fun observeRewards(): SharedFlow<CarItem> = rewardFlow

    override fun observeQueueSize(): Flow<Int> = queueSizeFlow

    override fun setBgMusicList(list: List<MediaItem>) {
        helper?.setPlaylist(list)
    }

    /**
     * Null until a room session listener exists.
     */
    override fun observeState(): StateFlow<PlayerState>? =
        listener?.observeState()

    override fun observeDecorateCount(): Flow<Int> = decorateCountFlow

    /**
     * Null until a background music player exists.
     */
    override fun observeBgMusicState(): StateFlow<BgMusicState>? =
        helper?.observeState()

    override fun isActive(): Boolean = active

    override fun observeUserFlag(userId: String): Flow<Boolean> =
        songRepository.observeUserFlag(UserIds.parse(userId))

    override fun observeLiveInfo(): StateFlow<LiveInfo> = liveInfoFlow

    override suspend fun updateSong(id: Long, data: UpdateRequest): UpdateResult =
        songRepository.updateSong(id, data)

    override suspend fun saveVolume(volume: Float) {
        audioController.saveVolume(volume)
    }

    override fun getPlaybackSettings(): YouTubePlayerView2? {
        return youTubeManager?.getPlaybackSettings()
    }

    override fun addSong(info: SongLive) {
        launchSafe {
            // No song is queued until joinRoom has produced a valid room user.
            if (activeState.invalid) return@launchSafe
            val songSettings = getLiveInfoStrict().songSettings
            val song = RoomSong(activeState, info, info.mode, info.level, info.key, songSettings)
            // A song that cannot be serialized is dropped silently and not tracked.
            val json = JsonUtils.toJson(song) ?: return@launchSafe
            val bytes = json.toByteArray(Charsets.UTF_8)
            // Chorus type 0 means no chorus: used for Normal mode or when the room has chorus
            // disabled.
            val chorusType: Byte =
                if (song.mode == SingMode.Normal || !getLiveInfoStrict().chorusEnabled) 0
                else getLiveInfoStrict().chorusType
            // Scoring (3) only for non-chorus songs that do not skip score in a room with scoring
            // on; otherwise 0.
            val scoreMode =
                if (song.mode != SingMode.Chorus && !song.skipScore && getLiveInfoStrict().scoreEnabled) 3 else 0
            getLiveClient().addSong2(bytes, songIndex, chorusType, scoreMode.toByte())
            getTracker().track(TrackEvent.Live.AddSong) { song }
        }
    }

    override fun observeSongVotes(iid: Long): Flow<Int> =
        getQueueStore().observeVotes(iid)

    override fun getAudioController(): AudioController = delegate.getAudioController()

    override fun getContext(): Context = delegate.getContext()

    /**
     * The room id is the value kept in mode.
     */
    override val roomId: Int get() = mode

    override fun joinRoom() {
        launchSerial {
            val liveInfo = getLiveInfoStrict()
            getLastActiveTime().setTime(System.currentTimeMillis())
            // Taken before switchRoom runs, so it compares the room held until now with the one
            // being joined.
            val mSameRoom = roomId == liveInfo.roomId
            getKariokeMachine().update { PlayStatus.Connecting }

            val avatar = ImageUrls.getInstance().getAvatarUrl(currentUserId)
            val roomUser = RoomUser(
                userId,
                liveInfo.userName,
                avatar,
                liveInfo.userLevel,
                liveInfo.wealthLevel,
                AppInfo.versionCode(),
                AppInfo.versionName(),
                liveInfo.levelIcon,
                liveInfo.fansLevel,
                liveInfo.medalIcon,
                liveInfo.fansClub?.name,
                liveInfo.fansClub?.color,
                liveInfo.fansClub?.icon,
                liveInfo.frameUrl,
                liveInfo.vipType,
                liveInfo.nobleType
            )
            // Set before the room switch and before addSong or getCurrentUser read it; activeState
            // is lateinit, so reading it before the first joinRoom throws.
            activeState = roomUser
            switchRoom(liveInfo.roomId)
            // Same room: status goes Connecting, Reconnecting, then Connecting again after exit,
            // with queue and caches kept.
            if (mSameRoom) {
                // Same room: only reconnect, the queue and caches stay as they are
                getKariokeMachine().update { PlayStatus.Reconnecting }
            } else {
                // New room: the stored queue for roomId is cleared first, then the queue and
                // played list are loaded and synced, so no entries from the previous room survive.
                val store = getQueueStore()
                store.clearRoom(roomId)
                store.loadQueue(roomId)
                store.loadPlayed(roomId)
                store.sync()
                songRepository.clearCache(liveInfo.ownerId)
                getRoomHistory().save(liveInfo)
            }

            // The old connection is always closed before the client is reconfigured, even when
            // rejoining the same room.
            getLiveClient().exit()
            getKariokeMachine().update { PlayStatus.Connecting }

            val liveClient = getLiveClient()
            val heartbeatJson = JsonUtils.toJson(roomUser)
            // Null when the user cannot be serialized; enterRoom then gets a null payload instead
            // of aborting.
            val bytes = heartbeatJson?.toByteArray()
            // Server URL, heartbeat and buffer times must be set before enterRoom, which uses them
            // for the new connection.
            liveClient.setUrl(liveInfo.serverUrl)
            liveClient.setHeartbeatTime(liveInfo.heartbeatTime)
            liveClient.setKStartBufTime(liveInfo.kStartBufTime)
            // Any non-zero result marks the join as Failed; on zero the status stays Connecting
            // here.
            if (enterRoom(liveClient, liveInfo.roomId, userId, bytes) != 0) {
                getKariokeMachine().update { PlayStatus.Failed }
            }
        }
    }

    override fun getQueueStore(): QueueStore = delegate.getQueueStore()

    suspend fun resetAudio() {
        audioController.reset()
    }

    /**
     * Checks a single id through the batch lookup.
     */
    override suspend fun containsId(id: Long): Boolean = songRepository.containsIds(longArrayOf(id))

    override fun addListener(listener: LiveEvent.Listener) {
        listeners.add(listener)
    }

    override fun playBgMusic(id: String) {
        helper?.play(id)
    }

    override fun removeListener(listener: LiveEvent.Listener) {
        listeners.remove(listener)
    }

    override fun observeSongList(): Flow<List<LiveSong>> = songListFlow

    fun setActive(value: Boolean) {
        active = value
    }

    fun setSpeechRes(iSpeechRes: Float) {
        speechRes = iSpeechRes
    }

    override fun onBgMusicChangedEnd(aBgId: String?) {
        helper?.onBgMusicChangedEnd(aBgId)
    }

    override fun onGetBgMusicFileNameCallBack(aBgId: String?): String? {
        return helper?.onGetBgMusicFileNameCallBack(aBgId)
    }

    override fun onGetSongFileName(aSong: QueueSong?): String? {
        val roomSong = aSong?.toRoomSong()
        // Null when no song is given or it maps to no song file.
        return roomSong?.let { LiveSongFiles.toSongFile(it) }?.let { tempoChart.getFileName(it) }
    }

    override fun onPlayAmbientEnd(atId: Int) {
        helper?.onAmbientEnd(atId)
    }
}
