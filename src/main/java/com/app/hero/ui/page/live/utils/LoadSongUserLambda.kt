/*
 * Looks up the user for a priority entry by its id and attached data, returning null when the SDK
 * finds none.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.ExtendedSong
import app.entity.OkeLivePriorityWithData

class LoadSongUserLambda(
    private val sdk: OkeLiveSdk
) : suspend (OkeLivePriorityWithData) -> ExtendedSong? {
    override suspend fun invoke(recv: OkeLivePriorityWithData) =
        sdk.fetchUser(recv.priority.id, recv.data)
}
