/*
 * Starts two separate coroutines in the given scope, one for the user preview bar and one for the
 * song count. It returns without waiting for either of them.
 */
package com.app.hero.ui.page.live

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class UserBindingCollector(
	private val scope: CoroutineScope,
	private val activity: LiveActivity,
) {
	suspend operator fun invoke(state: LiveViewState) {
		scope.launch {
			UserPreviewBarCollector(state, activity)()
		}
		scope.launch {
			UserCountCollector(state, activity)()
		}
	}
}
