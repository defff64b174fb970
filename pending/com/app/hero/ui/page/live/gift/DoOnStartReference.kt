package com.app.hero.ui.page.live.gift

import ui.UiMessage

/**
 * Callable wrapper that forwards each loading message to receiver.doOnStart.
 */
internal class DoOnStartReference(private val receiver: LiveGiftViewModel) : suspend (UiMessage.Loading) -> Unit {
    override suspend fun invoke(loading: UiMessage.Loading) {
        receiver.doOnStart(loading)
    }
}
