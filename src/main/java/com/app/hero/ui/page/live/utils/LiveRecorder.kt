package com.app.hero.ui.page.live.utils

/**
 * The room's recording while it is open; the live SDK holds one only between opening and
 * closing a recording, and effects that would cover the screen wait meanwhile.
 */
class LiveRecorder
