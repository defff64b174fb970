/*
 * Snapshots background-music playback, with the position exposed as a live StateFlow instead of a
 * fixed value.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.StateFlow

data class CompereState(
    val loopMode: LoopMode,
    val amationId: Int? = null,
    val isPlaying: Boolean = false,
    val bgmId: String? = null,
    val bgmPosition: StateFlow<Int>,
    val bgmDuration: Int = 0
)
