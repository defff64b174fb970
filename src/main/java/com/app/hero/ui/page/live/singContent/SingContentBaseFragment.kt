package com.app.hero.ui.page.live.singContent

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.app.hero.ui.page.live.LiveViewModel
import com.app.hero.ui.page.live.gift.GiftPanelState
import com.app.hero.ui.page.live.gift.LiveGiftViewModel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

abstract class SingContentBaseFragment : Fragment() {
    /**
     * Scoped to the activity, so fragments of the same activity share these instances.
     */
    internal val liveViewModel: LiveViewModel by activityViewModels()
    private val giftViewModel: LiveGiftViewModel by activityViewModels()

    // Emits true while the gift panel is in any state other than closed
    protected val giftPanelOpenFlow by lazy {
        // Repeats are dropped, so collectors run only when the closed/not-closed state flips.
        giftViewModel.viewStateFlow.map { it.panelState != GiftPanelState.Closed }.distinctUntilChanged()
    }

    companion object {
        /** The live view model of the fragment's activity, the one its live fragments share. */
        fun liveViewModelOf(fragment: Fragment): LiveViewModel =
            ViewModelProvider(fragment.requireActivity())[LiveViewModel::class.java]
    }
}
