package com.app.hero.model

/** Marks one refresh of the room's lists; a new timestamp makes each refresh a distinct state. */
data class RefreshState(val timestamp: Long = 0L)
