/*
 * Drives a live-room gift panel. It loads gift lists, free and pack gift counts, and honor info
 * from GiftApi into one MutableStateFlow of LiveGiftViewState, and routes panel events through
 * handleIntent. Sends go from trySendGift to checkAndSendGift, which runs the debug, receiver,
 * honor, price and free-count checks, and then to sendGift or sendHonor. All of these run under
 * the processing flag, and trySendGift drops a send while that flag is set. Pack gifts are
 * reprocessed by a timer set to their earliest expiry. Auto gifts run through the queue flow until
 * their pending count or the current song runs out.
 */
package com.app.hero.ui.page.live.gift

import com.app.hero.model.CurrencyType
import com.app.hero.model.LiveSong
import com.app.hero.model.MessageType
import com.app.hero.model.UserInfo
import com.app.hero.model.formatPayText
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveInfo
import com.app.hero.ui.page.live.utils.ChatChannel
import com.app.hero.ui.page.live.utils.LiveMessage
import com.app.hero.ui.page.live.utils.LiveRoomSdk
import com.app.hero.ui.page.live.utils.RoomPopupContent
import com.app.hero.ui.page.web.WebCommand

import app.util2.DeviceInfo
import app.net.UrlConfig

import java.util.concurrent.atomic.AtomicBoolean

import app.gift.FreeGiftCount
import app.gift.GiftAction
import app.gift.GiftApi
import app.gift.GiftEvent
import app.gift.GiftInfo
import app.gift.GiftResource
import app.gift.LiveAutoGifts
import app.gift.LiveGiftViewState
import app.gift.LocalGiftCategory
import app.gift.GiftMsg
import app.gift.PackGift
import app.gift.TabItem
import app.gift.isMaxIndex

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet

import app.flow2.ResourceViewModel

import logging.AppLogger

import app.flow3.AlertEvent
import app.flow3.AlertProperties

import app.crypto.toInt
import app.crypto.toLongOrZero

import app.factory.AnalyticsEvent

import app.dao.LiveUserDao

import app.binding.PreferenceStore

import kotlin.random.Random

/**
 * The repository supplies every network request; okeLive supplies room state, the current song,
 * chat messaging and resource playback; liveDao supplies the custom gift count and the records of
 * honor givers per song.
 */
