package com.app.hero.ui.page.live.audience

import app.hero.util.PageTransition

/**
 * The transition defaults to Fade when none is given.
 */
data class LiveDrawerViewState(
    val state: PageTransition = PageTransition.Fade
)
