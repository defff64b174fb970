package app.hilt

import kotlinx.coroutines.flow.StateFlow
import com.app.hero.ui.page.live.utils.CompereState as PlayerState

/**
 * The compere panel's view state: the background-music player's state, null until a player exists.
 */
data class CompereState(val playerState: StateFlow<PlayerState>?)
