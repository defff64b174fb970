/*
 * Runs a countdown of about fifteen seconds before a song's sing session starts, and publishes the
 * seconds left as view state. start launches a coroutine on the IO dispatcher. Once a second it
 * emits the state and may play a cue. When time runs out it sends Start, but only if the state is
 * still set. perform, clear and release cancel that job and reset the state. startedAt and job are
 * shared by start, remainingSeconds and cancelCountdown.
 */
package com.app.hero.ui.page.live.utils

import android.content.Context
import android.os.SystemClock
import app.util2.AppUtils
import app.util2.SoundPlayer
import com.app.hero.model.LiveSong
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class SingCountdownController(
    context: CoroutineContext,
    private val applicationContext: Context,
    private val live: LiveSdk,
) : SingCountdown, CoroutineScope {
    /**
     * Uptime taken at the last start. remainingSeconds measures elapsed time from it, so changing
     * the wall clock doesn't shift the countdown.
     */
    private var startedAt: Long = 0L

    private val mutableState = MutableStateFlow<SpecifySingViewState?>(null)
    override val state: StateFlow<SpecifySingViewState?> = mutableState.asStateFlow()

    private var job: Job? = null

    override fun perform(action: SingAction) {
        when (action) {
            is SingAction.HighDefinition -> {
                live.setHighDefinition2(action.hd)
                cancelCountdown()
                // After this the state stays visible with remainTime 0. No Start follows, because
                // the job that would send it has been cancelled.
                mutableState.update { it?.copy(remainTime = 0) }
            }
            SingAction.Start -> {
                live.startSession()
                clear()
            }
            SingAction.Dismiss -> {
                clear()
            }
        }
    }

    fun start(song: LiveSong) {
        // Stops any running countdown before startedAt is reset for the new one.
        cancelCountdown()
        startedAt = SystemClock.uptimeMillis()
        val state = SpecifySingViewState(song)
        job = launch {
            val player = if (AppUtils.getKroomWaitingSingSet() == 1) SoundPlayer(4) else null
            try {
                do {
                    val remainTime = remainingSeconds()
                    mutableState.emit(
                        state.copy(remainTime = remainTime)
                    )
                    // Play a cue every five seconds while the countdown runs
                    if (player != null && remainTime > 0 && remainTime % 5 == 0) {
                        player.playDjSound()
                    }
                    delay(1000)
                } while (remainingSeconds() > 0 && isActive)
                // Skipped when a Dismiss or clear has set the state to null. Then the session is
                // never started.
                if (mutableState.value != null) perform(SingAction.Start)
            } finally {
                player?.release()
            }
        }
    }

    fun showError(song: LiveSong, tips: String) {
        mutableState.value = SpecifySingViewState(song, errorTips = tips)
    }

    private fun remainingSeconds(): Int {
        // The total is 15500 ms, cut down to whole seconds. At elapsed 0 the value is 15500 ms,
        // which gives 15. At elapsed 600 ms it is 14900 ms, which gives 14. From elapsed 15000 ms
        // the value is below 1000 ms, which gives 0, and the loop ends. Any negative value is
        // clamped to 0.
        return (15500L - (SystemClock.uptimeMillis() - startedAt)).let(TimeUnit.MILLISECONDS::toSeconds).toInt().coerceAtLeast(0)
    }

    private fun cancelCountdown() {
        job?.cancel()
        job = null
    }

    fun clear() {
        cancelCountdown()
        mutableState.value = null
    }

    fun release() {
        // Cancels the whole scope, so a later start launches nothing.
        cancel()
        clear()
    }

    fun prepare() {}

    override val coroutineContext: CoroutineContext = context + kotlinx.coroutines.Dispatchers.IO

    companion object
}
