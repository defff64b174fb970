/*
 * Each call returns a new, separate state flow that starts at zero.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.MutableStateFlow

internal object CountFlowProvider : () -> MutableStateFlow<Int> {
    override fun invoke(): MutableStateFlow<Int> = MutableStateFlow(0)
}
