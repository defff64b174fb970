/*
 * Listener for a tapped audience user and for a user id shown.
 */
package com.app.hero.ui.page.live.audience

import com.app.hero.model.ExtendedSong

interface AudienceCallback {
  fun onUserClick(user: ExtendedSong)

  fun onUserShown(id: Long)
}
