/*
 * Turns a loading alert event into a copy with modal set to true and every other field unchanged.
 */
package com.app.hero.ui.page.live.compere.hostMusic

import app.flow3.AlertEvent

internal class SelectedStateMapper : suspend (AlertEvent.Loading) -> AlertEvent.Loading {
    override suspend operator fun invoke(s: AlertEvent.Loading) =
        s.copy(
            modal = true
        )
}
