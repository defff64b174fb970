/*
 * Hosts a Material bottom sheet whose body is a child fragment. The fragment is chosen by the
 * BottomSheetContent at the argument index in the activity-scoped view model's state. onCreateView
 * maps the content to a fragment class; if there is none, it dismisses, otherwise it puts that
 * fragment in the container and passes on the dialog's own arguments. Children extend
 * ContentFragment to read the same content and to request dismissal through a fragment result. On
 * dismiss, the index is reported back as an IndexEvent.
 */
package app.bottomsheet

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.audio.volume.FontScaleFragment
import app.audio.volume.TuningFragment
import app.audio.volume.LiveMicFragment
import app.audio.volume.LiveRoomFragment
import app.audio.volume.ShareDialogFragment
import app.bottomsheet.BottomSheetContent.ChatContent
import app.bottomsheet.BottomSheetContent.GiftContent
import app.bottomsheet.BottomSheetContent.LiveUserInfo
import app.bottomsheet.BottomSheetContent.ProfileContent
import app.bottomsheet.BottomSheetContent.RankContent
import app.bottomsheet.BottomSheetContent.RoomInfo
import app.bottomsheet.BottomSheetContent.ShareContent
import app.bottomsheet.BottomSheetContent.TuningList
import app.bottomsheet.LiveEvent.IndexEvent
import app.hero.util.getNavigationBarHeight
import app.hilt.CompereBgmFragment
import app.live.databinding.LiveBottomSheetBinding
import app.flow3.dpToPx
import com.app.hero.ui.R
import com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel
import com.app.hero.ui.page.live.components.GiftPanel
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.reflect.KClass

class LiveBottomSheetDialog : BaseHiltBottomSheet(), Comparable<BottomSheetContent> {

    private val viewModel by activityViewModels<LiveBottomSheetViewModel>()
    /**
     * Read lazily and defaulting to 0 when the key is absent; requireArguments throws if the
     * dialog was created without an arguments bundle.
     */
    private val index by lazy { requireArguments().getInt(KeyIndex, 0) }
    /**
     * Resolved once, on first access, from the state value at that moment; later state changes are
     * not seen, and an index outside sheetContents throws.
     */
    private val content by lazy { viewModel.viewStateFlow.value.sheetContents[index] }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = LiveBottomSheetBinding.inflate(inflater, container, false)
        // The bottom padding is the larger of the navigation bar height and 15dp; e.g. a 20px bar
        // with 15dp = 45px gives 45px.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val systemInsets = insets.getNavigationBarHeight()
            val padding = requireContext().dpToPx(15f)
            binding.fragmentContainerView.updatePadding(
                bottom = systemInsets.coerceAtLeast(padding)
            )
            insets
        }

        // LiveUserInfo and any variant not listed, such as EmptyContent, map to null.
        val contentClass: KClass<out Fragment>? = when (content) {
            GiftContent -> GiftPanel::class
            ProfileContent -> LiveMicFragment::class
            ChatContent -> FontScaleFragment::class
            RankContent -> CompereBgmFragment::class
            is TuningList -> TuningFragment::class
            is LiveUserInfo -> null
            is RoomInfo -> LiveRoomFragment::class
            ShareContent -> ShareDialogFragment::class
            else -> null
        }
        // With nothing to show, the sheet dismisses at once but still returns the inflated root,
        // since onCreateView must return a View.
        if (contentClass == null) {
            dismiss()
            return binding.root
        }
        // Children call sendDismissRequest on their parentFragmentManager, which is this child
        // manager; dismissAllowingStateLoss avoids an exception if the request arrives after state
        // is saved.
        childFragmentManager.setFragmentResultListener(KeyRequest, this) { _, result ->
            if (result.getString(KeyIntent) == "onDismissRequest") dismissAllowingStateLoss()
        }
        childFragmentManager.beginTransaction().apply {
            setReorderingAllowed(true)
            // The dialog's own arguments are passed so the child sees the same index bundle.
            replace(R.id.fragment_container_view, contentClass.java, arguments)
            commit()
        }

        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Tells the shared view model which sheet index has closed.
        viewModel.handleIntent(IndexEvent(index))
    }

    override fun onStart() {
        super.onStart()
        val bottomSheetBehavior = (dialog as? BottomSheetDialog)?.behavior
        // Dragging is off only for Gift and Rank content, whose lists scroll inside the sheet.
        bottomSheetBehavior?.setDraggable(
            content != GiftContent && content != RankContent
        )
    }

    /**
     * Returns 0 only when other equals this sheet's content and 1 in every other case, so it acts
     * as an equality test rather than an ordering.
     */
    override fun compareTo(other: BottomSheetContent): Int {
        return if(other == content) 0 else 1
    }

    companion object {
        private const val KeyIndex = "bottom_sheet#index"
        private const val KeyRequest = "LiveBottomSheetDialog"
        private const val KeyIntent = "intent"
    }

    abstract class ContentFragment : Fragment() {
        /**
         * The parent must be a LiveBottomSheetDialog; the cast to T is unchecked, so asking for
         * the wrong type fails where the value is used, not here.
         */
        protected fun <T : BottomSheetContent> content(): Lazy<T> = lazy {
            (parentFragment as LiveBottomSheetDialog).content as T
        }

        /**
         * 发送dismiss请求
         */
        protected fun sendDismissRequest() {
            // The request key and "onDismissRequest" value must match the listener set in
            // onCreateView.
            parentFragmentManager.setFragmentResult(
                KeyRequest, bundleOf(
                    KeyIntent to "onDismissRequest"
                )
            )
        }
    }
}
