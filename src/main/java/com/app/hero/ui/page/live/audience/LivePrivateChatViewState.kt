/*
 * State for a private chat: the user, their level and online flag.
 */
package com.app.hero.ui.page.live.audience

import com.app.hero.model.UserInfo

data class LivePrivateChatViewState(
  val chatUser: UserInfo,
  val userLevel: Int = 0,
  val online: Boolean = false,
)
