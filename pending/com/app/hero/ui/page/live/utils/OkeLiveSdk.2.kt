package com.app.hero.ui.page.live.utils

import com.app.hero.model.ExtendedSong
import com.app.hero.model.Live
import com.app.hero.model.LiveSong
import com.app.hero.model.VersionedList
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LevelConfig
import com.app.hero.ui.page.live.LiveRoomState
import com.welrafen.kaudio.KAudio
import com.welrafen.okelive.OkeLive
import app.carconfig.Title
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import app.core.ContextScope
import app.core.ScopeHolder
import app.gift3.StreamPlayer
import java.util.LinkedHashMap
import java.util.Vector

class OkeLiveSdk private constructor(
    private val liveContext: LiveRoomHelper
) : LiveRoomSession(), PlaybackControl, LiveRoomHelper, LiveRoomApi2, ScopeHolder, KAudio.HeadSetStateListener,
    LiveRoomCallback {
    private var helper: BgMusicPlayer? = null
    private var videoPlayer: StreamPlayer? = null
    private var started = false
    private var retryCount = 0
    private var headsetPlugged = false
    private var playbackVolume = 0f
    private var config: LevelConfig? = null
    private var youTubeManager: YouTubeManager? = null
    private var audioEngine: SongPlayer? = null
    private var recorder: LiveRecorder? = null

    private val repository: LiveRepository = liveContext.getRepository()

    init {
        // Registers this instance as the current SDK
        synchronized("OkeLiveSdk") {
            instance = this
            sdkState = 1
        }
    }

    /**
     * With a SupervisorJob, one failed child job does not cancel the others.
     */
    private val scope = ContextScope(SupervisorJob() + ej.d1_2.b())

    // Tasks queued for sequential execution on the scope
    private val tasks = Channel<suspend CoroutineScope.() -> Unit>(Channel.BUFFERED)
    private val emptyUser = RoomUser(0L)
    /**
     * OkeLive is created only on first use.
     */
    private val okeLiveLazy: Lazy<OkeLive> = lazy { OkeLive.createOkeLive(this, getContext()) }
    private var activeUser = emptyUser
    /**
     * LinkedHashMap keeps users in insertion order.
     */
    private val users = LinkedHashMap<Long, ExtendedSong>()
    private val liveState = MutableStateFlow(Live.create(0))
    private val soundManager by lazy { LiveSoundManager(scope.coroutineContext, getContext(), this) }
    private val roomState = MutableStateFlow(LiveRoomState())
    private val toastText = MutableStateFlow<String?>(null)
    private val _err = MutableSharedFlow<Throwable>()
    private val textFormatter = LiveTextFormatter(getContext().resources)
    private val userCache = LiveUserCache(getUserRepository(), scope, getApi(), getContext().resources)
    private val roomSongs = MutableStateFlow(VersionedList(songs))
    val currentUser: RoomUser by lazy {
        RoomUser(0L, getContext().getString(R.string.system_message))
    }
    /**
     * Vector synchronizes its own methods, so jobs on other threads can add here.
     */
    private val pendingSongs = Vector<EffectContent>()
    private val errors: SharedFlow<Throwable> = _err.asSharedFlow()
    val state: StateFlow<LiveRoomState> = roomState.asStateFlow()
    val currentSong: StateFlow<LiveCurrentSong> = currentSongFlow.asStateFlow()
    val page: StateFlow<CompereState> = stateFlow.asStateFlow()
    val live: StateFlow<Live> = liveState.asStateFlow()
    val liveSongs: Flow<List<LiveSong>> = roomSongs.asStateFlow()
    val countFlow: Flow<Int> = observeSongList().map { it.size }
    val volume: Flow<Int> = kotlinx.coroutines.flow.i_2.V(getApi().observeOnlineCount(), 750L)
    val cursor: Flow<Int> = kotlinx.coroutines.flow.i_2.V(getApi().observeUnreadCount(), 750L)
    val roomStateFlow: SharedFlow<CarItem> = msgFlow.asSharedFlow()
    val commandFlow: SharedFlow<LiveGift> = eventFlow.asSharedFlow()

    var recordVolume: Float by createLiveClient()
    var reverbGain: Float by createLiveClient()
    var key: Int by createLiveClient()
    var eq: Float by createLiveClient()
    var amationVolume: Float by createLiveClient()
    var phoneMonitorOn: Boolean by createLiveClient()
    val highDefinition: Boolean by createLiveClient()
    var volumeScale: Float by createLiveClient()
    var useLeadSong: Boolean by createLiveClient()
    var leadSongVolume: Float by createLiveClient()
    var leadSongPublic: Boolean by createLiveClient()

    /**
     * The handler cannot suspend, so failures are offered to the error flow with tryEmit.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        _err.tryEmit(throwable)
    }

    private fun getRoomOf(roomUser: ExtendedSong): Title? {
        val info = getLevelBadge(roomUser.level)

        // No Title is built unless the badge is non-empty and has a positive animation id and a
        // non-empty animation URL.
        return if (info.isEmpty || info.animId <= 0 || info.animUrl.length <= 0) {
            null
        } else {
            Title(roomUser.userName, roomUser.userAvatar, info.title, info.animUrl)
        }
    }

    /**
     * Queued tasks run one at a time in enqueue order, so a task that suspends holds back every
     * later one.
     */
    private fun startTaskLoop() {
        launchJob {
            for (task in tasks) {
                task(this)
            }
        }
        // The buffered channel keeps this first task until the loop takes it.
        enqueue {
            soundManager.start()
            getRepository().attach(scope)
        }
        subscribeMessages()
    }

    private fun subscribeMessages() {
        // Each of these message types gets its own receiver job.
        for (type in arrayOf(0, 1, 2, 3, 100, 101)) {
            launchJob { receiveMessages(type) }
        }
    }

    private fun handleMessage(message: LiveMessage) {
        val content = message.content as? EffectContent
        if (content != null) {
            // Any message text is shown on its own, separately from how the effect is dispatched;
            // content that is not an EffectContent is ignored.
            if (!message.text.isNullOrEmpty()) {
                showMessage(message)
            }
            // Type 1 effects with a URL have their resource applied before the effect is emitted.
            if (content.type != 2) {
                if (content.type == 1 && content.url.isNotEmpty()) {
                    applyResource(content)
                }
                launchJob { eventFlow.emit(content) }
            } else {
                // Mode 3 effects wait while recording is open
                if (content.mode != 3 || !isRecordOpened()) {
                    launchJob { eventFlow.emit(content) }
                } else {
                    pendingSongs.add(content)
                }
            }
        }
    }

    private fun handleNotice(notice: MessageContent.Notice) {
        // A notice is emitted only when it has both a title and a URL.
        if (notice.title.isNotEmpty() && notice.url.isNotEmpty()) {
            launchJob { eventFlow.emit(notice) }
        }
    }
}
