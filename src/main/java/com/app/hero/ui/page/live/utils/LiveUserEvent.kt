package com.app.hero.ui.page.live.utils

/**
 * An event that a live room hands to its users' side (room config rewards, room items); collectors
 * pick the kinds they want by type.
 */
interface LiveUserEvent
