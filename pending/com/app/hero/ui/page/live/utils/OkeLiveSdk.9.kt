package com.app.hero.ui.page.live.utils

import audio.AudioProfile
import com.app.hero.library.Flag
import com.app.hero.model.GiftTarget
import com.app.hero.model.Live
import com.app.hero.model.LiveSong
import com.app.hero.model.Member
import com.app.hero.model.MessageType
import com.app.hero.model.Versioned
import com.app.hero.model.containsUser
import com.app.hero.model.toJson
import com.app.hero.ui.page.live.RoomInfo
import com.welrafen.kaudio.KAudio
import com.welrafen.okelive.OkeLive
import com.welrafen.okelive.QueueUser
import core.Session
import core.SessionListener
import core.SessionScope
import app.gift.GiftInfo
import gift.GiftResult
import java.util.LinkedHashMap
import java.util.Vector
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import logging.AppLogger
import app.gift3.LiveController

// Reads an engine setting by the name of the property it backs.
@Suppress("UNCHECKED_CAST")
private inline operator fun <T> OkeLive.getValue(thisRef: Any?, property: KProperty<*>): T =
    when (property.name) {
        "useLeadSong" -> useLeadSong
        "volumeScale" -> volumeScale
        "reverbGain" -> reverbGain
        "amationVolume" -> amationVolume
        "eq" -> {
            // Reads of eq always yield 0f, never an engine value.
            AppLogger.warn("[$property.name] unsupported yet~")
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
    // Each branch casts to the type the engine field holds, so a mismatched value throws
    // ClassCastException. A boosted profile pins reverbGain at 0.58 whatever value is passed.
    when (property.name) {
        "useLeadSong" -> useLeadSong = value as Boolean
        "volumeScale" -> volumeScale = value as Float
        "reverbGain" -> reverbGain = if (AudioProfile.get().isBoosted()) 0.58f else (value as Float)
        "amationVolume" -> amationVolume = value as Float
        "eq" -> {
            // Writes to eq are logged and dropped, so the engine is left unchanged.
            AppLogger.warn("[$property.name] unsupported yet~")
            return
        }
        "key" -> key = value as Int
        "highDefinition" -> highDefinition = value as Boolean
        "leadSongPublic" -> leadSongPublic = value as Boolean
        "recordVolume" -> {
            val floatValue = value as Float
            // When the audio profile is boosted the requested record volume is scaled by 1.5 and
            // capped at 1.5, so 0.6 becomes 0.9 and 1.2 becomes 1.5. Otherwise the value passes
            // through unchanged.
            recordVolume = if (AudioProfile.get().isBoosted()) (floatValue * 1.5f).coerceAtMost(1.5f) else floatValue
        }
        "leadSongVolume" -> leadSongVolume = value as Float
        "phoneMonitorOn" -> phoneMonitorOn = value as Boolean
        else -> throw IllegalArgumentException("unsupported property ${property.name}")
    }
}

class OkeLiveSdk private constructor(
    delegate: LiveRoomHelper
) :
    LiveListenerAdapter(),
    LiveSdk,
    LiveRoomHelper by delegate,
    LiveAudioSettings,
    SessionListener,
    KAudio.HeadSetStateListener,
    LiveMessenger {

    private var controller: LiveController? = null
    private var youTubeManager: YouTubeManager? = null
    private var player: RoomPlayer? = null
    private val scope: SessionScope
    private val okeLiveLazy: Lazy<OkeLive>
    private var currentUser: LiveUser? = null
    private val roomCurrentSongLazy: Lazy<MutableStateFlow<RoomCurrentSong>>
    private val users: LinkedHashMap<Long, Member>
    private val songQueueLazy: Lazy<KeyedList<Long, RoomSong>>
    private val intStateLazy: Lazy<MutableStateFlow<Int>>
    private val statusFlowLazy: Lazy<MutableStateFlow<LiveStatus>>
    private val liveFlow: MutableStateFlow<Live>
    private val liveStatsLazy: Lazy<LiveStats>
    private val secondaryLazy: Lazy<*>
    private val roomEventsLazy: Lazy<MutableSharedFlow<RoomEvent>>
    private val roomNoticesLazy: Lazy<MutableSharedFlow<RoomNotice>>
    private val roomStateLazy: Lazy<LiveRoomState>
    private val roomInfoFlow: MutableStateFlow<RoomInfo>
    private val roomConfigLazy: Lazy<RoomConfigStore>
    private val errors: MutableSharedFlow<Throwable>
    private val messageSender: LiveMessageSender
    private val songsFlow: MutableStateFlow<Versioned<RoomSong>>
    private val guestUserLazy: Lazy<LiveUser>
    private val pendingEntries: Vector<QueueEntry>
    private val status: StateFlow<LiveStatus>
    private val reverbGainLive: OkeLive
    private val highDefinitionLive: OkeLive
    private val exceptionHandler: CoroutineExceptionHandler

    /**
     * The member is recorded only when join returns a user and the room is still joined at that
     * point. Otherwise the entry is dropped.
     */
    override fun onUserEnter(aUser: QueueUser) {
        AppLogger.e("onUserEnter " + aUser.userId)
        launchTask {
            val user = userRepository.join(aUser)
            if (user != null) {
                if (roomState.isJoined()) {
                    // users is a plain LinkedHashMap touched from several coroutines, so every
                    // access locks on the map itself.
                    synchronized(users) {
                        users[aUser.userId] = user
                    }
                    // The refresh runs after the lock is released.
                    refreshUsers()
                }
            }
        }
    }

    /**
     * A null user is ignored entirely, including the superclass callback.
     */
    override fun onUserExit(aUser: QueueUser?) {
        if (aUser != null) {
            val uid = aUser.userId
            AppLogger.e("onUserExit $uid")
            launchTask {
                userRepository.leave(uid)
                userRepository.remove(longArrayOf(uid))
                synchronized(users) {
                    users.remove(uid)
                }
                // Bump the version so observers re-read the song list of the leaving user.
                if (songQueue.containsUser(uid)) {
                    songsFlow.update { it.copy(version = System.nanoTime()) }
                }
            }
            // The superclass is notified immediately, before the launched cleanup has finished.
            super.onUserExit(aUser)
        }
    }

    /**
     * A null list is synced as an empty one.
     */
    override fun onUserListChanged(aUsers: Array<QueueUser>?) {
        AppLogger.e("onUserListChanged")
        launchTask {
            userRepository.sync(aUsers ?: emptyArray())
        }
    }

    override suspend fun sendText(text: String) {
        // Text from an invalid current user is dropped silently.
        if (currentUser.invalid) {
            return
        }
        messageSender.send(currentUser, text, MessageType.TEXT)
    }

    /**
     * roomInfoFlow is updated last, so its collectors see the config and Live already set for the
     * same room.
     */
    override fun setRoomInfo(info: RoomInfo) {
        roomConfig.update(info.settings())
        liveFlow.update { Live.create(info.roomId, isHost = info.isHost()) }
        roomInfoFlow.update { info }
    }

    override val highDefinition: Boolean
        get() = highDefinitionLive.getValue(this, ::highDefinition)

    /**
     * Scans the whole queue and returns 0 when the user has no songs.
     */
    fun countSongsOf(uid: Long): Int = songQueue.count { it.uid == uid }

    /**
     * Without a current song there is no link-mic id, so the call does nothing.
     */
    override fun acceptLinkMic(userId: Long) {
        val value: LiveSong? = currentSong.value
        if (value != null) {
            val lmId = value.lmId
            okeLive.acceptLm(lmId, userId)
        }
    }

    override suspend fun sendGift(target: GiftTarget, giftInfo: GiftInfo, count: Int, result: GiftResult) {
        messageSender.sendGift(roomInfo, currentUser, target, giftInfo, count, result)
    }

    override var reverbGain: Float
        get() = reverbGainLive.getValue(this, ::reverbGain)
        set(value) = reverbGainLive.setValue(this, ::reverbGain, value)

    /**
     * Only self-muting changes the local mic and is reported. For others the negated flag is sent,
     * so mute=true passes false.
     */
    override fun setMute(mute: Boolean, userId: Long) {
        if (userId == selfUid) {
            okeLive.setIsMute(mute)
            messageSender.reportMute(selfKey, mute)
        } else {
            okeLive.lmAllMicMute(!mute, userId)
        }
    }

    override fun sendRoomMsg(msg: RoomMessage, flag: Flag, vararg tgtIds: Long) {
        try {
            val flags = MessageFlag
            // && binds tighter than ||, so a message flagged exactly local is always shown. A flag
            // that merely includes local is shown only if showLocally() agrees.
            if (flag == flags.local || flag.checkFlags(flags.local) && msg.showLocally()) {
                showMessage(msg)
            }
            if (flag.checkFlags(flags.remote)) {
                // If toJson yields null, nothing is sent remotely and no error is raised.
                val bytes = msg.toJson()?.toByteArray(Charsets.UTF_8)
                if (bytes != null) {
                    // No targets means the message goes to the whole room.
                    okeLive.sendMsg(bytes, if (tgtIds.isEmpty()) null else tgtIds)
                }
            }
        } catch (e: Exception) {
            // Failures are logged and swallowed, so a local display may already have happened when
            // the remote send fails.
            AppLogger.d(e, "sendRoomMsg")
        }
    }

    /**
     * Does nothing when no player has been set.
     */
    override suspend fun releasePlayer() {
        player?.release()
    }

    /**
     * The headset listener's state is forwarded as the phone-monitor switch.
     */
    override fun onStateChanged(value: Boolean) {
        okeLive.setPhoneMonitorOn(value)
    }

    private val selfKey: String
        get() = Session.userKey()

    private val roomConfig: RoomConfigStore
        get() = roomConfigLazy.value

    private val guestUser: LiveUser
        get() = guestUserLazy.value

    private val roomInfo: RoomInfo
        get() = roomInfoFlow.value

    private val roomState: LiveRoomState
        get() = roomStateLazy.value

    /**
     * A null id returns null without calling fetch.
     */
    private suspend fun LiveUserRepository.fetchOrNull(userId: Long?): LiveUser? =
        if (userId != null) fetch(userId) else null

    private val songQueue: KeyedList<Long, RoomSong>
        get() = songQueueLazy.value

    private val roomEvents: MutableSharedFlow<RoomEvent>
        get() = roomEventsLazy.value

    private val roomNotices: MutableSharedFlow<RoomNotice>
        get() = roomNoticesLazy.value

    private val statusFlow: MutableStateFlow<LiveStatus>
        get() = statusFlowLazy.value

    private val roomCurrentSong: MutableStateFlow<RoomCurrentSong>
        get() = roomCurrentSongLazy.value

    private val intState: MutableStateFlow<Int>
        get() = intStateLazy.value

    private val liveStats: LiveStats
        get() = liveStatsLazy.value

    private fun isSelf(uid: Long?): Boolean = Session.isSelf(uid)

    /**
     * The context is added after exceptionHandler, so a handler supplied in context takes
     * precedence over the default one.
     */
    private fun launchSafely(
        context: CoroutineContext,
        start: CoroutineStart,
        block: suspend CoroutineScope.() -> Unit
    ): Job = scope.launch(exceptionHandler + context, start, block)

    companion object {
        private var counter = 0
        private var instance: OkeLiveSdk? = null
    }
}
