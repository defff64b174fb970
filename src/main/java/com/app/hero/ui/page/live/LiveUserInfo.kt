package com.app.hero.ui.page.live

import com.app.hero.model.Labeled

/**
 * One manager of a live room, as the room info lists them; matched by user id.
 */
data class LiveUserInfo(
    val userId: String = "",
    val userName: String = "",
    val userAvatar: String = "",
    /** The manager's head dress: its url and type (Labeled reads them as name3 and status). */
    override val decorData: String? = null,
    override val decorType: Int? = null,
) : Labeled
