/*
 * Adapts the LiveRoomManager callbacks to a LiveSdk held in the companion object, converting
 * GiftMessage, SongInfo2 and BadgeInfo to and from LiveMessage, LiveSong, SongLive and LevelInfo.
 * start must run first: it stores the sdk and dao, registers this object as the sdk's event
 * listener and feeds each uiState value through LiveStateMapper into updateRoomState. stop undoes
 * that and tears the room down on a background coroutine. Incoming chat messages are dispatched
 * and also recorded in a private-chat history, whose conversation list is republished on
 * songListFlow. attachActivity drives progress, error and room-event dialogs from the sdk's flows,
 * and several getters block the calling thread with runBlocking to read sdk flows or the dao.
 */
package com.app.hero.ui.page.live.utils

import android.app.Dialog
import android.content.DialogInterface
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import audio.AudioMixer
import com.app.hero.model.GSON
import com.app.hero.model.LiveSong
import com.app.hero.model.HostRole
import com.app.hero.model.SongItem
import com.app.hero.model.SongLive
import com.app.hero.model.SingMode
import com.app.hero.model.toJsonString
import com.app.hero.model.toJsonObjectOrNull
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LevelInfo
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveStateMapper
import com.welrafen.okelive.OkeLiveListener
import app.dao.ChatDao
import app.hero.util.showAlertDialog
import effect.EffectQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import lifecycleutil.launchOnLifecycle
import app.live2.LiveRoomManager
import app.gift2.GiftMessage
import app.gift2.BadgeInfo
import app.gift2.PrivateChat
import app.gift2.SongInfo2
import logging.AppLogger
import media.MediaCache
import media.SoundPlayer
import songutil.isValidSong

/**
 * Bridges the LiveRoomManager callbacks to the shared LiveSdk. Every call turns into a no-op while no
 * sdk is attached.
 */
class LiveManagerMediator : LiveRoomManager(), LiveEventSource.Listener {

    /**
     * Set by start and cleared by stop; toSongInfo reads it only when the current user is a
     * manager.
     */
    private var dao: ChatDao? = null

    /**
     * The song fields stand under SongItem's names as a room song has them: the id text is the
     * name, the title the video id, the score the video offset and the backup flag ytBackup.
     */
    private data class SimpleSongItem(
        val id: String = "0",
        override val songName: String = "",
        val songArtist: String = "",
        override val songType: Int = 0,
        val lrcType: Int = 0,
        val ytVideoId: String = "",
        val ytOffset: Float = 0f,
        val ytBackup: Int = 0
    ) : SongItem {
        /**
         * A non-numeric id text gives 0, so "12" yields 12 but "abc" yields 0.
         */
        override val songId: Int get() = id.toIntOrNull() ?: 0
        override val singerName: String get() = songArtist
        override val coverUrl: String get() = ""
        override val kind: Int get() = songType
        override val name: String get() = id
        override val avatar: String get() = songName
        override val level: Int get() = lrcType
        override val title2: String get() = songArtist
        /**
         * A song counts as online exactly when it carries a non-empty video id.
         */
        override val isOnline: Boolean get() = ytVideoId.isNotEmpty()
        override val score: Float get() = ytOffset
        override val title: String get() = ytVideoId
        override val backupFlag: Int get() = ytBackup
    }

    /**
     * Created on first use by a chat message or runInScope; its conversations list is what
     * songList republishes.
     */
    private val chatPrivate by lazy { PrivateChatHistory() }

    /**
     * Converts a room song for LiveRoomManager callers. For managers it blocks the calling thread
     * on the IO dispatcher while the dao loads the linked user ids; for everyone else the user
     * list is empty.
     */
    private fun toSongInfo(song: LiveSong): SongInfo2 {
        val songInfo = SongInfo2()
        // Users linked to the song are only loaded for managers
        val userIds = if (sdk?.uiState?.value?.isManager != true) emptyList<String>() else runBlocking(Dispatchers.IO) {
            (dao?.getIdsByIid(song.timestamp) ?: emptyList()).map { it.toString() }
        }
        // The timestamp serves both as the creation time and as the key for the dao lookup above.
        songInfo.setCreateTime(song.timestamp)
        songInfo.setUserIds(ArrayList(userIds))
        songInfo.setSongId(song.songId.toString())
        songInfo.setSongName(song.songName)
        songInfo.setSourceType(song.songType)
        songInfo.speechP = song.speechP
        songInfo.isOrgSongOpen = song.isOrgSongOpen
        return songInfo
    }

