/*
 * Creates a new nullable-long state flow that starts at zero rather than null, one per call.
 */
package com.app.hero.ui.page.live.components

import kotlinx.coroutines.flow.MutableStateFlow

internal object DefaultTimeFlowFactory : Function0<MutableStateFlow<Long?>> {
    override fun invoke(): MutableStateFlow<Long?> {
        return MutableStateFlow(0L)
    }
}
