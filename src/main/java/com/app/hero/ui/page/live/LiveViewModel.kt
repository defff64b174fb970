/*
 * Runs one live room screen: it reads the room id from the saved state, loads that room's info
 * through the repository into the live sdk, and puts entry behind a chain of access checks before
 * entering the room. Page intents arrive in handleIntent and go to small launchers that call the
 * sdk or the repository. Results come back through the sdk's observed flows, which are gathered
 * into one LiveViewState. The connection state merges sdk signals with the access-check results
 * held in playerState. Reward ids from the sdk queue up in songQueue and are shown one at a time
 * as the reward banner in uiState3, while the companion and internal accessors let helper
 * collectors and parsers reach the sdk, repository, dao and state.
 */
package com.app.hero.ui.page.live

import app.factory.AnalyticsEvent
import app.factory.AnalyticsEvent.EventParam
import app.factory.AnalyticsEvent.TrackEvent
import app.factory.putInt
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import bean.RoomSetting
import com.app.hero.model.AppException
import com.app.hero.model.UserInfo
import com.app.hero.model.RoomTheme
import com.app.hero.model.RoomType
import com.app.hero.model.SongItem
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.LiveEvent as RoomSignal
import com.app.hero.ui.page.live.utils.LiveRoomSdk
import com.app.hero.ui.page.live.utils.PlayStatus
import com.app.hero.ui.page.live.utils.LiveReward
import app.dao.ChatDao
import app.flow3.AlertEvent
import app.gift3.LiveResourceManager
import app.flow3.AlertProperties
import com.app.hero.ui.page.live.utils.observeHeadSetState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import logging.AppLogger
import app.flow2.ResourceViewModel
import app.binding.PreferenceStore
import util.ConfigUtils

/**
 * Also acts as a lifecycle observer: every lifecycle event it receives is passed straight on to
 * the sdk.
 */
