package com.app.hero.ui.page.live

import androidx.fragment.app.commit
import fragment.fragmentFor
import fragment.matches
import kotlinx.coroutines.flow.FlowCollector

class ContentFragmentSwitcher(
    private val activity: LiveActivity
) : FlowCollector<LiveSingContent> {
    override suspend fun emit(value: LiveSingContent) {
        val fragment =
            activity.supportFragmentManager.findFragmentById(android.R.id.custom)
        // Skips the transaction when the container already holds a matching fragment, so equal
        // states don't replay the fade.
        if (matches(value, fragment)) return
        activity.supportFragmentManager.commit {
            setReorderingAllowed(true)
            setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            replace(
                android.R.id.custom,
                fragmentFor(value)
            )
        }
    }
}
