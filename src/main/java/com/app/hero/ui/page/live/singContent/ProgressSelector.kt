/*
 * Picks the position StateFlow out of a LiveViewState and leaves the duration out.
 */
package com.app.hero.ui.page.live.singContent

import com.app.hero.ui.page.live.LiveViewState
import kotlinx.coroutines.flow.StateFlow

internal object ProgressSelector {
    operator fun invoke(it: LiveViewState): StateFlow<Float> = it.livePosition
}
