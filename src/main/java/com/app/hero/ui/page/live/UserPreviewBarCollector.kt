/*
 * Passes each latest user count to the preview visibility handler, and a newer count replaces any
 * handling still in progress.
 */
package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.collectLatest

internal class UserPreviewBarCollector(
	private val state: LiveViewState,
	private val activity: LiveActivity,
) {
	suspend operator fun invoke() {
		state.userCount.collectLatest(UserPreviewVisibilityCollector(activity)::invoke)
	}
}
