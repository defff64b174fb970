package com.app.hero.ui.page.live.utils

import android.view.View
import com.app.hero.ui.page.live.LiveInfo

/**
 * What the room page shows: the room, the signed-in user's place in it (owner, manager) and
 * which of the page's layers are visible. The sdk keeps it in step with the room info.
 */
data class LiveUiState(
    val roomInfo: LiveInfo? = null,
    val isHost: Boolean = false,
    val isManager: Boolean = false,
    val layerVisibility: LayerVisibility = LayerVisibility()
)

/** Visibility of the gift layer and the bottom bar, as View visibility values. */
data class LayerVisibility(
    val gift: Int = View.VISIBLE,
    val bottom: Int = View.VISIBLE
)
