package com.app.hero.ui.page.live.utils

import com.app.hero.model.ExtendedSong
import com.app.hero.model.Live
import com.app.hero.model.LiveSong
import com.app.hero.ui.page.live.LevelConfig
import com.app.hero.ui.page.live.LevelInfo
import com.welrafen.kaudio.KAudio
import com.welrafen.okelive.OkeLive
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.core.AudioFocusHelper
import app.core.AudioFocusListener
import app.live2.SingReporter
import app.entity.LivePrivateChatConvoDetail

class OkeLiveSdk private constructor(liveContext: LiveRoomHelper) : LiveListenerAdapter(),
    LiveRoomApi2, LiveRoomHelper by liveContext, VolumeControl, AudioFocusListener,
    KAudio.HeadSetStateListener, LivePlayerListener {

    private var autoPlay: Boolean = false
    private var mode: Int = 0
    private var config: LevelConfig? = null
    private var listener: LiveRoomSession? = null
    private var helper: BgMusicPlayer? = null
    private val audioFocus: AudioFocusHelper
    private val songCache = LinkedHashMap<Long, ExtendedSong>()
    private val liveState: kotlinx.coroutines.flow.y_2<Live>
    private val songIdFlow: kotlinx.coroutines.flow.y_2<String>
    private val liveCurrentSong: kotlinx.coroutines.flow.m0_2<LiveCurrentSong>
    private val signals: kotlinx.coroutines.flow.m0_2<LiveEvent>
    private val notices: kotlinx.coroutines.flow.c0_2<LiveGift>
    private val primaryOkeLive: OkeLive
    private val secondaryOkeLive: OkeLive
    private val exceptionHandler: ej.k0_2

    companion object : LiveRoomApi {
        /** Number of callers that obtained the shared instance. */
        private var refCount = 0

        /**
         * Returns the shared instance and counts the caller.
         * @throws IllegalStateException if no instance has been created yet.
         */
        fun get(): LiveRoomApi2 = synchronized("OkeLiveSdk") {
            val sdk = checkNotNull(instance) {
                "no OkeLive instance yet, call fun initialize(_context: OkeLiveContext) first"
            }
            // Both get and initialize count the caller, so each successful call adds one to
            // refCount.
            refCount++
            sdk
        }

        /**
         * Creates the shared instance with [context] if there is none yet, then returns it and
         * counts the caller.
         */
        fun initialize(context: LiveRoomHelper): LiveRoomApi2 = synchronized("OkeLiveSdk") {
            // An existing instance is reused, so the context passed on later calls is ignored and
            // only the first one is kept.
            val sdk = instance ?: OkeLiveSdk(context).also { instance = it }
            refCount++
            sdk
        }

        private fun refresh(force: Boolean) {
            // Release runs in a coroutine, so refresh returns before it finishes, and the instance
            // is read only when the coroutine runs.
            GlobalScope.launch(ej.d1_2.b()) {
                instance?.release(force)
            }
        }

        /**
         * With no instance, each companion query falls back to a default (false, Guest, 0 or an
         * empty badge) and each command does nothing.
         */
        override fun isInRoom(): Boolean = instance?.isInRoom() ?: false

        override fun getUserInfo(usrId: String): LiveRole = instance?.getUserInfo(usrId) ?: LiveRole.Guest

        fun getSessionInfo(): LiveRole = instance?.findUserLiveSong() ?: LiveRole.Guest

        fun countSongsByUser(uid: Long): Int = instance?.countSongsByUser(uid) ?: 0

        override fun getRoomId(): Int = instance?.getRoomId() ?: 0

        override fun setUserFlag(userId: String, addOrDel: Boolean) {
            instance?.setUserFlag(userId, addOrDel)
        }

        override fun getLevelBadge(level: Int): LevelInfo =
            instance?.getLevelBadge(level) ?: LevelInfo.getEmpty()

        override fun isUserBlocked(userId: String): Boolean = instance?.isUserBlocked(userId) ?: false

        override fun sendLiveMsg(msg: LiveMessage, flag: Int, vararg tgtIds: Long) {
            instance?.sendLiveMsg(msg, flag, *tgtIds)
        }
    }

    override fun onPlayAmbientToneCallBack(atId: Int): String? = helper?.getBgMusicFileName(atId)

    override fun onPlayerStateChange(isSing: Boolean, aState: Int) {
        // Report the current song's sound settings when the player enters state 5.
        if (5 == aState) {
            // When no song is current, the report is sent with a null song.
            val value = currentSongFlow.value
            SingReporter.report(value?.song, getPitch(), getTempo(), getGain(), getKey(), getReverb())
        }
    }

    override fun onUpdateCacheUserInfo(ids: LongArray?) {
        // A null id array is ignored and no update is launched.
        if (ids == null) {
            return
        }
        launchSafe {
            // The array is copied before the coroutine starts, so later changes by the caller
            // cannot alter the update.
            userCache.updateUsers(ids.copyOf(), true)
        }
    }

    override fun setUserState(id: String, force: Boolean) {
        helper?.playBgMusic2(id, force)
    }

    /**
     * The song id is read from the flow when this is called, so the paging source does not follow
     * later song changes.
     */
    override fun fetchRoomUsers(): v0.v0_2<Int, LivePrivateChatConvoDetail> =
        liveUserRepository.roomUserPagingSource(getRoomId(), deviceId, songIdFlow.value)

    fun leave() {
        launchSafe {
            liveClient.exit()
        }
    }

    fun setState(state: Int) {
        mode = state
    }

    override fun configure(cfg: LevelConfig) {
        config = cfg
    }

    override fun observeNotices(): kotlinx.coroutines.flow.c0_2<LiveGift> = notices

    override fun getSong(iid: Long): LiveSong? = roomSongs.findByKey(iid)

    /**
     * Without a configure call every level maps to the empty badge.
     */
    override fun getLevelBadge(level: Int): LevelInfo = config?.getLevelInfo(level) ?: LevelInfo.getEmpty()

    override fun observeSignals(): kotlinx.coroutines.flow.m0_2<LiveEvent> = signals

    override fun refresh(force: Boolean) {
        Companion.refresh(force)
    }

    override fun setAutoPlay(enabled: Boolean) {
        autoPlay = enabled
    }

    override fun follow(userId: Long) {
        liveClient.deleteUser(userId)
    }

    /**
     * The check is an exact string match against idSet.
     */
    override fun isUserBlocked(userId: String): Boolean = idSet.contains(userId)
}
