/*
 * Shows the gift panel, padding its container above the bottom system inset and turning taps
 * outside the panel into a hide request sent to the parent as a fragment result; the binding is
 * set before the insets listener that reads it is attached.
 */
package app.audio.volume

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import app.hero.util.getNavigationBarHeight
import app.live.databinding.LiveCpGiftPanelWrapperBinding
import app.flow3.dpToPx

class GiftPanelFragment : Fragment() {

    private lateinit var binding: LiveCpGiftPanelWrapperBinding

    //region override
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LiveCpGiftPanelWrapperBinding.inflate(inflater, container, false)
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, ::applyBottomInsets)
        binding.root.setOnClickListener(::onHideClicked)
        binding.container.setOnClickListener(::onPanelClicked)
        return binding.root
    }
    //endregion

    //region inner
    private fun applyBottomInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val container = binding.container
        val bottomInset = insets.getNavigationBarHeight()
        // Keeps at least 15dp: if that floor works out to 30px, an inset of 0 gives 30 and an
        // inset of 48 gives 48.
        val bottomPadding = bottomInset.coerceAtLeast(requireContext().dpToPx(15f))
        container.updatePadding(bottom = bottomPadding)
        return insets
    }

    private fun onHideClicked(view: View) {
        parentFragmentManager.setFragmentResult("LiveActivity", bundleOf("action" to "HideGiftPanel"))
    }

    /**
     * Giving the container a listener makes it take taps, so they never reach the root's hide
     * handler.
     */
    private fun onPanelClicked(view: View) {
        // consume click event
    }

    //endregion
}
