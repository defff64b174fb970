/*
 * Builds a localized challenge-failure text chosen by the room's model and sends it through
 * LiveMessageHelper as a SYSTEM LiveMessage. In that message, the room song's user name is
 * highlighted and linked.
 */
package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import com.app.hero.model.GiftType
import com.app.hero.model.LiveSong
import com.app.hero.model.MessageType
import com.app.hero.ui.R
import com.app.hero.ui.page.live.RoomSource

class ResourceChallengeNotifier(
    resources: Resources,
) : LiveMessageHelper(resources), ChallengeFailNotifier {
    override fun notifyChallengeFail(
        challenge: RoomSource,
        roomSong: LiveSong,
        completion: Int,
    ) {
        val failText = when (challenge.roomModel) {
            GiftType.Time -> getFormattedString(
                R.string.live_challenge_fail_no_time,
                roomSong.userName,
                completion.coerceAtLeast(challenge.seatCount).toString(),
            )

            GiftType.GiftPercent,
            GiftType.GiftCount,
            -> getFormattedString(
                R.string.live_challenge_fail,
                challenge.seatCount,
                roomSong.userName,
                if (challenge.roomModel == GiftType.GiftPercent) {
                    "${challenge.audienceCount}%"
                } else {
                    challenge.audienceCount.toString() + getString(R.string.single)
                },
            )
        }

        // The user name is the only highlighted key. Its color comes from placeholderColors() on
        // the user id, and the same id serves as its link.
        sendMessage(
            LiveMessage(
                type = MessageType.SYSTEM,
                keyArrays = listOf(roomSong.userName),
                keyColorArrays = listOf(roomSong.userId).placeholderColors(),
                keyLinkArrays = listOf(roomSong.userId),
                content = failText,
            ),
        )
    }
}
