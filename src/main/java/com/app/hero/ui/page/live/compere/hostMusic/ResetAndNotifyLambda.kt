/*
 * Clears the whole music library on the model, then shows a toast with the live_host_music_15
 * string.
 */
package com.app.hero.ui.page.live.compere.hostMusic

internal class ResetAndNotifyLambda(
    private val model: HostMusicViewModel
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        with(model) {
            musicLibrary().clearAll()
            showToast(getString2(com.app.hero.ui.R.string.live_host_music_15))
        }
    }
}
