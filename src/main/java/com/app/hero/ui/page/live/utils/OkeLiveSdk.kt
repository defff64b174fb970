package com.app.hero.ui.page.live.utils

import account.AccountSession
import account.isMySong
import android.content.Context
import android.media.AudioManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.filter
import androidx.paging.map
import app.util2.DeviceInfo
import app.carconfig.CarEvent
import app.carconfig.Title
import app.core.AudioFocusHelper
import app.core.AudioFocusListener
import app.core.ContextScope
import session.UserSession
import app.core.isSelf
import app.crypto.logDebug
import app.crypto.toInt
import app.dao.QueueStore
import app.entity.LiveAnimRecord
import app.entity.LivePrivateChatConvo
import app.entity.LivePrivateChatConvoDetail
import app.entity.LivePrivateChatMsg
import app.factory.AnalyticsEvent
import app.factory.AnalyticsEvent.EventParam
import app.factory.AnalyticsEvent.TrackEvent
import app.factory.FactoryImpl
import app.factory.LiveEventTracker
import app.factory.LiveStateEvent
import com.app.hero.ui.page.live.RoomEvent
import app.factory.putInt
import app.gift.GiftInfo
import app.gift3.LiveController
import app.gift3.ScoreTracker
import app.gift3.SongPlayer
import app.gift3.StreamPlayer
import app.karaoke.player.LyricSentence
import app.live2.MagicValueStore
import app.live2.SingReporter
import app.model2.MediaItem
import app.paging2.newPager
import app.report.OptionType
import app.report.SongLogManager
import app.util2.AppLog
import audio.volume.AudioVolumeController
import com.app.hero.library.Flag
import com.app.hero.model.ExtendedSong
import com.app.hero.model.GSON
import com.app.hero.model.HostRole
import com.app.hero.model.toJsonSafely
import com.app.hero.model.Live
import com.app.hero.model.LiveException
import com.app.hero.model.LiveSong
import com.app.hero.model.LuckyType
import com.app.hero.model.MessageType
import com.app.hero.model.RefreshState
import com.app.hero.model.SingMode
import com.app.hero.model.SongLive
import com.app.hero.model.UserInfo
import com.app.hero.model.VersionedList
import com.app.hero.model.clear
import com.app.hero.model.filter
import com.app.hero.model.findByKey
import com.app.hero.model.get
import com.app.hero.model.removeByKey
import com.app.hero.model.removeWhere
import com.app.hero.model.containsUser
import com.app.hero.model.entities.ChatContentType
import com.app.hero.model.toChannelStrategy
import com.app.hero.model.getSafeId
import com.app.hero.model.isBackupsSong
import com.app.hero.model.toJsonString
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LevelConfig
import com.app.hero.ui.page.live.LevelInfo
import com.app.hero.ui.page.live.LiveInfo
import com.app.hero.ui.page.live.LiveRepository
import com.app.hero.ui.page.live.LiveRoomMapper
import com.app.hero.ui.page.live.LiveRoomState
import com.app.hero.ui.page.live.LiveSongFiles
import com.app.hero.ui.page.live.RoomDecorateBg
import com.app.hero.ui.page.live.audience.LivePublicChatMsgItem
import com.welrafen.kaudio.KAudio
import com.welrafen.mp3code.ChannelStrategy
import com.welrafen.okelive.ExternalPlayerState
import com.welrafen.okelive.OkeLive
import com.welrafen.okelive.OkePlayerListener
import com.welrafen.okelive.OkePlayerState
import com.welrafen.okelive.QueueSong
import com.welrafen.okelive.QueueUser
import im.ImClient
import image.ImageUrls
import java.util.LinkedHashMap
import java.util.Vector
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.coroutines.CoroutineContext
import kotlin.ranges.coerceAtMost
import kotlin.reflect.KProperty
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import logging.AppLogger
import app.crypto.logInfo
import app.crypto.logAtLevel
import youtube.player.YouTubePlayerView2

// The users who entered together get one welcome line.
internal fun LiveRoomSystemMessages.applyUpdates(users: Map<Long, ExtendedSong>) = sendUsersEnteredMessage(users)

