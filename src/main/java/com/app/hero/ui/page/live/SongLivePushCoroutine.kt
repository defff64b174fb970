/*
 * Adds a SongLive item to the live manager, then emits one Payment view intent per reward, waiting
 * 200 ms before each; other song items are skipped.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.SongItem
import com.app.hero.model.SongLive
import kotlinx.coroutines.delay

suspend fun songLivePushCoroutine(item: SongItem, model: LiveViewModel) {
    if (item !is SongLive) {
        return
    }
    model.liveManager.addSong(item)

    item.payable.forEach { reward ->
        delay(200)
        model.emitViewIntent(RoomEvent.Payment(reward))
    }
}
