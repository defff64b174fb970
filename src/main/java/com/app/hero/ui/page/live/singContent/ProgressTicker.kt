package com.app.hero.ui.page.live.singContent

import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.utils.LiveCurrentSong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Sends a share event repeatedly while the scope is active, waiting the song's interval in between.
internal class ProgressTicker(
    private val fragment: AbstractLiveSingFragment,
    private val song: LiveCurrentSong
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Runs until the scope is cancelled; delay also stops on cancellation.
        while (scope.isActive) {
            // The first share goes out at once, before any wait.
            fragment.liveViewModel.dispatch(LiveEvent.Share)
            // Read on every pass, so a changed interval applies to the next wait.
            val duration = fragment.getRefreshIntervalFor(song)
            delay(duration)
        }
    }
}
