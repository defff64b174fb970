/*
 * Shows the live room's singing area as a child fragment that is swapped to match the current sing
 * content, and guards leaving the room while the user is the one singing. The view is a bare
 * container, and onViewCreated collects the live view state. Each distinct FigureShow or
 * SongContent either keeps the child already shown or replaces it through createContentFragment.
 * Either way, showContent then registers a back callback once, when isSelf reports the content as
 * the user's own. A second collector on the drawer state enables that callback on Fade and
 * disables it on Zoom.
 */
package app.hilt.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.lifecycle.Lifecycle
import core.isSelf
import app.crypto.launchRepeatOnLifecycle
import app.hero.util.CustomDialogFragment
import app.hero.util.PageTransition
import util.createAlertDialog
import com.app.hero.model.HostRole
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.LiveSingContent
import com.app.hero.ui.page.live.LiveViewModel
import com.app.hero.ui.page.live.audience.LiveDrawerViewModel
import com.app.hero.ui.page.live.singContent.FigureShowFragment
import com.app.hero.ui.page.live.singContent.SingContentBaseFragment
import com.app.hero.ui.page.live.singContent.SingContentFragment
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

class LiveSingFragment : Fragment() {

    private val liveViewModel: LiveViewModel by activityViewModels()
    private val drawerViewModel: LiveDrawerViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FragmentContainerView(requireContext()).also {
            // The container's id is the one that matchesFragment looks up and replace targets, so
            // all three must stay in sync.
            it.id = android.R.id.content
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // The flow only re-runs on a change of singContent. NoSingContent is filtered out, and
            // nothing here removes the current child, so the last child stays shown when singing
            // ends.
            liveViewModel.viewStateFlow
                .distinctUntilChangedBy { it.singContent }
                .map { it.singContent }
                .filter { it is LiveSingContent.FigureShow || it is LiveSingContent.SongContent }
                .collect { content: LiveSingContent ->
                    if (matchesFragment(content, childFragmentManager.findFragmentById(android.R.id.content))) {
                        showContent(content)
                        return@collect
                    }

                    childFragmentManager.commit {
                        setReorderingAllowed(true)
                        setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        replace(android.R.id.content, createContentFragment(content))
                    }

                    showContent(content)
                }
        }
    }

    /**
     * The lazy's isInitialized() doubles as the "already registered" flag that showContent checks,
     * so the callback is built only at registration.
     */
    private val backCallbackLazy = lazy { ExitBackCallback() }
    private val backCallback: ExitBackCallback
        get() = backCallbackLazy.value

    private fun showContent(content: LiveSingContent) {
        if (!content.isSelfSingContent()) {
            return
        }

        // The exit callback is registered only once
        if (backCallbackLazy.isInitialized()) {
            return
        }

        // Bound to viewLifecycleOwner, so the dispatcher drops the callback when the view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            drawerViewModel.viewStateFlow
                .collect {
                    // Transitions other than Fade and Zoom leave the enabled state as it was.
                    when (it.state) {
                        PageTransition.Fade -> backCallback.isEnabled = true
                        PageTransition.Zoom -> backCallback.isEnabled = false
                        else -> {}
                    }
                }
        }
    }

    // Whether the fragment already shown fits the given content
    private fun matchesFragment(content: LiveSingContent, fragment: Fragment?): Boolean {
        // For example, a SongContent with a null ytPlayer while FigureShowFragment is shown gives
        // false, which leads to a replace with SingContentFragment.
        return when (fragment) {
            is FigureShowFragment -> content is LiveSingContent.FigureShow
            is PlayerSingContentFragment -> content is LiveSingContent.SongContent && content.ytPlayer != null
            is SingContentFragment -> content is LiveSingContent.SongContent && content.ytPlayer == null
            else -> false
        }
    }

    private fun createContentFragment(content: LiveSingContent): SingContentBaseFragment {
        // The throwing branch is reached only by NoSingContent, which the collector's filter
        // already drops.
        return when (content) {
            is LiveSingContent.FigureShow -> FigureShowFragment()
            is LiveSingContent.SongContent -> when (content.ytPlayer) {
                null -> SingContentFragment()
                else -> PlayerSingContentFragment()
            }
            else -> throw IllegalArgumentException("content could be either FigureShow or Song")
        }
    }

    private fun LiveSingContent.isSelfSingContent(): Boolean {
        return when (this) {
            LiveSingContent.NoSingContent -> false
            is LiveSingContent.FigureShow -> {
                isSelf()
            }

            is LiveSingContent.SongContent -> {
                // The song is read at call time; a null song counts as not the user's own.
                val liveCurrentSong = liveSong.value
                liveCurrentSong != null && liveCurrentSong.isSelf()
            }
        }
    }

    /**
     * Constructed enabled, so back presses open the dialog from registration onward until the
     * drawer state reports Zoom.
     */
    inner class ExitBackCallback : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            CustomDialogFragment {
                // State is read when the dialog is built, and a Compere micType switches every
                // label to the host wording.
                val liveSong = liveViewModel.viewStateFlow.value.song
                val isCompere = liveSong?.micType == HostRole.Compere

                // The second positive button sends RequestShare. The second negative button
                // disables this callback and re-dispatches back, so the next handler in the
                // dispatcher runs instead of reopening the dialog.
                createAlertDialog(
                    negativeText = if (isCompere) R.string.live_exit_room_alert_2 else R.string.live_exit_room_alert_1,
                    positiveTextId = R.string.leave_room,
                    positiveText2Id = if (isCompere) R.string.finish_compere else R.string.finish_singing,
                    negativeText2Id = if (isCompere) R.string.continue_compere else R.string.continue_singing,
                    onPositiveButton2Clicked = {
                        liveViewModel.handleIntent(LiveEvent.RequestShare)
                    },
                    onNegativeButton2Clicked = {
                        isEnabled = false
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                    }
                )
            }.show(childFragmentManager, null)
        }
    }
}
