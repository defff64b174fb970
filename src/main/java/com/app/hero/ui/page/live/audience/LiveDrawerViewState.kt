package com.app.hero.ui.page.live.audience

import app.hero.util.PageTransition

/**
 * The transition defaults to Fade when none is given.
 */
data class LiveDrawerViewState(
    val state: PageTransition = PageTransition.Fade
) {
    /** The drawer has settled (it is not being dragged), so its open state can be read. */
    val isReady: Boolean get() = state !is PageTransition.Slide

    /** Zoom is the drawer fully opened; Fade and Scale are it closed or closing. */
    val isOpen: Boolean get() = state == PageTransition.Zoom

    /** How far the drawer is open, 0 closed to 1 open; while dragged, the slide's offset. */
    val offset: Float get() = (state as? PageTransition.Slide)?.offset ?: if (isOpen) 1f else 0f
}
