package com.app.hero.ui.page.live.utils

import androidx.paging.PagingData
import com.app.hero.model.ExtendedSong
import com.app.hero.model.GSON
import com.app.hero.model.LiveSong
import com.app.hero.model.SingerRole
import com.app.hero.model.hasRoom
import com.app.hero.model.isChorusJoiner
import com.welrafen.kaudio.KAudio
import com.welrafen.okelive.OkeLive
import com.welrafen.okelive.QueueSong
import app.splash.SplashAdLoader
import app.carconfig.CarEvent
import java.util.LinkedHashMap
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import app.core.AudioFocusListener
import app.core.mine
import nl.AppLogger
import app.report.SingAction
import app.report.SingReporter
import app.crypto.toFlag
import app.util2.AppLog
import app.gift3.SongPlayer
import app.entity.LiveAnimRecord
import app.paging2.PagingFlows

class OkeLiveSdk : LiveListenerAdapter(), LiveSdk, LiveRoomHelper, VolumeControl, AudioFocusListener, KAudio.HeadSetStateListener, LivePlayerListener {
    private val delegate: LiveRoomHelper
    private var activeState: RoomUser? = null
    private var actionHandler: ActionHandler? = null
    private var audioEngine: SongPlayer? = null
    private val songCache = LinkedHashMap<Long, ExtendedSong>()
    private val songIdFlow: MutableStateFlow<String>
    private var helper: BgMusicPlayer? = null
    private val messenger: LiveMessenger

    override var phoneMonitorOn: Boolean by liveClient

    override var leadSongPublic: Boolean by liveClient

    // Decides whether the own car and the room car animations are due, records them and sends the car messages.
    private suspend fun updateCarAnimState(carAnim: CarEvent) {
        val carInfo = roomInfo.carInfo
        var selfCar = false
        var roomCar = false
        if (micState.carAnimOn && carInfo != null && carInfo.isSelfCar) {
            val startTime: LiveAnimRecord? = fetchRoomRecords(0)
            // The self car is due when no type 0 record exists or when more than carSpTime has
            // passed since it. With carCurrTime 1000, a record at 400 and carSpTime 500, 600 > 500
            // makes it due; a gap of exactly 500 does not.
            selfCar = null == startTime || carInfo.carCurrTime - startTime.currTime > carInfo.carSpTime
        }
        if (carAnim.showInRoom) {
            val startTime: LiveAnimRecord? = fetchRoomRecords(1)
            roomCar = null == startTime || roomInfo.carCurrTime - startTime.currTime > roomInfo.carSpTime
        }
        val carId = carInfo?.selfCar?.toString()
        if (selfCar || roomCar) {
            if (selfCar) {
                // carInfo is non-null here because selfCar can only turn true inside the branch
                // that checked carInfo != null.
                reportSongTime(0, carInfo!!.carCurrTime, carInfo.carSpTime)
            }
            if (roomCar) {
                reportSongTime(1, roomInfo.carCurrTime, roomInfo.carSpTime)
            }
            // One title message carries both flags and is sent only when at least one animation is
            // due.
            messenger.sendCarTitleMessage(activeState, selfCar, roomCar, carId)
        }
        // This is sent whenever the prompt is on and car info exists, even when neither animation
        // is due.
        if (carInfo != null && micState.isCarPrompt) {
            messenger.sendCarMessage(roomInfo, activeState, selfCar, carId)
        }
    }

    private fun dispatchMessage(message: LiveMessage) {
        if (message.matches(deviceId) && hasRoom(this)) {
            launchSafe(BuildChatMessageJob(message, this))
        }
    }

    private fun toRoomSong(data: QueueSong): RoomSong? {
        val songId = data.iid
        val userId = data.userId
        val cachedSong = roomSongs.get(songId) as RoomSong?

        if (cachedSong != null) return cachedSong

        val songData = data.songData ?: return null
        val songName = String(songData, Charsets.UTF_8)

        AppLogger.info("asRoomSong: $songName")

        // A parse failure is logged and yields null instead of throwing out of the queue
        // conversion.
        val parsed = runCatching<RoomSong> { GSON.fromJson(songName, RoomSong::class.java) }
            .onFailure { AppLogger.error(it, "fromJsonSafely") }
            .getOrNull()

        // The result takes the queue entry's iid and userId rather than the values parsed from the
        // JSON.
        return parsed?.copy(songId, userId)
    }

