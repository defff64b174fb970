/*
 * Runs the callback only for a local item whose music status is -997. A remote item, or a local
 * item with no music, does nothing.
 */
package com.app.hero.ui.page.live.compere.hostMusic

import app.crypto.StoragePaths
import app.hero.flow.MusicItem
import app.util2.CacheKeys

internal class FailureCallbackLambda(
    private val item: MusicItem,
    private val callback: () -> Unit
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        val local = item as? MusicItem.LocalItem
        local?.music?.let { music ->
            if (music.status == -997) {
                StoragePaths.existsAt(name = CacheKeys.FileStorage.pathResolver.resolveCachePath(music.songId))
                callback()
            }
        }
    }
}
