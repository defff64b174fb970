package com.app.hero.ui.page.live.utils

import com.app.hero.model.GiftInfo
import com.app.hero.model.Live
import com.app.hero.ui.page.live.LiveInfo
import com.app.hero.model.RefreshState
import com.app.hero.model.ResourceInfo
import com.app.hero.ui.page.live.LiveMapper
import com.welrafen.kaudio.KAudio
import com.welrafen.okelive.OkeLive
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import logging.AppLogger
import app.core.AudioFocusListener
import app.core.LiveCoroutineScope
import app.core.UserSession
import app.model2.MediaItem
import app.crypto.logError
import app.gift3.SongCache
import app.gift3.SongPlayer
import app.entity.LiveAnimRecord

class OkeLiveSdk(
    private val roomHelper: LiveRoomHelper,
    private val volumeControl: VolumeControl,
    private val primaryLive: OkeLive,
    private val secondaryLive: OkeLive
) : LiveSdkBase(), LiveSdk, LiveRoomHelper by roomHelper, LiveSongControl, AudioFocusListener,
    KAudio.HeadSetStateListener, LivePlayerListener {

    private val scope = LiveCoroutineScope()
    // Queued tasks, run one after another by the worker that reads this channel
    private val tasks = Channel<suspend CoroutineScope.() -> Unit>(Channel.UNLIMITED)
    // Placeholder user that marks a missing room user
    private val invalidUser: RoomUser = RoomUser()
    private val okeLiveLazy: Lazy<OkeLive> = lazy { OkeLive() }
    private val currentSongFlow by lazy { MutableStateFlow<RoomCurrentSong?>(null) }
    private val songCountFlow by lazy { MutableStateFlow(0) }
    private val knownSongIdsLazy = lazy { emptySet<String>() }
    private val refreshStateFlow by lazy { MutableStateFlow(RefreshState()) }
    private val liveState = MutableStateFlow(Live())
    private val liveInfoLazy = lazy { LiveInfo(0, 0, 0L) }
    private val statusText = MutableStateFlow("")
    /**
     * With no replay or buffer, errors emitted while nothing is collecting are dropped.
     */
    private val errorFlow = MutableSharedFlow<Throwable>()
    private val eventBus: LiveSdkEventBus = LiveSdkEventBus()
    private val userCache: UserCache = UserCache()
    /**
     * This is a read-only view of errorFlow, handed out by errors().
     */
    private val sharedErrors: SharedFlow<Throwable> = errorFlow
    private val eventListenersLazy = lazy { CopyOnWriteArraySet<LiveEventSource.Listener>() }

    private var youTubeManager: YouTubeManager? = null
    private var chatChannel: ChatChannel? = null
    private var systemMessages: LiveRoomSystemMessages? = null
    private var roomListener: LiveRoomListener? = null
    private var songPlayer: SongPlayer? = null
    private var enabled = false
    private lateinit var roomUser: RoomUser

    companion object {
        private var counter = 0
        private var instance: OkeLiveSdk? = null
    }

    private fun refreshSongCount() {
        enqueue {
            songCountFlow.update { songQueue().size }
            // A fresh nanoTime timestamp makes each refresh a distinct state, so the StateFlow
            // emits even when the song count has not changed.
            refreshStateFlow.update { it.copy(timestamp = System.nanoTime()) }
        }
    }

    private fun launchDelayed(delayMillis: Long = 7500L) {
        launchSafe { delay(delayMillis) }
    }

    private fun exitLive() {
        enqueue {
            pendingSongIds().clear()
            userCache.clearRoom(liveRoomModel().roomId())
            youTubeManager?.stop()
            youTubeManager = null
            songInfoProvider().clear()
            // OkeLive is touched only if it was already created, so exiting never creates an
            // instance just to release it.
            if (okeLiveLazy.isInitialized()) {
                closeRoom()
                okeLive().setListenerVolume(0f)
                okeLive().exit()
                okeLive().release()
            }
            roomVolume().reset()
            // The scope is cancelled after all the cleanup above. Later calls to enqueue run in
            // this same cancelled context.
            scope.cancel()
        }
    }

    private fun releaseRoom(id: Long) {
        enqueue {
            KAudio.removeHeadSetStateListener(this@OkeLiveSdk)
            // This must run before currentSongFlow is cleared further down, because it needs the
            // current song id. It gets null when no song is set.
            SongCache.remove(currentSongFlow.value?.songId)
            audioSession().stop()
            chatChannel?.release()
            chatChannel = null
            roomListener?.detach()
            roomListener = null
            systemMessages?.release()
            systemMessages = null
            youTubeManager?.stop()
            youTubeManager = null
            songPlayer?.stop()
            songPlayer = null
            currentSongFlow.update { null }
            // The server-side leave comes last, after every local listener and player has been
            // torn down.
            liveApi().leave(id)
        }
    }

    private fun knownSongIds(): Set<String> = knownSongIdsLazy.value

    private fun eventListeners(): CopyOnWriteArraySet<LiveEventSource.Listener> = eventListenersLazy.value

    /**
     * A user counts as missing when it equals the placeholder instance.
     */
    private fun RoomUser.invalid() = this == invalidUser

    private fun okeLive(): OkeLive = okeLiveLazy.value

    private fun liveInfo(): LiveInfo = liveInfoLazy.value

    private fun currentUserId(): Long = UserSession.userId()

    /**
     * -1 as a Byte marks a flag that has not been set.
     */
    private fun unsetFlag(): Byte = -1

    private fun RoomSong.toJson() = LiveMapper.toSongItem(this).let { serializer().toJson(it) }

    // Hands the task to the worker channel, blocking until it is accepted
    private fun enqueue(task: suspend CoroutineScope.() -> Unit) {
        // The send runs in this SDK's scope context. Because the channel is unlimited, the send
        // does not wait for buffer space. Any exception is logged and the task is dropped, so
        // callers never see the failure.
        runBlocking(scope.coroutineContext) {
            try {
                tasks.send(task)
            } catch (e: Exception) {
                AppLogger.logError(e) { "Failed to enqueue task" }
            }
        }
    }

    private suspend fun UserCache.fetchGiftInfo(userId: Long): GiftInfo? {
        return fetch(userId) {
            // The gift info is forwarded only when a chat channel is open. Otherwise this callback
            // does nothing.
            chatChannel?.onGiftInfo(it)
        }
    }

    private suspend fun loadAnimRecord(giftId: Int) = liveApi().getAnimRecord(getRoomId(), sessionId(), giftId)

    private suspend fun saveAnimRecord(giftId: Int, uid: Long, targetUid: Long) {
        liveApi().saveAnimRecord(LiveAnimRecord(
            liveId = getRoomId(),
            sessionId = sessionId(),
            uid = uid,
            targetUId = targetUid,
            giftId = giftId,
        ))
    }

    override fun roomSettings() = roomHelper.roomSettings()

    override fun errors() = sharedErrors

    override fun showItem(item: MediaItem) {
        systemMessages?.show(item)
    }

    override fun applyResource(resource: ResourceInfo) {
        launchSafe { roomVolume().applyResource(resource) }
    }

    override suspend fun findGiftInfo(id: Long): GiftInfo? {
        return userCache.get(id)
    }

    override fun deleteSong(iid: Long) {
        okeLive().delSong(iid)
    }

    override fun hideItem() {
        systemMessages?.hide()
    }

    override fun moveSong(iid: Long, index: Long) {
        okeLive().moveSong(iid, index)
    }

    fun isEnabled(): Boolean = enabled

    override suspend fun loadVolume(): Float = volumeControl.loadVolume()

    override fun getVolume(): Float = volumeControl.getVolume()

    override fun stopSing() {
        okeLive().stopSing()
    }

}
