/*
 * Shows a fixed list of share targets and, when one is tapped, asks to be dismissed and passes
 * that target's code to a share controller built for the current live room. The enum supplies each
 * row's icon, label and code. The adapter binds those rows and turns a tapped position back into a
 * code. onCreateView connects the adapter, the item spacing and the close button.
 */
package app.audio.volume

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import app.download2.ShareController
import app.hero.util.LmItemDecoration
import app.hero.util.inflater
import app.live.databinding.LiveCpShareMenuBinding
import app.live.databinding.LiveCpShareMenuItemBinding
import app.paging2.ItemViewHolder
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveRoomMapper
import com.app.hero.ui.page.live.LiveViewModel
import loadmore.BindingViewHolder
import app.flow3.dpToPx

class ShareDialogFragment : HiltInjectedFragmentAlt() {
    private val viewModel: LiveViewModel by activityViewModels()

    private lateinit var binding: LiveCpShareMenuBinding

    /**
     * Built only when the first item is selected, not when the fragment is created.
     * requireActivity means it must be reached while the fragment is attached. The room info is
     * read once at that moment, so this controller never sees later changes to the flow.
     */
    private val shareDialog by lazy {
        ShareController(requireActivity()).apply {
            setLiveRoom(with(LiveRoomMapper) { viewModel.getRoomInfoFlow().value.toRoomInfo() })
        }
    }

    /**
     * Declaration order sets the on-screen order. The code is the value passed to onItemSelected,
     * not the ordinal.
     */
    private enum class ShareChannel(
        val iconRes: Int,
        val labelRes: Int,
        val code: Int,
    ) {
        InApp(R.drawable.share_to_space, R.string.talent_area, 1),
        WeChat(R.drawable.share_to_weixin, R.string.weixin, 7),
        Moments(R.drawable.share_to_weixin_friendcircle, R.string.friend_circle, 8),
        QQ(R.drawable.share_to_qq, R.string.qq_str, 6),
        QZone(R.drawable.share_to_qqzoom, R.string.qq_space, 5),
        Line(R.drawable.share_to_line, R.string.line, 9),
    }

    /**
     * Serves as both the RecyclerView adapter and the click listener passed to every holder.
     * Positions index directly into the items list, so clicks are reported as channel codes rather
     * than as positions.
     */
    private class ShareOptionAdapter(
        private val items: List<ShareChannel>,
        private val onItemClick: (Int) -> Unit,
    ) : RecyclerView.Adapter<BindingViewHolder<LiveCpShareMenuItemBinding>>(),
        ItemViewHolder.ItemClickListener {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): BindingViewHolder<LiveCpShareMenuItemBinding> {
            val binding = LiveCpShareMenuItemBinding
                .inflate(parent.inflater(), parent, false)
            val holder = BindingViewHolder(binding, this)
            // The holder was given this adapter as its listener and is set to handle taps on the
            // whole row. Without this line, no row tap reaches onItemClick.
            binding.root.setOnClickListener(holder)
            return holder
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(
            holder: BindingViewHolder<LiveCpShareMenuItemBinding>,
            position: Int,
        ) {
            val item = items[position]
            holder.binding.run {
                icon.setImageResource(item.iconRes)
                title.setText(item.labelRes)
            }
        }

        override fun onItemClick(view: View, position: Int) {
            // For example, tapping position 2 maps to Moments and passes code 8, not 2.
            onItemClick(items[position].code)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = LiveCpShareMenuBinding.inflate(inflater, container, false)
        // The 10dp spacing is converted to pixels before it is given to the decoration.
        binding.list.addItemDecoration(LmItemDecoration(dpToPx(10f)))
        // values() returns the constants in declaration order, so InApp is listed first and Line
        // last.
        binding.list.adapter = ShareOptionAdapter(ShareChannel.values().toList()) {
            // Dismissal is requested before the selected code is passed to the share controller.
            sendDismissRequest()
            shareDialog.onItemSelected(it)
        }
        binding.closeButton.setOnClickListener { sendDismissRequest() }
        return binding.root
    }
}
