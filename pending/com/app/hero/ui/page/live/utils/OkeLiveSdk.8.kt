package com.app.hero.ui.page.live.utils

import analytics.AnalyticsKeys
import analytics.RoomEvent
import analytics.param
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import applog.AppLogger
import com.app.hero.model.GSON
import com.app.hero.model.getSafeId
import com.app.hero.ui.R
import com.welrafen.kaudio.KAudio
import com.welrafen.okelive.QueueSong
import com.welrafen.okelive.QueueUser
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.core.AudioFocusListener
import app.core.ContextScope
import liveroom.isSelf
import location.LocationHolder
import logging.debug
import logging.verbose

class OkeLiveSdk(
    private val delegate: LiveRoomHelper,
    private val scope: ContextScope,
) : LiveListenerAdapter(),
    LiveSdk,
    LiveRoomHelper by delegate,
    VolumeControl,
    AudioFocusListener,
    KAudio.HeadSetStateListener,
    DeviceInfo {

    private var actionHandler: ActionHandler? = null

    private var active: Boolean = false
    private var youTubeManager: YouTubeManager? = null
    private var listener: LmListener? = null
    private var eventBus: LiveEventBus? = null

    override fun onPrioritySong(songId: Long, userId: Long, position: Int, count: Short) {
        AppLogger.e("onPrioritySong $songId $userId $position ${count.toInt()}")
        launchSafe {
            // If moveKey returns null, no priority user is recorded and no message is sent.
            val song = playlist.moveKey(songId, position) ?: return@launchSafe
            repo.addPriorityUsers(songId, longArrayOf(userId))
            // 仅在管理员、自己的歌曲或本人操作时提示
            if (!roomRole.isManager && !song.isSelf && !isCurrentUser(userId)) return@launchSafe
            val user = userInfoCache.fetchUserFor(userId)
            if (user != null) {
                messenger.sendPrioritySongMessage(song, user)
            }
        }
    }

    override fun onRecvLyric(grc: ByteArray?) {
        AppLogger.e("onRcvLyric")
        if (grc == null) return

        launchSafe {
            // Lyrics that arrive while no song is current are dropped.
            val current = currentSongFlow.value ?: return@launchSafe
            // 解析歌词
            val r = LyricUtils.parseLyric(current, grc) ?: return@launchSafe
            val (index, lyrics) = r

            // 更新当前歌曲的歌词
            currentSongFlow.update { it?.copy(lyricOffset = index, lyrics = lyrics) }
        }
    }

    override fun onRecvMsg(aMsg: ByteArray?, aUser: QueueUser?) {
        AppLogger.debug { "onRecvMsg user=$aUser" }
        if (aMsg == null) return

        try {
            val text = String(aMsg, Charsets.UTF_8)
            AppLogger.verbose { "onRecvMsg text=$text" }

            // 解析消息
            val result = runCatching<LiveMessage> {
                GSON.fromJson(text, LiveMessage::class.java)
            }
            result.onFailure { ex ->
                AppLogger.d(ex, "fromJsonSafely")
            }

            // A payload that is not valid JSON is logged and dropped without throwing.
            val message = result.getOrNull() ?: return

            // 设置发送者ID（如果未设置）
            val message2 = if (message.senderId == null && aUser != null) {
                message.copy(senderId = "${aUser.userId}")
            } else {
                message
            }

            processLiveMessage(message2, RoomMsgSet.current())
        } catch (e: Exception) {
            AppLogger.d(e, "onRcvMsg")
        }
    }

    override fun onReqLm(aSong: QueueSong?, aUser: QueueUser?) {
        if (aSong == null) return

        val songId = aSong.iid
        // A missing user falls back to id 0, which is still passed to require.
        val userId = aUser?.userId ?: 0L

        AppLogger.i("onLmRequest $songId $userId")
        launchSafe {
            val user = userInfoCache.require(userId)
            listener?.addUser(user)
        }
    }

    override fun onSongAdd(aSong: QueueSong, aIndex: Int, isRestore: Boolean) {
        AppLogger.e("onSongAdd ${aSong.iid} ${aSong.userId} ${aIndex}")
        // 添加到播放列表
        val song = aSong.toRoomSong() ?: return
        val songId = aSong.iid
        if (aIndex == 0) playlist.put(songId, song)
        else playlist.insertAt(songId, song, aIndex)
        syncQueueState()
        // Restored songs only send the honor message. They skip the add message and analytics.
        if (isRestore) messenger.sendRestoreHonorMessage(song)
        else {
            messenger.sendAddSongMessage(song)

            if (song.isSelf) {
                audioState.track(sessionId, roomId, RoomEvent.SongAdded(song))
                if (roomInfo.isPrivateRoom) audioState.logEvent(AnalyticsKeys.Event.AddSong) {
                    param(AnalyticsKeys.Param.ROOM_ID, roomId)
                }
            }
        }
    }

    override fun onSongListChanged(songs: Array<QueueSong>?) {
        AppLogger.e("onSongListChanged")
        launchSafe {
            // The table is cleared before the child coroutine inserts the new rows. The playlist
            // is replaced right away, without waiting for that insert. A null array clears both
            // the table and the playlist.
            repo.deleteAll()
            launch {
                repo.insertAll(songs)
            }
            // 更新播放列表
            playlist.replaceAllWith(songs?.mapNotNull { it.toRoomSong() } ?: emptyList())

            syncQueueState()
        }
    }

    override fun onSpecifySing(aSong: QueueSong?) {
        if (aSong == null) return

        val songId = aSong.iid
        AppLogger.e("onSpecifySing")
        val song = playlist.getByKey(songId) ?: return

        messenger.sendStartSongMessage(song)

        if (song.isSelf) {
            if (roomInfo.isCheckBeginSing) {
                launchSafe {
                    // 验证是否可以开始演唱
                    val ret = songRepository.checkBeginSingSong(roomId, serverTime)
                    if (ret.isSuccess) {
                        roomPlayer.prepareSing(song)
                    }
                    ret.onFailure {
                        stopSing()
                        // stopSing runs before the failure is reported. An empty or null error
                        // message falls back to R.string.error_unknown.
                        roomPlayer.prepareFailed(
                            song,
                            it.localizedMessage.orEmpty()
                                .ifEmpty { context.getString(R.string.error_unknown) })
                    }
                }
            } else {
                // 直接准备演唱
                roomPlayer.prepareSing(song)
            }

            // The begin-sing check runs in its own coroutine, so this event is tracked before that
            // check finishes, whatever its result.
            audioState.track(sessionId, roomId, RoomEvent.SongSpecified(song))
        }
    }

    override fun onSpecifySingTiemout(aSong: QueueSong?) {
        if (aSong == null) return

        val songId = aSong.iid
        AppLogger.e("onSpecifySingTimeout")
        val song = playlist.removeByKey(songId)
        if (song != null) {
            messenger.sendGiveUpSongNoticeMessage(song)
            syncQueueState()
            // 处理超时，自动结束演唱
            if (song.isSelf) {
                roomPlayer.stopCurrent()
                audioState.track(sessionId, roomId, RoomEvent.SpecifyTimeout(song))
            }
        }
    }

    override fun onStartSing(aSong: QueueSong) {
        AppLogger.e("onStartSing ${aSong.iid}")
        // 开始播放歌曲
        val song = aSong.toRoomSong() ?: return
        // When the song allows lm (maxLmCount > 0) and an LmListener is attached, nothing runs at
        // all: no volume change, no message and no tracking.
        if (aSong.maxLmCount > 0 && listener != null) return

        setAccompanimentVolume(0f)
        messenger.sendStartSingMessage(song)
        launchSafe {
            updateCarAnim(song)
        }

        // Only the local user's own song stops the current playback.
        if (song.isSelf) roomPlayer.stopCurrent()

        if (song.isSelf) {
            val (lng, lat) = LocationHolder.lastLocation()
            audioState.track(sessionId, roomId, RoomEvent.SingStarted(song, roomSettings, lng, lat))
            audioState.logEvent(AnalyticsKeys.Event.StartSing) {
                param(AnalyticsKeys.Param.ROOM_ID, roomId)
                param(AnalyticsKeys.Param.SONG_ID, song.getSafeId())
            }
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        youTubeManager?.onStateChanged(source, event)
    }

    @Throws(InterruptedException::class)
    override fun onStopSing(
        aSong: QueueSong?
    ) {

        if (aSong == null) return

        val songId = aSong.iid
        AppLogger.e("onStopSing")
        val song = playlist.removeByKey(songId)
        if (song != null) {
            // The over-song message is skipped only when isFull returns true. With no
            // actionHandler the result is null, so the message is still sent.
            if (actionHandler?.isFull(song, roomSettings.isMuted) != true) messenger.sendOverSongMessage(song)
            syncQueueState()
            onLiveSongChanged(song)

            // 处理歌曲结束
            if (song.isSelf) {
                audioState.track(sessionId, roomId, RoomEvent.SingStopped(song, roomSettings))
            }
        }

        // This runs even when the song was not in the playlist, so the stop and release still
        // happen for an unknown id.
        stopAndRelease(songId)
    }

}
