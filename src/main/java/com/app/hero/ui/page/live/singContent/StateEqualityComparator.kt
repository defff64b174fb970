/*
 * Treats two states as equal when their duration and position fields are equal; all other fields
 * are ignored.
 */
package com.app.hero.ui.page.live.singContent

import com.app.hero.ui.page.live.LiveViewState

internal object StateEqualityComparator {
    operator fun invoke(old: LiveViewState, new: LiveViewState): Boolean =
        old.liveDuration == new.liveDuration &&
            old.livePosition == new.livePosition
}
