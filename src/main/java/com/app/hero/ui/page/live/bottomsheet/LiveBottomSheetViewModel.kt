package com.app.hero.ui.page.live.bottomsheet

import app.bottomsheet.AttentionApi
import app.bottomsheet.BottomSheetContent
import app.bottomsheet.LiveAction
import app.bottomsheet.LiveBottomSheetViewState
import app.bottomsheet.LiveEffect
import app.bottomsheet.LiveEvent
import app.bottomsheet.RoomAdExpiredTime
import app.factory.AnalyticsEvent
import app.flow2.ResourceViewModel
import blacklist.BlackListRepository
import com.app.hero.ui.page.live.LiveInfo
import com.app.hero.ui.page.live.RoomMemberInfo
import com.app.hero.ui.page.live.RoomMemberInfoFetcher
import com.app.hero.ui.page.live.utils.LiveRoomSdk
import com.app.hero.ui.page.web.Command
import com.app.hero.ui.page.web.WebCommand
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * The live room's bottom sheets: sheetContents is a stack whose first entry is the sheet on top.
 * Text for the user and actions the sheet can't carry out itself go out as LiveEffect events.
 */
class LiveBottomSheetViewModel(
    val repository: AttentionApi,
    private val memberInfoFetcher: RoomMemberInfoFetcher,
    val okeLive: LiveRoomSdk,
    private val blackListRepository: BlackListRepository,
    private val logManager: AnalyticsEvent,
) : ResourceViewModel<LiveBottomSheetViewState, LiveEvent, LiveEffect>() {

    private val viewState = MutableStateFlow(LiveBottomSheetViewState())

    val roomAdExpiredTimeFlow = MutableStateFlow<RoomAdExpiredTime?>(null)

    /** The room as the live session holds it now; an empty room before one is entered. */
    val roomState: LiveInfo
        get() = okeLive.observeState().value ?: LiveInfo()

    val currentUserId: String
        get() = findLocalString()

    override fun createViewState(): MutableStateFlow<LiveBottomSheetViewState> = viewState

    override fun handleIntent(intent: LiveEvent) {
        when (intent) {
            is LiveEvent.ActionEvent -> onAction(intent.action)
            is LiveEvent.IndexEvent -> viewState.update { state ->
                state.copy(sheetContents = state.sheetContents.filterIndexed { i, _ -> i != intent.index })
            }
            LiveEvent.CloseEvent, LiveEvent.DismissEvent, LiveEvent.ClearEvent ->
                viewState.update { it.copy(sheetContents = emptyList()) }
            else -> Unit
        }
    }

    private fun onAction(action: LiveAction) {
        when (action) {
            is LiveAction.TuningAction -> launch {
                UiEventCollector(this, action.tuning, this@LiveBottomSheetViewModel).collect()
                logManager.track(AnalyticsEvent.TrackEvent.PrivateRoomSongTuning, LogRoomIdAction(this@LiveBottomSheetViewModel))
            }
            LiveAction.FollowAction -> launch { collectionToggleCollector(this@LiveBottomSheetViewModel) }
            is LiveAction.UserInfoHolder -> action.userInfo?.let { showUserInfo(it.userId) }
            else -> launch { sendEvent(LiveEffect.EffectAction(action)) }
        }
    }

    suspend fun <T> collectFlow(request: Flow<T>, collector: suspend (T) -> Unit) =
        collectRequest(request, action = collector)

    /** Fetches the member afresh and opens their user-info sheet. */
    fun showUserInfo(userId: String) {
        launch {
            collectRequest(memberInfoFetcher.fetchRoomMemberInfo(roomState.roomId, currentUserId, userId, true)) { member ->
                roomStatusLoader(this@LiveBottomSheetViewModel, member, member.userId)
            }
        }
    }

    /** The follow button of a user-info sheet: a followed member is unfollowed, others followed. */
    fun onAttentionClick(member: RoomMemberInfo) {
        launch { refreshStateCollector(member.hasAttention, member, this@LiveBottomSheetViewModel) }
    }

    fun setBlacklist(userId: String, inBlackList: Boolean) {
        val request = if (inBlackList) AddBlacklistReference(blackListRepository) else DelBlacklistReference(blackListRepository)
        launch {
            collectRequest(request(currentUserId, userId)) { result ->
                if (result != null) blacklistChangeHandler(this@LiveBottomSheetViewModel, userId, inBlackList, result)
            }
        }
    }

    fun loadRoomExpiredTime(familyId: String) {
        launch {
            collectRequest(repository.getRoomExtendTime(familyId)) { stateUpdater(this@LiveBottomSheetViewModel, it) }
        }
    }

    /**
     * A room-menu command that the live room carries out itself: share, report, collect, the
     * stage background and the chat font size; a command with no action here does nothing.
     */
    fun handleWebCommand(webCommand: WebCommand) {
        when (webCommand.command) {
            Command.houseShare -> onAction(LiveAction.ShareAction)
            Command.houseJubao -> onAction(LiveAction.ReportAction)
            Command.collectRoom -> onAction(LiveAction.FollowAction)
            Command.kuroChartBgimg -> onAction(LiveAction.RoomIdAction(roomState.roomId))
            Command.modifyKtvFontSize -> showContent(BottomSheetContent.ChatContent)
            else -> Unit
        }
    }

    fun showContent(content: BottomSheetContent) {
        viewState.update { state ->
            // A sheet of the same kind on top is replaced, any other stays below the new one.
            val top = state.sheetContents.firstOrNull()
            val rest = if (top != null && top.javaClass == content.javaClass) state.sheetContents.drop(1) else state.sheetContents
            state.copy(sheetContents = listOf(content) + rest)
        }
    }

    suspend fun suspendSendText(text: String) {
        sendEvent(LiveEffect.EffectAction(LiveAction.TextAction().also {
            it.text = text
            it.isVisible = true
        }))
    }

    suspend fun suspendApplyAttention(member: RoomMemberInfo) = setAttention(member, true)

    suspend fun suspendConfirmCancel(member: RoomMemberInfo) = setAttention(member, false)

    private suspend fun setAttention(member: RoomMemberInfo, attention: Boolean) {
        collectRequest(repository.setAttention(currentUserId, member.userId, attention)) { response ->
            suspendSendText(response.message)
            showUserInfo(member.userId)
        }
    }
}
