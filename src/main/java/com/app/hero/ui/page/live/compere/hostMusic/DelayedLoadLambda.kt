package com.app.hero.ui.page.live.compere.hostMusic

internal class DelayedLoadLambda(
    private val model: HostMusicViewModel
) : suspend (Long) -> Unit {
    /**
     * The Long argument is ignored; it always refreshes the background music.
     */
    override suspend operator fun invoke(t: Long) {
        model.okeLive.refresh()
    }
}
