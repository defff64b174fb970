package com.app.hero.ui.page.live.utils

import com.app.hero.model.HostRole
import com.app.hero.model.LiveException
import com.app.hero.model.isBackupsSong
import com.welrafen.kaudio.KAudio
import com.welrafen.okelive.OkePlayerState
import com.welrafen.okelive.QueueSong
import com.welrafen.okelive.QueueUser
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.core.AudioFocusListener
import app.core.ContextScope
import app.core.isSelf
import nl.AppLogger
import app.report.OptionType
import app.report.SongLogManager
import app.crypto.logDebug
import app.factory.LiveReport
import app.live2.MagicValueStore

class OkeLiveSdk : LiveListenerAdapter(),
    LiveSdk,
    LiveRoomHelper,
    VolumeControl,
    AudioFocusListener,
    KAudio.HeadSetStateListener,
    LivePlayerListener {

    private var listener: LmListener? = null
    private val scope: ContextScope
    private val queueEvents: LiveQueueEvents

    @Throws(InterruptedException::class)
    override fun onNextSong(aSong: QueueSong?, aUser: QueueUser?) {
        val aSong = aSong ?: return
        val iid = aSong.iid.toLong()
        // A missing user becomes 0, which counts as no user: the report gets null and no thanks is
        // shown.
        val aUser = aUser?.userId ?: 0L
        var shouldShowThanks = false

        AppLogger.e("onNextSong $iid $aUser")

        roomRepository.removeSong(iid)?.let {
            queueEvents.onNext(it, aUser)

            syncQueueState()

            onLiveSongChanged(it)

            if (it.isSelf) {
                roomGifter.sendCombo()

                liveReporter().report(
                    serverTime,
                    roomId,
                    LiveReport.NextSong(it, roomInfo2, aUser.takeIf { id -> 0L < id }),
                )

                // Thanks only when our own song is handed to a real user (id above 0) who is not
                // the singer and not a member.
                shouldShowThanks = aUser > 0L
                        && it.uid != aUser
                        && getUserInfo(aUser.toString()).isNotMember
            }
        }
        // Runs even when the song was not in the repository, so the player is stopped and released
        // for every next-song event.
        stopAndRelease(iid)

        // Emitted only after stopAndRelease has run for this song.
        if (shouldShowThanks) {
            launch {
                actionFlow.emit(RoomAction.OtherSong)
            }
        }
    }

    override fun onOkePlayerStateChange(state: OkePlayerState) {
        super<LivePlayerListener>.onOkePlayerStateChange(state)

        if (state == OkePlayerState.Close) {
            // Taken at close, from the player position.
            roomInfo2.singTime = okePlayer.position.toInt()
            // write the play log of the own song once it has ended
            currentSongFlow.value?.let {
                if (it.isSelf) {
                    SongLogManager.currentItem.also { item ->
                        if (it.songType == 2) {
                            item.recordId = it.songId
                        } else {
                            item.songId = it.songId
                        }
                        item.optionType = OptionType.SINGEND
                        item.songType = it.songType
                        item.songTime = it.songDuration
                        item.singTime = roomInfo2.singSeconds
                        item.roomId = roomId.toString()
                        SongLogManager.flushCurrentItem()
                    }
                }
            }
        } else if (state == OkePlayerState.Play) {

            launchSafe {
                // Participators get no ear return and fixed tuner values; otherwise ear return
                // follows the headset.
                val tuner = if (observeLmState()?.value?.role?.isParticipator == true) {
                    setEarReturn(false)
                    MagicValueStore.resolve(false, "0")
                } else {
                    setEarReturn(KAudio.isHeadSetOn())
                    MagicValueStore.resolve(
                        currentSongFlow.value?.micType == HostRole.Compere,
                        currentSongFlow.value?.songId,
                    )
                }
                setPitch(tuner.pitch)
                setGain(tuner.gain)
                setReverb(tuner.reverb)
                setTranspose(tuner.transpose)
                setPosition(tuner.position)

                // A participator follows its own mute state; else the player is muted for another
                // user's song unless it is a backup song or YT sing is on. With no current song it
                // stays unmuted.
                val lmUser = observeLmState()?.value?.takeIf { it.role.isParticipator }
                if (lmUser != null) {
                    okePlayer.setIsMute(lmUser.isMuted())
                } else {
                    okePlayer.setIsMute(
                        currentSongFlow.value?.let { !it.isSelf && !it.isBackupsSong() && !roomInfo.isYtSingOn } ?: false
                    )
                }
                onRecordOpened()
            }

            // Background music is paused one second after play starts, apart from the tuner setup.
            scope.launch {
                delay(1_000L)
                messenger?.pauseBgMusic()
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
        launchSafe {
            val dealer = fetchUser(userSource, aUserId)
            listener?.onUserExit(dealer)

            val exits = isMe(aUserId)
            // When we are the one leaving, the player stops sending us callbacks.
            if (exits) okePlayer.setOkePlayerListener(null)
            // the remover is only passed on when it is someone else
            queueEvents.onExit(dealer, fetchUserOrNull(userSource, aByUserId.takeIf { aUserId != aByUserId }))
        }
    }

    override fun onLmSwitch(aSong: QueueSong?, aUser: QueueUser?) {
        val aSong = aSong ?: return
        val iid = aSong.iid.toLong()
        val lmSwitch = aSong.lmSwitch
        AppLogger.logDebug {
            "onLmSwitch $iid $lmSwitch ${aUser?.userId}"
        }

        listener?.onSwitch(iid, lmSwitch)
    }

    override fun onLmAllMicMute(aOpUser: QueueUser?, aUser: QueueUser?, on: Boolean, isAll: Boolean) {
        AppLogger.d("onLmAllMicMute ${aUser?.userId} ${!on} ${aOpUser?.userId}")
        val mute = !on
        val uid = aUser?.userId
        if (isAll) {
            // The player is muted only for participators, while the listener is told about every
            // all-mute.
            if (listener?.observeState()?.value?.role == ConnectRole.Participator) okePlayer.setIsMute(mute)
            listener?.setMute(mute)
        } else if (isMe(uid)) {
            okePlayer.setIsMute(mute)
        }
    }

    override fun onFailed(c: Int, d: String?) {
        AppLogger.e("onFailed $c $d")
        when (c) {
            1, 2 -> {
                // Time since the previous inTime, then inTime restarts at now; e.g. inTime 10_000
                // and now 70_000 reports 60_000 ms.
                val microDuration = roomInfo2.inTime
                roomInfo2.inTime = System.currentTimeMillis()
                val duration = roomInfo2.inTime - microDuration
                liveReporter().report(serverTime, roomId, LiveReport.ConnectDuration(duration, roomInfo.wsUrl))
            }

            3 -> {
                observeCurrentSong().value?.let { song ->
                    if (!song.isSelf) return
                    SongLogManager.currentItem.also {
                        if (song.songType == 2) {
                            it.recordId = song.songId
                        } else {
                            it.songId = song.songId
                        }
                        it.optionType = OptionType.SINGEND
                        it.songType = song.songType
                        it.songTime = song.songDuration
                        // -1.0 marks a song that failed, where a normal close records
                        // roomInfo2.singSeconds.
                        it.singTime = -1.0
                        it.roomId = roomId.toString()
                        SongLogManager.flushCurrentItem()
                    }
                }
            }
        }

        scope.launch {
            errorFlow.emit(LiveException(c, d))
        }
    }

    override fun onGetSongModeIsSys(aSong: QueueSong?): Boolean {
        // A null song or one that cannot be turned into a room song counts as not system mode.
        if (aSong != null) {
            val song = aSong.toRoomSong()
            if (song != null) {
                return song.isSystemMode
            }
        }
        return false
    }

    override fun onGiveupSing(aSong: QueueSong?) {
        val aSong = aSong ?: return
        val iid = aSong.iid
        AppLogger.e("onGiveUpSing")
        roomRepository.removeSong(iid)?.let {
            queueEvents.onGiveUp(it)
            syncQueueState()
            if (it.isSelf) {
                liveReporter().report(serverTime, roomId, LiveReport.GiveUp(it, roomInfo2))
            }
        }
    }

    override fun onMoveSong(iid: Long, usrId: Long, tgtIdx: Int) {
        AppLogger.e("onMoveSong $iid $usrId $tgtIdx")
        roomRepository.moveSong(iid, tgtIdx)?.let {
            queueEvents.onMove(it)
            syncQueueState()
            if (isMe(usrId)) {
                liveReporter().report(usrId, roomId, LiveReport.MoveSong(it))
            }
        }
    }

}