    /**
     * Null text fields fall back to "0" for the id and "" otherwise, and the time difference
     * becomes the video offset.
     */
    private fun toSongLive(info: SongInfo2): SongLive {
        val item = SimpleSongItem(
            info.songId ?: "0",
            info.songName ?: "",
            info.singer ?: "",
            info.sourceType,
            info.lrcType,
            info.videoIdStr ?: "",
            info.timeDifference.toFloat(),
            info.isBackUpsSong
        )
        // Only QueueSingType_Present makes the singer the compere; any other queue type, including
        // unknown values, gives Normal.
        val mode = if (info.queueSingType != SongInfo2.QueueSingType.QueueSingType_Present.value) HostRole.Normal else HostRole.Compere
        // The sing mode is always Normal, whatever the incoming info holds.
        val state = SingMode.Normal
        return SongLive(
            item,
            state,
            mode,
            info.songTime.toFloat(),
            info.songTrackType,
            speechP = info.speechP,
            isOrgSongOpen = info.isOrgSongOpen
        )
    }

    /**
     * Copies LevelInfo's eight frame urls into BadgeInfo's numbered parts; getUserItem and
     * getPlayerItem both go through it.
     */
    private fun toUserInfo(u: LevelInfo): BadgeInfo {
        val info = BadgeInfo()
        info.part1 = u.topUrl
        info.part2 = u.topLeftUrl
        info.part3 = u.topRightUrl
        info.part4 = u.leftUrl
        info.part5 = u.rightUrl
        info.part6 = u.bottomLeftUrl
        info.part7 = u.bottomUrl
        info.part8 = u.bottomRightUrl
        return info
    }

    /**
     * Converts by round-tripping through JSON: the GiftMessage is serialised, then parsed by GSON
     * into a LiveMessage. A parse failure is logged and gives null, so every caller drops that
     * message without sending anything.
     */
    private fun parseMessage(msg: GiftMessage): LiveMessage? {
        val json = GiftMessage.toJsonString(msg)
        return runCatching {
            GSON.fromJson(json, LiveMessage::class.java)
        }.onFailure { AppLogger.e(it, "fromJsonSafely") }.getOrNull()
    }

    /**
     * The reverse round trip; a message GiftMessage.parse cannot read gives null and is skipped by
     * onEvent.
     */
    private fun LiveMessage.toChatMessage(): GiftMessage? = GiftMessage.parse(toJsonString())

