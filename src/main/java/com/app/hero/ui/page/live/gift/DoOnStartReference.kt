/*
 * A callable object that forwards each loading alert event to the view model's doOnStart.
 */
package com.app.hero.ui.page.live.gift

import app.flow3.AlertEvent

internal class DoOnStartReference(private val receiver: LiveGiftViewModel) : suspend (AlertEvent.Loading) -> Unit {
    override suspend fun invoke(loading: AlertEvent.Loading) {
        receiver.doOnStart(loading)
    }
}
