/*
 * Publishes a nullable sing view state and takes SingAction commands that change it.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.StateFlow

interface SingCountdown {
    val state: StateFlow<SpecifySingViewState?>
    fun perform(action: SingAction)
}