    companion object {

        // This is held in the companion, so it is shared by all instances. start on any instance
        // replaces it, and stop clears it for all of them.
        private var sdk: LiveSdk? = null

        // Needs no instance. Each coroutine reads sdk only when it starts collecting, so if no sdk
        // is attached then, the null chain ends that coroutine at once.
        @JvmStatic
        fun attachActivity(activity: ComponentActivity) {
            // A non-live activity gets the dialogs only while an sdk is attached; a LiveActivity
            // always starts the collectors.
            if (activity is LiveActivity || sdk != null) {
                activity.launchOnLifecycle(Lifecycle.State.RESUMED) {
                    // Shows the progress dialog, or an error dialog when the state carries a message
                    launch {
                        // Holds whichever dialog is showing, either a ProgressDialog or an error
                        // alert, so each state can decide whether to replace or update it.
                        var progressDialog: DialogInterface? = null
                        try {
                            sdk?.progressController?.state?.collectLatest { state ->
                                if (state != null) {
                                    if (state.message != null) {
                                        // An error replaces nothing or a progress dialog; while an
                                        // error alert is already up, further error messages leave
                                        // it unchanged.
                                        if (progressDialog == null || progressDialog is ProgressDialog) {
                                            progressDialog?.dismiss()
                                            // The alert cannot be cancelled, so the controller
                                            // learns the error was seen only through
                                            // ErrorConfirmed on the positive button.
                                            progressDialog = activity.showAlertDialog(
                                                message = state.message,
                                                positiveBtnRes = R.string.dia_ok_str,
                                                cancelable = false,
                                                doOnPositive = {
                                                    sdk?.progressController?.dispatch(ProgressAction.ErrorConfirmed)
                                                }
                                            )
                                        }
                                    } else {
                                        // A progress state arriving while an error alert is shown
                                        // leaves the alert in place, because the ProgressDialog
                                        // cast below fails.
                                        val current = progressDialog
                                        if (current == null) {
                                            // Room info and the host flag are read once, at
                                            // creation; the toggle and cancel callbacks are
                                            // dispatched back to the controller.
                                            val dialog = ProgressDialog(
                                                sdk?.uiState?.value?.roomInfo,
                                                sdk?.uiState?.value?.isHost == true,
                                                activity,
                                                state.progress,
                                                { sdk?.progressController?.dispatch(ProgressAction.Toggle(it)) },
                                                { sdk?.progressController?.dispatch(ProgressAction.Cancel) }
                                            )
                                            dialog.show()
                                            progressDialog = dialog
                                        } else {
                                            (current as? ProgressDialog)?.setProgress(state.progress)
                                        }
                                    }
                                } else {
                                    // A null state means no operation is running, so any dialog,
                                    // error or progress, is closed.
                                    progressDialog?.dismiss()
                                    progressDialog = null
                                }
                            }
                        } finally {
                            // Closes the dialog when collection stops, for example when the
                            // lifecycle leaves RESUMED and the job is cancelled.
                            progressDialog?.dismiss()
                        }
                    }
                    // Activities other than LiveActivity get only the progress dialog, never the
                    // room-event dialogs.
                    if (activity !is LiveActivity) {
                        return@launchOnLifecycle
                    }
                    // Room events: disconnection offers a reconnect, being kicked closes the room
                    launch {
                        // At most one room-event dialog shows at a time; every event, including
                        // any other kind, dismisses the previous one first.
                        var dialog: Dialog? = null
                        try {
                            sdk?.roomEvents?.collectLatest { event ->
                                when (event) {
                                    // Reconnecting calls joinRoom on the sdk attached at click
                                    // time; leaving exits the live activity.
                                    RoomEvent.Disconnected -> {
                                        dialog?.dismiss()
                                        dialog = activity.showAlertDialog(
                                            messageRes = R.string.live_disconnect,
                                            positiveBtnRes = R.string.again_connect,
                                            negativeBtnRes = R.string.leave_room,
                                            doOnNegative = { LiveActivity.exitLive(activity) },
                                            doOnPositive = { sdk?.joinRoom() }
                                        )
                                    }
                                    // Being kicked offers only confirmation, which exits the live
                                    // activity.
                                    RoomEvent.Kicked -> {
                                        dialog?.dismiss()
                                        dialog = activity.showAlertDialog(
                                            titleRes = R.string.dia_prompt_str,
                                            messageRes = R.string.be_kick,
                                            positiveBtnRes = R.string.dia_ok_str,
                                            doOnPositive = { LiveActivity.exitLive(activity) }
                                        )
                                    }
                                    else -> dialog?.dismiss()
                                }
                            }
                        } finally {
                            dialog?.dismiss()
                        }
                    }
                }
            }
        }

    }

    /**
     * Sets the shared sdk, replacing any earlier one for every instance. The state collection uses
     * the sdk parameter, not the shared field, so it keeps running in the caller's scope after
     * stop until that scope is cancelled; collectLatest drops a mapping in progress when a newer
     * state arrives.
     */
    fun start(scope: CoroutineScope, sdk: LiveSdk, dao: ChatDao) {
        LiveManagerMediator.sdk = sdk
        LiveManagerMediator.sdk?.addListener(this)
        this.dao = dao

        scope.launch {
            launch {
                sdk.uiState.collectLatest {
                    updateRoomState(LiveStateMapper.toRoomState(it))
                }
            }
        }
    }

    /**
     * Detaches synchronously first, so callbacks become no-ops at once. The remaining teardown
     * runs on IO in order: cache cleared on the main thread, leaveRoom, effects cleared, sound
     * stopped, destroy, media cache released. An exception skips the later steps and is logged
     * under "detach".
     */
    fun stop() {
        this.dao = null
        sdk?.removeListener(this)
        sdk = null
        LiveRoomManager.clearInstance()
        GlobalScope.launch(Dispatchers.IO) {
            try {
                withContext(Dispatchers.Main) {
                    getCache().clearAll()
                }
                leaveRoom()
                EffectQueue.clear()
                SoundPlayer.getInstance().stop()
                destroy()
                MediaCache.release()
            } catch (e: Exception) {
                AppLogger.e(e, "detach")
            }
        }
    }

