package com.app.hero.ui.page.live.utils

import app.factory.AnalyticsEvent
import analytics.RoomEvents
import analytics.param
import android.media.AudioManager
import audio.volume.AudioVolumeController
import app.core.AudioFocusListener
import app.carconfig.CarEvent
import com.app.hero.model.ExtendedSong
import com.app.hero.model.LiveSong
import com.app.hero.model.isBackupsSong
import com.welrafen.kaudio.KAudio
import com.welrafen.okelive.OkeLive
import com.welrafen.okelive.QueueSong
import com.welrafen.okelive.QueueUser
import ej.k0_2
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import logging.AppLogger

class OkeLiveSdk(
    private val coroutineErrorHandler: k0_2,
    liveService: LiveService,
    songService: SongService,
) : LiveSdk,
    LiveRoomHelper by LiveRoomApi2(coroutineErrorHandler, liveService, songService),
    VolumeControl,
    AudioFocusListener,
    LivePlayerListener,
    KAudio.HeadSetStateListener, LiveListenerAdapter() {

    private var youTubeManager: YouTubeManager? = null
    private val songCache = LinkedHashMap<Long, ExtendedSong>()

    private val eventBus: LiveRoomSystemMessages = LiveBusEventBus()

    /**
     * All six player fields hold the same liveClient, so a setting written through one is read
     * back through all the others.
     */
    private val liveDefault: OkeLive = liveClient
    private val keyPlayer: OkeLive = liveClient
    private val accompanyPlayer: OkeLive = liveClient
    private val microPlayer: OkeLive = liveClient
    private val amationPlayer: OkeLive = liveClient
    private val monitorPlayer: OkeLive = liveClient

    override fun setUserFlag(userId: String, addOrDel: Boolean) {
        if (addOrDel) {
            idSet.add(userId)
        } else {
            idSet.remove(userId)
        }
    }

    // Reads the player property picked by name; non-numeric properties fail the cast.
    override fun getPitch(): Float {
        // The index into changeSexLayout picks which player setting this getter reads; setGain
        // uses the same index 0.
        when (changeSexLayout[0].name) {
            "useLeadSong" -> return (liveDefault.useLeadSong as Number).toFloat()
            "volumeScale" -> return liveDefault.volumeScale
            "reverbGain" -> return liveDefault.reverbGain
            "amationVolume" -> return liveDefault.amationVolume
            "eq" -> {
                // "eq" is only logged and reads as 0f, so callers cannot tell it apart from a real
                // zero.
                AppLogger.warn("[${changeSexLayout[0]}.name] unsupported yet~")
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

    override fun getTempo(): Float {
        val value = currentSongFlow.value
        // An online song that is not a backup plays through YouTube, so its volume comes from that
        // manager. It reads 0f while no manager is attached.
        return if(value?.isOnline == true && !isBackupsSong(value)) {
            youTubeManager?.volume?:0f
        } else {
            liveClient.acommpanyVolume
        }
    }

    override fun setGain(value: Float) {
        when (changeSexLayout[0].name) {
            "useLeadSong" -> liveDefault.useLeadSong = value as Boolean
            "volumeScale" -> liveDefault.volumeScale = value
            "reverbGain" -> liveDefault.reverbGain =
                if (AudioVolumeController.getInstance().isEnabled) 0.58f else value

            "amationVolume" -> liveDefault.amationVolume = value
            "eq" -> {
                AppLogger.warn("[${changeSexLayout[0]}.name] unsupported yet~")
            }

            "key" -> liveDefault.key = value as Int
            "highDefinition" -> liveDefault.highDefinition = value as Boolean
            "leadSongPublic" -> liveDefault.leadSongPublic = value as Boolean
            "recordVolume" -> liveDefault.recordVolume =
                if (AudioVolumeController.getInstance().isEnabled) (value * 1.5f).coerceAtMost(1.5f) else value

            "leadSongVolume" -> liveDefault.leadSongVolume = value
            "phoneMonitorOn" -> liveDefault.phoneMonitorOn = value as Boolean
            else -> throw IllegalArgumentException("unsupported property ${changeSexLayout[0].name}")
        }
    }

    override fun getSongByUser(userId: String): LiveSong? {
        // Returns the first queued song of the user, or null when the user has none queued.
        return roomSongs.filter { it.userId == userId }.firstOrNull()
    }

    override fun setTranspose(value: Int) {
        // Index 2 of changeSexLayout selects the setting; keyPlayer is the same client as
        // liveDefault.
        when (changeSexLayout[2].name) {
            "useLeadSong" -> keyPlayer.useLeadSong = value as Boolean
            "volumeScale" -> keyPlayer.volumeScale = value as Float
            "reverbGain" -> keyPlayer.reverbGain =
                if (AudioVolumeController.getInstance().isEnabled) 0.58f else value as Float

            "amationVolume" -> keyPlayer.amationVolume = value as Float
            "eq" -> {
                AppLogger.warn("[${changeSexLayout[2]}.name] unsupported yet~")
            }

            "key" -> keyPlayer.key = value
            "highDefinition" -> keyPlayer.highDefinition = value as Boolean
            "leadSongPublic" -> keyPlayer.leadSongPublic = value as Boolean
            "recordVolume" -> {
                val floatValue = value as Float
                keyPlayer.recordVolume =
                    if (AudioVolumeController.getInstance().isEnabled) (floatValue * 1.5f).coerceAtMost(1.5f) else floatValue
            }

            "leadSongVolume" -> keyPlayer.leadSongVolume = value as Float
            "phoneMonitorOn" -> keyPlayer.phoneMonitorOn = value as Boolean
            else -> throw IllegalArgumentException("unsupported property ${changeSexLayout[2].name}")
        }
    }

    override fun getGain(): Float {
        // Index 4 of changeSexLayout selects the setting read here.
        when (changeSexLayout[4].name) {
            "useLeadSong" -> return (amationPlayer.useLeadSong as Number).toFloat()
            "volumeScale" -> return amationPlayer.volumeScale
            "reverbGain" -> return amationPlayer.reverbGain
            "amationVolume" -> return amationPlayer.amationVolume
            "eq" -> {
                AppLogger.warn("[${changeSexLayout[4]}.name] unsupported yet~")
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
        // Nothing happens without both a song and a user; a missing actor is logged as 0.
        if (aSong == null || aUser == null) return
        val iid = aSong.iid
        val uid = aUser.userId
        val byUid = aByUser?.userId ?: 0L
        AppLogger.debug("onLmAccept $iid $uid by $byUid")

        launchSafe {

            val user = fetchUserInfoOf(this@OkeLiveSdk, getSongRepository(this@OkeLiveSdk), uid)
            getRoomPlayer(this@OkeLiveSdk)?.removeLmUser(user)

            // High definition is switched off only when the accepted user has a song queued.
            if (isSongQueued(this@OkeLiveSdk, uid)) {
                getLiveClientOf(this@OkeLiveSdk).highDefinition = false
                getLiveClientOf(this@OkeLiveSdk).okePlayerListener = this@OkeLiveSdk
            }

        }

    }

    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            // Any loss of focus, transient or permanent, leaves the room unless the current song
            // has status 5. With no current song, nothing happens.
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
        // A missing actor becomes uid 0, which is then passed to isManager and to the delete
        // message.
        val uid = aUser?.userId ?: 0L
        AppLogger.info("onDeleteSong $iid")

        val song = roomSongs.removeByKey(iid)

        // The message, queue sync and room log happen only when the iid was actually in the queue;
        // repeated deletes do nothing.
        if (song != null) {
            eventBus.sendDeleteSongMessage(song, uid)
            syncQueueState()

            if (isManager(uid)) {
                audioState.logRoomEvent(uid, roomId, RoomEvents.DeleteSong(song))
            }
        }


    }

    override fun onDeleteUser(aDeledUser: QueueUser?, aUser: QueueUser?) {
        if (aDeledUser == null) return

        val deletedUid = aDeledUser.userId
        val byUid = aUser?.userId ?: 0L
        AppLogger.info("onDeleteUser $deletedUid by $byUid")

        launchSafe {
            getSongRepository(this@OkeLiveSdk).deleteUser(deletedUid)
            val user = fetchUserFor(this@OkeLiveSdk, getSongRepository(this@OkeLiveSdk), deletedUid)
            if (user != null) {
                getTimelineOf(this@OkeLiveSdk).sendDeleteUserMessage(user, byUid)
            }
            getSongRepository(this@OkeLiveSdk).clearCache(longArrayOf(deletedUid))
        }
        val currentSong = currentSongFlow.value
        // The deleted user's current song is stopped before their entries leave the queue.
        if (currentSong != null && currentSong.uid == deletedUid) {
            stopAndRelease(currentSong.timestamp)
        }
        // Remove user from queue.
        roomSongs.removeWhere { it.uid == deletedUid }
        syncQueueState()

        // The parent handler runs only after local queue cleanup.
        super.onDeleteUser(aDeledUser, aUser)

        // When the removed user is a manager, the room state drops back to Connecting.
        if (isManager(deletedUid)) {
            stateFlow.update { LiveEvent.Connecting }
        }

    }

    override fun onDisConnected() {
        AppLogger.info("onDisConnected")
        setSongPlaying(false)
        stateTracker.unregister()
        stateFlow.update {
            // Idle maps to Disconnected and Connecting is kept, so a pending reconnect is not
            // reported as Offline. Every other state maps to Offline.
            when (it) {
                LiveEvent.Idle -> LiveEvent.Disconnected

                LiveEvent.Connecting -> LiveEvent.Connecting

                else -> LiveEvent.Offline
            }
        }
        helper.reset()
        roomSongs.clear()
        // With no current song, the stop call gets timestamp 0.
        stopAndRelease(currentLiveSong.value?.timestamp ?: 0L)
        val preTime = roomInfo2.inTime
        roomInfo2.inTime = System.currentTimeMillis()
        // postTime is the time since inTime was last set. For example, entering at 10000 and
        // disconnecting at 70000 gives 60000 ms.
        val postTime = roomInfo2.inTime - preTime
        audioState.logRoomEvent(serverTime, roomId, RoomEvents.Leave(postTime, getRoomInfo().wsUrl))
        audioState.logEvent(AnalyticsEvent.Room.Leave.EVENT) {
            param(
                AnalyticsEvent.EventParam.ROOM_ID,
                roomId
            )
        }
        super.onDisConnected()
    }

    override fun onEnterSuccess() {
        AppLogger.info("onEnterSuccess")
        setSongPlaying(true)
        // The check prevents registering this listener twice on repeated enter callbacks.
        if (!stateTracker.isRegistered()) stateTracker.register(this@OkeLiveSdk)
        stateFlow.update { LiveEvent.Connected }
        // Room listener volume starts out equal to the sound-effect player's volume.
        liveClient.listenerVolume = soundEffectPlayer.volume
        launch {
            val record = CarEvent(
                getSelfUserOf(this@OkeLiveSdk).label,
                uiModel = toUiModelOf(this@OkeLiveSdk, getSelfUserOf(this@OkeLiveSdk))
            )
            AppLogger.info("onEnterSuccess $record")
            // The car animation is updated only when the car effect is on, but it is always
            // handled.
            if (getMicStateOf(this@OkeLiveSdk).isCarEffect) {
                updateCarAnim(this@OkeLiveSdk, record)
            }
            handleCarAnim(this@OkeLiveSdk, record)
        }
        val preTime = roomInfo2.inTime
        roomInfo2.inTime = System.currentTimeMillis()
        // Duration since the previous inTime, which is reset here to the moment of entry.
        val postTime = roomInfo2.inTime - preTime
        audioState.logRoomEvent(serverTime, roomId, RoomEvents.Enter(postTime, getRoomInfo().wsUrl))
        audioState.logEvent(AnalyticsEvent.Room.Enter.EVENT) {
            param(AnalyticsEvent.EventParam.ROOM_ID, roomId)
        }
        super.onEnterSuccess()
    }

}
