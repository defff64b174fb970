/*
 * Walks the songs once, asking the live view model to follow each enabled song's user, then hands
 * every song's avatar to the room user view in one call.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.ExtendedSong

class AvatarListUpdater(private val activity: LiveActivity) {
    suspend operator fun invoke(songs: List<ExtendedSong>) {
        val roomUser = activity.userBinding.roomUser
        val iterator = songs.iterator()
        val avatarList = ArrayList<String>(songs.size)

        while (iterator.hasNext()) {
            val song = iterator.next()
            if (song.isEnabled) {
                activity.liveViewModel.handleIntent(LiveEvent.FollowUser(song.uid))
            }
            // Avatars are kept for disabled songs too, so the list lines up one to one with songs.
            val avatar = song.userAvatar
            avatarList.add(avatar)
        }
        roomUser.setAvatars(avatarList, activity.requestManager,)
    }
}
