/*
 * Saves the priority users of each queued song through itemDao, keyed by the song's iid; a null
 * array saves nothing.
 */
package com.app.hero.ui.page.live.utils

import com.welrafen.okelive.QueueSong

internal suspend fun sendPriorityUsers(songs: Array<QueueSong>?, sdk: OkeLiveSdk) {
    if (songs == null) {
        return
    } else {
        for (queueSong in songs) {
            // Songs whose list is null or empty are skipped, so replacePriorities is not called
            // for them.
            if (queueSong.prioirtyUsers?.isNotEmpty() == true) {
                sdk.itemDao().replacePriorities(
                    queueSong.iid,
                    queueSong.prioirtyUsers.copyOf()
                )
            }
        }
    }
}