class LiveGiftViewModel(
    internal val repository: GiftApi,
    internal val okeLive: LiveRoomSdk,
    internal val logManager: AnalyticsEvent,
    private val liveDao: LiveUserDao
) : ResourceViewModel<LiveGiftViewState, GiftEvent, GiftAction>() {

    companion object {
        private const val KEY_RECENT_GIFT_IDS = "key_recent_gift_ids"
        private const val KEY_CUSTOM_GIFT_COUNT = "key_ktv_custom_gift_count"
        private const val KEY_AUTO_GIFTS_CONFIRMATION =
            "key_ktv_live#gift_auto_gifts_confirmation"
        private const val KEY_AUTO_GIFTS_CUSTOM_COUNT =
            "key_ktv_live#gift_auto_gifts_custom_count"

        /**
         * Defaults to 1, so with nothing stored, loadPreferences treats confirmation as switched
         * on (1 > 0).
         */
        private suspend fun PreferenceStore.readConfirmation(): Int =
            getValue(KEY_AUTO_GIFTS_CONFIRMATION, 1)

        /**
         * Emits 0 when nothing is stored; the collector in loadPreferences filters out 0, so the
         * default never reaches the UI.
         */
        private fun PreferenceStore.readCustomCount(): Flow<Int> =
            observe(KEY_AUTO_GIFTS_CUSTOM_COUNT, 0)

        private suspend fun PreferenceStore.writeConfirmation(value: Int) {
            setValue(KEY_AUTO_GIFTS_CONFIRMATION, value)
        }

        /**
         * Internal, unlike the other accessors, so code outside this class can store the auto-gift
         * custom count.
         */
        internal suspend fun PreferenceStore.writeCustomCount(value: Int) {
            setValue(KEY_AUTO_GIFTS_CUSTOM_COUNT, value)
        }
    }

    /**
     * Holds the pending pack-gift expiry timer; runDialog cancels it before scheduling a new one,
     * so only the latest timer reloads pack gifts.
     */
    private var dialogJob: Job? = null
    /**
     * The current auto-gift run, or null when none is active; processQueue writes and decrements
     * it, and stopAutoGifts and a missing song clear it.
     */
    internal val queue = MutableStateFlow<LiveAutoGifts?>(null)
    /**
     * The notice flow launches a GiftSendAction for each non-null notice; the !! makes
     * construction throw if observeNotices returns null.
     */
    internal val uiState = MutableStateFlow(
        LiveGiftViewState(
            liveGift = okeLive.observeNotices()!!.filterNotNull().onEach { gift ->
                launch { GiftSendAction(this@LiveGiftViewModel, gift).run() }
            },
            autoGiftsState = flow<LiveAutoGifts> {
                // Compared by identity, so each decremented copy that processQueue stores is a new
                // instance and is emitted; a null only resets the comparison and is never emitted.
                var previous: LiveAutoGifts? = null
                queue.collect { value ->
                    if (value != null && value !== previous) {
                        emit(value)
                    }
                    previous = value
                }
            }
        )
    )

    /**
     * The base class receives the same flow that every update in this class writes to.
     */
    override fun createViewState() = uiState

    /**
     * A flow read once per send with first(), so each request carries the count current at that
     * moment.
     */
    private val customGiftCount = liveDao.countItems()
    /**
     * Parses the pipe-joined string written by saveRecentGiftIds, for example "12|7" gives [12,
     * 7]; an empty stored value splits to one blank token that toIntOrNull drops, giving an empty
     * list.
     */
    private val recentGiftIds: MutableList<Int> by lazy {
        PreferenceStore.getValueBlocking(KEY_RECENT_GIFT_IDS, "")
            .split("|")
            .mapNotNull { id -> id.toIntOrNull() }
            .toMutableList()
    }
    /**
     * True while a send is running; trySendGift claims it atomically and runProcessing clears it.
     */
    private val processing = AtomicBoolean(false)

    /**
     * Falls back to a default LiveInfo when the room state is still null, so roomId and the other
     * fields are always readable.
     */
    internal val liveInfo: LiveInfo get() = okeLive.observeState().value ?: LiveInfo()
    internal val roomId: Int get() = liveInfo.roomId
    private val userId: String get() = findLocalString()

    /**
     * The current-song observer starts first so auto gifts stop as soon as the song ends; gift
     * settings wait for a nonzero room id, and preferences load without waiting.
     */
    init {
        observeCurrentSong()
        launch {
            // Wait until the room is known before loading its gifts
            okeLive.observeState().first { info -> (info?.roomId ?: 0) != 0 }
            loadGiftSettings()
        }
        onInitialized()
        loadPreferences()
    }

    /**
     * Without a gift pack title the categories are returned unchanged. Otherwise the max-index
     * category is replaced by one that holds only those pack gift ids already in giftMap. For
     * example, pack ids [3, 9] with only 3 in giftMap give [3]. giftMap is read from
     * uiState.value, not from the receiver.
     */
    internal fun LiveGiftViewState.buildGifts(packGifts: List<PackGift>?): List<TabItem> {
        val title = liveInfo.giftPackTitle ?: return giftCategory
        val allowed = packGifts?.mapNotNull { gift ->
            gift.id.takeIf { uiState.value.giftMap.containsKey(it) }
        } ?: emptyList()
        return giftCategory.map { category ->
            if (category.isMaxIndex) {
                LocalGiftCategory(title, category.index, allowed)
            } else category
        }
    }

    /**
     * Each loader launches its own coroutine, so the three requests run independently and finish
     * in any order.
     */
    private fun refresh() {
        loadGiftSettings()
        loadHonorInfo()
        loadFreeGifts()
    }

    /**
     * Reprocesses the free-gift state already held, with no network call; it does nothing while
     * freeGiftCount is null.
     */
    internal fun loadPackGifts() {
        launch {
            refreshFreeGiftCount(uiState.value.freeGiftCount)
        }
    }

    private suspend fun refreshFreeGiftCount(freeGiftCount: FreeGiftCount?) {
        freeGiftCount ?: return
        // Gifts for which removeExpired yields null are dropped, both from the map and from the
        // stored freeGiftCount.
        val packGifts = freeGiftCount.packGifts?.mapNotNull { gift -> gift.removeExpired() }
        val packMap = packGifts?.associateBy { gift -> gift.id } ?: emptyMap()
        uiState.update {
            it.copy(
                giftCategory = it.buildGifts(packGifts),
                giftPackMap = packMap,
                freeGiftCount = freeGiftCount.copy(packGifts = packGifts)
            )
        }
        // Reschedules the expiry timer from the pruned map, so each run sets up the next reload
        // until no pack gifts remain.
        runDialog(packMap)
    }

    private fun updateState(state: GiftPanelState) {
        uiState.update { it.copy(panelState = state) }
    }

    /**
     * Plays a resource only when the URL is non-empty and a version is given; otherwise the call
     * is ignored.
     */
    private fun showMediaUrl(url: String?, version: Int?) {
        if (!url.isNullOrEmpty() && version != null) {
            okeLive.applyResource(GiftResource(url, version))
        }
    }

    /**
     * An empty map returns before cancelling, so any earlier timer stays in place. Otherwise the
     * delay is the smallest lastExpire times 1000 ms. For example, lastExpire values 30 and 120
     * give a 30000 ms delay, after which loadPackGifts prunes the expired gifts.
     */
    internal suspend fun runDialog(giftPackMap: Map<Int, PackGift>) {
        if (giftPackMap.isEmpty()) return
        try {
            // Waits for the old timer to finish cancelling; a failure here is only logged, so a
            // new timer is still scheduled.
            dialogJob?.cancelAndJoin()
        } catch (e: Exception) {
            AppLogger.e(e, "runBoolean JobCancellationException: PackGift")
        }
        dialogJob = launch {
            // Reload the pack gifts once the earliest of them runs out
            delay(giftPackMap.values.minOf { gift -> gift.lastExpire * 1000L })
            loadPackGifts()
        }
    }

    // Marks a send as in progress until the block has finished
    private suspend fun runProcessing(block: suspend () -> Unit) {
        try {
            processing.set(true)
            block()
        } finally {
            // Runs in finally, so an exception or cancellation inside block still clears the flag
            // and later taps are not blocked.
            processing.set(false)
        }
    }

    private fun updateCount(count: Int) {
        uiState.update { it.copy(giftCount = count) }
    }

    /**
     * The checks run in a fixed order: debug shortcut, missing receiver, missing honor info, honor
     * gifts, a large-price confirmation for available gifts, and free-count limits. Only the paths
     * that pass every check, or a confirmed alert, reach the send.
     */
    internal suspend fun checkAndSendGift(
        showError: Boolean,
        room: LiveInfo,
        gift: GiftInfo,
        count: Int,
        receiver: UserInfo?,
        song: LiveSong?
    ) {
        // In debug mode the gift is still moved to the front of the recents list, but a local test
        // message replaces every check and request.
        if (UrlConfig.isDebugMode()) {
            recentGiftIds.remove(gift.id)
            recentGiftIds.add(0, gift.id)
            sendTestGift(room, gift, count)
            return
        }
        // With no receiver, a system tip is posted to the current chat channel and no request is
        // made.
        if (receiver == null) {
            okeLive.sendLiveMsg(
                LiveMessage(
                    type = MessageType.SYSTEM,
                    content = getString(R.string.no_gift_target_tips),
                    sendUserId = userId
                ),
                ChatChannel.currentFlag()
            )
            return
        }
        // Until honor info has loaded, every gift type, not only honor gifts, returns here without
        // feedback.
        val honorInfo = uiState.value.honorInfo ?: return
        val canBuyHonor = honorInfo.honorDiamond > 0
        // An honor gift needs a current song. A user already recorded as a giver for that song
        // gets a warning. A held honor is sent at once, a purchasable one asks for confirmation
        // first, and otherwise an info alert is shown. Every branch returns.
        if (gift.isHonorGift) {
            if (song == null) {
                showAlert(
                    AlertProperties(
                        titleRes = R.string.dia_warm_prompt,
                        confirmRes = R.string.dia_ok_str,
                        text = getFormattedString(R.string.honor_open_tip, "", "")
                    )
                )
                return
            }
            // Looks up the song timestamp and this user id as a long, which matches the record
            // that sendHonor inserts on success.
            if (liveDao.hasPriority(song.timestamp, userId.toLongOrZero())) {
                showAlert(
                    AlertProperties(
                        titleRes = R.string.dia_warm_prompt,
                        confirmRes = R.string.dia_ok_str,
                        text = getFormattedString(R.string.give_honor_again_tip, song.userName)
                    )
                )
            } else if (honorInfo.honorCount > 0) {
                sendHonor(room, gift, song)
            } else if (canBuyHonor) {
                showAlert(
                    AlertProperties(
                        titleRes = R.string.dia_warm_prompt,
                        dismissRes = R.string.dia_cancel_str,
                        confirmRes = R.string.dia_ok_str,
                        text = getFormattedString(
                            R.string.no_honor_gifts_available_2,
                            gift.formatPayText(resources2)
                        ),
                        onConfirmClick = { launch { sendHonor(room, gift, song) } }
                    )
                )
            } else {
                showAlert(
                    AlertProperties(
                        titleRes = R.string.dia_warm_prompt,
                        textRes = R.string.no_honor_gifts_available_1,
                        confirmRes = R.string.dia_ok_str
                    )
                )
            }
            return
        }
        // For example, payPrice 100 and count 10 give a total of 1000. If tipDiamond is 500 and a
        // template exists, the send waits for the user to confirm an alert.
        if (gift.isAvailable) {
            val total = gift.payPrice * count
            val template = room.maxPayTripStr
            if (total >= room.tipDiamond && !template.isNullOrEmpty()) {
                // Fills the room's template placeholders with the total, the count and the gift
                // name.
                val message = template
                    .replace("\$price\$", total.toString())
                    .replace("#number#", count.toString())
                    .replace("#name#", gift.name)
                showAlert(
                    AlertProperties(
                        titleRes = R.string.dia_warm_prompt,
                        dismissRes = R.string.dia_cancel_str,
                        confirmRes = R.string.dia_ok_str,
                        text = message,
                        onConfirmClick = {
                            launch { sendGift(showError, room, gift, count, receiver, song) }
                        }
                    )
                )
                return
            }
        } else if (gift.isFreeGift) {
            val freeGiftCount = uiState.value.freeGiftCount ?: return
            if (freeGiftCount.freeCount < count) {
                val message = if (freeGiftCount.freeCount <= 0) {
                    getString(R.string.no_free_gifts_available_2)
                } else {
                    getFormattedString(R.string.no_free_gifts_available_1, freeGiftCount.freeCount)
                }
                showAlert(
                    AlertProperties(
                        titleRes = R.string.dia_warm_prompt,
                        confirmRes = R.string.dia_ok_str,
                        text = message
                    )
                )
                return
            }
        }
        // Reached by available gifts under the threshold, free gifts within their count, and gifts
        // of any other kind.
        sendGift(showError, room, gift, count, receiver, song)
    }

    private fun trySendGift(gift: GiftInfo, count: Int, receiver: UserInfo?) {
        // getAndSet checks and claims the flag in one step, so a second tap during a send is
        // logged and dropped.
        if (processing.getAndSet(true)) {
            AppLogger.w("processing, ignore")
            return
        }
        launch {
            runProcessing {
                // The receiver is passed as the song only when it is a LiveSong, as processQueue
                // passes it; a plain user gives a null song.
                checkAndSendGift(true, liveInfo, gift, count, receiver, receiver as? LiveSong)
            }
        }
    }

    internal fun stopAutoGifts() {
        // Swaps in null atomically and unlocks the run that was taken out, if there was one.
        queue.getAndUpdate { null }?.unlockOrNull()
    }

    // Test mode: shows a locally built gift message instead of calling the server
    private fun sendTestGift(roomInfo: LiveInfo, giftInfo: GiftInfo, giftCount: Int) {
        // Each placeholder in the room's gift template is replaced; a null template gives null
        // content.
        val content = roomInfo.giftMsg
            ?.replace("#name1#", roomInfo.userName)
            ?.replace("#name2#", roomInfo.userName)
            ?.replace("#gift#", giftInfo.name)
            ?.replace("#integral#", giftInfo.integral.toString())
            ?.replace("#experice#", giftInfo.exp.toString())
            ?.replace("#gift_count#", giftCount.toString())
            ?.replace("#coin#", giftInfo.rewardCoinNum.toString())
        val sound = giftInfo.giftSoundUrl
        // The popup extra is filled with random numbers, so each test message differs.
        val extra = RoomPopupContent.Gift(
            giftMsg = GiftMsg(
                "0",
                Random.nextInt(1, 2000),
                Random.nextInt(5),
                "x+" + Random.nextInt(1000) + "\u500d"
            )
        ).toJsonElement()
        okeLive.sendLiveMsg(
            LiveMessage(
                type = MessageType.GIFT,
                appVersionCode = DeviceInfo.getAppVersionCode().toString(),
                appVersion = DeviceInfo.getAppVersionName(),
                content = content,
                sendUserId = userId,
                sendUserName = "\u5f20\u4e09",
                rcvUserId = userId,
                rcvUserName = "\u5f20\u4e09",
                giftId = giftInfo.id,
                giftName = giftInfo.name,
                giftCount = giftCount,
                giftBuyType = if (giftInfo.currency == CurrencyType.Diamond) 1 else 2,
                giftUrl = giftInfo.icon,
                giftAnimVersion = giftInfo.giftAnimVersion,
                giftAnimType = giftInfo._giftAnimType,
                giftAnimHaveLight = giftInfo.giftAnimHaveLight,
                giftAnimId = giftInfo.giftAnimId,
                giftTime = giftInfo.time,
                giftSoundUrl = if (sound.isEmpty()) "http://sound.example/gift/sound/225.mp3" else sound,
                giftSoundVersion = giftInfo.giftSoundVersion,
                giftWidth = giftInfo.giftWidth,
                giftHeight = giftInfo.giftHeight,
                giftAnimDataUrl = giftInfo.giftAnimDataUrl,
                otherMsgElement = extra
            ),
            ChatChannel.currentFlag()
        )
    }

    /**
     * onSuccess and then onFinish run only from the success callback; neither runs when the
     * request fails.
     */
    private fun requestAutoGifts(
        giftId: Int,
        count: Int,
        onSuccess: suspend () -> Unit,
        onFinish: () -> Unit
    ) {
        launch {
            collectRequest(repository.autoGifts(userId, giftId, count)) { _ ->
                onSuccess()
                onFinish()
            }
        }
    }

    internal suspend fun sendGift(
        showError: Boolean,
        room: LiveInfo,
        gift: GiftInfo,
        count: Int,
        receiver: UserInfo,
        song: LiveSong?
    ) {
        runProcessing {
            // The gift moves to the front of the recents; remove first keeps each id in the list
            // once.
            recentGiftIds.remove(gift.id)
            recentGiftIds.add(0, gift.id)
            val customCount = customGiftCount.first()
            // Flags the request as a gift to the singer when the song's user is the receiver; with
            // no song this is false.
            val isSinger = song?.userId == receiver.userId
            val token = okeLive.requestToken()
            val request = repository.giveUserGift(
                room.roomId,
                customCount,
                userId,
                receiver.userId,
                gift.id,
                3,
                count,
                song?.songType ?: 0,
                song?.timestamp?.toInt() ?: 0,
                song?.songId?.toString(),
                song?.songName,
                familyId = room.familyId,
                luckyStarUserIds = token,
                isGiveSinger = (if (isSinger) 1 else 0).toByte()
            )
            // Failures show their message only when showError is set; otherwise no error handler
            // is passed.
            val onError: ((Throwable) -> Unit)? = if (showError) {
                { error: Throwable -> launch { emitMessage(error.message.orEmpty()) } }
            } else {
                null
            }
            // After a free gift succeeds, the held free-gift state is reprocessed so expired pack
            // gifts are dropped.
            collectRequest(request, onError = onError) { _ ->
                if (gift.isFreeGift) loadPackGifts()
            }
        }
    }

    internal suspend fun sendHonor(room: LiveInfo, gift: GiftInfo, song: LiveSong) {
        runProcessing {
            recentGiftIds.remove(gift.id)
            recentGiftIds.add(0, gift.id)
            // Giver ids are sent only for rooms with isHonourUploadUser, joined by commas; for
            // example, ids [5, 8] give "5,8".
            val givers = if (!room.isHonourUploadUser) {
                null
            } else {
                liveDao.getIdsByIid(song.timestamp).joinToString(",") { giver -> giver.toString() }
            }
            val request = repository.getHonor(
                room.roomId,
                userId,
                song.userId,
                song.songType,
                song.timestamp.toInt(),
                song.songId.toString(),
                song.songName,
                givers,
                room.familyId
            )
            // On success this user is recorded as a giver for the song's timestamp, which the
            // hasPriority check in checkAndSendGift then finds.
            collectRequest(request) { _ ->
                liveDao.insertWithPriorities(song.timestamp, longArrayOf(userId.toLongOrZero()))
            }
        }
    }

    /**
     * Replaces the categories and the id-keyed gift map, then reprocesses pack gifts so the pack
     * category is rebuilt against the new map.
     */
    private fun loadGiftSettings() {
        launch {
            collectRequest(repository.getGiftList(userId, roomId), onError = null) { giftList ->
                uiState.update {
                    it.copy(giftCategory = giftList.categories, giftMap = giftList.gifts.associateBy { gift -> gift.id })
                }
                loadPackGifts()
            }
        }
    }

    private fun loadFreeGifts() {
        launch {
            collectRequest(repository.getFreeGiftCount(userId), onError = null) { count ->
                refreshFreeGiftCount(count)
            }
        }
    }

    private fun loadHonorInfo() {
        launch {
            collectRequest(repository.getHonorInfo(userId), onError = null) { honor ->
                uiState.update { it.copy(honorInfo = honor) }
            }
        }
    }

    /**
     * Two independent collectors run here. Zero counts are filtered out so the stored defaults
     * never override the count. The confirmation flag is read once before the custom-count flow
     * starts.
     */
    private fun loadPreferences() {
        launch {
            PreferenceStore.observe(KEY_CUSTOM_GIFT_COUNT, 0)
                .filter { count -> count > 0 }
                .collectLatest { count -> updateCount(count) }
        }
        launch {
            uiState.update {
                it.copy(autoGiftsConfirmation = PreferenceStore.readConfirmation() > 0)
            }
            PreferenceStore.readCustomCount()
                .filter { count -> count > 0 }
                .collectLatest { count ->
                    LargeCountUpdater.emitLargeCount(this@LiveGiftViewModel, count)
                }
        }
    }

    private fun saveRecentGiftIds() {
        // Writes the same pipe-joined form that recentGiftIds parses, blocking the caller until it
        // is stored.
        PreferenceStore.setValueBlocking(KEY_RECENT_GIFT_IDS, recentGiftIds.joinToString("|"))
    }

    private fun observeCurrentSong() {
        launch {
            // A null current song ends any auto-gift run; if observeCurrentSong returns null,
            // nothing is collected.
            okeLive.observeCurrentSong()?.collectLatest { song ->
                if (song == null) stopAutoGifts()
            }
        }
    }

    private fun onInitialized() {
    }

    /**
     * Callers stay suspended 500 ms after the alert is emitted, which delays whatever they do
     * next.
     */
    private suspend fun showAlert(alert: AlertProperties) {
        emitAlert(alert)
        delay(500L)
    }

    private fun setCustomCount(customCount: GiftCustomCount) {
        launch {
            // Auto-gift counts go to their own key, every other count to the plain one.
            AutoGiftCountSaver(customCount)
        }
    }

    // Exchanges diamonds for the coins a gift lacks, then runs block (the retry)
    internal fun fetchGifts(diamondCost: Int, coinReward: Int, block: suspend () -> Unit, onFailed: () -> Unit) {
        launch {
            collectRequest(repository.exchangeGold(userId, coinReward, diamondCost)) { result ->
                GoldExchangeResultHandler(result, block, this@LiveGiftViewModel, onFailed, diamondCost, coinReward)
            }
        }
    }

    /**
     * Only delegates to the base implementation, but the public modifier lets code outside this
     * class call it.
     */
    public override suspend fun doOnStart(loading: AlertEvent.Loading) {
        super.doOnStart(loading)
    }

    /**
     * These wrappers let other code in the module reach the base class's event, alert, message and
     * string helpers.
     */
    internal suspend fun handleWeb(action: GiftAction) = sendEvent(action)

    internal suspend fun requestAlertFor(alert: AlertProperties) = showAlert(alert)

    internal suspend fun requestText(message: String?) = emitMessage(message.orEmpty())

    internal fun getStringFor(id: Int): String = getString(id)

    internal fun getFormattedStringFor(id: Int, vararg formatArgs: Any?): String =
        getFormattedString(id, *formatArgs)

    /**
     * Dismiss persists the recents, Back stops auto gifts, and event types with no branch are
     * ignored.
     */
    override fun handleIntent(intent: GiftEvent) {
        when (intent) {
            is GiftEvent.Refresh -> refresh()
            is GiftEvent.Dismiss -> saveRecentGiftIds()
            is GiftEvent.SendGift -> trySendGift(intent.giftInfo, intent.giftCount, intent.targetUser)
            is GiftEvent.OpenWebPage -> showMediaUrl(intent.url, intent.version)
            is GiftEvent.WebPageShown -> intent.webPage?.let { emitWebAction(it) }
            is GiftEvent.CustomCount -> setCustomCount(intent.count)
            is GiftEvent.CountSelected -> updateCount(intent.count)
            is GiftEvent.StateChanged -> updateState(intent.state)
            is GiftEvent.AutoGiftsChanged -> processQueue(intent.autoGifts)
            is GiftEvent.Back -> stopAutoGifts()
            else -> {}
        }
    }

    private fun emitWebAction(value: WebCommand) {
        launch {
            sendEvent(GiftAction.WebAction(value))
        }
    }

    // Sends the auto gift repeatedly until the queue runs out or no song is playing
    private fun processQueue(autoGifts: LiveAutoGifts) {
        launch {
            // Replaces any earlier run; that run's loop keeps its own autoGifts copy for sending
            // but decrements the shared queue.
            queue.update { autoGifts }
            // Syncs the confirmation setting to the run's choice and stores it as an int, which
            // readConfirmation reads back.
            if (autoGifts.needConfirm != uiState.value.autoGiftsConfirmation) {
                uiState.update { it.copy(autoGiftsConfirmation = autoGifts.needConfirm) }
                PreferenceStore.writeConfirmation(autoGifts.needConfirm.toInt())
            }
            while (true) {
                // Reads the song on every pass, so a song ending mid-run clears the queue and
                // stops the loop.
                val song = okeLive.observeCurrentSong()?.value
                if (song == null) {
                    queue.update { null }
                    break
                }
                uiState.value.freeGiftCount?.let { count ->
                    showMediaUrl(count.pushBtnSound, count.pushBtnSoundVersion)
                }
                // Goes through trySendGift, so while a send is still running this pass sends
                // nothing, yet the pending count below still drops.
                trySendGift(autoGifts.gift, uiState.value.giftCount, song)
                queue.value?.lockOrNull()
                // Decrements the pending count. For example, 3 becomes 2, while 1 becomes null and
                // ends the loop; a queue already cleared by stopAutoGifts also gives null.
                val next = queue.updateAndGet { current ->
                    val remaining = if (current != null) current.pending - 1 else 0
                    if (remaining <= 0 || current == null) {
                        null
                    } else {
                        current.copy(pending = remaining)
                    }
                }
                if (next == null) break
                // The pause between sends depends on the animation type: 800 ms for type 1, 1500
                // ms for type 3, and 500 ms for every other type.
                val interval = when (autoGifts.gift._giftAnimType) {
                    1 -> 800L
                    3 -> 1500L
                    else -> 500L
                }
                delay(interval)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // The recents are written before the effect file URL is cleared in the shared room state.
        saveRecentGiftIds()
        okeLive.setLiveInfo(okeLive.observeState().value?.copy(effectFileUrl = null))
    }
}
