/*
 * Events from the audience page: a row menu with its position, or a user chosen by id.
 */
package com.app.hero.ui.page.live.audience

import com.app.hero.model.ExtendedSong

interface AudienceAction {
  class ShowMenu(val menu: AudienceMenuItem,
                 val item: ExtendedSong,
                 val index: Int,
                 val lastIndex: Int) : AudienceAction

  class UserSelected(val userId: Long) : AudienceAction
}