    private fun onLiveSongChanged(e: LiveSong) {
        // This blocks the calling thread until every listener has handled the event, before the
        // room info below is filled in.
        runBlocking {
            for (listener in listeners) {
                listener.onEvent(LiveSdkListener.LiveEvent.SongEvent(e))
            }
        }
        if (mine<LiveSong>(e)) {
            roomInfo2.hasEar = toFlag(SplashAdLoader.instance.adShown)
            roomInfo2.erBack = toFlag(mediator.earReturn)
            roomInfo2.noVocalCount = mediator.singResult?.volumeStats?.quietCount ?: 0
            roomInfo2.vocalCount = mediator.singResult?.volumeStats?.loudCount ?: 0
            val reference = mediator.speechResult
            val speechRes = reference.get()
            // The speech result is cleared after reading so that a later song does not report it
            // again.
            reference.set(null)
            roomInfo2.speechRes = speechRes
            roomInfo2.guideInfo = mediator.guideInfo
            // This does nothing when guideInfo is null.
            if (e.isOrgSongOpen) {
                roomInfo2.guideInfo?.firstStep = 1
            } else {
                roomInfo2.guideInfo?.firstStep = 0
            }
            AppLog.logChunked(
                "导唱",
                "是否有导唱:${e.isOrgSongOpen}",
                " 导唱的使用:${roomInfo2.guideInfo?.secondStep}",
                " 导唱协议状态:${roomInfo2.guideInfo?.thirdStep}"
            )
        }
    }

    private fun enterRoom(client: OkeLive, roomId: Int, userId: Long, attr: ByteArray): Int {
        // The last argument is 1 when the user's live song is active, otherwise 0.
        return client.enter(roomId, userId, attr,
            if (findUserLiveSong()
                    .isActive()
            ) 1L else 0L
        )
    }

    private suspend fun submitCarAnim(value: CarEvent) {
        // Hidden car events are never emitted.
        if (value.isHidden) return
        eventFlow.emit(value)
    }

    private suspend fun loadYouTubeManager(song: RoomSong): YouTubeManager {
        return withContext(Dispatchers.Main) {
            val client = liveClient
            val context = getContext()
            val timeout = roomInfoOf2.maxSingClientTimeOut
            YouTubeManager.create(context, song, client, timeout)
        }
    }

    private fun launchMessage(message: LiveMessage) {
        // Messages are dropped while the room's message setting is closed.
        if (!roomInfo.msgSet.isOpen) return
        launch(block = MessageJob(message, this))
    }

    override suspend fun stopSession() { helper?.clearPlaylist() }

    override fun skipSong(iid: Long) {
        val value = currentSongFlow.value
        // A stale iid that no longer matches the current song does not skip anything.
        if (value != null && iid == value.iid) {
            liveClient.nextSong()
        }
    }

    override suspend fun prepareSession() { helper?.loadBgMusic() }

    override fun startSinging(hd: Boolean) {
        liveClient.setHighDefinition(hd)
        val value = playerState.current.value
        if (value != null) {
            val song = value.song
            if (song != null) {
                val guideInfo = mediator.guideInfo
                // The guide steps are reset before the start report so that values from an earlier
                // song do not carry over.
                guideInfo.secondStep = 0
                mediator.guideInfo.firstStep = 0
                mediator.guideInfo.thirdStep = 0
                val reporter = SingReporter
                val event = reporter.newEvent()
                // Type 2 songs are reported under chorusId and all others under songId.
                if (song.type == 2) {
                    event.chorusId = song.songId
                } else {
                    event.songId = song.songId
                }
                event.action = SingAction.SINGSTART
                event.songType = song.type
                event.title = song.title
                event.roomId = getRoomId().toString()
                reporter.report()
                // The host role takes precedence. Only a chorus starter uses the main chorus
                // start, and joiners fall through to startSing.
                if (song.role == SingerRole.Compere) {
                    liveClient.startHostSing()
                } else if (song.isChorus && !isChorusJoiner(song)) {
                    liveClient.startMainQCSing()
                } else {
                    liveClient.startSing()
                }
            }
        }
    }

    override fun onUserLeft(userId: Long) {
        val song = liveCurrentSong.value
        if (song != null) {
            val songId = song.iid
            val localUser = serverTime == userId
            liveClient.exitLm(songId, userId, !localUser)
            if (localUser) messenger.onUserMuteChanged(deviceId, false)
        }
    }

    override fun observeMessages(config: Long, isHot: Boolean): Flow<PagingData<ExtendedSong>> {
        val pagerFlow = PagingFlows.newPager {
            val repository = liveRepository()
            repository.songPagingSource(config, isHot)
        }
        return SongPagingFlow(pagerFlow, this)
            .flowOn(Dispatchers.IO)
    }

    override fun onRoomClosed() {
        liveCurrentSong.value?.let {
            liveClient.reqLm(it.iid)
        }
    }

    override suspend fun playBgMusic(id: Int) { helper?.play(id) }
}
