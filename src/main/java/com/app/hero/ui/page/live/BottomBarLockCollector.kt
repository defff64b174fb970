/*
 * Passes the inverse of the gestures flag to the root's setLocked and sets each bottom bar child's
 * enabled flag to match it.
 */
package com.app.hero.ui.page.live

import androidx.core.view.children

internal class BottomBarLockCollector(private val activity: LiveActivity) {
	suspend fun collect(state: LiveViewState) {
		activity.binding.apply {
			root.setLocked(!state.gesturesEnabled)
			val bottomBar = bottomAppBar.root
			bottomBar.children.forEach { it.isEnabled = state.gesturesEnabled }
		}
		
	}
}
