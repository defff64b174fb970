package com.app.hero.ui.page.live.utils

/** The live room session as it stands: the room joined (0 for none) and its connection status. */
data class SessionState(val roomId: Int, val status: PlayStatus)