    /**
     * Replay of one lets a new collector receive the latest conversation list at once; onEvent and
     * runInScope both emit into it.
     */
    private val songList = MutableSharedFlow<ArrayList<PrivateChat>>(replay = 1)
    private val songListFlow: SharedFlow<ArrayList<PrivateChat>> = songList.asSharedFlow()
    fun songListFlow(): SharedFlow<ArrayList<PrivateChat>> = songListFlow

    /**
     * Posts the message to the local feed only, typed LOCAL; a null or unparsable message is
     * dropped.
     */
    override fun postUiMsg(info: GiftMessage?) {
        val v = info?.let { parseMessage(it) } ?: return
        sdk?.postMessage(v, MessageType.LOCAL.value)
    }

    /**
     * Sends to the room through the sdk; the overload below passes the target ids as a vararg to
     * reach only those users.
     */
    override fun sendOkeMsg(info: GiftMessage?) {
        info?.let { parseMessage(it) }?.let { sdk?.sendLiveMsg(it) }
    }

    override fun sendMsgToUsers(info: GiftMessage?, toUsers: LongArray) {
        info?.let { parseMessage(it) }?.let { sdk?.sendLiveMsg(it, tgtIds = *toUsers) }
    }

    /**
     * Raw bytes reach the sdk only when it also implements OkeLiveListener, and no second argument
     * is passed.
     */
    override fun onRawMessage(data: ByteArray) {
        (sdk as? OkeLiveListener)?.onRecvMsg(data, null)
    }

    override fun onUpdateCacheUserInfo(longs: LongArray) {
        (sdk as? OkeLiveListener)?.onUpdateCacheUserInfo(longs)
    }

    // Returns false only for song events
    override suspend fun onEvent(callback: LiveEventSource.Event): Boolean {
        // Chat messages are dispatched, recorded in the private history and the conversation list
        // is re-emitted. JSON events are passed to the lottery handler only when they are JSON
        // objects.
        when (callback) {
            is LiveEventSource.Event.ChatMessage -> {
                val message = callback.message.toChatMessage()
                if (message != null) {
                    dispatchMessage(message)
                    chatPrivate.recordPrivateMessage(message)
                    songList.emit(chatPrivate.conversations)
                }
            }
            is LiveEventSource.Event.SongEvent -> {
                val s = callback.liveSong
                // Invalid songs are ignored, but the event still returns false.
                if (isValidSong(s)) {
                    onSongChanged(s.timestamp)
                }
                return false
            }
            is LiveEventSource.Event.JsonEvent -> callback.jsonElement.toJsonObjectOrNull()?.let { getCache().handleLotteryMessage(it) }
        }
        return true
    }

    /**
     * Sends the current song's timestamp, user id and names with the given type; nothing is sent
     * without an sdk or a valid current song.
     */
    fun notifyCurrentSong(type: Int) {
        sdk?.observeCurrentSong()?.value?.takeIf { isValidSong(it) }?.let {
            sendCurrentSong(type, it.timestamp, it.userId, it.songName, it.singerName)
        }
    }

    /**
     * The recorder is told it opened before the sdk's volume, if any, is applied to the mixer.
     */
    override fun onRecordIsOpend() {
        getSession()?.recorder?.onOpened()
        sdk?.getVolume()?.let { AudioMixer.setVoiceVolume(it) }
    }

    fun setVolume(aValue: Float) {
        sdk?.setVolume(aValue)
    }

    fun setEarMonitor(on: Boolean) {
        sdk?.phoneMonitorOn = on
    }

    /**
     * On IO, finds the conversation whose songId equals userId, sets its status to 0 and
     * republishes the list; without a match nothing is emitted.
     */
    override fun runInScope(scope: CoroutineScope, userId: String) {
        scope.launch(Dispatchers.IO) {
            val chatList = chatPrivate.conversations
            chatList.firstOrNull { it.songId == userId }?.apply {
                setStatus(0)
                songList.emit(chatList)
            }
        }
    }

