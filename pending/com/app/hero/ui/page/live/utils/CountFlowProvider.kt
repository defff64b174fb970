package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.o0_2
import kotlinx.coroutines.flow.y_2

internal object CountFlowProvider : () -> y_2<Int> {
    /**
     * Every flow handed out by this provider is seeded with a count of 0.
     */
    override fun invoke(): y_2<Int> = o0_2.a(0)
}
