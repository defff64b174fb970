package com.app.hero.ui.page.live.singContent

import com.app.hero.ui.page.live.LiveViewState
import kotlinx.coroutines.flow.m0_2

internal object ProgressSelector {
    /**
     * Returns the position stream itself; the duration is not part of it.
     */
    operator fun invoke(it: LiveViewState): m0_2<Float> = it.livePosition
}
