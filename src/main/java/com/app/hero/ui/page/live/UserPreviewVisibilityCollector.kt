/*
 * Shows the preview bar group only when the user count is above zero.
 */
package com.app.hero.ui.page.live

import androidx.core.view.isVisible

internal class UserPreviewVisibilityCollector(private val activity: LiveActivity) {
	suspend operator fun invoke(userCount: Int) {
		activity.userBinding.apply {
			userPreviewBarGroup.isVisible = userCount > 0
			// The "this." prefix is needed because the userCount parameter hides the binding's
			// userCount view.
			this.userCount.text = userCount.toString()
		}
	}
}
