/*
 * Declares how a failed challenge is reported, with a factory that always returns a
 * ResourceChallengeNotifier built on the given Resources.
 */
package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import com.app.hero.model.LiveSong
import com.app.hero.ui.page.live.RoomSource

interface ChallengeFailNotifier {

    fun notifyChallengeFail(
        challenge: RoomSource,
        roomSong: LiveSong,
        completion: Int,
    )

    companion object {
        fun create(resources: Resources): ChallengeFailNotifier = ResourceChallengeNotifier(resources)
    }
}
