package com.app.hero.ui.page.live.compere.hostMusic

import app.hero.flow.HostMarker

internal class DelayedLoadLambda(
    private val model: HostMusicViewModel
) : suspend (Long) -> Unit {
    /**
     * The Long argument is ignored; it always loads the Bg background music.
     */
    override suspend operator fun invoke(t: Long) {
        model.loadBgMusic(generate = HostMarker.Bg)
    }
}
