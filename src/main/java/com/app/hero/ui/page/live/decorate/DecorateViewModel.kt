/*
 * Holds the view state for previewing room decorations, headdresses and gifts. Web commands and UI
 * actions pass through handleIntent, which starts repository flows whose results are copied into
 * uiState7. A gift preview is turned into a LiveMessage and downloaded through GiftApi. When the
 * download succeeds, the message is stored in currentGift and replayed with a random count through
 * giftFlow, which the view state exposes as liveGift. ReloadAction repeats that replay, and
 * ResetAction clears the preview fields.
 */
package com.app.hero.ui.page.live.decorate

import app.download2.AccountDbManager
import androidx.lifecycle.viewModelScope
import com.app.hero.model.GSON
import com.app.hero.model.MessageType
import com.app.hero.model.SimpleUserInfo
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.LiveGift
import com.app.hero.ui.page.live.utils.LiveMessage
import com.app.hero.ui.page.live.utils.RoomPopupContent
import com.app.hero.ui.page.live.utils.SoundEffectPlayer
import com.app.hero.ui.page.web.Command
import com.app.hero.ui.page.web.WebCommand
import app.crypto.decryptString
import app.flow3.AlertEvent
import app.hero.decorate.DecorateAction
import app.hero.decorate.DecorateViewState
import app.hero.decorate.HeadDressDecor
import app.hero.decorate.RoomDecorateRepository
import app.gift.GiftApi
import app.gift.GiftMsg
import app.gift.GiftSoundResource
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.update
import app.flow2.ParameterizedViewModel
import app.flow2.launchTask

/**
 * Gift messages reach the UI through giftFlow. currentGift is the template that sendRandomGift
 * copies on each replay.
 */
