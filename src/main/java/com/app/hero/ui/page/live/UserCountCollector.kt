/*
 * Writes the latest song count into its text view, and a newer value cancels the handling of an
 * older one.
 */
package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.collectLatest

internal class UserCountCollector(
	private val state: LiveViewState,
	private val activity: LiveActivity,
) {
	suspend operator fun invoke() {
		state.songCount.collectLatest(UserCountTextCollector(activity)::invoke)
	}
}
