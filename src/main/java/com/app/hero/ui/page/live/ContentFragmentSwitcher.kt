/*
 * Swaps the fragment in the android.R.id.custom container to match each emitted sing content,
 * fading between them.
 */
package com.app.hero.ui.page.live

import androidx.fragment.app.commit
import app.hilt.fragment.fragmentFor
import app.hilt.fragment.matchedBy
import kotlinx.coroutines.flow.FlowCollector

class ContentFragmentSwitcher(
    private val activity: LiveActivity
) : FlowCollector<LiveSingContent> {
    override suspend fun emit(value: LiveSingContent) {
        val fragment =
            activity.supportFragmentManager.findFragmentById(android.R.id.custom)
        // Returns early when matchedBy accepts the fragment already in the container, keeping it
        // instead of replacing it.
        if (fragment != null && value.matchedBy(fragment)) return
        activity.supportFragmentManager.commit {
            setReorderingAllowed(true)
            setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            replace(
                android.R.id.custom,
                value.fragmentFor()
            )
        }
    }
}