class LiveViewModel(
    private val okeLive: LiveRoomSdk,
    internal val repository: LiveRoomRepository,
    private val logManager: AnalyticsEvent,
    savedStateHandle: SavedStateHandle,
    private val liveDao: ChatDao,
) : ResourceViewModel<LiveViewState, LiveEvent, RoomEvent>(), LifecycleEventObserver {

    /**
     * Job of the ad point progress loop started in startPolling; cancelPendingJob cancels and
     * clears it.
     */
    internal var currentJob: Job? = null

    /**
     * Reward ids waiting to be shown as banners. Every access goes through synchronized on this
     * list, because the reward collector adds to it and showNextReward removes from it in separate
     * coroutines.
     */
    private val songQueue by lazy { mutableListOf<String>() }

    /**
     * The reward banner currently shown, or null when none is.
     */
    private val uiState3 = MutableStateFlow<RoomRewardState?>(null)
    /**
     * Playback position and duration, set only when updateProgress reads them from the sdk.
     */
    private val position = MutableStateFlow(0F)
    private val duration = MutableStateFlow(0F)
    /**
     * Result of the latest access check in updateAccessState; helpers can also write it through
     * playerStateFlow.
     */
    private val playerState = MutableStateFlow<RoomSignal>(RoomSignal.Idle)

    /**
     * Sdk signals with nulls dropped, merged with the access-check results, so whichever emits
     * last is the current connection state; Idle is passed as its value before either emits.
     */
    private val playbackState = merge(okeLive.observeSignals().filterNotNull(), playerState).cachedInViewModel(RoomSignal.Idle)

    /**
     * Must stay below uiState3, position and duration, because its initializer reads them and
     * properties initialize in declaration order. The shared flows start eagerly, so they collect
     * from construction on, and each !! throws during construction if the sdk returns no flow.
     */
    private val liveState = MutableStateFlow(
        LiveViewState(
            userCount = getRoomIdFlow(),
            songCount = getSongQueueFlow(),
            publicChatMsg = createAudienceFlow(),
            liveGift = okeLive.observeNotices()!!.filterNotNull().shareIn(viewModelScope, SharingStarted.Eagerly),
            liveCallback = okeLive.observeRewards()!!.filterNotNull().shareIn(viewModelScope, SharingStarted.Eagerly),
            userPreview = okeLive.userPreview().cachedInViewModel(emptyList()),
            livePosition = position.asStateFlow(),
            liveDuration = duration.asStateFlow(),
            roomReward = uiState3.asStateFlow(),
            privateChatUnread = okeLive.observeCount().map { it > 0 }.distinctUntilChanged(),
        )
    )

    init {
        // A missing room id becomes 0, while -1 is logged below as an invalid room.
        val roomId = savedStateHandle.get<Int>("live#room_id") ?: 0
        // The load runs in a coroutine, so the steps after it start before any room info arrives.
        loadRoomInfo(roomId)
        startPolling()
        observeSystemEvents()
        observePageEvents()
        observeCurrentSong()
        observeLiveMessages()
        loadServerConfig()
        logManager.track(TrackEvent.LiveEnterRoom) {
            putInt(EventParam.ROOM_ID, roomId)
        }
        if (roomId == -1) {
            logManager.logEvent(TrackEvent.InvalidRoom)
        }
    }

    private fun loadRoomInfo(roomId: Int) {
        AppLogger.e("getRoomInfo: $roomId")
        // On success the sdk gets the new info first, so getCurrentRoomInfo reads it, and only
        // then are the access checks run on it.
        launch {
            repository.getRoomInfo(roomId, findLocalString()).onSuccess { info ->
                    okeLive.setLiveInfo(info)
                    updateAccessState(info)
                }
        }
    }

    internal fun getSongQueue(): MutableList<String> = songQueue

    internal suspend fun showNextReward() {
        // Takes the oldest queued reward id, or null if the queue is empty.
        val currentSong = synchronized(getSongQueue()) { getSongQueue().removeFirstOrNull() }
        // An empty or null id clears the banner. Otherwise, when a banner is still up, the inner
        // update clears it and waits 750 ms; the outer update then finds the value changed,
        // retries with null as current and sets the new banner, so the screen stays without a
        // banner for that interval.
        uiState3.update { current ->
            if (currentSong.isNullOrEmpty()) {
                null
            } else {
                // Hide the banner that is still shown before the next one appears
                if (current != null) {
                    uiState3.update { null }
                    delay(750L)
                }
                RoomRewardState(currentSong)
            }
        }
    }

    private fun logVipEntry() {
        // Logs only for private rooms, with the id of the room the sdk currently holds.
        if (getCurrentRoomInfo().isPrivateRoom) {
            logManager.track(TrackEvent.PrivateRoomEnter) {
                putInt(EventParam.ROOM_ID, getCurrentRoomId())
            }
        }
    }

    private fun switchRoom(roomId: Int) {
        // A different id loads that room from the repository and reruns the access checks; the
        // same id only refreshes the sdk's room.
        if (roomId != getCurrentRoomId()) {
            loadRoomInfo(roomId)
        } else {
            okeLive.refresh()
        }
    }

    private fun syncRoomTimer(roomInfo: LiveInfo) {
        // Only challenge rooms with a positive time are reloaded on a timer. For time 30 the room
        // info is reloaded after 30000 ms, which reruns the access checks and, if the room is
        // entered again, arms this timer anew from the new info.
        if (!roomInfo.hasChallenge) {
            return
        }
        val time = roomInfo.time
        if (time > 0) {
            launch {
                delay(time * 1000L)
                loadRoomInfo(getCurrentRoomId())
            }
        }
    }

    /**
     * Calling it with no job running only sets the field to null again.
     */
    private fun cancelPendingJob() {
        currentJob?.cancel()
        currentJob = null
    }

    /**
     * The checks run in this order and the first that holds becomes playerState: an unaccepted
     * rule, then a locked room the user neither unlocked nor manages, then the vip case, then an
     * unpaid claimed room. For a locked room that also shows a rule, agreeing to the rule yields
     * Password next. When no check holds, the room is entered. The default info is read from the
     * sdk at each call.
     */
    internal fun updateAccessState(
        info: LiveInfo = getRoomInfoFlow().value,
        policyAgreed: Boolean = false,
        passwordVerified: Boolean = false,
        paid: Boolean = false,
    ) {
        playerState.update {
            when {
                info.isShowRule && !policyAgreed ->
                    RoomSignal.Version(info.ruleVersion, info.ruleTime)

                info.isLocked() && !passwordVerified && !info.hasManager(findLocalString()) ->
                    RoomSignal.Password(info.roomPassword)

                info.isHasVip() ->
                    RoomSignal.Error(AppException(message = getString(R.string.cant_into_vip_room)))

                info.isClaimed && !paid ->
                    RoomSignal.Payable(info)

                else -> {
                    // This return leaves updateAccessState from inside the inline update lambda,
                    // so no new state is written when the room is entered.
                    enterRoomFlow()
                    return
                }
            }
        }
    }

    /**
     * Each entry step uses the room info already in the sdk. Because switchRoom gets the current
     * id, it ends in an sdk refresh.
     */
    private fun enterRoomFlow() {
        syncRoomTimer(getCurrentRoomInfo())
        loadLevelVersion(getCurrentRoomInfo().levelVersion)
        refreshRoom()
        switchRoom(getCurrentRoomId())
    }

    private fun agreeRoomRule() {
        // The checks run again at once with the rule accepted, while the acceptance is sent to the
        // server in the background and its result is ignored.
        updateAccessState(policyAgreed = true)
        launch {
            repository.acceptLiveAgreement(findLocalString(), getCurrentRoomInfo().ruleVersion).collectSafely(action = {})
        }
    }

    override fun onCleared() {
        // The sdk is released before the leave event is logged; the logged id is read from the
        // sdk's room info.
        okeLive.release(true)
        logManager.track(TrackEvent.LiveLeaveRoom) {
            putInt(EventParam.ROOM_ID, getCurrentRoomId())
        }
        super.onCleared()
    }

    override fun handleIntent(intent: LiveEvent) {
        // Most handlers launch a coroutine and return at once, so intents never block the caller.
        when (intent) {
            is LiveEvent.Reconnect -> switchRoom(intent.roomId)
            is LiveEvent.SendMsg -> sendChatMessage(intent.msg)
            is LiveEvent.UpdateRoomInfo -> loadRoomInfoFromEvent(intent.setting)
            is LiveEvent.LmEvent -> handleSongSwitch(intent)
            is LiveEvent.TagUser -> sendDelayedIntent(intent.info)
            LiveEvent.EnterRoom -> enterRoomFlow()
            LiveEvent.Resume -> checkUserState()
            LiveEvent.Refresh -> loadRoomAdPoints()
            LiveEvent.AgreeRule -> agreeRoomRule()
            // Shows the next queued reward banner; it is launched because showing can wait 750 ms.
            LiveEvent.Pause -> launch { showNextReward() }
            LiveEvent.DismissDialog -> resetStateFlags()
            // Reads the sdk's position and duration once into the flows the view state exposes.
            LiveEvent.Share -> updateProgress()
            is LiveEvent.SetAction -> showExitDialog(intent.action)
            is LiveEvent.SongSelected -> requestSong(intent.song)
            is LiveEvent.FollowUser -> followUser(intent.userId)
            LiveEvent.PasswordVerified -> onPasswordVerified()
            LiveEvent.EnterPrivateRoom -> logVipEntry()
            LiveEvent.Exit -> clearGiftEffect()
            LiveEvent.CancelPendingJob -> cancelPendingJob()
            is LiveEvent.ShowWebView -> setShowFullWebView(intent.showFullWebView)
            LiveEvent.LeaveRoom -> closeLive()
            // "Finish singing" from the sing page and the stop-sing button
            LiveEvent.RequestShare -> okeLive.stopSing()
            // The ad carousel was closed: its show/hide loop stops
            LiveEvent.Retry -> cancelPendingJob()
            // Nothing in the room sends these to the view model
            LiveEvent.Back, LiveEvent.Report, LiveEvent.Stop, is LiveEvent.LiveInfoUpdated -> Unit
        }
    }

    private fun getCurrentRoomId(): Int = getCurrentRoomInfo().roomId

    private fun getCurrentRoomInfo(): LiveInfo = getRoomInfoFlow().value

    /**
     * Viewer count from the sdk, with 0 passed as its value before the sdk emits.
     */
    private fun getRoomIdFlow(): StateFlow<Int> = okeLive.observeViewerCount().cachedInViewModel(0)

    private fun getSongQueueFlow() = okeLive.observeSongCount()

    /**
     * Copies the current room info with the settings applied: null strings become empty, booleans
     * become 1 or 0, and the one theme url fills both theme fields. After the sdk takes the copy,
     * the room info is read again and stored through the dao, so what gets saved is whatever the
     * sdk then holds.
     */
    private fun loadRoomInfoFromEvent(setting: RoomSetting) {
        launch {
            okeLive.setLiveInfo(
                getCurrentRoomInfo().copy(
                    _roomName = setting.roomName ?: "",
                    _roomAnnouncement = setting.notice ?: "",
                    lock = if (setting.locked) 1 else 0,
                    roomPassword = setting.password ?: "",
                    isM = if (setting.micEnabled) 1 else 0,
                    _roomIcon = setting.coverUrl ?: "",
                    backgroundUrl = setting.backgroundUrl ?: "",
                    themeUrl = setting.themeUrl,
                    themePreviewUrl = setting.themeUrl,
                    roomType = RoomType.fromValue(setting.roomType),
                    roomTheme = RoomTheme.fromValue(setting.theme),
                    chatEnabled = if (setting.chatEnabled) 1 else 0,
                )
            )
            liveDao.insertContact(with(LiveRoomMapper) { getCurrentRoomInfo().toEntity() })
        }
    }

    private fun handleSongSwitch(intent: LiveEvent.LmEvent) {
        launch {
            LiveEventHandler(intent, this@LiveViewModel)
        }
    }

    private fun refreshRoom() {
        launch {
            // Failures go to reportError; a successful config is parsed by TagListParser together
            // with this view model.
            repository.getCurrentUserBlacklist(findLocalString()).request(
                loadingText = null,
                onFailure = { error -> reportError(error, false) },
                onSuccess = { config -> TagListParser(this@LiveViewModel, config) },
            )
        }
    }

    private fun checkUserState() {
        launch {
            runSafely {
                okeLive.syncUserState()
            }
        }
    }

    private fun loadLevelVersion(version: Int) {
        launch {
            // The stored version defaults to -1. The flag passed to the repository is true when it
            // differs from the room's version: for stored 3 and room 4 it is true, and once the
            // config is applied 4 is stored, so the next entry with 4 passes false.
            val localVersion = PreferenceStore.getValue("key_int_level_json_version", -1)
            collectRequest(repository.getUserLevelInfo(findLocalString(), localVersion != version),
                onError = null,
                action = { config ->
                    okeLive.configure(config)
                    PreferenceStore.setValue("key_int_level_json_version", version)
                },
            )
        }
    }

    private fun clearGiftEffect() {
        launch {
            // Clears the gift effect by setting a copy of the sdk's room info without it.
            okeLive.setLiveInfo(getCurrentRoomInfo().copy(giftEffect = null))
        }
    }

    private fun onPasswordVerified() {
        // Both flags are set, so a room that also shows a rule is not sent back to the rule check.
        updateAccessState(policyAgreed = true, passwordVerified = true)
    }

    private fun updateProgress() {
        launch {
            position.update { okeLive.getPosition() }
            duration.update { okeLive.getDuration() }
        }
    }

    private fun closeLive() {
        launch {
            okeLive.close()
        }
    }

    private fun sendChatMessage(message: String) {
        launch {
            okeLive.sendText(message)
        }
    }

    private fun sendDelayedIntent(member: UserInfo) {
        launch {
            // The tag event reaches the page 500 ms after the intent.
            delay(500L)
            sendEvent(RoomEvent.TagUser(member))
        }
    }

    private fun setShowFullWebView(showFullWebView: Boolean) {
        okeLive.setShowFullWebView(showFullWebView)
    }

    private fun requestSong(song: SongItem) {
        launch {
            songLivePushCoroutine(song, this@LiveViewModel)
        }
    }

    internal fun resetStateFlags(
        resetEnterRoomLoad: Boolean = true,
        resetAnchorLeft: Boolean = true,
        resetEnterRoomStatus: Boolean = true,
    ) {
        // The enter-room load, anchor-left and enter-room status dialogs are all held as the one
        // pending dialog of the view state, which this clears
        launch {
            createViewState().update { it.copy(pendingDialog = null) }
        }
    }

    private fun observeLiveMessages() {
        launch {
            // Each LiveReward with a rewardId is queued and the next banner is shown at once;
            // other messages are skipped. The banner shown is the oldest queued id, not
            // necessarily this one.
            okeLive.observeRewards()!!.collect { message ->
                (message as? LiveReward)?.rewardId?.let { text ->
                    synchronized(getSongQueue()) { getSongQueue().add(text) }
                    showNextReward()
                }
            }
        }
    }

    private fun observeSystemEvents() {
        launch {
            // collectLatest cancels the handling of a headset event when a newer one arrives
            // before it finishes.
            observeHeadSetState().collectLatest { event ->
                okeLive.onStateChanged(event)
            }
        }
    }

    private fun observeCurrentSong() {
        launch {
            // A song with the same timestamp as the previous one is skipped; the collector also
            // gets this coroutine's scope.
            okeLive.observeCurrentSong()!!.filterNotNull()
                .distinctUntilChangedBy { it.timestamp }
                .collect(SongCollector(this@LiveViewModel, this))
        }
    }

    private fun startPolling() {
        launch {
            // Kept so the progress job can be launched into this coroutine from inside the request
            // callback.
            val scope = this
            // Suspends until the sdk's first Idle signal; gestures stay disabled and the ad fetch
            // is not started until then.
            okeLive.observeSignals().filter { it == RoomSignal.Idle }.first()

            createViewState().update { it.copy(gesturesEnabled = true) }

            // A zero or negative wait time means no ad point is fetched.
            if (getCurrentRoomInfo().adWaitTime <= 0) {
                return@launch
            }

            // The room's ad wait time is the delay in seconds before its ad point is fetched
            delay(getCurrentRoomInfo().adWaitTime * 1000L)
            repository.getKtvRoomAdPoint(getCurrentRoomId(), findLocalString()).request(
                loadingText = null,
                onSuccess = { status ->
                    currentJob = scope.launch { ProgressUpdater(this@LiveViewModel, this)(status) }
                },
            )
        }
    }

    private fun observePageEvents() {
        launch {
            // Rewards are collected here a second time, apart from observeLiveMessages and the
            // view state's liveCallback.
            okeLive.observeRewards()!!.filterNotNull()
                .collect(LiveCarItemCollector(this@LiveViewModel))
        }
    }

    private fun loadRoomAdPoints() {
        launch {
            // Unlike the fetch in startPolling, failures here are reported, and the result is
            // stored as the view state's ad point info.
            collectRequest(repository.getKtvRoomAdPoint(getCurrentRoomId(), findLocalString()),
                onError = { error -> launch { reportError(error, false) } },
                action = { adPoints -> createViewState().update { it.copy(roomADPointInfo = adPoints) } },
            )
        }
    }

    private fun showExitDialog(onConfirm: () -> Unit) {
        launch {
            emitAlert(
                AlertProperties(
                    titleRes = R.string.dia_warm_prompt,
                    textRes = R.string.live_exit_room_alert_1,
                    dismissRes = R.string.dia_cancel_str,
                    confirmRes = R.string.dia_ok_str,
                    onConfirmClick = onConfirm
                )
            )
        }
    }

    private fun followUser(userId: Long) {
        okeLive.bindUser(viewModelScope, userId)
    }

    private fun createAudienceFlow() = okeLive.observePagedAudience(viewModelScope)

    private fun loadServerConfig() {
        // The public ip request runs on the IO dispatcher, and its result is passed to
        // ConfigUtils.
        launchIO(Dispatchers.IO) {
            ConfigUtils.setConfig(repository.getPublicIp())
        }
    }

    /**
     * Every view state update in this class goes to liveState.
     */
    override fun createViewState(): MutableStateFlow<LiveViewState> = liveState

    fun getRoomInfoFlow(): StateFlow<LiveInfo> = okeLive.observeLiveInfo()

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        okeLive.onStateChanged(source, event)
    }

    /**
     * Same flow as playbackStateFlow and networkState.
     */
    fun getPlaybackStateFlowPublic(): StateFlow<RoomSignal> = playbackState

    fun isPlayerReadyPublic(): Boolean = okeLive.isPlayerReady()

    val playbackStateFlow: StateFlow<RoomSignal> get() = playbackState

    /** Loads the room's effect resource table (its file and version come with the room info). */
    suspend fun preloadResources() {
        val info = getCurrentRoomInfo()
        // A missing version is passed as -1.
        LiveResourceManager.instance.loadResources(info.effectFileUrl, info.effectFileVersion ?: -1)
    }

    /** The view's intents, under the names the room's pages send them by. */
    fun dispatch(intent: LiveEvent) = handleIntent(intent)

    /** The room stream's play status, as the live session reports it. */
    val playStatus: StateFlow<PlayStatus> get() = okeLive.observePlayStatus()

    /** Whether the song is sung in high definition, which leaves no room for link-mic. */
    fun isHdRequired(): Boolean = okeLive.highDefinition

    /**
     * Same as dispatch and onEvent: each of these names forwards to handleIntent.
     */
    fun onIntent(intent: LiveEvent) = handleIntent(intent)

    fun onEvent(intent: LiveEvent) = handleIntent(intent)

    /** The view state, as the room's pages read it. */
    val state: StateFlow<LiveViewState> get() = viewStateFlow

    /**
     * Same flow as state.
     */
    val stateFlow: StateFlow<LiveViewState> get() = viewStateFlow

    @get:JvmName("roomInfoStateFlow")
    val roomInfoFlow: StateFlow<LiveInfo> get() = getRoomInfoFlow()

    /** The room connection's state (Connecting, Disconnected ...), as the sdk and the access checks set it. */
    val networkState: StateFlow<RoomSignal> get() = playbackState

    /** The room sdk, as the collectors and loaders beside this class reach it. */
    internal val liveManager: LiveRoomSdk get() = okeLive

    /**
     * Lets helpers write access-check results, which then show through playbackState.
     */
    internal val playerStateFlow: MutableStateFlow<RoomSignal> get() = playerState

    internal fun getStringById(id: Int): String = getString(id)

    internal suspend fun emitViewIntent(event: RoomEvent) = sendEvent(event)

    internal suspend fun showDialog(properties: AlertProperties) = emitAlert(properties)

    /**
     * Collects a request: with no loading text nothing is shown while it runs; a failure goes to
     * onFailure, or is shown when there is none.
     */
    private suspend fun <T> Flow<T>.request(
        loadingText: String? = null,
        onFailure: (suspend (Throwable) -> Unit)? = null,
        onSuccess: suspend (T) -> Unit,
    ) {
        // A non-null loadingText becomes a Loading alert emitted as collection starts; a null one
        // gives no start action.
        val showLoading: (suspend (AlertEvent.Loading) -> Unit)? =
            if (loadingText == null) null else { _ -> emitState(AlertEvent.Loading(loadingText)) }
        collectSafely(
            onStart = showLoading,
            onCatch = onFailure ?: { error -> emitError(error) },
            action = onSuccess,
        )
    }

    /** The view model's parts as the room's loaders and savers beside it reach them. */
    companion object {
        internal fun getRepository(model: LiveViewModel): LiveRoomRepository = model.repository

        internal fun getAccountId(model: LiveViewModel): String = model.findLocalString()

        internal fun getRoomIdOf(model: LiveViewModel): Int = model.getCurrentRoomId()

        internal fun getRoomInfo(model: LiveViewModel): LiveInfo = model.getCurrentRoomInfo()

        internal fun getLiveDao(model: LiveViewModel): ChatDao = model.liveDao

        internal fun getLiveManager(model: LiveViewModel): LiveRoomSdk = model.okeLive

        internal fun getPlayerStateFlow(model: LiveViewModel): MutableStateFlow<RoomSignal> = model.playerState

        /**
         * Reruns the access checks on the sdk's current room info with every flag false.
         */
        internal fun updateUiState(model: LiveViewModel) = model.updateAccessState()

        internal suspend fun showDialog(model: LiveViewModel, properties: AlertProperties) = model.showDialog(properties)

        /** The signed-in user's id (the sdk's own name for it is serverTime). */
        internal fun getServerTime(model: LiveViewModel): Long = model.findLocalLong()

        /**
         * Each call launches another reward collector.
         */
        internal fun observeRoomEventsOf(model: LiveViewModel) = model.observePageEvents()

        /**
         * The same state flow that createViewState returns.
         */
        internal fun getViewState(model: LiveViewModel): MutableStateFlow<LiveViewState> = model.liveState
    }
}
