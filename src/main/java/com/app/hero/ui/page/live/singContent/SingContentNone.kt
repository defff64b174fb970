/*
 * Shows a tappable view padded below the status bar and top app bar, whose message hides while the
 * gift panel is open. onCreateView sends three bottom sheet events and sets the binding that the
 * inset listener, collector and click handler later read.
 */
package com.app.hero.ui.page.live.singContent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import app.bottomsheet.LiveEvent
import com.app.hero.ui.R
import com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel
import app.live.databinding.LiveSingContentNoneBinding
import kotlinx.coroutines.flow.collectLatest
import app.crypto.launchRepeatOnLifecycle
import transition.LayoutTransitions
import app.hero.util.getInsetsStatusBarHeight

class SingContentNone : SingContentBaseFragment() {
    private val bottomSheetViewModel: LiveBottomSheetViewModel by activityViewModels()
    private lateinit var binding: LiveSingContentNoneBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Sent in this order, close, refresh, dismiss, every time the view is created.
        bottomSheetViewModel.handleIntent(LiveEvent.CloseEvent)
        bottomSheetViewModel.handleIntent(LiveEvent.RefreshEvent)
        bottomSheetViewModel.handleIntent(LiveEvent.DismissEvent)

        binding = LiveSingContentNoneBinding.inflate(inflater, container, false)

        binding.root.setOnClickListener { onSongBookClicked(it) }
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, ::applyTopInset)
        return binding.root
    }

    /**
     * Top padding is status bar inset plus app bar height, e.g. 24 px + 56 px = 80 px.
     */
    private fun applyTopInset(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        binding.root.updatePadding(
            top = insets.getInsetsStatusBarHeight() +
                    resources.getDimensionPixelSize(R.dimen.top_app_bar_height)
        )
        // Returned unconsumed, so child views still receive the insets.
        return insets
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // Each emission animates the change, hiding the message while the panel is open.
            giftPanelOpenFlow.collectLatest { opened ->
                LayoutTransitions.animateChanges(binding.root)
                binding.messageText.isVisible = !opened
            }
        }
    }

    /**
     * Posts action SongBook under key LiveActivity; the listener registered for that key on the
     * parent fragment manager handles it.
     */
    private fun onSongBookClicked(view: View) {
        parentFragmentManager.setFragmentResult(
            "LiveActivity", bundleOf(
                "action" to "SongBook"
            )
        )
    }
}
