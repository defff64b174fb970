package com.app.hero.ui.page.live

import androidx.lifecycle.viewModelScope
import api.WelfareApi
import app.dao.ChatDao
import app.error.NetworkException
import app.flow2.ResourceViewModel
import app.flow3.AlertProperties
import app.gift2.GiftMessage
import app.gift2.SongInfo2
import app.gift2.SongList
import app.gift2.UserInfo2
import app.gift3.LiveResourceManager
import app.gift3.SoundEffectManager
import app.live2.LiveRoomManager
import app.message2.MessageManager
import app.model3.Score
import app.room.callback.RoomStateListener
import com.app.hero.model.CurrencyType
import com.app.hero.model.Reward
import com.app.hero.model.createPayInfo
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.LiveManagerMediator
import com.app.hero.ui.page.live.utils.LiveRoomSdk
import com.welrafen.okelive.QueueUser

/**
 * Bridges the live room to the UI: room callbacks feed song-payment requests, and results go out
 * as alerts, errors or LivePayEvent events; most RoomStateListener callbacks are left empty.
 */
class LegacyViewModel(
    private val okeLive: LiveRoomSdk,
    private val liveDao: ChatDao,
) : ResourceViewModel<Any, Any, LivePayEvent>(), RoomStateListener {

    /**
     * weight 1 maps to Diamond priced by rank, and any other weight maps to Coin priced by bonus;
     * for example, weight 1 with rank 50 gives a 50 Diamond reward, and weight 2 with bonus 30
     * gives a 30 Coin reward.
     */
    private fun Score.toPriceModel(): Reward {
        val type = when (weight) {
            1 -> CurrencyType.Diamond
            else -> CurrencyType.Coin
        }

        val amount = when (type) {
            CurrencyType.Diamond -> rank
            else -> bonus
        }

        return createPayInfo(type, amount.toLong())
    }

    /**
     * The chat view is set before start so callbacks raised during startup reach this object, and
     * viewModelScope ties the manager's work to this view model's lifetime.
     */
    fun bindLiveManager() {
        liveManager.setChatView(this)
        liveManager.start(viewModelScope, okeLive, liveDao)
    }

    /**
     * Detaches this view model before stopping the manager so no callback arrives mid-teardown,
     * then frees shared effect and sound resources, then the SDK, and calls super last.
     */
    override fun onCleared() {
        liveManager.setChatView(null)
        liveManager.stop()
        LiveResourceManager.instance.clear()
        SoundEffectManager.get().release()
        okeLive.release()
        super.onCleared()
    }

    /**
     * Looked up on every access rather than cached; the cast throws if the singleton is not a
     * LiveManagerMediator.
     */
    private val liveManager
        get() = LiveRoomManager.getInstance() as LiveManagerMediator

    /**
     * Only a non-null result whose current is 0 counts as success: message status and count are
     * updated, the current song is added and a Payment event carries the converted price.
     */
    private fun requestAddSong(manager: WelfareApi, info: Score) {
        launchTask {
            val result = manager.consumeDiamondCoin(info.rank, info.bonus)
            if (result != null && result.current == 0) {
                MessageManager.getInstance().setStatus(findLocalString(), result.retries)
                MessageManager.getInstance().setMsgCount(findLocalString(), result.pending)
                val mgr = LiveRoomManager.getInstance()
                mgr.addCurrentSong()
                sendEvent(LivePayEvent.Payment(info.toPriceModel()))
            } else {
                val errorMsg = result?.status
                // A null result or a blank status falls back to the add_song_fail string;
                // otherwise the server's status text becomes the error message.
                val message = when (errorMsg.isNullOrEmpty()) {
                    true -> getString2(R.string.add_song_fail)
                    else -> errorMsg
                }
                emitError(RuntimeException(message))
            }
        }
    }

    /**
     * Fetches pay info, then asks the user to confirm; confirming calls requestAddSong with the
     * same WelfareApi instance and the returned Score, so the charge uses the quoted rank and
     * bonus.
     */
    private fun submitSong(songCount: Int, songId: String, songName: String) {
        launchTask {
            val manager = WelfareApi()
            val result = manager.getMulSongPayInfo(songCount, songId, songName)
            if (result != null) {
                // A missing grade gives an alert with empty body text rather than skipping the
                // alert.
                val tips = result.grade ?: ""
                val alert = AlertProperties(
                    titleRes = R.string.dia_warm_prompt,
                    text = tips,
                    dismissRes = R.string.dia_cancel_str,
                    confirmRes = R.string.live_pay_add_song,
                    onConfirmClick = { requestAddSong(manager, result) }
                )
                emitAlert(alert)
            } else {
                val message = getString2(R.string.get_data_fail)
                emitError(RuntimeException(message))
            }
        }
    }

    // Network failures inside the block are reported as errors instead of crashing the coroutine.
    private fun launchTask(block: suspend () -> Unit) = launch {
        try {
            block()
        } catch (e: NetworkException) {
            emitError(e)
        }
    }

    /**
     * Exposes the manager's song list flow directly; no copy or mapping is made here.
     */
    fun getSongFlow() = liveManager.songListFlow()

    /**
     * This and the other empty overrides ignore the event; only onRoomInfo and onEnterSuccess act
     * on room callbacks.
     */
    override fun onSpeakerAdded(kFrinedInfo: SongList, msgInfo: GiftMessage) {

    }

    override fun onSeatLocked(msgInfo: GiftMessage, songInfo: SongInfo2) {

    }

    override fun onMuteChanged(liveMsgInfo: GiftMessage, isHeartType: Boolean) {

    }

    override fun onUserKicked(msgInfo: GiftMessage) {

    }

    override fun onUserBanned(msgInfo: GiftMessage) {

    }

    override fun onUserLeft(info: GiftMessage) {

    }

    override fun onAdminAdded(kFrinedInfo: SongList, msgInfo: GiftMessage) {

    }

    override fun onGiftReceived(msgInfo: GiftMessage, userInfo: UserInfo2, isCurrHonor: Boolean) {

    }

    override fun onUserMuted(msgInfo: GiftMessage) {

    }

    /**
     * A null songId or songName drops the room update silently; songCount is passed on unchecked.
     */
    override fun onRoomInfo(songCount: Int, songId: String?, songName: String?) {
        if (songId == null) {
            return
        }
        if (songName == null) {
            return
        }
        submitSong(songCount, songId, songName)
    }

    override fun onStateChanged(isSingUser: Boolean, isDisConnection: Boolean) {

    }

    override fun onUserUnlocked(msgInfo: GiftMessage) {

    }

    override fun onLevelChanged(time: Int) {

    }

    override fun onRoomReset() {

    }

    override fun onNoticeReceived(giftUrl: String) {

    }

    override fun onPasswordChecked(isMainSong: Boolean, lrcStr: String) {

    }

    /**
     * Always reports zero online users to the caller.
     */
    override fun getOnlineCount(): Int {
        return 0
    }

    override fun onGiftSent(msgInfo: GiftMessage, userInfo: UserInfo2) {

    }

    override fun onUserListUpdated(userList: ArrayList<UserInfo2>) {

    }

    override fun onUserAdded(msgInfo: GiftMessage) {

    }

    override fun onAdminChanged(liveMsgInfo: GiftMessage, isHeartType: Boolean) {

    }

    override fun onSpeakerMoved(kFrinedInfo: SongList, msgInfo: GiftMessage) {

    }

    override fun onQueueUpdated(msgInfo: GiftMessage, user: QueueUser) {

    }

    override fun onIdsUpdated(carUserList: ArrayList<Long>) {

    }

    override fun onDisConnected() {

    }

    /**
     * The state value is cast to LiveInfo, which throws if the SDK holds another type; a missing
     * effect version is sent as -1, and sound effects are set up only after loadResources returns.
     */
    override fun onEnterSuccess() {
        launch {
            val info = okeLive.observeState().value as LiveInfo
            LiveResourceManager.instance
                .loadResources(info.effectFileUrl, info.effectFileVersion ?: -1)
            SoundEffectManager.get().init()
        }
    }

    override fun onRecordIsOpend() {

    }

    override fun onUserFollowed(msgInfo: GiftMessage) {

    }

    override fun onUserRemoved(msgInfo: GiftMessage) {

    }

    override fun onUserMicOn(msgInfo: GiftMessage) {

    }

    /**
     * Nothing is released here; cleanup happens only in onCleared.
     */
    override fun onLeaveRoom() {

    }
}