class DecorateViewModel(
    /*获取房间装饰*/
    private val repository: RoomDecorateRepository,
    /*获取礼物数据*/
    private val giftRepository: GiftApi,
    private val soundManager: SoundEffectPlayer
) : ParameterizedViewModel<DecorateViewState, DecorateAction>() {

    /**
     * This is the only source of view state. Every method updates it through copy, so unrelated
     * fields are kept.
     */
    private val uiState7 = MutableStateFlow(DecorateViewState())
    override fun createViewState() = uiState7
    init {
        // Looks up the local user id, reads the stored account for it, and keeps only the id,
        // nickname and avatar URL in the state.
        launchTask {
            val userId = findLocalString()
            val userInfo = AccountDbManager.getInstance().findUserInfo(userId)
            uiState7.update {
                it.copy(
                    account = SimpleUserInfo(userInfo.userId, userInfo.nickName, userInfo.headUrl)
                )
            }
        }
    }

    /**
     * Clears only the preview fields. The account, the decorate data and currentGift stay, so a
     * later ReloadAction can still replay the last gift.
     */
    private fun resetState() {
        uiState7.update {
            it.copy(liveGift = null, headDress = null, stageBG = null)
        }
    }

    /**
     * With replay = 1, a collector that subscribes after an emit still gets the latest gift
     * message.
     */
    private val giftFlow by lazy {
        MutableSharedFlow<LiveGift>(replay = 1)
    }
    /**
     * This read-only view is what goes into the state as liveGift, so the UI can collect it but
     * cannot emit into it.
     */
    private val liveGiftStateFlow by lazy {
        giftFlow.asSharedFlow()
    }
    /**
     * Set only after the gift resources download successfully. While it is null, sendRandomGift
     * does nothing.
     */
    private var currentGift: LiveMessage? = null

    /**
     * Does nothing unless both the URL and the version are present, for example an empty URL or a
     * null version. Otherwise it hands a GiftSoundResource built from them to the sound player.
     */
    private fun sendGiftMessage(url: String?, version: Int?) {
        if (url.isNullOrEmpty() || version == null)
            return
        launchTask {
            soundManager.applyResourceVolume(GiftSoundResource(url, version))
        }
    }

    /*处理意图*/
    override fun handleIntent(intent: DecorateAction) {
        // Each action maps to exactly one private handler.
        when(intent) {
            is DecorateAction.LoadUrlAction ->
                sendGiftMessage(intent.url, intent.version)
            is DecorateAction.WebCommandAction ->
                handleWebCommand(intent.webCommand)
            // Replays the stored gift with a fresh random count. It has no effect before a gift
            // preview has succeeded.
            DecorateAction.ReloadAction -> sendRandomGift()
            DecorateAction.ResetAction -> resetState()
        }
    }

    /**
     * Loaded sound effects are released before the base class finishes clearing the ViewModel.
     */
    override fun onCleared() {
        soundManager.unloadAll()
        super.onCleared()
    }

    /*获取用户装饰礼物*/
    private fun loadGifts(isShowHeadress: Boolean = false) {
        /*获取直播间装饰*/
        launchTask {
            // While the request loads, the alert text shows the preview-loading string. On
            // success, the user's decoration replaces state.decorate.
            collectWithMappers(
                repository.fetchUserDecorate(findLocalLong()),
                onLoading = {
                    it.copy(text = getString2(R.string.decorate_preview_loading))
                },
                onSuccess = { userDecorate ->
                    uiState7.update {
                        it.copy(decorate = userDecorate)
                    }
                    val bgAnimId = userDecorate.stageBgAnimId
                    if (isShowHeadress && bgAnimId != null && bgAnimId >0) {
                        // Fetched only for the headdress preview and only when the background
                        // animation id is positive, so null, 0 and negative ids are skipped.
                        fetchGiftDetail(bgAnimId, false)
                    }
                }
            )
        }
    }

    /**
     * Takes the id of the stage background to load.
     */
    private fun fetchGiftDetail(giftId: Int, isFull: Boolean) {
        launchTask {
            // filterNotNull drops null results, so stageBG is set only when a real background
            // arrives.
            collectWithMappers(
                repository.loadRoomDecorateBg(giftId).filterNotNull(),
                onLoading = { it.copy(
                    text = getString2(R.string.decorate_preview_loading)
                ) },
                onSuccess = { stageBg ->
                    uiState7.update {
                        // Replaces any earlier stage background, so the most recently delivered
                        // result is what the state shows.
                        it.copy(stageBG = stageBg)
                    }
                }
            )
        }
    }

    /**
     * Returns the result of downloadGiftRes unchanged. A true result is what lets handleWebCommand
     * store and replay the gift.
     */
    private suspend fun sendGiftToServer(liveGift: LiveGift): Boolean {
        return giftRepository.downloadGiftRes(liveGift)
    }

    /**
     * Every command reads only the first argument. Arguments after it are ignored, and an empty
     * list gives null.
     */
    private fun handleWebCommand(webCommand: WebCommand) {
        launchTask {
            val command = webCommand.command
            val data = webCommand.args.firstOrNull()
            when (command) {
                // For a room stage background, the argument must parse as an Int: "12" becomes 12,
                // while "abc" or a missing argument shows the parse-error message and stops this
                // command.
                Command.ktvStagebg /*直播间*/
                -> {
                    val roomId = data?.toIntOrNull()
                    if (roomId == null) {
                        emitMessage(getString2(R.string.sorry_parser_error))
                        return@launchTask
                    }
                    // The user's decorations and the background run in separate tasks, so they may
                    // finish in either order.
                    loadGifts()
                    fetchGiftDetail(roomId, false)
                }
                // Same parsing and the same flow as the room case, but with true passed as the
                // second argument.
                Command.ktvHostStagebg /*房主*/ -> {
                    val roomId = data?.toIntOrNull()
                    if (roomId == null) {
                        emitMessage(getString2(R.string.sorry_parser_error))
                        return@launchTask
                    }
                    loadGifts()
                    fetchGiftDetail(roomId, true)
                }
                // The argument is decrypted and then parsed with Gson into a HeadDressDecor. A
                // null at either step ends with the parse-error message.
                Command.showHeadress /*头饰*/ -> {
                    val headMsg = data?.decryptString()?.let {
                        GSON.fromJson(it, HeadDressDecor::class.java)
                    }
                    if (headMsg == null) {
                        emitMessage(getString2(R.string.sorry_parser_error))
                        return@launchTask
                    }
                    // Passing true lets loadGifts also fetch the stage background named by the
                    // user's decoration.
                    loadGifts(true)
                    uiState7.update {
                        it.copy(headDress = headMsg)
                    }
                }
                // Parses the gift id the same way as the stage commands before requesting the
                // preview.
                Command.openGetGiftPreview /*送礼物*/
                -> {
                    val giftId = data?.toIntOrNull()
                    if (giftId == null) {
                        emitMessage(getString2(R.string.sorry_parser_error))
                        return@launchTask
                    }
                    // The load listener is attached while no gift has been stored yet. Once
                    // currentGift is set, later previews skip this call.
                    if (currentGift == null)
                        soundManager.attachLoadListener(viewModelScope)
                    // On success, the replay cache is cleared first, so a new collector of
                    // liveGift cannot receive the previous gift before the new one is emitted.
                    collectWithMappers(
                        repository.fetchGiftPreview(findLocalLong(), giftId),
                        onLoading = {
                            it.copy(
                                text = getString2(R.string.gift_preview_loading)
                            )
                        },
                        onSuccess = {
                            giftFlow.resetReplayCache()
                            uiState7.update { viewState ->
                                viewState.copy(
                                    headDress = it.userDecorateInfo,
                                    liveGift = liveGiftStateFlow
                                )
                            }
                            val uState = viewStateFlow.value
                            val gift = it.giftInfo
                            val giftMsg = LiveMessage(
                                type = MessageType.GIFT,
                                sendUserId = findLocalString(),
                                sendUserName = uState.userName,
                                sendUserIcon = uState.userAvatar,
                                otherMsgElement = RoomPopupContent.Gift(
                                    giftMsg = GiftMsg()
                                ).toJsonElement(),
                                giftId = giftId,
                                giftName = gift?.giftName,
                                giftBuyType = gift?.giftBuyType,
                                giftUrl = gift?.giftUrl,
                                giftAnimId = gift?.giftAnimId,
                                giftAnimType = gift?.giftAnimType,
                                giftAnimVersion = gift?.giftAnimVersion,
                                giftAnimDataUrl = gift?.giftAnimDataUrl,
                                giftSoundUrl = gift?.giftSoundUrl,
                                giftSoundVersion = gift?.giftSoundVersion,
                                giftWidth = gift?.giftWidth,
                                giftHeight = gift?.giftHeight
                            )
                            val ret = sendGiftToServer(giftMsg)
                            if(ret) {
                                // The message is stored before sendRandomGift runs because that
                                // method reads currentGift.
                                currentGift = giftMsg
                                sendRandomGift()
                            } else
                                emitMessage(getString2(R.string.load_svg_gift_fail))
                        }
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * A thin wrapper around collectSafely. onLoading is passed as transform and onSuccess as
     * action.
     */
    private suspend fun <T> collectWithMappers(
        flow: Flow<T>,
        onLoading: suspend (AlertEvent.Loading) -> AlertEvent.Loading,
        onSuccess: suspend (T) -> Unit
    ) = flow.collectSafely(transform = onLoading, action = onSuccess)

    /**
     * Starts the block on the Main dispatcher rather than the default used by launchTask.
     */
    private fun launchTaskMain(block: suspend CoroutineScope.() -> Unit) = launch(Dispatchers.Main, lambda = block)

    /**
     * Picks a count for the replayed gift. Buy type 3 always gets 1. Otherwise giftCount 0 draws
     * from 1 to 98 and giftCount 1 from 1 to 35, because the upper bound of nextInt is exclusive.
     * Any other value gets 1.
     */
    private fun sendRandomGift() {
        launchTaskMain {
            val giftMsg = currentGift?: return@launchTaskMain
            val type = giftMsg.giftBuyType
            val random = when (type) {
                3 -> 1
                else -> {
                    val drawType = giftMsg.giftCount
                    when (drawType) {
                        0 -> Random.nextInt(1, 99)
                        1 -> Random.nextInt(1, 36)
                        else -> 1
                    }
                }
            }
            // The cast throws if the stored gift's popupContent is not an RoomPopupContent.Gift, so
            // currentGift must only ever hold a gift message.
            val popup = giftMsg.popupContent as RoomPopupContent.Gift
            // If the popup has no inner gift message, the copy keeps it null, and only giftCount
            // carries the random value.
            val msg = popup.giftMsg
            val giftMsgNew = giftMsg.copy(
                otherMsgElement = popup.copy(
                    giftMsg = msg?.copy(
                        count = random
                    )
                ).toJsonElement(),
                giftCount = random,
            )
            // Emits a copy, so currentGift keeps its original count, and each reload draws again
            // from the same template.
            giftFlow.emit(giftMsgNew)
        }
    }
}
