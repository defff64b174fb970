package com.app.hero.ui.page.live.utils

/** Room switches the SDK reads when a song starts. */
class RoomFeatures(
    /** Whether the user's own songs get a room helper. */
    val helperEnabled: Boolean = false,
    /** Whether other singers' YouTube songs are followed. */
    val syncYouTube: Boolean = false,
)
