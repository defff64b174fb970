/*
 * Creates a new integer state flow starting at -1, giving a separate instance on every call.
 */
package com.app.hero.ui.page.live.components

import kotlinx.coroutines.flow.MutableStateFlow

internal object DefaultCountFlowFactory : Function0<MutableStateFlow<Int>> {
    override fun invoke(): MutableStateFlow<Int> {
        return MutableStateFlow(-1)
    }
}
