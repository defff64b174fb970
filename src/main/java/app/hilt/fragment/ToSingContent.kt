/*
 * Offers the state-to-singContent selector as one shared instance, used as the distinct key for
 * view-state flows.
 */
package app.hilt.fragment

import com.app.hero.ui.page.live.LiveViewState
import com.app.hero.ui.page.live.LiveSingContent

class ToSingContent : Function1<LiveViewState, LiveSingContent> {

    override fun invoke(state: LiveViewState): LiveSingContent {
        return state.singContent
    }

    companion object {
        val instance = ToSingContent()
    }
}
