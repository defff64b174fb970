package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import com.app.hero.model.ExtendedSong
import com.app.hero.model.LiveSong
import com.app.hero.model.MessageType
import com.app.hero.ui.R

/**
 * Posts the room's system lines for user events: a user entering, a role change, a song request
 * and a mute switch. Names are listed as keys, so they show in the user's role colour.
 */
class LiveRoomUserManager(resources: Resources) : LiveMessageHelper(resources), LiveRoomCallback {

    override fun onUserJoined(roomUser: ExtendedSong) {
        send(listOf(roomUser), getString(R.string.into_room_wel) + roomUser.userName + getString(R.string.into_room))
    }

    override fun onUserRoleChanged(roomUser: ExtendedSong, roomUserOp: ExtendedSong?) {
        // Without an operator, the line names the user alone.
        val users = listOfNotNull(roomUser, roomUserOp)
        send(users, getFormattedString(R.string.live_user_role_changed, roomUser.userName, roomUserOp?.userName.orEmpty()))
    }

    override fun onSongRequested(roomSong: LiveSong, roomUser: ExtendedSong) {
        send(listOf(roomUser), getFormattedString(R.string.live_user_song_requested, roomUser.userName, roomSong.songName))
    }

    override fun onUserMuteChanged(loginId: String, mute: Boolean) {
        sendMessage(
            LiveMessage(
                type = MessageType.SYSTEM,
                content = getString(if (mute) R.string.live_user_muted else R.string.live_user_unmuted),
                rcvUserId = loginId,
            ),
        )
    }

    private fun send(users: List<ExtendedSong>, text: String) {
        val userKeys = users.map { it.userId }
        sendMessage(
            LiveMessage(
                type = MessageType.SYSTEM,
                content = text,
                keyArrays = users.map { it.userName },
                keyColorArrays = mapUserIds(userKeys),
                keyLinkArrays = userKeys,
                levelArrays = users.map { it.level2.toString() },
            ),
        )
    }
}