// Reads an engine setting by the name of the property it backs.
@Suppress("UNCHECKED_CAST")
private inline operator fun <T> OkeLive.getValue(thisRef: Any?, property: KProperty<*>): T =
    when (property.name) {
        "useLeadSong" -> useLeadSong
        "volumeScale" -> volumeScale
        "reverbGain" -> reverbGain
        "amationVolume" -> amationVolume
        "eq" -> {
            // The engine has no equalizer field, so a read of eq is logged and answered with 0f
            // instead of failing.
            AppLogger.w("[$property.name] unsupported yet~")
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

// Writes an engine setting by the name of the property it backs.
private inline operator fun <T> OkeLive.setValue(thisRef: Any?, property: KProperty<*>, value: T) {
    // Each branch casts the value to the type of the engine field it writes, so a value of the
    // wrong type throws ClassCastException; the reverb branch ignores the value and writes 0.58
    // whenever the volume controller is enabled.
    when (property.name) {
        "useLeadSong" -> useLeadSong = value as Boolean
        "volumeScale" -> volumeScale = value as Float
        "reverbGain" -> reverbGain = if (AudioVolumeController.getInstance().isEnabled()) 0.58f else (value as Float)
        "amationVolume" -> amationVolume = value as Float
        "eq" -> {
            // Writes to eq reach no engine field; after the log the write is dropped, and since
            // this is the last step nothing else is skipped.
            AppLogger.w("[$property.name] unsupported yet~")
            return
        }
        "key" -> key = value as Int
        "highDefinition" -> highDefinition = value as Boolean
        "leadSongPublic" -> leadSongPublic = value as Boolean
        "recordVolume" -> {
            val floatValue = value as Float
            // With the volume controller enabled the record volume is raised by half and capped:
            // 0.6 becomes 0.9, and 1.2 becomes 1.5 rather than 1.8; with the controller off the
            // value is written unchanged.
            recordVolume = if (AudioVolumeController.getInstance().isEnabled()) (floatValue * 1.5f).coerceAtMost(1.5f) else floatValue
        }
        "leadSongVolume" -> leadSongVolume = value as Float
        "phoneMonitorOn" -> phoneMonitorOn = value as Boolean
        else -> throw IllegalArgumentException("unsupported property ${property.name}")
    }
}

/**
 * Implements the engine's listener interfaces so it can be handed to OkeLive as its callback
 * target, and the room's page interfaces so pages read its flows. The LiveRoomHelper members are
 * answered by delegate, the helper passed to initialize, which also supplies the context,
 * repository and sound manager used below. The constructor is private, so instances come only from
 * the companion's initialize.
 */
class OkeLiveSdk private constructor(
    private val delegate: LiveRoomHelper
) : LiveListenerAdapter(),
    LiveSdk,
    LiveRoomSdk,
    LiveRoomHelper by delegate,
    VolumeControl,
    AudioFocusListener,
    KAudio.HeadSetStateListener,
    LivePlayerListener,
    LiveRoomListener,
    OkePlayerListener,
    PlaybackControl,
    LiveRoomCallback {
    /**
     * The engine under one of its several names; each such getter goes to okeLive(), so they all
     * reach the same lazily created OkeLive.
     */
    private val liveSdk: OkeLive get() = okeLive()
    /**
     * Handed to the compere controller that startSong creates for a compere's own song.
     */
    private var accountSession: AccountSession = AccountSession()
    // No room helper and no following of others' YouTube songs until a room sets them.
    private var roomFeatures: RoomFeatures = RoomFeatures()
    /**
     * Passed to LmInfo.create when a song opens link-mic seats.
     */
    private var lmConfig: LmConfig = LmConfig()
    /**
     * Read only when startSong builds a compere controller, so it has to be set before a compere's
     * own song starts.
     */
    private lateinit var imClient: ImClient
    private var compereConfig: CompereConfig = CompereConfig()
    // The room answers of the live SDK: its companion.
    private val roomApi: LiveRoomApi get() = OkeLiveSdk
    /**
     * The engine for other files in this module; the same object as liveSdk and liveClient.
     */
    internal val okeLive: OkeLive get() = okeLive()
    internal var songRepository: LiveRepository = LiveRepository()
    private lateinit var volumeControl: VolumeControl
    /**
     * Looked up on every read, so the shared controller's enabled state is read fresh each time.
     */
    private val audioController: AudioVolumeController get() = AudioVolumeController.getInstance()
    /**
     * These read-only views point at flows declared further down: the room info, the queue list
     * and the counts that the observe methods hand out.
     */
    private val liveInfoFlow: StateFlow<LiveInfo> get() = roomInfoFlow
    // The queue as the room lists it, and its size as refreshSongCount counts it.
    private val songListFlow: Flow<List<LiveSong>> get() = liveSongs
    private val queueSizeFlow: Flow<Int> get() = songCountFlow
    /**
     * Read by observeDecorateCount.
     */
    private val decorateCountFlow: Flow<Int> get() = intState
    /**
     * The row count of the room's user table, debounced (the volume flow), which
     * observeViewerCount and observeLikeCount hand out.
     */
    private val viewerCountFlow: Flow<Int> get() = volume
    /**
     * Car and reward items from msgFlow, handed out by observeRewards; refresh emits a
     * RefreshEvent into the same flow.
     */
    private val rewardFlow: SharedFlow<CarItem> get() = roomStateFlow

    /**
     * Copy-on-write, so a listener added or removed while onLiveSongChanged or handlePrivateChat
     * is iterating does not disturb that pass; each pass sees the set as it was when it began.
     */
    private val listeners by lazy { CopyOnWriteArraySet<LiveEventSource.Listener>() }

    /**
     * The songs kept in this object's own list: isSongQueued, findUserLiveSong, removeUserSongs
     * and clearSongs use it, and roomSongs is built from it at construction.
     */
    private val songs = mutableListOf<RoomSong>()

    /**
     * The playing song as pages see it, read-only; startSong fills it, and stopAndRelease or
     * releaseRoom set it back to null.
     */
    val currentSong: StateFlow<LiveCurrentSong?> get() = currentSongFlow

    /**
     * Has no replay and no buffer, so an error emitted while nobody collects getErrors is dropped,
     * and with collectors present emit waits until each has taken it.
     */
    private val errors = MutableSharedFlow<Throwable>()

    /**
     * Starts empty, and a blank keyword lets every room user through the search filter.
     */
    private val searchKeyword = MutableStateFlow("")

    private var lmInfo: LmInfo? = null

    private var compereController: CompereController? = null

    private var roomHelper: LiveRoomHelper? = null

    private var scoreTracker: ScoreTracker? = null

    private var youTubeManager: YouTubeManager? = null

    /** The current song's listening log: entry time, sing time, ear-return and vocal counts. */
    private val roomInfo2 = com.app.hero.model.LiveLogInfo()

    // The room's users whose name holds the keyword (every user for a blank keyword), paged from
    // the room's user table under their cached names.
    @OptIn(androidx.paging.ExperimentalPagingApi::class)
    private fun LiveRoomApi.searchMembers(roomId: Int, keyword: String): Flow<PagingData<Long>> =
        newPager { itemDao().pagingAll() }.map { page ->
            page.filter {
                // A blank keyword keeps every row; otherwise a row stays when its cached or
                // fallback name contains the keyword in any case, so "an" keeps "Anna" and "JOAN"
                // but not "Bob".
                keyword.isBlank() ||
                    userCache.getUserWithFallback(it.user.id, it.data).userName.contains(keyword, ignoreCase = true)
            }.map { it.user.id }
        }

    /** Paged search over the room's members, restarted for every new keyword. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val searchResults: Flow<PagingData<UserInfo>> = searchKeyword
        .flatMapLatest { keyword -> roomApi.searchMembers(roomId, keyword) }
        .map { data -> data.map<Long, UserInfo> { uid -> userCache.getUser(uid) {} } }

    /**
     * The empty block is getUser's callback, so nothing extra runs when the user is loaded;
     * startSong fetches the Lm user lists one id at a time through this.
     */
    private suspend fun LiveUserCache.fetchLmUser(uid: Long): ExtendedSong = getUser(uid) {}

    /**
     * A null id is looked up as user 0 rather than skipped.
     */
    private suspend fun LiveUserCache.fetchUser(uid: Long?): ExtendedSong = getUser(uid ?: 0L) {}

    /**
     * Creation runs on the main dispatcher inside loadYouTubeManager, so callers may be on any
     * thread.
     */
    private suspend fun createYouTubeManager(song: RoomSong): YouTubeManager? = loadYouTubeManager(song)

    // The song's audio file, named as the engine's file-name callback names it.
    private fun songPath(song: RoomSong): String? = LiveSongFiles.toSongFile(song)?.let { tempoChart.getFileName(it) }

    /**
     * Builds what the room needs for a new current song in one coroutine, in order: the Lm seats,
     * the engine player and lyrics for the user's own song, then scoring or a YouTube player, and
     * last the currentSongFlow value that pages show. Because the flow is set last, a page sees
     * the song only after its players exist.
     */
    private fun startSong(queueSong: QueueSong, song: RoomSong) {
        scope.launch {
            // Only songs with at least one Lm seat get an LmInfo; a null user id list counts as
            // empty.
            if (queueSong.maxLmCount > 0) {
                val lmUsers = queueSong.lmUsers?.map { userCache.fetchLmUser(it) } ?: emptyList()
                val reqLmUsers = queueSong.reqLmUsers?.map { userCache.fetchLmUser(it) } ?: emptyList()
                lmInfo = LmInfo.create(song, queueSong.maxLmCount, queueSong.lmSwitch, lmUsers, reqLmUsers, lmConfig)
            }
            // The start index defaults to the song's level and is replaced by the lyric loader's
            // index when lyrics load.
            var startIndex = song.level
            var sentences: List<LyricSentence> = emptyList()
            // Only the user's own song starts the local engine player, the headset listener and
            // the lyric load; other singers' songs are only shown.
            if (isMySong(song)) {
                // A compere, or a YouTube song without local audio, has no file to play
                val path = song
                    .takeUnless { it.micType == HostRole.Compere || it.isOnline && !it.isBackupsSong }
                    ?.let { songPath(it) }
                // Registered here for the own song and removed again in releaseRoom.
                KAudio.addHeadSetStateListener(this@OkeLiveSdk)
                liveSdk.setOkePlayerListener(this@OkeLiveSdk)
                // A null path starts the player without a local file; online songs start the
                // external player as UnStarted so the YouTube player can drive it, and local songs
                // pass None.
                liveSdk.startOkePlayer(
                    path,
                    ChannelStrategy.toChannelStrategy(song.songChannelType),
                    if (song.isOnline) ExternalPlayerState.UnStarted else ExternalPlayerState.None,
                )
                // loadLyrics gives a pair of start index and sentences, or null, in which case the
                // song's level and an empty lyric list stay.
                with(LyricUtils) { song.loadLyrics(liveSdk) }?.let { (index, list) ->
                    startIndex = index
                    sentences = list
                }
                if (song.micType == HostRole.Compere) {
                    compereController = createCompereController(roomId, imClient, accountSession, liveSdk, compereConfig)
                }
                // The helper reference is only kept when the room's features enable it.
                if (roomFeatures.helperEnabled) {
                    // The room's helper is the one this SDK was built with (LiveRoomHelper.create);
                    // release clears this reference.
                    roomHelper = delegate
                }
            }
            // Online songs skip scoring entirely; local songs are scored only when checkSongMode
            // allows it.
            if (!song.isOnline) {
                if (song.checkSongMode()) {
                    scoreTracker = ScoreTracker()
                    // The sing type values map to the tracker's modes as 0 to 1, 2 to 2 and
                    // anything else to 0, and the engine's start time is passed along with them.
                    scoreTracker?.start(
                        song.song,
                        song.name,
                        when (song.singType.value) {
                            0 -> 1
                            2 -> 2
                            else -> 0
                        },
                        liveSdk.startSingTime,
                    )
                }
            } else {
                // Other singers' YouTube songs are only followed when the room syncs them
                youTubeManager = when {
                    // The order matters: the own song always gets a player, a backup song never
                    // does, and only then does the room's sync setting decide for other singers'
                    // songs.
                    isMySong(song) -> createYouTubeManager(song)
                    song.isBackupsSong -> null
                    roomFeatures.syncYouTube -> createYouTubeManager(song)
                    else -> null
                }
            }
            // The song owner is looked up by uid, with a null uid read as user 0.
            currentSongFlow.update {
                RoomCurrentSong(userCache.fetchUser(song.uid), song, startIndex, sentences)
            }
        }
    }

    /**
     * Checks this object's own song list, not the queue flow.
     */
    private fun isSongQueued(sdk: OkeLiveSdk, uid: Long): Boolean = sdk.songs.any { it.uid == uid }

    private fun removeUserSongs(uid: Long) {
        songs.removeAll { it.uid == uid }
    }

    /**
     * These errors go to getErrors, not to errorFlow, which carries the engine's own failures for
     * errors().
     */
    private fun emitError(e: Throwable) {
        scope.launch {
            errors.emit(e)
        }
    }

    /**
     * Built by joinRoom for the joined room; every background-music call below is a no-op while it
     * is null.
     */
    private var helper: BgMusicPlayer? = null

    private var videoPlayer: StreamPlayer? = null

    private var started = false

    private var retryCount = 0

    /**
     * Kept current by onHeadSetStateChanged once startSong has registered the listener.
     */
    private var headsetPlugged = false

    /**
     * The last value given to setVolume, which also sets the engine's listener volume.
     */
    private var playbackVolume = 0f

    /**
     * Set by configure; without it getLevel and getLevelBadge answer LevelInfo.empty.
     */
    private var config: LevelConfig? = null

    /**
     * When set, getDuration and getPosition prefer it over the engine's own duration and position.
     */
    private var audioEngine: SongPlayer? = null

    /**
     * Non-null from the moment the own player reports Play until it reports Close; while set,
     * mode-3 effects are held in pendingSongs.
     */
    private var recorder: LiveRecorder? = null

    // 1 once this SDK is registered as the current one.
    private var sdkState = 0

    // A recording is open while the recorder is held; the full web view holds effects back too.
    private fun isRecordOpened(): Boolean = recorder != null || fullWebViewShown

    // Our own song has moved on, and with it the gift combo given to it: the combo views end on
    // their own timers, so the SDK only logs the end.
    private val roomGifter = object {
        // Called from onNextSong only for a finished song that is the user's own.
        fun sendCombo() {
            AppLogger.i("gift combo of our song ended")
        }
    }

    // Playback of the own song has started: the recording is open until the player closes.
    private fun onRecordOpened() {
        // A new recorder for each Play report; onOkePlayerStateChange clears it on Close.
        recorder = LiveRecorder()
    }

    /**
     * Runs before the fields declared below it are set, so it only touches instance and sdkState;
     * the later init block starts the worker once everything is in place. The lock is the same
     * string literal that get and initialize use, and equal string literals are one interned
     * object, so these sections exclude each other.
     */
    init {
        // Registers this instance as the current SDK
        synchronized("OkeLiveSdk") {
            instance = this
            sdkState = 1
        }
    }

    /**
     * A SupervisorJob keeps one failing child from cancelling its siblings; exitLive cancels the
     * whole scope, and initialize then builds a new instance because this job is no longer active.
     */
    private val scope = ContextScope(SupervisorJob() + kotlinx.coroutines.Dispatchers.IO)

    // Queued tasks, run one after another by the worker that reads this channel
    private val tasks = Channel<suspend CoroutineScope.() -> Unit>(Channel.UNLIMITED)

    /**
     * The starting value of activeUser, a user with id 0.
     */
    private val emptyUser = RoomUser(0L)

    /**
     * Creating the engine passes this object as its callback target together with the room
     * context; the recordVolume delegate further down already reads this lazy while the instance
     * is being built, so the engine exists from construction on.
     */
    private val okeLiveLazy: Lazy<OkeLive> = lazy { OkeLive.createOkeLive(this, getContext()) }

    private var activeUser = emptyUser

    /**
     * Users who entered since the last welcome, by id; the accesses in this class lock on the map
     * itself because entries are added and removed from IO coroutines.
     */
    private val users = LinkedHashMap<Long, ExtendedSong>()

    /**
     * Stays Live.getNone until setLiveInfo packs the room id into it.
     */
    private val liveState = MutableStateFlow(Live.getNone())

    private val roomState: LiveRoomState
        get() = roomStateLazy.value

    /**
     * Set by showMessage and read by loadText, where null reads as an empty string.
     */
    private val toastText = MutableStateFlow<String?>(null)

    // The room's connection signals (idle, connecting, connected, offline), read through observeSignals.
    private val stateFlow = MutableStateFlow<LiveEvent>(LiveEvent.Idle)

    // Connection and playback state of the room, from connecting until playing, paused or failed.
    private val _stateFlow = MutableStateFlow<PlayStatus>(PlayStatus.Connecting)

    private val textFormatter = LiveTextFormatter(getContext().resources)

    /**
     * Built at construction with the delegate's repository and dao, the IO scope and the app
     * resources; the user lookups in this class go through it.
     */
    internal val userCache = LiveUserCache(repository, scope, liveDao, getContext().resources)

    /**
     * The queue, wrapped in a VersionedList so that a change which leaves the songs as they are
     * can still be published with a higher version, as onUserExit does.
     */
    private val roomSongs = MutableStateFlow(VersionedList(songs))

    /**
     * Created on first use, since it needs a string from the room context.
     */
    val currentUser: RoomUser by lazy {
        RoomUser(0L, getContext().getString(R.string.system_message))
    }

    /**
     * Held-back mode-3 effects in arrival order; handleMessage adds at the end and resetSession
     * takes from the front, one per call.
     */
    private val pendingSongs = Vector<EffectContent>()

    /**
     * Each read wraps the current LiveRoomState object in a new flow, so a collector gets that one
     * value.
     */
    val state: StateFlow<LiveRoomState> get() = MutableStateFlow(roomState).asStateFlow()

    /**
     * Null until joinRoom builds the background-music player.
     */
    val page: StateFlow<CompereState>? get() = helper?.getBgMusicState()

    val live: StateFlow<Live> = liveState.asStateFlow()

    val liveSongs: Flow<List<LiveSong>> = roomSongs.asStateFlow()

    /**
     * The queue's size on each change of the song list.
     */
    val countFlow: Flow<Int> = observeSongList().map { it.size }

    /**
     * Debounced by 750 ms, so a burst of user rows written together reaches collectors as one
     * count.
     */
    val volume: Flow<Int> = liveDao.countItems().debounce(750L)

    // Unread private chat messages of the logged-in user in the current room (read when collected).
    val cursor: Flow<Int> = kotlinx.coroutines.flow.flow {
        // The flow builder defers reading roomId and deviceId until a collector starts, so each
        // collection queries the room joined at that time.
        emitAll(liveDao.observeConvoUnreadCount(roomId, deviceId))
    }.debounce(750L)

    // Car and reward items of the room, handed out by observeRewards.
    internal val msgFlow = MutableSharedFlow<CarItem>()

    val roomStateFlow: SharedFlow<CarItem> = msgFlow.asSharedFlow()

    // Room notices and gift messages, published to whoever collects commandFlow.
    private val eventFlow = MutableSharedFlow<Any>()

    val commandFlow: SharedFlow<Any> = eventFlow.asSharedFlow()

    /**
     * For other files in this module that post notices or popups onto commandFlow.
     */
    internal suspend fun publishEvent(event: Any) = eventFlow.emit(event)

    /**
     * The delegate expression runs while the instance is built, so the engine is created then;
     * reads and writes go through the getValue and setValue operators at the top of the file,
     * which pick the engine field by the name recordVolume and apply its scaling rule.
     */
    var recordVolume: Float by createLiveClient()

    var reverbGain: Float
        get() = reverbGainLive.getValue(this, ::reverbGain)
        set(value) = reverbGainLive.setValue(this, ::reverbGain, value)

    /**
     * The JVM names keep this property's getter apart from the getKey() override further down,
     * which would otherwise compile to the same getKey() signature.
     */
    @get:JvmName("keyValue")
    @set:JvmName("setKeyValue")
    var key: Int by createLiveClient()

    /**
     * Delegated to the same engine; reads give 0f and writes are dropped, as the operators do for
     * eq.
     */
    override var eq: Float by peerP2P

    var amationVolume: Float by createLiveClient()

    /**
     * The ear-return switch; setEarReturn writes it when the own player starts.
     */
    override var phoneMonitorOn: Boolean by liveClient

    /**
     * Read-only here; startSinging and setHighDefinition2 write the engine's field directly.
     */
    override val highDefinition: Boolean
        get() = highDefinitionLive.getValue(this, ::highDefinition)

    var volumeScale: Float by createLiveClient()

    /**
     * Like each delegated setting here, reading or writing it goes through the engine field of the
     * same name.
     */
    override var useLeadSong: Boolean by peerP2P

    override var leadSongVolume: Float by createLiveClient()

    override var leadSongPublic: Boolean by liveClient

    // The engine-backed settings in declaration order; getPitch/setGain (0), setTranspose (2) and
    // getGain (4) pick theirs by index.
    private val changeSexLayout: Array<KProperty<*>> = arrayOf(
        ::recordVolume, ::reverbGain, ::key, ::eq, ::amationVolume, ::phoneMonitorOn,
        ::highDefinition, ::volumeScale, ::useLeadSong, ::leadSongVolume, ::leadSongPublic,
    )

    /**
     * The handler cannot suspend, so failures are handed to the error flow from a launched coroutine.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        emitError(throwable)
    }

    /**
     * The badge comes from getLevelBadge for the user's level2; it needs to be non-empty with a
     * positive animation id and a non-empty animation url, so a level whose badge has no animation
     * gives null and the car record carries no title.
     */
    private fun getRoomOf(roomUser: ExtendedSong): Title? {
        val info = getLevelBadge(roomUser.level2)

        return if (info.isEmpty || info.animId <= 0 || info.animUrl.length <= 0) {
            null
        } else {
            Title(roomUser.userName, roomUser.userAvatar, info.title, info.animUrl)
        }
    }

    /**
     * The worker is launched first and reads the channel in arrival order; the sound manager task
     * is queued before anything else, so any task queued later runs after the sound manager is
     * ready. enqueue blocks the calling thread until the task is accepted.
     */
    private fun startTaskLoop() {
        // The worker keeps running until the scope is cancelled, which exitLive does as a task of
        // this same loop.
        launchSafely {
            for (task in tasks) {
                task(this)
            }
        }
        enqueue {
            soundManager.awaitReady()
            soundManager.attachLoadListener(scope)
        }
        subscribeMessages()
    }

    private fun subscribeMessages() {
        // One coroutine per message-set type id, each running collectMsgSet for that type.
        for (type in arrayOf(0, 1, 2, 3, 100, 101)) {
            launchSafely { collectMsgSet(type, this@OkeLiveSdk) }
        }
    }

    /**
     * Only effect contents are handled; any other content is ignored. Type 2 effects are the ones
     * that may be held back, and every other type goes straight to commandFlow.
     */
    private fun handleMessage(message: LiveMessage) {
        val content = message.content as? EffectContent
        if (content != null) {
            if (!message.content.isNullOrEmpty()) {
                showMessage(message)
            }
            if (content.type != 2) {
                // Type 1 effects with a url have their resource volume applied before being
                // published.
                if (content.type == 1 && content.url.isNotEmpty()) {
                    applyResource(content)
                }
                launchSafely { eventFlow.emit(content) }
            } else {
                // Mode 3 effects wait while recording is open
                if (content.mode != 3 || !isRecordOpened()) {
                    // A type 2 effect goes out at once unless it is mode 3 while a recording or
                    // the full web view is open; for example mode 2 always goes out, and mode 3
                    // waits while the own player is playing.
                    launchSafely { eventFlow.emit(content) }
                } else {
                    // Held until resetSession hands out the next one when the web view closes.
                    pendingSongs.add(content)
                }
            }
        }
    }

    // The message text is shown as the room's toast.
    private fun showMessage(message: LiveMessage) {
        toastText.value = message.content
    }

    private fun handleNotice(notice: MessageContent.Notice) {
        // A notice without both a title and a url is dropped.
        if (notice.title.isNotEmpty() && notice.url.isNotEmpty()) {
            launchSafely { eventFlow.emit(notice) }
        }
    }

    /**
     * Plays gift effects in processLiveMessage and decides in onStopSing whether the over message
     * is sent; while null, effects are skipped and the message is always sent.
     */
    private var actionHandler: LiveActionHandler? = null

    // The room's message settings (entries, honors, car prompt and effect), kept up to date by
    // collectMsgSet.
    internal val micState: RoomMsgSet = DefaultStateFactory()

    /**
     * Receives ROOM_STATE messages; while null they are dropped.
     */
    private var roomSession: LiveRoomSession? = null

    private var connected = false

    /**
     * The joined room's id, set by setState in joinRoom; 0 means no room, which hasRoom checks.
     */
    private var mode: Int = 0

    override val roomId: Int get() = mode

    /**
     * Built while mode is still 0, so the first value has room id 0 until setLiveInfo replaces it.
     */
    private val liveStateFlow = MutableStateFlow(
        LiveInfo(
            roomId = roomId,
            _roomName = "",
            roomDecorate = null
        )
    )

    private val jobLazy = lazy { SupervisorJob() }

    /**
     * Holds the id of the user picked by selectUser, as text; empty means none picked.
     */
    private val songIdFlow: kotlinx.coroutines.flow.MutableStateFlow<String> = MutableStateFlow("")

    private val roomInfoFlow: StateFlow<LiveInfo> = liveStateFlow.asStateFlow()

    /**
     * A snapshot of the latest room info; each read may see a newer value.
     */
    private val roomInfo: LiveInfo
        get() = liveStateFlow.value

    /**
     * Handles a message decoded from the room channel: lucky-type messages first, everything else
     * by its message type. Each branch publishes to a flow, stores in the dao or notifies
     * listeners, mostly on launched coroutines.
     */
    private fun processLiveMessage(message: LiveMessage, channelFlags: Int) {
        // With the second channel flag set, a message sent by this user comes back from the room
        // and is dropped here.
        if (Flag(channelFlags).checkFlags(ChatChannel.secondFlag.value) && message.isSendUserSelf()) {
            AppLogger.w("is self ${message.type}, ignore!")
            return
        }
        val tree = AppLogger
        tree.i("processLiveMsg ${message.type}, ${message.serverMsgType}, ${message.content}")
        // A Burst or LuckBubble message is handled by its server type alone; only None reaches the
        // message-type switch, and any other server type is ignored.
        when (message.serverMsgType) {
            LuckyType.Burst -> {
                // handle burst event
                handleBurst(message)
            }
            LuckyType.LuckBubble -> {
                // handle lucky bubble event
                emitLuckBubble(message)
            }
            LuckyType.None -> {
                when (message.type) {
                    // These types all become chat lines through dispatchMessage; private chat is
                    // filtered first, and some types have extra side effects below.
                    MessageType.GIFT,
                    MessageType.FANS_JOINED,
                    MessageType.FOLLOW_ROOM,
                    MessageType.TEXT,
                    MessageType.LEVEL_UP,
                    MessageType.PRIVATE_CHAT -> {

                        if (MessageType.GIFT == message.type) {
                            // The gift effect only plays on the receiver's device.
                            if (message.isRcvUserSelf()) {
                                // handle effect
                                actionHandler?.playEffect(message)
                            }
                        }

                        if (MessageType.PRIVATE_CHAT == message.type) {
                            // Own messages, and received ones from users that are not blocked
                            if (message.isSendUserSelf()
                                || (message.isRcvUserSelf() && !isUserBlocked(message.targetUserId()))
                            ) {
                                handlePrivateChat(message)
                                // A private chat message is stored by handlePrivateChat and also
                                // shown as a chat line.
                                dispatchMessage(message)
                            }
                        } else {
                            dispatchMessage(message)
                        }

                        when (message.type) {
                            MessageType.FANS_JOINED -> {
                                launchSafely {
                                    launchMessage(message)
                                }
                            }

                            MessageType.FOLLOW_ROOM -> {
                                // A missing subType counts as 0, so only subType 1 skips the
                                // follow line.
                                if ((message.subType ?: 0) != 1) {
                                    launchMessage(message)
                                }
                            }

                            MessageType.LEVEL_UP -> {
                                val popup = message.popupContent as? RoomPopupContent.LiveRoomLevelUp
                                // A payload that is not a LiveRoomLevelUp returns from the whole
                                // method; this is the last step, so nothing else is skipped.
                                showLevelUp(popup ?: return)
                            }

                            else -> {}
                        }
                    }

                    MessageType.ROOM_STATE -> {
                        // Left to the room session; nothing happens when no session is set.
                        roomSession?.handleMessage(message)
                    }

                    MessageType.RICH,
                    MessageType.ANCHOR_LEVEL_UP -> {
                        // Rich-list and anchor level-up lines are gated by the honor setting like
                        // fan joins.
                        launchMessage(message)
                    }

                    MessageType.REWARD -> {
                        // The reward text becomes a TextTip on commandFlow; empty text is dropped.
                        emitText(message)
                    }

                    MessageType.ROOM_DECORATE_BG -> {
                        // Room backgrounds change the stored room info as well as the live one.
                        applyStateUpdate(message)
                    }

                    // Raw JSON payloads go to the registered listeners only.
                    MessageType.JSON -> dispatchToListeners(message)

                    else -> {
                        // Unknown types are only logged.
                        tree.w("unknown message type:${message.type}")
                    }
                }
            }

            else -> {}
        }

    }

    // Burst popups go out on the command flow like the room's other popups.
    private fun handleBurst(message: LiveMessage) {
        // A burst message whose popup is not a BurstPopup is dropped.
        val burst = message.popupContent as? RoomPopupContent.BurstPopup ?: return
        launchSafely { eventFlow.emit(burst) }
    }

    private fun showLevelUp(levelUp: RoomPopupContent.LiveRoomLevelUp) {
        launchSafely { eventFlow.emit(levelUp) }
    }

    private fun dispatchToListeners(message: LiveMessage) {
        // A message without otherMsgElement reaches no listener.
        val json = message.otherMsgElement ?: return
        launchSafely {
            // Stops at the first listener that consumes the payload
            listeners.any {
                it.onEvent(LiveEventSource.Event.JsonEvent(json))
            }
        }
    }

    private fun emitText(message: LiveMessage) {
        // Only non-empty text becomes a tip.
        if (!message.content.isNullOrEmpty()) {
            launchSafely {
                eventFlow.emit(TextTip(message.content))
            }
        }
    }

    private fun emitLuckBubble(message: LiveMessage) {
        // Lucky bubbles show only in default rooms, and only when the popup is a RoomConfig.
        if (roomInfo.isDefaultRoom.not()) return
        val rawData = message.popupContent ?: return
        if (rawData !is RoomConfig) return
        launchSafely {
            eventFlow.emit(rawData)
        }
    }

    private fun handlePrivateChat(message: LiveMessage) {
        // Only persistent messages are stored in the private chat table.
        if (!message.isPersistent) return
        launchSafely {
            // A listener may consume the message before it is stored
            val consumed = listeners.any {
                it.onEvent(LiveEventSource.Event.ChatMessage(message))
            }
            // A listener that consumed the message stops it from being stored.
            if (consumed) return@launchSafely

            // A message without sender id or name is not stored.
            val senderId = message.sendUserId ?: return@launchSafely
            val senderName = message.sendUserName ?: return@launchSafely
            // The other side of the conversation, whose id keys the conversation row.
            val otherUserId = message.targetUserId()

            // Create the conversation with this user if there is none yet
            val hasChatUser = liveDao.hasConversation(roomId, otherUserId)
            // A conversation with this user is created once: its user info is saved first, then
            // the conversation row with the current time negated, so a conversation opened later
            // gets a smaller value than an earlier one.
            if (!hasChatUser) {
                val userRecord = userCache.fetchUser(
                    otherUserId.toLongOrNull() ?: return@launchSafely
                ) ?: return@launchSafely
                liveDao.saveUserInfo(userRecord)
                liveDao.upsertConversation(
                    LivePrivateChatConvo(
                        roomId,
                        otherUserId,
                        -System.currentTimeMillis()
                    )
                )
            }

            // 单独解析 欢迎语最后一段
            val welcome =
                message.content
                    ?.substringAfter(
                        context.getString(com.app.hero.ui.R.string.live_room_private_chat_tip2_key)
                    )
                    ?: ""

            // The stored text is the part after the localized key string; a text without the key
            // is kept whole, because substringAfter returns the original string when the delimiter
            // is missing, and a null text becomes empty. Both branches of the type switch store
            // text content.
            val roomMessage = LivePrivateChatMsg(
                0,
                roomId,
                when (message.type) {
                    MessageType.PRIVATE_CHAT -> {
                        ChatContentType.Text.value
                    }

                    else -> {
                        ChatContentType.Text.value
                    }
                },
                welcome,
                System.currentTimeMillis(),
                0,
                senderId,
                senderName
            )
            // The message row is written whether or not the conversation row already existed.
            liveDao.insertMessage(roomMessage)
        }

    }

    private fun applyStateUpdate(message: LiveMessage) {
        // Only RoomDecorateBg popups change the background.
        val change = message.popupContent as? RoomPopupContent.RoomDecorateBg ?: return
        launchSafely {
            // Only an existing roomDecorate gets the new background; when the room has none,
            // roomDecorate stays null and the background is not applied.
            liveStateFlow.update {
                it.copy(
                    roomDecorate = it.roomDecorate?.copy(
                        roomBg = RoomDecorateBg(change.url, change.maskAlpha)
                    )
                )
            }
            // The room info is read after the update, so the stored entity includes the new
            // background.
            liveDao.insertContact(with(LiveRoomMapper) { roomInfo.toEntity() })
        }
    }


    /**
     * The user this client joined as, built in joinRoom; sendText checks whether it is set before
     * using it.
     */
    private lateinit var activeState: RoomUser

    /**
     * Cached song infos by id; releaseRoom drops the current song's entry and exitLive clears all
     * of them.
     */
    private val songCache = LinkedHashMap<Long, ExtendedSong>()

    // The song infos cached for the room.
    private fun songInfoProvider(): LinkedHashMap<Long, ExtendedSong> = songCache

    /**
     * The room's system-message sender; messageSender and timeline lead to the same object.
     */
    private val messenger: LiveRoomSystemMessages get() = eventBus

    // Decides whether the own car and the room car animations are due, records them and sends the car messages.
    private suspend fun updateCarAnimState(carAnim: CarEvent) {
        // Example for the own car: with a record at time 1000, a current time of 1700 and a span
        // of 600, 1700 - 1000 = 700 exceeds 600, so the car plays and 1700 is recorded; at 1500
        // the difference 500 does not, and nothing plays. No record at all also lets it play.
        // Record type 0 is the own car and type 1 the room car.
        val carInfo = roomInfo.carInfo
        var selfCar = false
        var roomCar = false
        // The own car needs the room's car animation setting on and a car of the user's own.
        if (micState.carAnimOn && carInfo != null && carInfo.isSelfCar) {
            val startTime: LiveAnimRecord? = loadAnimRecord(0)
            selfCar = null == startTime || carInfo.carCurrTime - startTime.currTime > carInfo.carSpTime
        }
        // The room car only needs the room's car animations not switched off.
        if (!roomInfo.aniSwitch.isCarOff()) {
            val startTime: LiveAnimRecord? = loadAnimRecord(1)
            roomCar = null == startTime || roomInfo.carCurrTime - startTime.currTime > roomInfo.carSpTime
        }
        val carId = carInfo?.selfCar?.toString()
        if (selfCar || roomCar) {
            if (selfCar) {
                // selfCar can only be true when carInfo was non-null above, so the non-null
                // assertion holds here.
                saveAnimRecord(0, carInfo!!.carCurrTime, carInfo.carSpTime)
            }
            if (roomCar) {
                saveAnimRecord(1, roomInfo.carCurrTime, roomInfo.carSpTime)
            }
            // The title message goes out only when at least one of the two animations is due.
            messenger.sendCarTitleMessage(activeState, selfCar, roomCar, carId)
        }
        // The car prompt is sent whenever the user has car info and the prompt setting is on,
        // whether or not an animation is due.
        if (carInfo != null && micState.isCarPrompt) {
            messenger.sendCarMessage(roomInfo, activeState, selfCar, carId)
        }
    }

    // A room is joined once the room id is set.
    private fun hasRoom(sdk: OkeLiveSdk): Boolean = sdk.roomId != 0

    // The logged-in user's id, as room messages and the user list name it.
    private val deviceId: String get() = currentUserId().toString()

    private fun dispatchMessage(message: LiveMessage) {
        // Only messages visible to this user are built, and only while a room is joined.
        if (message.isVisibleTo(deviceId) && hasRoom(this)) {
            launchSafely(block = BuildChatMessageJob(message, this))
        }
    }

    private fun toRoomSong(data: QueueSong): RoomSong? {
        val songId = data.iid
        val userId = data.userId
        // A song already in the queue is returned as it is, without parsing the payload again.
        val cachedSong = roomSongs.get(songId) as RoomSong?

        if (cachedSong != null) return cachedSong

        // The payload is the song's JSON in UTF-8; an entry without payload gives null.
        val songData = data.songData ?: return null
        val songName = String(songData, Charsets.UTF_8)

        AppLogger.i("asRoomSong: $songName")

        // A payload that is not valid JSON for RoomSong is logged and gives null, so the caller
        // skips it.
        val parsed = runCatching<RoomSong> { GSON.fromJson(songName, RoomSong::class.java) }
            .onFailure { AppLogger.e(it, "fromJsonSafely") }
            .getOrNull()

        // The parsed song takes the queue entry's iid and user id as the first two values of its
        // primary constructor, so the queue's ids win over those in the payload.
        return parsed?.copy(songId, userId)
    }

    /**
     * Notifies each listener, with no early stop, and for the user's own song fills the song log
     * with the headset, ear-return and vocal counts that the later NextSong or StopSing report
     * carries.
     */
    private fun onLiveSongChanged(e: LiveSong) {
        // runBlocking holds the calling thread until each listener has handled the event.
        runBlocking {
            for (listener in listeners) {
                listener.onEvent(LiveEventSource.Event.SongEvent(e))
            }
        }
        if (isMySong(e)) {
            roomInfo2.hasEar = KAudio.isHeadSetOn().toInt()
            roomInfo2.erBack = mediator.isEarphoneEnabled().toInt()
            // Missing room limits count as 0.
            roomInfo2.noVocalCount = mediator.getRoomInfo()?.limits?.quietCount ?: 0
            roomInfo2.vocalCount = mediator.getRoomInfo()?.limits?.loudCount ?: 0
            // The speech result is taken and the reference cleared, so a later song cannot pick up
            // the same result.
            val reference = mediator.getSpeechCallback()
            val speechRes = reference.get()
            reference.set(null)
            roomInfo2.speechRes = speechRes
            roomInfo2.guideInfo = mediator.roomInfo2
            // The first guide step records whether the original song was open: 1 when it was, 0
            // when not.
            if (e.isOrgSongOpen) {
                roomInfo2.guideInfo?.setFirstStep(1)
            } else {
                roomInfo2.guideInfo?.setFirstStep(0)
            }
            AppLog.logChunked(
                "导唱",
                "是否有导唱:${e.isOrgSongOpen}",
                " 导唱的使用:${roomInfo2.guideInfo?.getSecondStep()}",
                " 导唱协议状态:${roomInfo2.guideInfo?.getThirdStep()}"
            )
        }
    }

    private fun enterRoom(client: OkeLive, roomId: Int, userId: Long, attr: ByteArray?): Int {
        // The last value tells the engine whether this user has a song in this object's own song
        // list: 1 when there is one, 0 when not. The engine's return code is passed back, and
        // joinRoom treats anything but 0 as failure.
        return client.enter(roomId.toLong(), userId, attr,
            if (findUserLiveSong()
                    .isActive()
            ) 1L else 0L
        )
    }

    private fun findUserLiveSong(): RoomSong? = songs.firstOrNull { isMySong(it) }

    private fun RoomSong?.isActive(): Boolean = this != null

    private suspend fun submitCarAnim(value: CarEvent) {
        // With car animations switched off, the car event is not published.
        if (roomInfo.aniSwitch.isCarOff()) return
        eventFlow.emit(value)
    }

    private suspend fun loadYouTubeManager(song: RoomSong): YouTubeManager {
        // Built on the main dispatcher with the room's timeout for the sing client.
        return withContext(Dispatchers.Main) {
            val client = liveClient
            val context = getContext()
            val timeout = roomInfo.maxSingClientTimeOut
            YouTubeManager.create(context, song, client, timeout)
        }
    }

    private fun launchMessage(message: LiveMessage) {
        // Honor lines need the room's honor setting; otherwise the message is dropped.
        if (!micState.honor) return
        launchSafely(block = LoadAvatarLambda(message, this))
    }

    override suspend fun stopSession() { helper?.clearPlaylist() }

    override fun skipSong(iid: Long) {
        val value = currentSongFlow.value
        // Only the current song can be skipped; any other id does nothing.
        if (value != null && iid == value.timestamp) {
            liveClient.nextSong()
        }
    }

    override suspend fun prepareSession() { helper?.loadBgMusic() }

    // A chorus is started by the song's owner; everyone else joins it.
    private fun isChorusJoiner(song: LiveSong): Boolean = !isMySong(song)


    /**
     * Sets high definition first, so the setting is in place when singing starts. The start is
     * logged with each guide step reset to 0, then the engine start call is chosen by role: a
     * compere's song uses the host call, the owner of a chorus the main chorus call, and any other
     * song the plain one.
     */
    override fun startSinging(hd: Boolean) {
        liveClient.highDefinition = hd
        val value = currentSongFlow.value
        if (value != null) {
            // The current song is itself the playing LiveSong.
            val song: LiveSong? = value
            if (song != null) {
                val guideInfo = mediator.roomInfo2
                guideInfo.setSecondStep(0)
                mediator.roomInfo2.setFirstStep(0)
                mediator.roomInfo2.setThirdStep(0)
                val reporter = SongLogManager
                val event = reporter.obtainCurrentItem()
                // Type 2 songs are reported under the record id and all others under songId.
                if (song.songType == 2) {
                    event.setRecordId(song.songId.toString())
                } else {
                    event.setSongId(song.songId.toString())
                }
                event.setOptionType(OptionType.SINGSTART)
                event.setSongType(song.songType)
                event.setRoomId(roomId.toString())
                reporter.flushCurrentItem()
                if (song.micType == HostRole.Compere) {
                    liveClient.startHostSing()
                } else if (song.singType == SingMode.Chorus && !isChorusJoiner(song)) {
                    liveClient.startMainQCSing()
                } else {
                    liveClient.startSing()
                }
            }
        }
    }

    override fun onUserLeft(userId: Long) {
        // Only a current song has link-mic seats to leave; without one nothing happens.
        val song = liveCurrentSong.value
        if (song != null) {
            val songId = song.timestamp
            // serverTime is the user's own id, so this checks whether the leaving user is this
            // user; only then is the own mute line sent.
            val localUser = serverTime == userId
            liveClient.exitLm(songId, userId, !localUser)
            if (localUser) messenger.onUserMuteChanged(deviceId, false)
        }
    }

    @OptIn(androidx.paging.ExperimentalPagingApi::class)
    override fun observeMessages(config: Long, isHot: Boolean): Flow<PagingData<ExtendedSong>> {
        // The page source is created with the values given to this call, so another iid or sort
        // needs a new call.
        val pagerFlow = newPager {
            val repository = itemDao()
            repository.pagingByIid(config, isHot)
        }
        // PriorityUserPagingFlow wraps the pager, and the whole chain runs on IO.
        return PriorityUserPagingFlow(pagerFlow, this)
            .flowOn(Dispatchers.IO)
    }

    override fun onRoomClosed() {
        // Passes the current song's queue id to the engine's reqLm; nothing happens without a
        // current song.
        liveCurrentSong.value?.let {
            liveClient.reqLm(it.timestamp)
        }
    }

    override fun playBgMusic(id: String) {
        helper?.playBgMusic(id)
    }

    /**
     * Reset to 0 by stopAndRelease, so the next song's duration is read again.
     */
    private var cachedDuration = 0f

    /**
     * Answers in this order: a cached positive duration; for an online song that is not a backup
     * and has a YouTube player, that player's duration; otherwise the audio engine's, and without
     * one the OkeLive engine's. A result of 0 is stored but never used as cached, so the next call
     * reads again.
     */
    override fun getDuration(): Float {
            // A positive duration is cached once it is known
            val fromSdk = cachedDuration.takeIf { it > 0 }
            if (fromSdk != null) return fromSdk

            val playingSong = observeCurrentSong().value
            val sdkDuration = when {
                playingSong?.takeUnless { it.isBackupsSong || !it.isOnline } != null &&
                        youTubeManager != null -> youTubeManager!!.duration

                else -> audioEngine?.getDuration() ?: peerP2P.duration
            }.toFloat()
            cachedDuration = sdkDuration
            return sdkDuration
        }

    override fun getPosition(): Float {
            // Chooses the source the same way as getDuration, with no cache.
            val playingSong = observeCurrentSong().value
            return when {
                playingSong?.takeUnless { it.isBackupsSong || !it.isOnline } != null &&
                        youTubeManager != null -> youTubeManager!!.currentTime

                else -> audioEngine?.getCurrentPosition() ?: peerP2P.position
            }.toFloat()
        }

    override fun setPitch(value: Float) {
        val playingSong = roomCurrentSong.value
        // The value sets the YouTube player's volume for an online song that is not a backup, and
        // the engine's accompaniment volume otherwise; getTempo reads the same pair back.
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

    private fun livePlayer(): SoundEffectPlayer = soundEffectPlayer

    override fun setSingVolume(volume: Float) {
        // The engine's listener volume is written only when it differs; the sound player always
        // gets the value.
        if (peerP2P.listenerVolume != volume) peerP2P.listenerVolume = volume
        livePlayer().setSingVolume(volume)
    }

    override suspend fun skipTo(target: LiveSong?) {
        // A null target returns before any call, and a missing honor duration counts as 0.
        peerP2P.prioritySong(target?.timestamp ?: return, roomInfo.honorDuration ?: 0L, roomInfo.isHonor, 1)
    }

    // The lucky-star user ids that a gift request carries, joined by commas.
    private val tokenHelper = object {
        // For ids 3 and 7 this gives "3,7".
        fun requestRtcToken(ids: List<Long>): String = ids.joinToString(",")
    }

    override suspend fun requestToken(): String {
        // The ids come from the room's user dao.
        return tokenHelper.requestRtcToken(itemDao().getIds())
    }

    override suspend fun releaseSession() {
        helper?.release()
    }

    // Full web view effects, handed out one at a time once the web view is free again.
    private val fullWebViewFlow = MutableSharedFlow<EffectContent>()

    /**
     * Hands out one held-back effect per call, oldest first; setShowFullWebView calls it each time
     * the full web view closes, so held effects come out one close at a time.
     */
    override fun resetSession() {
        AppLogger.i("onNextShowFullWebView")
        if (pendingSongs.isEmpty()) {
            AppLogger.i("onNextShowFullWebView no msg in task array")
            return
        }
        // The list can still turn out empty here; that case only logs.
        val first = pendingSongs.removeFirstOrNull()
        if (first != null) {
            val log = first.toJsonString()
            AppLogger.i("onNextShowFullWebView msg: $log")
            launchSafely { fullWebViewFlow.emit(first) }
        } else {
            AppLogger.i("onNextShowFullWebView no msg to process")
        }
    }

    // The singers of a song: its owner; without a song there are none.
    // The sender of system lines and of lines without one (AudienceItemLambda).
    internal val currentStatus: RoomUser get() = currentUser

    // A chat line's sender: cached, or built from the line's stored data (the placeholder while
    // neither is there).
    internal suspend fun fetchUser(uid: Long, data: app.entity.OkeLiveUserData?): ExtendedSong? =
        userCache.getUserWithFallback(uid, data)

    @OptIn(ExperimentalCoroutinesApi::class, androidx.paging.ExperimentalPagingApi::class)
    override fun observePagedAudience(scope: CoroutineScope): Flow<PagingData<LivePublicChatMsgItem>> {
        // The page source factory reads roomId each time it runs, so a source made after joining
        // another room pages that room.
        val pager = newPager(pagingSourceFactory = {
            liveDao.pagingRoom(roomId)
        })
        // The pager is cached before combining, so new priority ids re-map the loaded pages instead
        // of reloading them; transformLatest drops the lookup for a song that is no longer current.
        return pager.cachedIn(scope).combine(observeCurrentSong().transformLatest(CurrentSongFlowLambda(this))) { page, priorityIds ->
            // Each chat line with its sender; the lines of users who put the current song first stand out.
            page.map(AudienceItemLambda(this@OkeLiveSdk, priorityIds.filterIsInstance<Long>()))
        }.cachedIn(scope).flowOn(Dispatchers.IO)
    }

    override fun onLmStatusChanged(lmOn: Boolean) {
        // Needs a current song; the switch applies to this user's seat on it.
        val playingSong = observeCurrentSong().value ?: return
        peerP2P.setLmSwitch(playingSong.timestamp, serverTime, lmOn)
    }

    override fun onResult(result: LoadState) {
        when (result) {
            LoadState.Loading -> {
                _stateFlow.update { PlayStatus.Loading }
            }

            LoadState.Idle -> {
                // Idle only settles the Loading status, into Paused or Playing per isPaused;
                // any other status is kept.
                _stateFlow.update { order ->
                    when (order) {
                        // Example: while Loading, Idle with the player paused gives Paused and
                        // otherwise Playing; while Error it stays Error.
                        PlayStatus.Loading -> if (isPaused())
                            PlayStatus.Paused else PlayStatus.Playing

                        else -> order
                    }
                }
            }

            is LoadState.Failure -> {
                // The failure's throwable is kept in the Error status for the page.
                _stateFlow.update { PlayStatus.Error(result.throwable) }
            }

            is LoadState.Success -> {
                // The info has to be set before reset, since joinRoom reads roomInfo to decide
                // which room to enter.
                setLiveInfo(result.info)
                reset()
            }
        }
    }

    override fun getUserInfo(usrId: String): LiveRole {
        return when {
            // The creator check comes first, so a creator also listed as manager is Owner; an id
            // matching neither is Member.
            roomInfo.creatorUserId == usrId -> LiveRole.Owner
            roomInfo.hasManager(usrId) -> LiveRole.Manager
            else -> LiveRole.Member
        }
    }

    // The room's users with their cached data, each under its cached or placeholder user.
    private suspend fun convertLiveSongs(list: List<app.entity.OkeLiveUserWithData>): List<ExtendedSong> =
        list.map { userCache.getUserWithFallback(it.user.id, it.data) }

    @OptIn(FlowPreview::class)
    override fun userPreview(limit: Int): Flow<List<ExtendedSong>> {
        // Debounced by 750 ms, so a burst of row changes is mapped to users once.
        return itemDao().observeRecent(limit)
            .debounce(750L)
            .map { list -> convertLiveSongs(list) }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun observeSongCount(): Flow<Int> {
        return countFlow.flatMapLatest { usrId -> itemDao().observeCountByIid(usrId.toLong()) }
    }

    /**
     * Built from the room context's resources; messenger, messageSender and timeline all lead to
     * this object.
     */
    private val eventBus: LiveRoomSystemMessages = LiveRoomSystemMessages(getContext().resources)

    /**
     * These fields are read at construction and hold the same engine object that okeLive()
     * returns, so keyPlayer, amationPlayer and the others are not separate players.
     */
    private val liveDefault: OkeLive = liveClient

    private val keyPlayer: OkeLive = liveClient

    private val accompanyPlayer: OkeLive = liveClient

    private val microPlayer: OkeLive = liveClient

    private val amationPlayer: OkeLive = liveClient

    private val monitorPlayer: OkeLive = liveClient

    // Ids of the users this client has blocked; setUserFlag adds and removes, isUserBlocked reads.
    private val idSet = CopyOnWriteArraySet<String>()

    /**
     * true adds the id and false removes it; a duplicate add or a remove of a missing id changes
     * nothing.
     */
    override fun setUserFlag(userId: String, addOrDel: Boolean) {
        if (addOrDel) {
            idSet.add(userId)
        } else {
            idSet.remove(userId)
        }
    }

    // Reads the player property picked by name; non-numeric properties fail the cast.
    override fun getPitch(): Float {
        // changeSexLayout[0] is ::recordVolume, so the recordVolume branch runs and returns the
        // engine's record volume.
        when (changeSexLayout[0].name) {
            "useLeadSong" -> return (liveDefault.useLeadSong as Number).toFloat()
            "volumeScale" -> return liveDefault.volumeScale
            "reverbGain" -> return liveDefault.reverbGain
            "amationVolume" -> return liveDefault.amationVolume
            "eq" -> {
                AppLogger.w("[${changeSexLayout[0]}.name] unsupported yet~")
                return 0f
            }

            "key" -> return liveDefault.key.toFloat()
            "highDefinition" -> return (liveDefault.highDefinition as Number).toFloat()
            "leadSongPublic" -> return (liveDefault.leadSongPublic as Number).toFloat()
            "recordVolume" -> return liveDefault.recordVolume
            "leadSongVolume" -> return liveDefault.leadSongVolume
            "phoneMonitorOn" -> return (liveDefault.phoneMonitorOn as Number).toFloat()
        }
        throw IllegalArgumentException("unsupported property ${changeSexLayout[0].name}")
    }

    /**
     * For an online song that is not a backup the value is the YouTube player's volume, 0 when
     * there is no player; otherwise the engine's accompaniment volume, the field setPitch writes.
     */
    override fun getTempo(): Float {
        val value = currentSongFlow.value
        return if(value?.isOnline == true && !value.isBackupsSong) {
            youTubeManager?.volume?:0f
        } else {
            liveClient.acommpanyVolume
        }
    }

    override fun setGain(value: Float) {
        // changeSexLayout[0] is ::recordVolume, so this writes the engine's record volume; with
        // the volume controller enabled 0.5 becomes 0.75 and 1.2 is capped at 1.5.
        when (changeSexLayout[0].name) {
            "useLeadSong" -> liveDefault.useLeadSong = value as Boolean
            "volumeScale" -> liveDefault.volumeScale = value
            "reverbGain" -> liveDefault.reverbGain =
                if (AudioVolumeController.getInstance().isEnabled()) 0.58f else value

            "amationVolume" -> liveDefault.amationVolume = value
            "eq" -> {
                AppLogger.w("[${changeSexLayout[0]}.name] unsupported yet~")
            }

            "key" -> liveDefault.key = value as Int
            "highDefinition" -> liveDefault.highDefinition = value as Boolean
            "leadSongPublic" -> liveDefault.leadSongPublic = value as Boolean
            "recordVolume" -> liveDefault.recordVolume =
                if (AudioVolumeController.getInstance().isEnabled()) (value * 1.5f).coerceAtMost(1.5f) else value

            "leadSongVolume" -> liveDefault.leadSongVolume = value
            "phoneMonitorOn" -> liveDefault.phoneMonitorOn = value as Boolean
            else -> throw IllegalArgumentException("unsupported property ${changeSexLayout[0].name}")
        }
    }

    override fun getUserSong(userId: String): LiveSong? = getSongByUser(userId)

    override suspend fun getSongDetail(id: Long): ExtendedSong? = userCache.fetchUser(id)

    override suspend fun exists(id: Long): Boolean = containsId(id)

    override fun removeSong(iid: Long) = deleteSong(iid)

    override fun moveSong2(iid: Long, index: Long) = moveSong(iid, index)

    override fun isInRoom(): Boolean = hasRoom(this)

    /**
     * Carries failures of launched coroutines (emitError); the engine's own failures go to
     * errors() instead.
     */
    override fun getErrors(): SharedFlow<Throwable?> = errors

    override fun priorityList(iid: Long, asc: Boolean): Flow<PagingData<ExtendedSong>> = observeMessages(iid, asc)

    override fun observeCount(): Flow<Int> = cursor

    // The logged-in user's private chats in this room, latest first, with their unread counts.
    override fun pagingSource(): androidx.paging.PagingSource<Int, LivePrivateChatConvoDetail> =
        liveDao.pagingMessages(roomId, deviceId, deviceId)

    override fun setHighDefinition2(hd: Boolean) {
        // Sets the engine field directly, as startSinging does.
        liveClient.highDefinition = hd
    }

    override suspend fun fetchVolume(): Float = soundEffectPlayer.fetchVolume()

    override suspend fun commitVolume(volume: Float) = soundEffectPlayer.commitVolume(volume)

    /**
     * Goes through the reverbGain property, so a set while the volume controller is enabled writes
     * 0.58.
     */
    override fun getReverb(): Float = reverbGain

    override fun setReverb(value: Float) {
        reverbGain = value
    }

    // Room callbacks post their lines through the room's system messages.
    override fun onUserJoined(roomUser: ExtendedSong) = messenger.onUserJoined(roomUser)

    override fun onUserRoleChanged(roomUser: ExtendedSong, roomUserOp: ExtendedSong?) =
        messenger.onUserRoleChanged(roomUser, roomUserOp)

    override fun onSongRequested(roomSong: LiveSong, roomUser: ExtendedSong) = messenger.onSongRequested(roomSong, roomUser)

    override fun onUserMuteChanged(loginId: String, mute: Boolean) = messenger.onUserMuteChanged(loginId, mute)

    // The stream player follows a YouTube song; without one its reports have no reader.
    override fun onStreamPlayerStateChange(state: OkePlayerState, seconds: Float) {
        // Passed on only while a YouTube manager exists.
        youTubeManager?.onStreamPlayerStateChange(state, seconds)
    }

    override fun onStreamPlayerPlayTimeChange(seconds: Float) {
        youTubeManager?.onStreamPlayerPlayTimeChange(seconds)
    }

    override fun onHeadSetStateChanged(isHeadSetOn: Boolean) {
        // Kept current by the headset listener that startSong registers for the own song.
        headsetPlugged = isHeadSetOn
    }

    // The engine takes the mute but does not report it back, so it is kept here as well.
    private var muted = false

    override fun isMuted(): Boolean = muted

    override fun setMuted(value: Boolean) {
        // The engine is told first, then the local copy follows.
        liveClient.setIsMute(value)
        muted = value
    }

    override fun getSongByUser(userId: String): LiveSong? {
        // The first queued song whose user id matches; null when the user has none queued.
        return roomSongs.filter { it.userId == userId }.firstOrNull()
    }

    override fun setTranspose(value: Int) {
        // changeSexLayout[2] is ::key, so the key branch runs and the value becomes the engine's
        // key: setTranspose(-2) sets key -2, which getKey then reads back.
        when (changeSexLayout[2].name) {
            "useLeadSong" -> keyPlayer.useLeadSong = value as Boolean
            "volumeScale" -> keyPlayer.volumeScale = value as Float
            "reverbGain" -> keyPlayer.reverbGain =
                if (AudioVolumeController.getInstance().isEnabled()) 0.58f else value as Float

            "amationVolume" -> keyPlayer.amationVolume = value as Float
            "eq" -> {
                AppLogger.w("[${changeSexLayout[2]}.name] unsupported yet~")
            }

            "key" -> keyPlayer.key = value
            "highDefinition" -> keyPlayer.highDefinition = value as Boolean
            "leadSongPublic" -> keyPlayer.leadSongPublic = value as Boolean
            "recordVolume" -> {
                val floatValue = value as Float
                keyPlayer.recordVolume =
                    if (AudioVolumeController.getInstance().isEnabled()) (floatValue * 1.5f).coerceAtMost(1.5f) else floatValue
            }

            "leadSongVolume" -> keyPlayer.leadSongVolume = value as Float
            "phoneMonitorOn" -> keyPlayer.phoneMonitorOn = value as Boolean
            else -> throw IllegalArgumentException("unsupported property ${changeSexLayout[2].name}")
        }
    }

    override fun getGain(): Float {
        // changeSexLayout[4] is ::amationVolume, so this returns the engine's ambience volume, the
        // same field setPosition writes.
        when (changeSexLayout[4].name) {
            "useLeadSong" -> return (amationPlayer.useLeadSong as Number).toFloat()
            "volumeScale" -> return amationPlayer.volumeScale
            "reverbGain" -> return amationPlayer.reverbGain
            "amationVolume" -> return amationPlayer.amationVolume
            "eq" -> {
                AppLogger.w("[${changeSexLayout[4]}.name] unsupported yet~")
                return 0f
            }

            "key" -> return amationPlayer.key.toFloat()
            "highDefinition" -> return (amationPlayer.highDefinition as Number).toFloat()
            "leadSongPublic" -> return (amationPlayer.leadSongPublic as Number).toFloat()
            "recordVolume" -> return amationPlayer.recordVolume
            "leadSongVolume" -> return amationPlayer.leadSongVolume
            "phoneMonitorOn" -> return (amationPlayer.phoneMonitorOn as Number).toFloat()
        }
        throw IllegalArgumentException("unsupported property ${changeSexLayout[4].name}")
    }

    override fun onAcceptLm(
        aSong: QueueSong?,
        aUser: QueueUser?,
        aByUser: QueueUser?
    ) {
        // Both the song and the accepted user are needed; the accepting user is optional and
        // logged as 0 when missing.
        if (aSong == null || aUser == null) return
        val iid = aSong.iid
        val uid = aUser.userId
        val byUid = aByUser?.userId ?: 0L
        AppLogger.d("onLmAccept $iid $uid by $byUid")

        launchSafely {

            val user = getSongRepository(this@OkeLiveSdk).fetchLmUser(uid)
            // The accepted user leaves the session's request list; nothing is removed when there
            // is no session.
            listener?.removeLmUser(user)

            // When the accepted user has a song in this object's own list, high definition is
            // switched off and this object is set again as the engine's player listener.
            if (isSongQueued(this@OkeLiveSdk, uid)) {
                getLiveClientOf(this@OkeLiveSdk).highDefinition = false
                getLiveClientOf(this@OkeLiveSdk).setOkePlayerListener(this@OkeLiveSdk)
            }

        }

    }

    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            // Only a loss of focus, brief or lasting, is handled: with a current song whose status
            // is not 5 the room is left through leave, while status 5 or no current song keeps it.
            // Any other focus change is ignored.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS -> {
                val currentSong = currentSongFlow.value ?: return
                if (currentSong.status != 5) {
                    leave()
                    return
                }
            }

            else -> return
        }
    }

    override fun onDeleteSong(
        aSong: QueueSong?,
        aUser: QueueUser?
    ) {
        if (aSong == null) return
        val iid = aSong.iid
        val uid = aUser?.userId ?: 0L
        AppLogger.i("onDeleteSong $iid")

        // Only a song still in the queue produces the delete message and the count refresh; an
        // unknown id ends here.
        val song = roomSongs.removeByKey(iid)

        if (song != null) {
            eventBus.sendDeleteSongMessage(song, uid)
            refreshSongCount()

            // The delete is logged only when the remover is a room manager.
            if (roomInfo.hasManager(uid.toString())) {
                liveReporter().logRoomEnter(uid, roomId, LiveStateEvent.SongDelete(song))
            }
        }


    }

    override fun onDeleteUser(aDeledUser: QueueUser?, aUser: QueueUser?) {
        if (aDeledUser == null) return

        val deletedUid = aDeledUser.userId
        val byUid = aUser?.userId ?: 0L
        AppLogger.i("onDeleteUser $deletedUid by $byUid")

        // Deleting the user, fetching it for the kick-off line and clearing its cache run in that
        // order on one coroutine, while the steps below run at once on the calling thread.
        launchSafely {
            getSongRepository(this@OkeLiveSdk).deleteUser(deletedUid)
            val user = getSongRepository(this@OkeLiveSdk).fetchUser(deletedUid)
            if (user != null) {
                messenger.sendKickOffMessage(user, byUid)
            }
            getSongRepository(this@OkeLiveSdk).clearCache(longArrayOf(deletedUid))
        }
        // A current song by the removed user is stopped and released.
        val currentSong = currentSongFlow.value
        if (currentSong != null && currentSong.uid == deletedUid) {
            stopAndRelease(currentSong.timestamp)
        }
        // Remove user from queue.
        songQueue.removeWhere { it.uid == deletedUid }
        refreshSongCount()

        super.onDeleteUser(aDeledUser, aUser)

        // When the removed user was a room manager, the signal goes back to Connecting.
        if (isManager(deletedUid)) {
            stateFlow.update { LiveEvent.Connecting }
        }

    }

    override fun onDisConnected() {
        AppLogger.i("onDisConnected")
        setSongPlaying(false)
        stateTracker.unregister()
        // Example: Idle becomes Disconnected, Connecting stays Connecting, and Connected or
        // Offline become Offline.
        stateFlow.update {
            when (it) {
                LiveEvent.Idle -> LiveEvent.Disconnected

                LiveEvent.Connecting -> LiveEvent.Connecting

                else -> LiveEvent.Offline
            }
        }
        helper?.stop()
        songQueue.clear()
        // With no current song, 0 is passed, which stopAndRelease ignores since a null timestamp
        // never equals 0.
        stopAndRelease(liveCurrentSong.value?.timestamp ?: 0L)
        // inTime holds the time of the last enter or disconnect, and the report gets the time
        // since then: entered at 10000 ms and disconnected at 70000 ms gives 60000.
        val preTime = roomInfo2.inTime
        roomInfo2.inTime = System.currentTimeMillis()
        val postTime = roomInfo2.inTime - preTime
        liveReporter().logRoomEnter(serverTime, roomId, LiveStateEvent.DisConnected(postTime, roomInfo.wsUrl))
        liveReporter().track(TrackEvent.LiveDisconnect) {
            putInt(
                EventParam.ROOM_ID,
                roomId
            )
        }
        super.onDisConnected()
    }

    override fun onEnterSuccess() {
        AppLogger.i("onEnterSuccess")
        setSongPlaying(true)
        // Registering only when not yet registered keeps a reconnect from registering twice.
        if (!stateTracker.isRegistered()) stateTracker.register(this@OkeLiveSdk)
        stateFlow.update { LiveEvent.Connected }
        // The engine's listener volume is restored from the sound player's stored volume.
        liveClient.listenerVolume = soundEffectPlayer.getVolume()
        scope.launch {
            val record = CarEvent(
                getSelfUserOf(this@OkeLiveSdk).label,
                title = toUiModelOf(this@OkeLiveSdk, getSelfUserOf(this@OkeLiveSdk))
            )
            AppLogger.i("onEnterSuccess $record")
            // The car animation state is only updated when the room's car effect is on; the car
            // event itself is published either way, unless the room's car animations are off.
            if (getMicStateOf(this@OkeLiveSdk).isCarEffect) {
                updateCarAnim(this@OkeLiveSdk, record)
            }
            handleCarAnim(this@OkeLiveSdk, record)
        }
        val preTime = roomInfo2.inTime
        roomInfo2.inTime = System.currentTimeMillis()
        val postTime = roomInfo2.inTime - preTime
        liveReporter().logRoomEnter(serverTime, roomId, LiveStateEvent.EnterSuccess(postTime, roomInfo.wsUrl))
        liveReporter().track(TrackEvent.LiveConnect) {
            putInt(EventParam.ROOM_ID, roomId)
        }
        super.onEnterSuccess()
    }

    private var listener: LiveRoomSession? = null

    private val queueEvents: LiveQueueEvents = LiveQueueEvents()

    @Throws(InterruptedException::class)
    override fun onNextSong(aSong: QueueSong?, aUser: QueueUser?) {
        // The finished song may already be gone from the queue; it is then not reported, but its
        // players are still released below.
        val aSong = aSong ?: return
        val iid = aSong.iid.toLong()
        val aUser = aUser?.userId ?: 0L
        var shouldShowThanks = false

        AppLogger.e("onNextSong $iid $aUser")

        playlist.removeByKey(iid)?.let {
            queueEvents.onNext(it, aUser)

            refreshSongCount()

            onLiveSongChanged(it)

            // Only the user's own song ends the gift combo and is logged, with the skipping user's
            // id only when it is positive.
            if (it.isSelf) {
                roomGifter.sendCombo()

                liveReporter().logRoomEnter(
                    serverTime,
                    roomId,
                    LiveStateEvent.NextSong(it, roomInfo2, aUser.takeIf { id -> 0L < id }),
                )

                // Thanks are due when a user other than the song's owner skipped it and that user
                // is not a plain member: owner 5 with manager 9 skipping gives true, while id 0,
                // the owner 5 or a member gives false.
                shouldShowThanks = aUser > 0L
                        && it.uid != aUser
                        && getUserInfo(aUser.toString()).isNotMember()
            }
        }
        // Runs whether or not the song was still queued; a song that is not current is left alone
        // by stopAndRelease.
        stopAndRelease(iid)

        if (shouldShowThanks) {
            scope.launch {
                actionFlow.emit(RoomAction.OtherSong)
            }
        }
    }

    override fun onOkePlayerStateChange(state: OkePlayerState) {
        // Only Pause counts as paused; any other state clears the flag.
        playerPaused = state == OkePlayerState.Pause

        if (state == OkePlayerState.Close) {
            // Dropping the recorder means new mode-3 effects are published at once again, unless
            // the full web view is shown.
            recorder = null
            // The engine position, converted to an int, becomes the sing time in the SINGEND log
            // below.
            roomInfo2.singTime = okePlayer.position.toInt()
            // write the play log of the own song once it has ended
            currentSongFlow.value?.let {
                if (it.isSelf) {
                    // Logged only for the user's own song; type 2 songs go under the record id as
                    // at SINGSTART.
                    SongLogManager.obtainCurrentItem().also { item ->
                        if (it.songType == 2) {
                            item.setRecordId(it.songId.toString())
                        } else {
                            item.setSongId(it.songId.toString())
                        }
                        item.setOptionType(OptionType.SINGEND)
                        item.setSongType(it.songType)
                        item.setSongTime(it.ratio.toDouble())
                        item.setSingTime(roomInfo2.singTime.toDouble())
                        item.setRoomId(roomId.toString())
                        SongLogManager.flushCurrentItem()
                    }
                }
            }
        } else if (state == OkePlayerState.Play) {

            launchSafely {
                // A link-mic participant gets no ear return and the stored settings for key "0";
                // anyone else gets ear return when a headset is plugged and the settings stored
                // for the song, chosen also by whether it is a compere song.
                val tuner = if (observeLmState()?.value?.lmRole?.isParticipator() == true) {
                    setEarReturn(false)
                    MagicValueStore.resolve(false, "0")
                } else {
                    setEarReturn(KAudio.isHeadSetOn())
                    MagicValueStore.resolve(
                        currentSongFlow.value?.micType == HostRole.Compere,
                        currentSongFlow.value?.songId?.toString(),
                    )
                }
                // The stored values go to pitch (accompaniment or YouTube volume), gain (record
                // volume), reverb, transpose (key) and position (ambience volume), in that order.
                setPitch(tuner.pitch)
                setGain(tuner.gain)
                setReverb(tuner.reverb)
                setTranspose(tuner.transpose)
                setPosition(tuner.position)

                // A participant's mute follows their own link-mic state; otherwise the player is
                // muted for another singer's song that is not a backup while YouTube singing is
                // off, and left unmuted with no current song.
                val lmUser = observeLmState()?.value?.takeIf { it.lmRole.isParticipator() }
                if (lmUser != null) {
                    okePlayer.setIsMute(lmUser.isMuted())
                } else {
                    okePlayer.setIsMute(
                        currentSongFlow.value?.let { !it.isSelf && !it.isBackupsSong && !roomInfo.isYtSingOn } ?: false
                    )
                }
                // Runs after the settings, marking the recording as open so mode-3 effects wait.
                onRecordOpened()
            }

            scope.launch {
                // The background music is paused one second after playback starts.
                delay(1_000L)
                helper?.pause()
            }
        }
    }

    override fun onExitLm(aSong: QueueSong?, aUser: QueueUser?, aByUser: QueueUser?) {
        val aSong = aSong ?: return
        val aUser = aUser ?: return

        val iid = aSong.iid.toLong()
        val aUserId = aUser.userId
        val aByUserId = aByUser?.userId ?: 0L

        AppLogger.d("onLmExit $iid $aUserId $aByUserId")
        launchSafely {
            val dealer = userCache.getUserWithFallback(aUserId, null)
            // The leaving user, found through the cache or as its placeholder, is removed from the
            // session's link-mic list.
            listener?.removeLmUser(dealer)

            val exits = isSelf(aUserId)
            // When this user leaves, the engine stops sending player callbacks to this object.
            if (exits) okePlayer.setOkePlayerListener(null)
            // the remover is only passed on when it is someone else
            queueEvents.onExit(dealer, aByUserId.takeIf { aUserId != aByUserId }?.let { userCache.fetchUser(it) })
        }
    }

    override fun onLmSwitch(aSong: QueueSong?, aUser: QueueUser?) {
        val aSong = aSong ?: return
        val iid = aSong.iid.toLong()
        val lmSwitch = aSong.lmSwitch
        AppLogger.logDebug {
            "onLmSwitch $iid $lmSwitch ${aUser?.userId}"
        }

        // Only the session learns of the switch; without one nothing changes.
        listener?.updateLmStatus(iid, lmSwitch)
    }

    override fun onLmAllMicMute(aOpUser: QueueUser?, aUser: QueueUser?, on: Boolean, isAll: Boolean) {
        AppLogger.d("onLmAllMicMute ${aUser?.userId} ${!on} ${aOpUser?.userId}")
        // on means the mic is open, so mute is its opposite.
        val mute = !on
        val uid = aUser?.userId
        // For everyone at once the engine is muted only when this user is a link-mic participant,
        // and the session is told in any case; otherwise only a change for this user reaches the
        // engine.
        if (isAll) {
            if (listener?.observeState()?.value?.lmRole == ConnectRole.Participator) okePlayer.setIsMute(mute)
            listener?.setMute(mute)
        } else if (isSelf(uid)) {
            okePlayer.setIsMute(mute)
        }
    }

    override fun onFailed(c: Int, d: String?) {
        AppLogger.e("onFailed $c $d")
        when (c) {
            // Codes 1 and 2 are logged as an enter timeout, measured from the last enter or
            // disconnect time.
            1, 2 -> {
                val microDuration = roomInfo2.inTime
                roomInfo2.inTime = System.currentTimeMillis()
                val duration = roomInfo2.inTime - microDuration
                liveReporter().logRoomEnter(serverTime, roomId, LiveStateEvent.EnterTimeOut(duration, roomInfo.wsUrl))
            }

            3 -> {
                // Code 3 closes the own song's log with sing time -1; other singers' songs are not
                // logged.
                observeCurrentSong().value?.let { song ->
                    if (!song.isSelf) return@let
                    SongLogManager.obtainCurrentItem().also {
                        if (song.songType == 2) {
                            it.setRecordId(song.songId.toString())
                        } else {
                            it.setSongId(song.songId.toString())
                        }
                        it.setOptionType(OptionType.SINGEND)
                        it.setSongType(song.songType)
                        it.setSongTime(song.ratio.toDouble())
                        // -1.0 marks a song that failed, where a normal close records
                        // roomInfo2.singTime.
                        it.setSingTime(-1.0)
                        it.setRoomId(roomId.toString())
                        SongLogManager.flushCurrentItem()
                    }
                }
            }
        }

        // Each failure, whatever its code, is published on errorFlow for errors() collectors.
        scope.launch {
            errorFlow.emit(LiveException(c, d))
        }
    }

    override fun onGetSongModeIsSys(aSong: QueueSong?): Boolean {
        if (aSong != null) {
            // A queue entry that cannot be turned into a song answers false.
            val song = aSong.toRoomSong()
            if (song != null) {
                return song.checkSongMode()
            }
        }
        return false
    }

    override fun onGiveupSing(aSong: QueueSong?) {
        val aSong = aSong ?: return
        val iid = aSong.iid
        AppLogger.e("onGiveUpSing")
        // Only a song still queued is reported; the give-up log is written for the user's own
        // song.
        playlist.removeByKey(iid)?.let {
            queueEvents.onGiveUp(it)
            refreshSongCount()
            if (it.isSelf) {
                liveReporter().logRoomEnter(serverTime, roomId, LiveStateEvent.GiveUpSing(it, roomInfo2))
            }
        }
    }

    override fun onMoveSong(iid: Long, usrId: Long, tgtIdx: Int) {
        AppLogger.e("onMoveSong $iid $usrId $tgtIdx")
        // moveKey gives the moved song, or null when the id is not queued, and then nothing else
        // happens.
        playlist.moveKey(iid, tgtIdx)?.let {
            queueEvents.onMove(it)
            refreshSongCount()
            if (isSelf(usrId)) {
                liveReporter().logRoomEnter(usrId, roomId, LiveStateEvent.SongMove(it))
            }
        }
    }

    private var active: Boolean = false

    override fun onPrioritySong(songId: Long, userId: Long, position: Int, count: Short) {
        AppLogger.e("onPrioritySong $songId $userId $position ${count.toInt()}")
        launchSafely {
            // A song that is not queued ends the handler before anything is stored.
            val song = playlist.moveKey(songId, position) ?: return@launchSafely
            // The user who moved the song is stored as its priority user.
            itemDao().insertWithPriorities(songId, longArrayOf(userId))
            // 仅在管理员、自己的歌曲或本人操作时提示
            if (!isManager(currentUserId()) && !song.isSelf && !isSelf(userId)) return@launchSafely
            val user = userCache.fetchUser(userId)
            if (user != null) {
                messenger.sendPriorityMessage(song, user)
            }
        }
    }

    override fun onRecvLyric(grc: ByteArray?) {
        AppLogger.e("onRcvLyric")
        if (grc == null) return

        launchSafely {
            // Lyrics that arrive with no current song, or that cannot be parsed, are dropped.
            val current = currentSongFlow.value ?: return@launchSafely
            // 解析歌词
            val r = with(LyricUtils) { current.parseLyric(grc) } ?: return@launchSafely
            val (index, lyrics) = r

            // 更新当前歌曲的歌词
            currentSongFlow.update { it?.copy(_lrcType = index, songs = lyrics) }
        }
    }

    override fun onRecvMsg(aMsg: ByteArray?, aUser: QueueUser?) {
        AppLogger.logDebug { "onRecvMsg user=$aUser" }
        if (aMsg == null) return

        // Any failure while decoding or handling the message is logged at debug level and ends the
        // call.
        try {
            val text = String(aMsg, Charsets.UTF_8)
            AppLogger.logAtLevel(android.util.Log.VERBOSE) { "onRecvMsg text=$text" }

            // 解析消息
            val result = runCatching<LiveMessage> {
                GSON.fromJson(text, LiveMessage::class.java)
            }
            // A text that is not a LiveMessage is logged and dropped.
            result.onFailure { ex ->
                AppLogger.d(ex, "fromJsonSafely")
            }

            val message = result.getOrNull() ?: return

            // 设置发送者ID（如果未设置）
            val message2 = if (message.sendUserId == null && aUser != null) {
                // A message without sender takes the queue user's id as text; a message with a
                // sender keeps it.
                message.copy(sendUserId = "${aUser.userId}")
            } else {
                message
            }

            // The message is handled under the channel's flag at the time it arrives.
            processLiveMessage(message2, ChatChannel.currentFlag())
        } catch (e: Exception) {
            AppLogger.d(e, "onRcvMsg")
        }
    }

    override fun onReqLm(aSong: QueueSong?, aUser: QueueUser?) {
        if (aSong == null) return

        val songId = aSong.iid
        val userId = aUser?.userId ?: 0L

        AppLogger.i("onLmRequest $songId $userId")
        launchSafely {
            // The requesting user, from the cache or as a placeholder, joins the session's request
            // list.
            val user = userCache.getUserWithFallback(userId, null)

            listener?.addUser(user)
        }
    }

    override fun onSongAdd(aSong: QueueSong, aIndex: Int, isRestore: Boolean) {
        AppLogger.e("onSongAdd ${aSong.iid} ${aSong.userId} ${aIndex}")
        // 添加到播放列表
        val song = aSong.toRoomSong() ?: return
        val songId = aSong.iid
        // Index 0 uses put, any other index inserts at that position.
        if (aIndex == 0) playlist.put(songId, song)
        else playlist.insertAt(songId, song, aIndex)
        refreshSongCount()
        // A restored song only gets the honor restore line; a new one gets the add line and, for
        // the user's own song, the room log and, in a private room, an analytics event.
        if (isRestore) messenger.sendRestoreHonorMessage(song)
        else {
            messenger.sendAddSongMessage(song)

            if (song.isSelf) {
                liveReporter().logRoomEnter(sessionId, roomId, LiveStateEvent.SongAdd(song))
                if (roomInfo.isPrivateRoom) liveReporter().track(TrackEvent.PrivateRoomSongAdd) {
                    putInt(EventParam.ROOM_ID, roomId)
                }
            }
        }
    }

    override fun onSongListChanged(songs: Array<QueueSong>?) {
        AppLogger.e("onSongListChanged")
        // The steps run in one coroutine: the table is reset, the insert is launched as a child so
        // it runs alongside, and the queue is replaced without waiting for it.
        launchSafely {
            repo.deleteAll()
            launch {
                repo.insertAll(songs)
            }
            // 更新播放列表
            playlist.replaceAllWith(songs?.mapNotNull { it.toRoomSong() } ?: emptyList())

            refreshSongCount()
        }
    }

    override fun onSpecifySing(aSong: QueueSong?) {
        if (aSong == null) return

        val songId = aSong.iid
        AppLogger.e("onSpecifySing")
        // Only a song still in the queue can be started.
        val song = playlist.getByKey(songId) ?: return

        messenger.sendStartSongMessage(song)

        if (song.isSelf) {
            // With the room's begin-sing check, the server has to allow the start before the
            // player prepares; a refusal stops singing and tells the player why, with a generic
            // message when the error has none.
            if (roomInfo.isCheckBeginSing) {
                launchSafely {
                    // 验证是否可以开始演唱
                    val ret = delegate.repository.checkBeginSingSong(roomId, serverTime)
                    if (ret.isSuccess) {
                        player?.prepareSing(song)
                    }
                    ret.onFailure {
                        stopSing()
                        player?.prepareFailed(
                            song,
                            it.localizedMessage.orEmpty()
                                .ifEmpty { context.getString(R.string.error_unknown) })
                    }
                }
            } else {
                // 直接准备演唱
                player?.prepareSing(song)
            }

            liveReporter().logRoomEnter(sessionId, roomId, LiveStateEvent.SongSpecify(song))
        }
    }

    override fun onSpecifySingTiemout(aSong: QueueSong?) {
        if (aSong == null) return

        val songId = aSong.iid
        AppLogger.e("onSpecifySingTimeout")
        // A timed-out song leaves the queue, and the room is told it was given up.
        val song = playlist.removeByKey(songId)
        if (song != null) {
            messenger.sendGiveUpSongNoticeMessage(song)
            refreshSongCount()
            // 处理超时，自动结束演唱
            if (song.isSelf) {
                // For the user's own song the player stops its current track.
                player?.stopCurrent()
                liveReporter().logRoomEnter(sessionId, roomId, LiveStateEvent.SongSpecifyTimeout(song))
            }
        }
    }

    override fun onStartSing(aSong: QueueSong) {
        AppLogger.e("onStartSing ${aSong.iid}")
        // 开始播放歌曲
        val song = aSong.toRoomSong() ?: return
        // A song with link-mic seats is left alone here when a session exists.
        if (aSong.maxLmCount > 0 && listener != null) return

        // The accompaniment volume is set to 0 before the start message and the car update.
        okeLive.setAcommpanyVolume(0f)
        messenger.sendStartSongMessage(song)
        launchSafely {
            updateCarAnim(song)
        }

        if (song.isSelf) player?.stopCurrent()

        if (song.isSelf) {
            // The memory figures go into the StartSing log.
            val (lng, lat) = DeviceInfo.getMemoryMb()
            liveReporter().logRoomEnter(sessionId, roomId, LiveStateEvent.StartSing(song, roomSettings, lng, lat))
            liveReporter().track(TrackEvent.LiveStartSing) {
                putInt(EventParam.ROOM_ID, roomId)
                putString(EventParam.SONG_ID, song.getSafeId())
            }
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        youTubeManager?.onStateChanged(source, event)
    }

    @Throws(InterruptedException::class)
    override fun onStopSing(
        aSong: QueueSong?
    ) {

        if (aSong == null) return

        val songId = aSong.iid
        AppLogger.e("onStopSing")
        val song = playlist.removeByKey(songId)
        if (song != null) {
            // The over message is skipped only when the action handler reports the song as full.
            if (actionHandler?.isFull(song, roomSettings.isMuted) != true) messenger.sendOverSongMessage(song)
            refreshSongCount()
            onLiveSongChanged(song)

            // 处理歌曲结束
            if (song.isSelf) {
                liveReporter().logRoomEnter(sessionId, roomId, LiveStateEvent.StopSing(song, roomSettings))
            }
        }

        // Released whether or not the song was still queued; a song that is not current is left
        // playing.
        stopAndRelease(songId)
    }

    private var controller: LiveController? = null

    private var player: RoomPlayer? = null

    /**
     * roomCurrentSongLazy, songQueueLazy and statusFlowLazy return flows already built above, so
     * their first read creates nothing new.
     */
    private val roomCurrentSongLazy: Lazy<MutableStateFlow<RoomCurrentSong?>> = lazy { currentSongFlow }

    private val songQueueLazy: Lazy<MutableStateFlow<VersionedList<RoomSong>>> = lazy { roomSongs }

    private val intStateLazy: Lazy<MutableStateFlow<Int>> = lazy { MutableStateFlow(0) }

    private val statusFlowLazy: Lazy<MutableStateFlow<PlayStatus>> = lazy { _stateFlow }

    private val liveFlow: MutableStateFlow<Live> get() = liveState

    private val liveStatsLazy: Lazy<com.app.hero.model.LiveLogInfo> = lazy { roomInfo2 }

    /**
     * The same Lazy object as okeLiveLazy, so its value is the one engine.
     */
    private val secondaryLazy: Lazy<*> = okeLiveLazy

    private val roomEventsLazy: Lazy<MutableSharedFlow<RoomEvent>> = lazy { MutableSharedFlow() }

    private val roomNoticesLazy: Lazy<MutableSharedFlow<LiveGift>> = lazy { MutableSharedFlow() }

    private val roomStateLazy: Lazy<LiveRoomState> = lazy { LiveRoomState() }

    private val roomConfigLazy: Lazy<RoomConfigStore> = lazy { RoomConfigStore() }

    private val messageSender: LiveRoomSystemMessages get() = messenger

    private val songsFlow: MutableStateFlow<VersionedList<RoomSong>> get() = roomSongs

    private val guestUserLazy: Lazy<RoomUser> = lazy { RoomUser() }

    private val pendingEntries: Vector<QueueSong> = Vector()


    private val status: StateFlow<PlayStatus> get() = statusFlow

    private val reverbGainLive: OkeLive get() = okeLive()

    private val highDefinitionLive: OkeLive get() = okeLive()

    override fun onUserEnter(aUser: QueueUser) {
        AppLogger.e("onUserEnter " + aUser.userId)
        launchSafely {
            // The cache entry is refreshed first; only a user who enters after this client has
            // joined is added to the welcome map.
            val user = userCache.refreshUser(aUser)
            if (user != null) {
                if (roomState.isJoined()) {
                    synchronized(users) {
                        users[aUser.userId] = user
                    }
                    // Each entering user schedules a welcome flush 7.5 seconds later.
                    refreshUsers()
                }
            }
        }
    }

    override fun onUserExit(aUser: QueueUser?) {
        if (aUser != null) {
            val uid = aUser.userId
            AppLogger.e("onUserExit $uid")
            launchSafely {
                // The user's stored row and cached entry go first, then the welcome map entry.
                userCache.deleteUser(uid)
                userCache.clearCache(longArrayOf(uid))
                synchronized(users) {
                    users.remove(uid)
                }
                // Bump the version so observers re-read the song list of the leaving user.
                if (songQueue.containsUser(uid)) {
                    songsFlow.update { VersionedList(it, it.version + 1) }
                }
            }
            // The parent handler runs at once, before the launched cleanup has finished.
            super.onUserExit(aUser)
        }
    }

    override fun onUserListChanged(aUsers: Array<QueueUser>?) {
        AppLogger.e("onUserListChanged")
        launchSafely {
            // A null list is saved as an empty array.
            userCache.saveUsers(aUsers ?: emptyArray())
        }
    }

    override suspend fun sendText(text: String) {
        // Before joinRoom has set the user, or while it is the placeholder, the text is dropped.
        if (!::activeState.isInitialized || activeState.invalid()) {
            return
        }
        messageSender.sendChatMessage(activeState, text, MessageType.TEXT)
    }

    override fun setLiveInfo(info: LiveInfo?) {
        // A null info changes nothing; otherwise the settings go to the config store, the live
        // value is repacked with the room id, and the room info flow publishes the info, which the
        // last init block turns into a new page state.
        if (info == null) return
        roomConfig.update(info.settings())
        liveFlow.update { Live.pack(info.roomId) }
        liveStateFlow.update { info }
    }

    /**
     * Counts the queued songs of one user, for the companion's countSongsByUser.
     */
    fun countSongsOf(uid: Long): Int = songQueue.count { it.uid == uid }

    override fun acceptLinkMic(userId: Long) {
        val value: LiveSong? = currentSong.value
        // Accepts on the current song's queue id; without a current song nothing happens.
        if (value != null) {
            val lmId = value.timestamp
            okeLive.acceptLm(lmId, userId)
        }
    }

    override suspend fun giveGift(target: UserInfo, giftInfo: GiftInfo, count: Int, result: app.gift.GiveGiftResult) {
        // The gift is cached first, so findGiftInfo can find it when the gift message is handled.
        giftCache.put(giftInfo)
        messageSender.sendGiftMessage(roomInfo, activeState, target, giftInfo, count, result)
    }

    override fun setMute(mute: Boolean, userId: Long) {
        // The user's own mute goes to the engine and is announced; another user's mute is sent as
        // their mic being on or off, so mute true goes out as on false.
        if (userId == currentUserId()) {
            okeLive.setIsMute(mute)
            messageSender.onUserMuteChanged(selfKey, mute)
        } else {
            okeLive.lmAllMicMute(!mute, userId)
        }
    }

    override fun sendLiveMsg(msg: LiveMessage, flagValue: Int, vararg tgtIds: Long) {
        val flag = Flag(flagValue)
        try {
            // The channel's first flag shows the message here, its second sends it to the room.
            val flags = ChatChannel
            // Precedence makes this flag == first, or first set and the message visible to this
            // user: a flag that is exactly the first flag always shows the message here, while a
            // flag with more bits set shows it only when visible.
            if (flag == flags.firstFlag || flag.checkFlags(flags.firstFlag) && msg.isVisibleTo(selfKey)) {
                launchMessage(msg)
            }
            if (flag.checkFlags(flags.secondFlag)) {
                // If toJsonSafely yields null, nothing is sent remotely and no error is raised.
                val bytes = msg.toJsonSafely()?.toByteArray(Charsets.UTF_8)
                if (bytes != null) {
                    // No targets means the message goes to the whole room.
                    okeLive.sendMsg(bytes, if (tgtIds.isEmpty()) null else tgtIds)
                }
            }
        } catch (e: Exception) {
            // Any failure is logged at debug level and the message is dropped.
            AppLogger.d(e, "sendLiveMsg")
        }
    }

    override suspend fun releasePlayer() {
        player?.release()
    }

    override fun onStateChanged(value: Boolean) {
        // The engine's phone monitor follows the given state.
        okeLive.setPhoneMonitorOn(value)
    }

    /**
     * The user id from CurrentUser, as text; deviceId reads the id from UserSession instead.
     */
    private val selfKey: String
        get() = app.core.CurrentUser.userId

    private val roomConfig: RoomConfigStore
        get() = roomConfigLazy.value

    private val guestUser: RoomUser
        get() = guestUserLazy.value

    private suspend fun LiveUserCache.fetchOrNull(userId: Long?): RoomUser? =
        if (userId != null) fetchUser(userId) else null

    private val songQueue: MutableStateFlow<VersionedList<RoomSong>>
        get() = songQueueLazy.value

    private val roomEvents: MutableSharedFlow<RoomEvent>
        get() = roomEventsLazy.value

    private val roomNotices: MutableSharedFlow<LiveGift>
        get() = roomNoticesLazy.value

    private val statusFlow: MutableStateFlow<PlayStatus>
        get() = statusFlowLazy.value

    private val roomCurrentSong: MutableStateFlow<RoomCurrentSong?>
        get() = roomCurrentSongLazy.value

    private val intState: MutableStateFlow<Int>
        get() = intStateLazy.value

    private val liveStats: com.app.hero.model.LiveLogInfo
        get() = liveStatsLazy.value

    private fun isSelf(uid: Long?): Boolean = app.core.CurrentUser.isSelf(uid)


    /**
     * Manager ids are kept as text, so the numeric id is converted.
     */
    private fun isManager(uid: Long): Boolean = roomInfo.hasManager(uid.toString())

    // Connected to the room's song service: set on entry, cleared on disconnect.
    private fun setSongPlaying(playing: Boolean) {
        connected = playing
    }

    // The room holds the audio focus from entry until it disconnects.
    private val stateTracker: AudioFocusHelper get() = audioFocus

    private val soundEffectPlayer: SoundEffectPlayer get() = delegate.soundManager

    private val actionFlow = MutableSharedFlow<RoomAction>()

    private fun getSelfUserOf(sdk: OkeLiveSdk): RoomUser = sdk.activeState

    private fun toUiModelOf(sdk: OkeLiveSdk, user: ExtendedSong): Title? = sdk.getRoomOf(user)

    private suspend fun updateCarAnim(sdk: OkeLiveSdk, record: CarEvent) = sdk.updateCarAnimState(record)

    // A started song updates the car animations of the room as an entry does.
    private suspend fun updateCarAnim(song: RoomSong) = updateCarAnim(this, CarEvent(roomInfo.userCarId))

    private fun getMicStateOf(sdk: OkeLiveSdk): RoomMsgSet = sdk.micState

    // The room's audio: the focus this SDK holds while in a room.
    private fun audioSession(): AudioFocusHelper = audioFocus

    /**
     * Stopping the focus helper unregisters it.
     */
    private fun AudioFocusHelper.stop() = unregister()

    // The room's server: the engine's connection to it.
    private fun liveApi(): OkeLive = okeLive()

    /**
     * The id is not used; the engine leaves whatever room it is in.
     */
    private fun OkeLive.leave(id: Long) = exitRoom()

    // The chat channel, system messages and room listener keep nothing of their own to free:
    // releasing them is dropping this SDK's reference, which the caller does.
    private fun ChatChannel.release() = Unit

    private fun LiveRoomSystemMessages.release() = Unit

    private fun LiveRoomListener.detach() = Unit

    // The room's media items are the background music list.
    private fun LiveRoomSystemMessages.show(item: MediaItem) = helper?.addItem(item)

    private fun LiveRoomSystemMessages.hide() = helper?.stop()

    // The song's audio file lies under the downloaded song audio, by song id.
    private val tempoChart = object {
        // The cache path the file storage resolves for the given name.
        fun getFileName(name: String): String = app.util2.CacheKeys.FileStorage.pathResolver.resolveCachePath(name)
    }

    private suspend fun handleCarAnim(sdk: OkeLiveSdk, record: CarEvent) = sdk.submitCarAnim(record)



    // Ear return is the engine's phone monitor.
    private fun setEarReturn(on: Boolean) {
        // Setting the delegated property writes the engine's phone monitor.
        phoneMonitorOn = on
    }

    /**
     * The JVM name keeps this extension apart from toRoomSong(data: QueueSong), which has the same
     * JVM signature.
     */
    @JvmName("queueSongToRoomSong")
    private fun QueueSong.toRoomSong(): RoomSong? = toRoomSong(this)

    /**
     * Each coroutine started here carries the exception handler, so an uncaught failure reaches
     * errors instead of the default handler; the caller's context is added on top.
     */
    private fun launchSafely(
        context: CoroutineContext = kotlin.coroutines.EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ): Job = scope.launch(exceptionHandler + context, start, block)

    /**
     * Also answers the room questions of LiveRoomApi for code without an instance in hand: each
     * call goes to the current instance, with a default when there is none.
     */
    companion object : LiveRoomApi {
        private var counter = 0

        private var instance: OkeLiveSdk? = null

        /** Number of callers that obtained the shared instance. */
        private var refCount = 0

        /**
         * Returns the shared instance and counts the caller.
         * @throws IllegalStateException if no instance has been created yet.
         */
        fun get(): LiveRoomSdk = synchronized("OkeLiveSdk") {
            // Fails with IllegalStateException while no instance exists.
            val sdk = checkNotNull(instance) {
                "no OkeLive instance yet, call fun initialize(_context: OkeLiveContext) first"
            }
            // The counter is only raised, here and in initialize.
            refCount++
            sdk
        }

        /**
         * Creates the shared instance with [context] if there is none yet, then returns it and
         * counts the caller.
         */
        fun initialize(context: LiveRoomHelper): LiveRoomSdk = synchronized("OkeLiveSdk") {
            // An existing instance is reused while its scope's job is active; one whose scope
            // exitLive has cancelled is replaced. A context without a Job counts as active, since
            // the check is != false.
            val sdk = instance?.takeIf { it.scope.coroutineContext[Job]?.isActive != false }
                ?: OkeLiveSdk(context).also { instance = it }
            refCount++
            sdk
        }

        private fun refresh(force: Boolean) {
            // Release runs on the global scope, so it is not bound to the instance's scope, which
            // a forced release cancels.
            GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) {
                instance?.release(force)
            }
        }

        override fun isInRoom(): Boolean = instance?.isInRoom() ?: false

        // Without an instance every user is Member.
        override fun getUserInfo(usrId: String): LiveRole = instance?.getUserInfo(usrId) ?: LiveRole.Member

        fun getSessionInfo(): LiveRole = instance?.getUserInfo(app.core.CurrentUser.userId) ?: LiveRole.Member

        fun countSongsByUser(uid: Long): Int = instance?.countSongsOf(uid) ?: 0

        // 0 while there is no instance.
        override val roomId: Int get() = instance?.roomId ?: 0

        override fun buildLevelBadge(levelIcon: String): LevelInfo = instance?.getLevel(levelIcon) ?: LevelInfo.empty

        override fun setUserFlag(userId: String, addOrDel: Boolean) {
            instance?.setUserFlag(userId, addOrDel)
        }

        override fun getLevelBadge(level: Int): LevelInfo =
            instance?.getLevelBadge(level) ?: LevelInfo.empty

        override fun isUserBlocked(userId: String): Boolean = instance?.isUserBlocked(userId) ?: false

        override fun sendLiveMsg(msg: LiveMessage, flag: Int, vararg tgtIds: Long) {
            instance?.sendLiveMsg(msg, flag, *tgtIds)
        }
    }

    // Placeholder user that marks a missing room user
    private val invalidUser: RoomUser = RoomUser()

    /**
     * Created on first use; startSong sets it, stopAndRelease and releaseRoom clear it, and
     * onRecvLyric updates its lyrics.
     */
    private val currentSongFlow by lazy { MutableStateFlow<RoomCurrentSong?>(null) }

    /**
     * Updated by refreshSongCount.
     */
    private val songCountFlow by lazy { MutableStateFlow(0) }

    private val knownSongIdsLazy = lazy { emptySet<String>() }

    /**
     * Each refresh gives it a new nanoTime stamp; since the stamp is part of the copied data, the
     * flow emits even when the count stays the same.
     */
    private val refreshStateFlow by lazy { MutableStateFlow(RefreshState()) }

    private val liveInfoLazy = lazy { LiveInfo() }

    private val statusText = MutableStateFlow("")

    /**
     * Carries the engine's failures from onFailed, handed out by errors().
     */
    private val errorFlow = MutableSharedFlow<Throwable>()

    private val sharedErrors: SharedFlow<Throwable> = errorFlow

    private val eventListenersLazy = lazy { CopyOnWriteArraySet<LiveEventSource.Listener>() }

    /**
     * Released and cleared by releaseRoom.
     */
    private var chatChannel: ChatChannel? = null

    private var systemMessages: LiveRoomSystemMessages? = null

    private var roomListener: LiveRoomListener? = null

    private var songPlayer: SongPlayer? = null

    private var enabled = false

    private lateinit var roomUser: RoomUser

    private fun refreshSongCount() {
        // Queued like the other ordered work, so the count is read after each task queued before
        // it has run.
        enqueue {
            songCountFlow.update { songQueue.size }
            refreshStateFlow.update { it.copy(timestamp = System.nanoTime()) }
        }
    }

    private fun launchDelayed(delayMillis: Long = 7500L) {
        // Launched rather than queued, so the delay does not hold up the task worker.
        launchSafely { flushPendingSongs(delayMillis, this@OkeLiveSdk) }
    }

    // Users who entered are welcomed together once the delay has passed.
    private fun refreshUsers() = launchDelayed()

    // The entered users not welcomed yet, and the system messages that welcome them
    // (FlushPendingSongsJob).
    internal val userMap: LinkedHashMap<Long, ExtendedSong> get() = users

    internal val timeline: LiveRoomSystemMessages get() = messenger

    private fun exitLive() {
        // Tears down in order: held effects, stored room rows, the YouTube player and song cache,
        // then the engine only if it was created, so teardown never creates one; sounds are
        // unloaded and the scope cancelled last.
        enqueue {
            pendingSongs.clear()
            liveDao.deleteRoom(roomId)
            youTubeManager?.release()
            youTubeManager = null
            songInfoProvider().clear()
            if (okeLiveLazy.isInitialized()) {
                okeLive().exitRoom()
                okeLive().setListenerVolume(0f)
                okeLive().exit()
                okeLive().release()
            }
            soundEffectPlayer.unloadAll()
            // This task runs on the worker inside scope, so cancelling ends the worker and no task
            // queued after it runs; initialize then builds a new instance.
            scope.cancel()
        }
    }

    private fun releaseRoom(id: Long) {
        // Frees the room's parts in one task: the headset listener, the current song's cache entry
        // and the audio focus first, then the channel, listener, messages and players, and the
        // current song is cleared before the engine leaves the room.
        enqueue {
            KAudio.removeHeadSetStateListener(this@OkeLiveSdk)
            currentSongFlow.value?.songId?.let { songCache.remove(it.toLong()) }
            audioSession().stop()
            chatChannel?.release()
            chatChannel = null
            roomListener?.detach()
            roomListener = null
            systemMessages?.release()
            systemMessages = null
            youTubeManager?.release()
            youTubeManager = null
            songPlayer?.release()
            songPlayer = null
            currentSongFlow.update { null }
            liveApi().leave(id)
        }
    }

    private fun knownSongIds(): Set<String> = knownSongIdsLazy.value

    private fun eventListeners(): CopyOnWriteArraySet<LiveEventSource.Listener> = eventListenersLazy.value

    /**
     * Compared by equality with the placeholder RoomUser.
     */
    private fun RoomUser.invalid() = this == invalidUser

    private fun okeLive(): OkeLive = okeLiveLazy.value

    // The one engine, reached under the names its callers use.
    private val liveClient: OkeLive get() = okeLive()

    private val peerP2P: OkeLive get() = okeLive()

    private val okePlayer: OkeLive get() = okeLive()


    private fun createLiveClient(): OkeLive = okeLive()

    private fun getLiveClientOf(sdk: OkeLiveSdk): OkeLive = sdk.okeLive()

    private fun liveInfo(): LiveInfo = liveInfoLazy.value


    // The reports' first field is the user's own id (RoomLogSender's userID), under both names.
    private val serverTime: Long get() = currentUserId()

    private val sessionId: Long get() = currentUserId()

    // Room logs and analytics events of this room go through one tracker.
    private val liveReporterLazy = lazy { LiveEventTracker(FactoryImpl.create()) }

    private fun liveReporter(): LiveEventTracker = liveReporterLazy.value

    // The user cache and the dao under the names the callbacks use.
    internal fun itemDao(): app.dao.LiveUserDao = liveDao

    private fun getSongRepository(sdk: OkeLiveSdk): LiveUserCache = sdk.userCache

    /**
     * Another name for roomSongs, the queue.
     */
    private val playlist get() = songQueueLazy.value

    // Stops and releases the players of the song with this timestamp (its queue id) when it is the
    // current song; any other id leaves the current song playing.
    private fun stopAndRelease(timestamp: Long) {
        // The timestamp is the song's queue id; a null current song never matches, so 0 passed for
        // no song does nothing. The duration cache is reset here too, so the next song's length is
        // read afresh.
        if (currentSongFlow.value?.timestamp != timestamp) return
        youTubeManager?.release()
        youTubeManager = null
        songPlayer?.release()
        songPlayer = null
        scoreTracker = null
        cachedDuration = 0f
        currentSongFlow.update { null }
    }

    /**
     * The logged-in user's id from the user session, also used as serverTime, sessionId and
     * deviceId.
     */
    private fun currentUserId(): Long = UserSession.userId()

    private fun unsetFlag(): Byte = -1

    private fun RoomSong.toJson() = serializer().toJson(this)

    private fun serializer(): com.google.gson.Gson = GSON

    // Hands the task to the worker channel, blocking until it is accepted
    private fun enqueue(task: suspend CoroutineScope.() -> Unit) {
        // runBlocking holds the calling thread until the channel accepts the task, and an
        // unlimited channel never waits for room; a failure to send is logged and the task is
        // lost.
        runBlocking(scope.coroutineContext) {
            try {
                tasks.send(task)
            } catch (e: Exception) {
                AppLogger.e(e, "Failed to enqueue task")
            }
        }
    }

    private suspend fun GiftInfoCache.fetchGiftInfo(userId: Long): GiftInfo? {
        // The callback runs on a found gift; the channel's handler does nothing with it.
        return fetch(userId) {
            chatChannel?.onGiftInfo(it)
        }
    }

    /**
     * Records are kept per room, per user and per type: 0 for the own car, 1 for the room car.
     */
    private suspend fun loadAnimRecord(giftId: Int) = liveDao.getMember(roomId, sessionId.toString(), giftId)

    private suspend fun saveAnimRecord(giftId: Int, uid: Long, targetUid: Long) {
        // The second and third arguments are stored as the record's current time and span.
        liveDao.upsertMember(LiveAnimRecord(
            roomId = roomId,
            userId = sessionId.toString(),
            currTime = uid,
            spTime = targetUid,
            type = giftId,
        ))
    }

    private val roomSettings get() = roomInfo2

    // The song log is sung under this SDK's mute state.
    private val com.app.hero.model.LiveLogInfo.isMuted: Boolean get() = this@OkeLiveSdk.isMuted()

    // Online (YouTube) songs are never scored: startSong starts scoring only for the others.
    private val RoomSong.skipScore: Boolean get() = isOnline

    // A room challenge is decided by the songs' scores.
    private val LiveInfo.scoreEnabled: Boolean get() = hasChallenge

    // Songs requested here open no Lm (co-singer) seats: the engine's maxLmCount.
    private val songIndex: Byte = 0

    // The server's history of the rooms the user entered.
    private val roomHistory by lazy { com.app.hero.ui.page.live.LiveRoomRepository() }


    private suspend fun com.app.hero.ui.page.live.LiveRoomRepository.save(info: LiveInfo) =
        saveRoomEnterHistory(selfKey, info.roomId)

    /**
     * The engine's failures from onFailed; getErrors carries the launched coroutines' failures
     * instead.
     */
    override fun errors() = sharedErrors

    override fun showItem(item: MediaItem) {
        systemMessages?.show(item)
    }

    override fun applyResource(resource: com.app.hero.model.ModelMarker?) {
        // Launched on the scope, so callers do not wait for the volume.
        launchSafely { soundEffectPlayer.applyResourceVolume(resource) }

    }

    // The gifts given from this room, by id.
    private val giftCache = GiftInfoCache()

    // The chat channel shows nothing of its own for a gift found in the cache.
    private fun ChatChannel.onGiftInfo(info: GiftInfo) = Unit

    override suspend fun findGiftInfo(id: Long): GiftInfo? {
        // Looks in the gift cache that giveGift fills.
        return giftCache.fetchGiftInfo(id)
    }

    override fun deleteSong(iid: Long) {
        // The queue held here is not touched; it changes in engine callbacks such as onDeleteSong
        // and onMoveSong.
        okeLive().delSong(iid)
    }

    override fun hideItem() {
        systemMessages?.hide()
    }

    override fun moveSong(iid: Long, index: Long) {
        okeLive().moveSong(iid, index)
    }

    fun isEnabled(): Boolean = enabled

    override suspend fun loadVolume(): Float = soundEffectPlayer.loadVolume()

    override fun getVolume(): Float = soundEffectPlayer.getVolume()

    override fun stopSing() {
        okeLive().stopSing()
    }

    private var speechRes = 0f

    override fun getLevel(levelIcon: String): LevelInfo {
        // The first level whose icon matches; no config or no match gives LevelInfo.empty.
        return config?.levelInfoMap?.values?.firstOrNull { it.levelIcon == levelIcon } ?: LevelInfo.empty
    }

    override fun buildLevelBadge(levelIcon: String): LevelInfo = getLevel(levelIcon)

    override fun prefetchUser(scope: CoroutineScope, userId: Long) {
        userCache.prefetchUser(userId, scope)
    }

    override suspend fun applyVolume(volume: Float) {
        soundEffectPlayer.applyVolume(volume)
    }

    private val tempoList = mutableListOf<String>()

    override fun addTempos(list: List<String>) {

        // Adds to the list, keeping earlier entries and duplicates.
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
        // Passes the path with the fixed value 3.
        liveClient.setLeadSongFilePath(path, 3)
    }

    fun getRoomSession(): LiveRoomSession? = listener

    override fun setSysVolume(volume: Float) {
        liveClient.setSysVolume(volume)
    }

    override fun refresh() {
        // Emitted on a launched coroutine, since the flow has no buffer and emit may wait for
        // collectors.
        launchSafely { msgFlow.emit(CarItem.RefreshEvent) }
    }

    // The room session as it stands: its room and connection status.
    private fun getKeyPlayer(): SessionState = SessionState(roomId, statusFlow.value)

    override fun getSessionState(): SessionState {
        return getKeyPlayer()
    }

    // The room user this client joined as, when it is the one asked for.
    private fun getUserById(userId: String): UserInfo? = activeState.takeIf { it.userId == userId }

    // When the user last joined a room.
    private val lastActiveTime = java.util.Date(0L)

    private fun getLastActiveTime(): java.util.Date = lastActiveTime

    fun getCurrentUser(): UserInfo? {
        // Looks the joined user up by its own id, so it returns activeState.
        return getUserById(activeState.userId)
    }

    override fun observeCurrentSong(): StateFlow<LiveCurrentSong?> = currentSongFlow

    override fun observeViewerCount(): Flow<Int> = viewerCountFlow

    override fun giveUpSing() {
        liveClient.giveupSing()
    }

    override fun observeRewards(): SharedFlow<CarItem> = rewardFlow

    override fun observeQueueSize(): Flow<Int> = queueSizeFlow

    override fun setBgMusicList(list: List<MediaItem>) {
        helper?.setPlaylist(list)
    }

    private fun observeLmState(): StateFlow<LmState>? =
        listener?.observeState()

    override fun observeState(): StateFlow<LiveInfo?> = roomInfoFlow

    override fun observeDecorateCount(): Flow<Int> = decorateCountFlow

    override suspend fun playAmbientTone(id: Int) { helper?.setVolume(id) }

    override suspend fun switchLoopMode() { helper?.releaseBgMusic() }

    override suspend fun toggleBgMusic() { helper?.resumeBgMusic() }

    override fun observeBgMusicState(): StateFlow<CompereState>? =
        helper?.getBgMusicState()

    override fun isActive(): Boolean = active

    override fun observeUserFlag(userId: String): Flow<Boolean> =
        userCache.observeUsers(userId.toLongOrNull() ?: 0L)

    override fun observeLiveInfo(): StateFlow<LiveInfo> = liveInfoFlow

    override suspend fun updateSong(id: Long, data: app.entity.OkeLiveUserData?): ExtendedSong =
        userCache.getUserWithFallback(id, data)

    override suspend fun saveVolume(volume: Float) {
        soundEffectPlayer.commitVolume(volume)
    }

    override fun getPlaybackSettings(): YouTubePlayerView2? {
        return youTubeManager?.player
    }

    override fun addSong(info: SongLive) {
        // Builds the request from the joined user and the room's settings and hands it to the
        // engine as UTF-8 JSON; a placeholder user or a song that cannot be serialized sends
        // nothing.
        launchSafely {
            if (activeState.invalid()) return@launchSafely
            val songSettings = roomInfo.buildFigureShowInfo()
            val song = RoomSong(activeState, info, info.singType, info.micType, info.duration, songSettings)
            val json = song.toJsonSafely() ?: return@launchSafely
            val bytes = json.toByteArray(Charsets.UTF_8)
            // Chorus seats: 0 for a normal song or a room without chorus support, otherwise the
            // room's chorus maximum.
            val chorusType: Byte =
                if (song.singType == SingMode.Normal || !roomInfo.isChorusSupported) 0
                else roomInfo.chorusMaxCount
            // Score mode 3 only for a song that is not a chorus and not online, in a room with a
            // challenge: a local solo in a challenge room gets 3, a chorus or an online song 0.
            val scoreMode =
                if (song.singType != SingMode.Chorus && !song.skipScore && roomInfo.scoreEnabled) 3 else 0

            liveClient.addSong2(bytes, songIndex, chorusType, scoreMode.toByte())
            liveReporter().track(TrackEvent.LiveAddSong) { song }
        }
    }

    override fun observeSongVotes(iid: Long): Flow<Int> =
        itemDao().observeCountByIid(iid)


    fun getAudioController(): VolumeControl = soundEffectPlayer

    @JvmName("roomContext")
    private fun getContext(): Context = delegate.context

    override fun joinRoom() {
        // Runs on the task worker, so it never overlaps a release or leave queued before it.
        enqueue {
            val liveInfo = roomInfo
            getLastActiveTime().setTime(System.currentTimeMillis())
            // Compared before setState changes mode, so this tells whether the new info names the
            // room already joined: mode 12 with info 12 is the same room, and the first join,
            // while mode is still 0, is a new room for any non-zero id.
            val mSameRoom = roomId == liveInfo.roomId
            _stateFlow.update { PlayStatus.Connecting }

            val avatar = ImageUrls.getInstance().getAvatarUrl(currentUserId())
            val roomUser = RoomUser(
                currentUserId(),
                liveInfo.userName,
                avatar,
                liveInfo.userGender,
                liveInfo.userLevel,
                DeviceInfo.getAppVersionCode(),
                DeviceInfo.getAppVersionName(),
                liveInfo.decor,
                liveInfo.decorType,
                liveInfo.decorData,
                liveInfo.carInfo?.url,
                liveInfo.carInfo?.name,
                liveInfo.carInfo?.id,
                liveInfo.userCarId,
                liveInfo.roomDecorate?.stageBgId ?: 0,
                liveInfo.roomDecorate?.hostMicStageBgId ?: 0
            )
            // Set before entering, since onEnterSuccess and addSong read it.
            activeState = roomUser
            // From here roomId names the new room, which the store calls below use.
            setState(liveInfo.roomId)
            if (mSameRoom) {
                // Same room: only reconnect, the queue and caches stay as they are
                _stateFlow.update { PlayStatus.Reconnecting }
            } else {
                // A new room clears the stored queue of this room id, loads queue and played list
                // and syncs, drops the creator's cached user and saves the room to the enter
                // history.
                val store = getQueueStore()
                store.clearRoom(roomId)
                store.loadQueue(roomId)
                store.loadPlayed(roomId)
                store.sync()
                userCache.clearCache(longArrayOf(liveInfo.creatorUserId.toLongOrNull() ?: 0L))
                roomHistory.save(liveInfo)
            }

            // The engine leaves any room before entering, and the status ends as Connecting in
            // both cases, replacing Reconnecting.
            liveClient.exit()
            _stateFlow.update { PlayStatus.Connecting }

            val liveClient = okeLive()
            // The joined room's background-music player (BgMusicControllerFactory); it was never
            // built, so the host's background music calls went nowhere.
            if (!mSameRoom || helper == null) {
                // A new background-music player is built for a new room, or when none exists yet.
                helper = create(liveInfo.roomId, hostBgMusicDao, scope, liveClient, repository)
            }
            // The joined user's JSON goes to the engine as enter data; null JSON enters without
            // it.
            val heartbeatJson = roomUser.toJsonSafely()
            val bytes = heartbeatJson?.toByteArray()
            liveClient.setUrl(liveInfo.wsUrl)
            liveClient.setHeartbeatTime(liveInfo.heartbeatTime)
            liveClient.setKStartBufTime(liveInfo.startBufTime)
            // Any return code but 0 marks the status Failed; a 0 leaves it Connecting.
            if (enterRoom(liveClient, liveInfo.roomId, currentUserId(), bytes) != 0) {
                _stateFlow.update { PlayStatus.Failed }
            }
        }
    }

    // The room's stored queue, kept for this SDK's lifetime.
    private val queueStore = QueueStore()

    // The room's priority table, where onPrioritySong records a song's priority users: a new song
    // list replaces it with the users each song carries (SendPriorityUsersJob).
    private val repo: app.dao.LiveUserDao get() = itemDao()

    /**
     * Resets the whole user table, as onSongListChanged does before inserting a new list.
     */
    private suspend fun app.dao.LiveUserDao.deleteAll() = resetAll()

    // The song list is kept as the room's stored queue too.
    private suspend fun app.dao.LiveUserDao.insertAll(songs: Array<QueueSong>?) {
        getQueueStore().replaceAll(songs)
        // Then the priority users each song carries are stored.
        sendPriorityUsers(songs, this@OkeLiveSdk)
    }

    fun getQueueStore(): QueueStore = queueStore

    suspend fun resetAudio() {
        audioController.reset()
    }

    /**
     * True when the cache knows the id.
     */
    override suspend fun containsId(id: Long): Boolean = userCache.hasUsers(longArrayOf(id))

    override fun addListener(listener: LiveEventSource.Listener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: LiveEventSource.Listener) {
        listeners.remove(listener)
    }

    override fun observeSongList(): Flow<List<LiveSong>> = songListFlow

    override fun setActive(value: Boolean) {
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
        // Same path as songPath: the song's file name resolved to its cache path; null when the
        // entry cannot be turned into a song or has no file.
        return roomSong?.let { LiveSongFiles.toSongFile(it) }?.let { tempoChart.getFileName(it) }
    }

    override fun onPlayAmbientEnd(atId: Int) {
        helper?.removeBgMusic(atId)

    }

    private var autoPlay: Boolean = false

    private val audioFocus: AudioFocusHelper = AudioFocusHelper(getContext())

    private val liveCurrentSong: kotlinx.coroutines.flow.StateFlow<LiveCurrentSong?> get() = currentSong

    private val signals: kotlinx.coroutines.flow.StateFlow<LiveEvent> get() = stateFlow

    // The room messages (gifts, notices) among the command flow's events.
    private val notices: kotlinx.coroutines.flow.SharedFlow<LiveGift> by lazy {
        // Collection starts at the first read of notices and keeps running on the scope; gifts
        // published before that read are not in it, and there is no replay.
        commandFlow.filterIsInstance<LiveGift>().shareIn(scope, kotlinx.coroutines.flow.SharingStarted.Eagerly)
    }

    private val primaryOkeLive: OkeLive get() = okeLive()

    private val secondaryOkeLive: OkeLive get() = okeLive()

    override fun onPlayAmbientToneCallBack(atId: Int): String? = helper?.getBgMusicFileName(atId)

    override fun onPlayerStateChange(isSing: Boolean, aState: Int) {
        // Report the current song's sound settings when the player enters state 5.
        if (5 == aState) {
            val value = currentSongFlow.value
            // The values are those of the getters: record volume as pitch, accompaniment or
            // YouTube volume as tempo, ambience volume as gain, then the key and the reverb.
            SingReporter.report(value?.song, getPitch(), getTempo(), getGain(), getKey(), getReverb())
        }
    }

    override fun onUpdateCacheUserInfo(ids: LongArray?) {
        // Null ids do nothing.
        if (ids == null) {
            return
        }
        launchSafely {
            // A copy is passed, so later changes to the caller's array do not reach the cache.
            userCache.clearCache(ids.copyOf(), true)
        }
    }

    override fun setUserState(id: String, force: Boolean) {
        helper?.playBgMusic(id, force)
    }

    /**
     * The song id is read from the flow when this is called, so the paging source does not follow
     * later song changes.
     */
    // The room's conversations live in the chat table.
    private val liveUserRepository: app.dao.ChatDao get() = liveDao

    // The logged-in user's private chat with the selected user (every conversation while none is selected).
    private fun app.dao.ChatDao.roomUserPagingSource(roomId: Int, loginId: String, targetId: String) =
        pagingMessages(roomId, loginId, targetId.ifEmpty { null })

    override fun fetchRoomUsers(): androidx.paging.PagingSource<Int, LivePrivateChatConvoDetail> =
        liveUserRepository.roomUserPagingSource(roomId, deviceId, songIdFlow.value)

    fun leave() {
        launchSafely {
            // Launched on the scope, so the call returns before the engine has exited.
            liveClient.exit()
        }
    }

    fun setState(state: Int) {
        mode = state
    }

    override fun configure(cfg: LevelConfig?) {
        config = cfg
    }

    override fun observeNotices(): kotlinx.coroutines.flow.SharedFlow<LiveGift> = notices

    override fun getSong(iid: Long): LiveSong? = roomSongs.findByKey(iid)

    override fun getLevelBadge(level: Int): LevelInfo = config?.getLevelInfo(level) ?: LevelInfo.empty

    override fun observeSignals(): kotlinx.coroutines.flow.StateFlow<LiveEvent> = signals

    override fun observePlayStatus(): StateFlow<PlayStatus> = status

    override fun refresh(force: Boolean) {
        // Runs on the global scope through the companion.
        Companion.refresh(force)
    }

    override fun setAutoPlay(enabled: Boolean) {
        autoPlay = enabled
    }

    override fun follow(userId: Long) {
        liveClient.deleteUser(userId)
    }

    override fun isUserBlocked(userId: String): Boolean = idSet.contains(userId)

    /** Whether the room's full-screen web view is on screen; mode-3 effects are held back meanwhile. */
    @Volatile
    private var fullWebViewShown: Boolean = false

    override fun setShowFullWebView(show: Boolean) {
        fullWebViewShown = show
        // Once the page is off screen, the next held-back effect is shown
        if (!show) resetSession()
    }

    override fun isPlayerReady(): Boolean = isActive()

    override fun updateSongInfo(info: SongLive?) {
        // The own song's new info goes to the room as a new request.
        info?.let { addSong(it) }
    }

    override fun clearSongs() {
        // Both the own list and the queue flow are emptied, then the count refreshed.
        songs.clear()
        playlist.clear()
        refreshSongCount()
    }

    // Pinning moves the song to the top of the queue, as the priority request does.
    override fun pinSong(iid: Long) {
        launchSafely { skipTo(getSong(iid)) }
    }

    // Once the room's info has loaded (onResult), the room is joined with it: a new room is
    // entered, the same room reconnected.
    override fun reset() = joinRoom()

    // The room's black list replaces the blocked user ids that isUserBlocked reads.
    override fun setBlockedWords(list: List<String>) {
        idSet.clear()
        idSet.addAll(list)
    }

    override fun close() = exitLive()

    override fun release(force: Boolean) {
        // The helper reference is dropped first; the room release and, when forced, the engine
        // teardown are queued in that order, so exitLive runs after releaseRoom.
        roomHelper = null
        releaseRoom(roomId.toLong())
        if (force) exitLive()
    }

    // The selected user's private chat is what fetchRoomUsers pages.
    override fun selectUser(userId: Long) {
        songIdFlow.value = userId.toString()
    }

    override fun startSession() = startRoomSession()

    // The room's last toast text (showMessage).
    override suspend fun loadText(): String = toastText.value.orEmpty()

    override fun observeFollowing(userId: String): Flow<Boolean> = observeUserFlag(userId)

    override fun bindUser(scope: CoroutineScope, userId: Long) = prefetchUser(scope, userId)

    // The room's user count, as the background page shows it.
    override fun observeLikeCount(): Flow<Int> = observeViewerCount()

    override fun observeRoomState(): StateFlow<LmState> =
        observeLmState() ?: MutableStateFlow(LmState(RoomSong(), lmRole = ConnectRole.None)).asStateFlow()

    override fun onUserMuted(userId: Long) = messenger.onUserMuteChanged(userId.toString(), true)

    override fun onPause() {
        helper?.pause()
    }

    override fun onMuteChanged(mute: Boolean, userId: Long) = setMute(mute, userId)

    // The own player's last state (onOkePlayerStateChange).
    @Volatile
    private var playerPaused = false

    override fun isPaused(): Boolean = playerPaused

    /**
     * Reads the key property through its JVM-renamed getter.
     */
    override fun getKey(): Int = key

    // The effect volume (AudioSetting.EffectVolume): the ambience volume that getGain reads.
    override fun setPosition(value: Float) {
        amationVolume = value
    }

    override fun setVolume(volume: Float) {
        // Remembered locally and written to the engine's listener volume.
        playbackVolume = volume
        liveClient.listenerVolume = volume
    }

    // The equalizer setting (AudioSetting.EQ).
    override fun setTempo(value: Float) {
        eq = value
    }

    override fun loadFile(path: String) = setLeadSongFilePath(path)

    /**
     * Shuffle and looping are kept as flags only; no engine call here reads them.
     */
    private var shuffle = false

    override fun isShuffle(): Boolean = shuffle

    override fun setShuffle(value: Boolean) {
        shuffle = value
    }

    private var looping = false

    override fun setLooping(value: Boolean) {
        looping = value
    }

    override suspend fun syncUserState() {
        // Reloads only the logged-in user's cached entry.
        onUpdateCacheUserInfo(longArrayOf(app.core.CurrentUser.userIdLong))
    }

    // ---- Room page state and member calls of LiveSdk used by the room manager's mediator ----

    // The room and the signed-in user's role follow the room info; the layers are set by the page.
    private val uiStateFlow = MutableStateFlow(LiveUiState())

    /**
     * Runs after the fields above are set, so the worker, the sound manager task and the message
     * subscriptions start with everything in place. Each room info change recomputes the user's
     * role: Owner sets isHost, and isManager follows isNotMember.
     */
    init {
        startTaskLoop()
        launchSafely {
            liveStateFlow.collect { info ->
                val role = getUserInfo(app.core.CurrentUser.userId)
                uiStateFlow.update {
                    it.copy(roomInfo = info, isHost = role == LiveRole.Owner, isManager = role.isNotMember())
                }
            }
        }
    }

    override val uiState: StateFlow<LiveUiState> get() = uiStateFlow.asStateFlow()

    /**
     * Replaces the whole state; the next room info update keeps the other fields and only rewrites
     * roomInfo, isHost and isManager.
     */
    override fun setUiState(state: LiveUiState) {
        uiStateFlow.value = state
    }

    override val progressController: ProgressController by lazy { ProgressController() }

    override fun postMessage(msg: LiveMessage, type: Int) = sendLiveMsg(msg, type)

    override fun getMember(userId: String): RoomMember? {
        // A non-numeric id or a user not in the welcome map gives null.
        val uid = userId.toLongOrNull() ?: return null
        val user = synchronized(users) { users[uid] } ?: return null
        // The membership check locks the map on each call and reads it as it is then.
        return RoomMember(user) { id -> synchronized(users) { users.containsKey(id) } }
    }

    override suspend fun getUser(uid: Long): ExtendedSong = userCache.getUser(uid) {}

    override suspend fun pushRoomSong(song: RoomSong) {
        // Keyed by the song's timestamp, the id the queue uses elsewhere.
        playlist.put(song.timestamp, song)
        refreshSongCount()
    }

    // Reloads the cached entries of every user in the room, as syncUserState does for one's own.
    override fun refreshRoomMembers() = onUpdateCacheUserInfo(synchronized(users) { users.keys.toLongArray() })

    // The background last chosen on the page; saving also stores it as the room's background.
    private var backgroundId: String? = null

    override fun updateBackground(bgId: String?, save: Boolean) {
        backgroundId = bgId
        // The id is remembered even when it is not a number; only a numeric id can be saved.
        val id = bgId?.toIntOrNull() ?: return
        if (save) {
            launchSafely {
                // Collecting drives the request; its results are ignored.
                app.hero.decorate.RoomDecorateRepository()
                    .updateRoomDecorateBg(roomId, app.core.CurrentUser.userId, id)
                    .collect { }
            }
        }
    }
}