    /**
     * True only when a valid current song is being sung by the compere.
     */
    fun isCompereSinging(): Boolean =
        sdk?.observeCurrentSong()?.value?.takeIf { isValidSong(it) }?.micType == HostRole.Compere

    fun hasCurrentSong(): Boolean = sdk?.observeCurrentSong()?.value?.let { isValidSong(it) } == true

    /**
     * Returns null for a null url, no sdk or an unknown level.
     */
    override fun getUserItem(lvIconUrl: String?): BadgeInfo? {
        return sdk?.getLevel(lvIconUrl ?: return null).let { toUserInfo(it ?: return null) }
    }

    override fun getLevelOf(lvIconUrl: String?): Int {
        return sdk?.getLevel(lvIconUrl ?: return 0)?.level ?: 0
    }

    /**
     * False for a null id, no sdk, an unknown member or an inactive one.
     */
    fun isUserActive(userId: String?): Boolean {
        return sdk?.getMember(userId ?: return false).let { it?.isActive() == true }
    }

    /**
     * Blocks until the following flow emits; true only when it emits false. The id is normalised
     * through Long, so "007" is looked up as "7", and a non-numeric id gives false.
     */
    fun isUnfollowed(userId: String?): Boolean {
        val id = userId?.toLongOrNull() ?: return false
        return runBlocking { sdk?.observeFollowing(id.toString())?.first() } == false
    }

    /**
     * Blocks on the sdk lookup; null for a non-numeric id, no sdk or a user that is not a
     * RoomUser.
     */
    override fun getUserName(userId: String?): String? {
        val id = userId?.toLongOrNull() ?: return null
        return runBlocking { sdk?.getUser(id) as? RoomUser }?.userName
    }

    /**
     * Blocks the caller until the song id is pushed to the room.
     */
    fun onSongAdded(aSongId: Long, aDuration: Long, count: Int) {
        runBlocking {
            sdk?.pushRoomSong(RoomSong(aSongId))
        }
    }

    override fun getPlayerItem(lv: Int): BadgeInfo? =
        sdk?.getLevelBadge(lv).let { toUserInfo(it ?: return null) }

    /**
     * Passes true as the second argument; previewBackground leaves it to its default.
     */
    fun applyBackground(aBgId: String?) {
        sdk?.updateBackground(aBgId, true)
    }

    fun previewBackground(aBgId: String?) {
        sdk?.updateBackground(aBgId)
    }

    /**
     * This blocks until the count flow emits its first value. Without an sdk it gives 0.
     */
    override fun getRoomType(): Int = runBlocking(Dispatchers.IO) { sdk?.observeSongCount()?.first() ?: 0 }

    /**
     * Null for a null id, no sdk or no song; conversion may block on the dao for managers.
     */
    fun findSongByUser(userId: String?): SongInfo2? {
        return sdk?.getSongByUser(userId ?: return null)?.let { toSongInfo(it) }
    }

    fun findSongByKey(key: Long): SongInfo2? {
        // Keys of zero or below give null before the sdk is asked, so 0 returns null.
        return sdk?.getSong(key.takeIf { it > 0 } ?: return null)?.let { toSongInfo(it) }
    }

    /**
     * A null info is ignored; onInsertSong below is handled the same way.
     */
    fun onQueueSong(info: SongInfo2?) {
        info ?: return
        sdk?.addSong(toSongLive(info))
    }

    fun onInsertSong(info: SongInfo2?) = onQueueSong(info)

    /**
     * Singing is allowed whenever an sdk is attached.
     */
    override fun canSing(): Boolean = sdk != null

    /**
     * Blocks on IO to read the room id; null without an sdk.
     */
    override fun getRoomKey(): String? = runBlocking(Dispatchers.IO) { sdk?.roomId?.toString() }

    fun isRoomJoined(): Boolean = sdk?.isInRoom() == true

    /**
     * isGift picks which layer field receives visible; the other field keeps its current value.
     */
    override fun setSingState(isGift: Boolean, visible: Int) {
        sdk?.let { sdk ->
            val value = sdk.uiState.value
            sdk.setUiState(
                value.copy(
                    layerVisibility = if (isGift) {
                        value.layerVisibility.copy(gift = visible)
                    } else {
                        value.layerVisibility.copy(bottom = visible)
                    }
                )
            )
        }
    }

}
