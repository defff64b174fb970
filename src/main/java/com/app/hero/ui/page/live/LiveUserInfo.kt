package com.app.hero.ui.page.live

/**
 * One manager of a live room, as the room info lists them; matched by user id.
 */
data class LiveUserInfo(
    val userId: String = "",
)
