/*
 * Lists the actions offered for a tapped song or user row. Each constant's string resource id also
 * serves as the dialog entry id matched on selection.
 */
package com.app.hero.ui.page.live.audience

import androidx.annotation.StringRes
import com.app.hero.ui.R

enum class AudienceMenuItem(@StringRes val textRes: Int) {

  MSG_DEL_CURR_SONG_MUSIC(R.string.msg_del_curr_song_music),
  MSG_DEL_USER(R.string.msg_del_user),
  MSG_SEE_INFO(R.string.msg_see_info),
  MSG_PRIORITY(R.string.msg_prioriry),
  MSG_PRIORITY_UP(R.string.msg_prioriry_up),
  MSG_PRIORITY_DOWN(R.string.msg_prioriry_down),
  MSG_PRIORITY_LAST(R.string.msg_priority_last),
  MSG_DEL_SONG(R.string.msg_del_live_song)
}
