/*
 * Shows a song count as decimal text in the songCount view.
 */
package com.app.hero.ui.page.live

internal class UserCountTextCollector(private val activity: LiveActivity) {
	suspend operator fun invoke(songCount: Int) {
		activity.userBinding.songCount.text = songCount.toString()
	}
}
