/*
 * Shows the figure image of the current sing content in a square sized from 360 dp, and lets only
 * the user's own content send a click event. onCreateView inflates the layout and installs an
 * insets listener that pads the root's top. onViewCreated then collects the view model's state
 * mapped through SingContentMapper, keeps only FigureShow content, reloads the image and rebinds
 * the click listener on each new value. The binding must be set in onCreateView before
 * onViewCreated or the insets listener reads it.
 */
package com.app.hero.ui.page.live.singContent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.live.databinding.LiveSingContentFigureShowBinding
import com.app.hero.ui.R
import com.app.hero.ui.page.live.RoomEvent
import com.app.hero.ui.page.live.LiveSingContent
import core.isSelf
import app.crypto.launchInLifecycleScope
import app.flow3.dpToPx
import app.hilt.fragment.SingContentMapper
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import app.hero.util.getInsetsStatusBarHeight
import util.loadAvatar

class FigureShowFragment : SingContentBaseFragment() {
    private lateinit var binding: LiveSingContentFigureShowBinding

    // Keeps the content below the status bar and the top app bar.
    private fun applyTopInsetPadding(view: View, insetsCompat: WindowInsetsCompat): WindowInsetsCompat {
        val rootView = binding.root
        val statusHeight = insetsCompat.getInsetsStatusBarHeight()
        val padding = resources.getDimensionPixelSize(R.dimen.top_app_bar_height)
        // The top padding is the status bar height plus the app bar dimension, for example 63 px
        // plus 168 px gives 231 px; the other three paddings stay as they were.
        val top = statusHeight + padding
        rootView.setPadding(rootView.paddingLeft, top, rootView.paddingRight, rootView.paddingBottom)
        return insetsCompat
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LiveSingContentFigureShowBinding.inflate(inflater, container, false)
        binding.root.apply {
            ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
                applyTopInsetPadding(view, insets)
            }
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Converted to pixels once and used for both width and height.
        val size = dpToPx(360f)
        launchInLifecycleScope {
            // Equal states in a row are dropped before filtering, so the same content does not
            // reload the image, and collectLatest cancels work still running for an older value.
            SingContentMapper(liveViewModel.viewStateFlow)
                .distinctUntilChanged()
                .filterIsInstance<LiveSingContent.FigureShow>()
                .collectLatest { singContent ->
                    val imageConfig = singContent.figureShow
                    loadAvatar(
                        imageConfig, requireActivity(), binding.root,
                        ViewGroup.LayoutParams(size, size)
                    )
                    // The listener is set or cleared on every value, so content that is not the
                    // user's own removes a listener left by earlier content.
                    if (singContent.isSelf()) {
                        binding.root.setOnClickListener {
                            // The click callback cannot suspend, so the event is emitted from a
                            // new coroutine.
                            launchInLifecycleScope { liveViewModel.emitViewIntent(RoomEvent.FigureShowClick) }
                        }
                    } else {
                        binding.root.setOnClickListener(null)
                    }
                }
        }
    }
}
