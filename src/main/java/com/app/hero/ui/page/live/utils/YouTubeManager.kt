/*
 * Wraps a YouTube player view and keeps its playback in step with the OkeLive session position.
 * The companion `create` derives the singing mode and start second from the room song. `init` then
 * registers state and error handlers and initializes the player, which loads the video once ready.
 * Stream-player callbacks and lifecycle events are emitted into one shared flow. A single
 * collector turns them into pause, play and seek calls. Seeks set `syncPending`, so the next
 * PLAYING state hands the YouTube time back to the SDK, while a drift loop re-seeks muted playback
 * that falls out of step.
 */
package com.app.hero.ui.page.live.utils

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.core.isSelf
import app.crypto.logAtLevel
import com.app.hero.library.Flag
import com.app.hero.model.isBackupsSong
import com.welrafen.okelive.ExternalPlayerState
import com.welrafen.okelive.OkeLive
import com.welrafen.okelive.OkePlayerState
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import logging.AppLogger
import youtube.player.PlayerEventListener
import youtube.player.YouTubePlayer
import youtube.player.YouTubePlayerInitListener
import youtube.player.YouTubePlayerView2

/**
 * Manages YouTube player initialization, sync, and lifecycle for live streaming.
 */
class YouTubeManager private constructor(
    context: Context,
    private val liveSdk: OkeLive,
    private val selfSing: Boolean,
    private val withOkPlayer: Boolean,
    private val withStrmPlayer: Boolean,
    private val maxSingClientTimeOut: Long,
    ytVideoId: String,
    ytStartSeconds: Float,
    muteOnInitialized: Boolean,
) : CoroutineScope, LifecycleEventObserver, LivePlayerListener {

    /**
     * The SupervisorJob keeps a failure in one launched child from cancelling the others; all work
     * runs on the IO dispatcher.
     */
    override val coroutineContext: CoroutineContext = kotlinx.coroutines.SupervisorJob(null) + kotlinx.coroutines.Dispatchers.IO

    val player = YouTubePlayerView2(context)

    private var pendingJob: Job? = null
    private var collectJob: Job? = null
    private var driftJob: Job? = null
    /**
     * Set only by seekTo and cleared by syncOkePlayer, so the SDK is updated at most once per
     * seek, on the next PLAYING state.
     */
    private var syncPending = false

    init {
        // This listener is reused when the player re-initializes after a timeout error, so each
        // ready callback reloads the video at ytStartSeconds, not at the current SDK position.
        val onPlayerReady = YouTubePlayerInitListener {
            if (muteOnInitialized)
                player.mute = true
            player.loadVideoById(ytVideoId, ytStartSeconds)
        }

        player.addListener(object : PlayerEventListener {
            override fun onStateChange(state: YouTubePlayer.PlayerState) {
                // When neither selfSing nor withStrmPlayer is set, state changes are ignored and
                // nothing is reported to the SDK.
                if (selfSing || withStrmPlayer) {
                    if (selfSing && YouTubePlayer.PlayerState.UN_STARTED == state) {
                        collectPlaybackEvents(player)
                    } else if (selfSing && YouTubePlayer.PlayerState.ENDED == state && !withOkPlayer) {
                        liveSdk.stopSing()
                    } else if (withStrmPlayer && YouTubePlayer.PlayerState.UN_STARTED == state) {
                        // Holds the video until the collector receives an event that makes it call
                        // playVideo.
                        player.pauseVideo()
                        collectPlaybackEvents(player)
                        startDriftCorrection(player)
                    } else if (withStrmPlayer && YouTubePlayer.PlayerState.PLAYING == state) {
                        syncOkePlayer(player)
                    }
                    // Sent after the branch handling; every state other than PLAYING, PAUSED and
                    // BUFFERING is reported as UnStarted.
                    liveSdk.setExternalPlayerState(state.toExternalState)
                }
            }

            override fun onError(error: YouTubePlayer.PlayerError) {
                // A singer's session is stopped on any error. Otherwise a timeout re-initializes
                // the player, and any other error seeks to the SDK position.
                if (selfSing) {
                    liveSdk.stopSing()
                } else if (error == YouTubePlayer.PlayerError.NET_ERR_TIME_OUT) {
                    player.initialize(listener = onPlayerReady)
                } else {
                    seekTo()
                }
            }
        })
        player.initialize(listener = onPlayerReady)

        if (withStrmPlayer)
            liveSdk.setOkePlayerListener(this)
    }

    private val events = MutableSharedFlow<PlaybackEvent>()

    /**
     * Example: the YouTube time is 30.2 and the SDK position is 30.6, so the diff is 0.4, below
     * 0.75, and the SDK gets 30.2. With a diff of 1.0 the SDK is left alone, but the pending flag
     * is still cleared.
     */
    private fun syncOkePlayer(youtube: YouTubePlayer) {
        if (!syncPending)
            return

        syncPending = false

        val seekTime = youtube.currentTime
        val diff = abs(seekTime - liveSdk.position)
        AppLogger.e("syncOkePlayer diff: $diff, seek: $seekTime")

        if (diff < 0.75)
            liveSdk.strmPlayerYoutubeTime(seekTime)
    }

    private fun collectPlaybackEvents(youtube: YouTubePlayer) {
        // UN_STARTED can repeat, so this guard keeps a single collector on the flow.
        if (collectJob?.isActive == true) return
        collectJob = launch {
            // Flag 4: paused by the lifecycle, flag 2: stream player buffering
            var flags = Flag(0)
            events.collect { event ->
                flags = when (event) {
                    PlaybackEvent.PauseEvent -> flags.addFlags(4)
                    PlaybackEvent.ResumeEvent -> flags.clearFlags(4)
                    is PlaybackEvent.BufferingEvent -> flags.addFlags(2)
                    is PlaybackEvent.PlayEvent -> flags.clearFlags(2)
                    else -> flags
                }

                // While paused, tag is true for stream events and false for lifecycle
                // PauseEvent/ResumeEvent; it is cleared on play.
                if (flags.checkFlags(4, 2, negFlag = false)) {
                    player.tag = event !is PlaybackEvent.TimelessEvent
                    youtube.pauseVideo()
                } else {
                    youtube.playVideo()
                    player.tag = null
                }

                // Seeking always handled outside flag control
                if (event is PlaybackEvent.SeekEvent) {
                    // SeekEvent leaves the flags unchanged, so the play/pause decision above is
                    // re-applied first. The seek follows after 50 ms.
                    delay(50)
                    seekTo(event.seconds)      // for Oke
                }
            }
        }
    }

    /**
     * The delay comes before the check, so the first comparison happens 5 s after start.
     */
    private fun startDriftCorrection(youtube: YouTubePlayer) {
        if (driftJob?.isActive == true) return
        driftJob = launch {
            while (isActive) {
                AppLogger.logAtLevel(2) { "youtube: ${youtube.currentTime} liveSdk: ${liveSdk.position}" }
                delay(5000)

                if ((youtube.isMuted && youtube.duration > 0f) &&
                    abs(youtube.currentTime - liveSdk.position) > 2.5
                ) {
                    // Example: the YouTube time is 40, the SDK position is 43 and the player is
                    // muted. The gap of 3 exceeds 2.5, so the player seeks to 43.5.
                    seekTo(youtubeOffset = 0.5f)
                }
            }
        }
    }

    /**
     * Scales 0..1 to the player's integer 0..100 range with truncation: 0.257 gives 25.
     */
    fun setVolume(volume01: Float) { player.volume = (volume01 * 100).toInt() }
    val volume: Float get() = player.volume / 100f
    val currentTime: Float get() = player.currentTime
    val duration: Float get() = player.duration

    /**
     * The default is read from the SDK at call time; setting syncPending lets the next PLAYING
     * state report the landed time.
     */
    private fun seekTo(seekTime: Float = liveSdk.position.toFloat(), youtubeOffset: Float = 0f) {
        player.seekTo(seekTime + youtubeOffset)
        syncPending = true
    }

    fun release() {
        // Cancelling the scope first stops the collector, the drift loop and the pending timer
        // before the player is destroyed.
        cancel()

        if (withStrmPlayer)
            liveSdk.setOkePlayerListener(null)

        // Blocks the calling thread until stop and destroy have run on the main dispatcher.
        runBlocking(kotlinx.coroutines.Dispatchers.Main) {
            player.stopVideo()
            player.destroy()
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                // Returning to the foreground cancels the stop-sing timer armed by a previous
                // ON_STOP.
                pendingJob?.cancel()
                pendingJob = null

                launch {
                    events.emit(PlaybackEvent.ResumeEvent)
                }
            }

            Lifecycle.Event.ON_STOP -> {
                launch {
                    events.emit(PlaybackEvent.PauseEvent)
                }

                // Arms a timer that ends the singer's session if the app stays stopped. Values
                // from create are never negative, and 0 stops the session at once.
                if (selfSing && maxSingClientTimeOut >= 0) {
                    pendingJob = launch {
                        delay(maxSingClientTimeOut)
                        liveSdk.stopSing()
                    }
                }
            }

            else -> {}
        }
    }

    private val YouTubePlayer.PlayerState.toExternalState: ExternalPlayerState
        get() = when (this) {
            YouTubePlayer.PlayerState.PLAYING -> ExternalPlayerState.Playing
            YouTubePlayer.PlayerState.PAUSED -> ExternalPlayerState.Paused
            YouTubePlayer.PlayerState.BUFFERING -> ExternalPlayerState.Buffering
            else -> ExternalPlayerState.UnStarted
        }

    override fun onOkePlayerStateChange(state: OkePlayerState) = logOkePlayerStateChange(state)

    /**
     * Each SDK play-time change becomes a SeekEvent, so YouTube follows the stream player's jumps.
     */
    override fun onStreamPlayerPlayTimeChange(oke_play_time: Float) {
        logPlayTimeChange(oke_play_time)
        launch {
            events.emit(PlaybackEvent.SeekEvent(oke_play_time))
        }
    }

    override fun onStreamPlayerStateChange(state: OkePlayerState, oke_play_time: Float) {
        logStreamPlayerStateChange(state, oke_play_time)
        launch {
            // Only Play and Buffering affect the flags; other stream states emit nothing.
            when (state) {
                OkePlayerState.Play -> events.emit(PlaybackEvent.PlayEvent(oke_play_time))
                OkePlayerState.Buffering -> events.emit(PlaybackEvent.BufferingEvent(oke_play_time))
                else -> return@launch
            }
        }
    }

    private sealed class PlaybackEvent(val seconds: Float) {
        /**
         * Lifecycle events carry no time and use -1 as their seconds value.
         */
        sealed class TimelessEvent : PlaybackEvent(-1f)

        class PlayEvent(oke_play_time: Float) : PlaybackEvent(oke_play_time)
        class BufferingEvent(oke_play_time: Float) : PlaybackEvent(oke_play_time)
        class SeekEvent(oke_play_time: Float) : PlaybackEvent(oke_play_time)

        object PauseEvent : TimelessEvent()
        object ResumeEvent : TimelessEvent()
    }

    companion object {

        fun create(
            context: Context,
            roomSong: RoomSong,
            liveSdk: OkeLive,
            maxSingClientTimeOut: Int?,
        ): YouTubeManager {
            val noSecStart = roomSong.no_sec_start
            val selfSing = isSelf(roomSong)
            val backupsSong = roomSong.isBackupsSong

            val position = liveSdk.position
            val ytStartSec = if (noSecStart || liveSdk.startSingTime <= position)
                liveSdk.startSingTime
            else
                position

            // The two modes are exclusive: withOkPlayer needs selfSing, withStrmPlayer needs
            // !selfSing.
            val withOkPlayer = selfSing && backupsSong
            val withStrmPlayer = !selfSing && !noSecStart

            // The value is given in seconds and converted to ms: 20 gives 20000, a negative value
            // gives 0, and null gives 15000.
            val singClientTimeOutMs = maxSingClientTimeOut?.let {
                it.coerceAtLeast(0) * 1000L
            } ?: 15000L

            return YouTubeManager(
                liveSdk = liveSdk,
                context = context,
                withOkPlayer = withOkPlayer,
                selfSing = selfSing,
                withStrmPlayer = withStrmPlayer,
                maxSingClientTimeOut = singClientTimeOutMs,
                ytVideoId = roomSong.title,
                ytStartSeconds = ytStartSec.toFloat(),
                muteOnInitialized = backupsSong
            )
        }
    }
}
