package com.app.hero.ui.page.live

import awaiting.awaitOrNull
import com.app.hero.ui.page.live.utils.LiveCurrentSong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import logging.AppLogger
import viewstate.viewStateOf

class SongCollector(
    private val model: LiveViewModel,
    private val scope: CoroutineScope
) : FlowCollector<LiveCurrentSong?> {
    override suspend fun emit(value: LiveCurrentSong?) {
        onSongChanged(value)
    }

    suspend fun onSongChanged(liveCurrentSong: LiveCurrentSong?) {
        // A null song clears both the sing content and the stage background.
        if (liveCurrentSong == null) {
            viewStateOf(model).update {
                it.copy(
                    singContent = LiveSingContent.NoSingContent,
                    roomStageBG = null,
                )
            }
        } else {
            val singInfo = liveCurrentSong.toPayInfo()
            // The stage background is only loaded while no lock is held
            val job = if (model.liveManager.getPlaybackSettings() != null) {
                null
            } else {
                // The background loads alongside the figure show and is applied only after the
                // song content is shown.
                scope.async(block = StageBgLoader(liveCurrentSong, model))
            }
            // Without pay info there is no figure show, so the song content is shown at once.
            if (singInfo == null) {
                finishSong(job)
            } else {
                viewStateOf(model).update {
                    it.copy(
                        singContent = LiveSingContent.FigureShow(singInfo, liveCurrentSong),
                    )
                }
                // Keep the figure show on screen until this job completes or is cancelled
                model.currentJob = scope.launch(block = HourDelayCoroutine())
                val tag = "JobCancellationException: FigureShow"
                // Any exception from the wait is logged, and the song still moves on to its
                // content.
                try {
                    model.currentJob?.join()
                } catch (e: Exception) {
                    AppLogger.d(e, "runBoolean $tag")
                }
                finishSong(job)
            }
        }
    }

    private suspend fun finishSong(job: Deferred<RoomStageBG?>?) {
        // Cleared so model.currentJob no longer points at the finished figure show.
        model.currentJob = null
        viewStateOf(model).update {
            it.copy(
                singContent = LiveSingContent.SongContent(
                    model.liveManager.observeCurrentSong()!!,
                    model.liveManager.getPlaybackSettings(),
                    model.liveManager.observeRoomState()
                ),
            )
        }
        // When a lock was held no load was started, so roomStageBG keeps its current value.
        job ?: return
        // A null result also leaves roomStageBG unchanged.
        awaitOrNull(job, CancelMessageProvider)?.let { stageBg ->
            viewStateOf(model).update {
                it.copy(
                    roomStageBG = stageBg,
                )
            }
        }
    }
}
