/*
 * Binds a fixed number of mic seats: lmState.lmMaxCount sets the row count, and the items list
 * fills the seats from the start. Any position past the list is an empty seat. Each holder reads
 * the parent's layout manager once to pick a large grid layout or a compact one. Bind then uses
 * titleText's visibility as the grid flag. Clicks go through BindingViewHolder to onChildClick,
 * which sends them to onLmExit or onClick by view id.
 */
package app.audio.volume

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewGroup.MarginLayoutParams
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.hero.util.inflater
import app.hero.util.loadAvatar
import app.live.databinding.LiveCpLmSeatBinding
import app.paging2.ItemViewHolder
import app.flow3.dpToPx
import com.app.hero.model.ExtendedSong
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.LmState
import com.app.hero.ui.page.live.utils.isInitiator
import com.bumptech.glide.RequestManager
import loadmore.BindingViewHolder

/**
 * lmState is a plain var, so assigning it triggers no rebind. A later submitItems or
 * setUseAltPlaceholder call redraws with the new state.
 */
class MicSeatAdapter(
    private val glide: RequestManager,
    var lmState: LmState,
    private val onLmExit: (Long) -> Unit = {},
    private val onClick: (userId: String?) -> Unit,
): RecyclerView.Adapter<BindingViewHolder<LiveCpLmSeatBinding>>(), ItemViewHolder.ItemClickListener {

    // Chooses between the two sofa drawables for empty seats.
    private var useAltPlaceholder = false

    override fun onBindViewHolder(holder: BindingViewHolder<LiveCpLmSeatBinding>, position: Int) {
        // getOrNull is needed because the count can exceed items. For example, with lmMaxCount 8
        // and 3 items, positions 3 to 7 bind null.
        val item = items.getOrNull(position)
        holder.binding.run {
            // The mute icon shows only on occupied seats whose uid lmState reports as muted.
            muteIcon.isVisible = item != null && lmState.isMuted(item.uid)
            if(item != null) {
                item.loadAvatar(glide, avatar)
            } else {
                if(useAltPlaceholder) {
                    avatar.setImageResource(R.drawable.ic_sofa_2)
                } else {
                    avatar.setImageResource(R.drawable.ic_sofa)
                }
            }
            // titleText is shown only in grid layout, so names, seat labels and the exit button are
            // bound only there.
            if(titleText.isVisible) {
                titleText.text = when {
                    item != null && position < items.size -> {
                        item.userName
                    }
                    // An empty seat is labelled with a 1-based seat number for the initiator, so
                    // position 2 shows seat 3. Everyone else sees the apply-to-join text.
                    lmState.lmRole.isInitiator() -> {
                        holder.getFormattedString(R.string.link_microphone_seats_format, position + 1)
                    }
                    else -> {
                        holder.getStringRes(R.string.link_microphone_apply_to_join)
                    }
                }

                // The uid stored in the tag is read back by onChildClick. On empty seats the tag
                // is null, so onLmExit is skipped.
                primaryButton.isVisible = lmState.lmRole.isInitiator() && item != null
                primaryButton.tag = item?.uid
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BindingViewHolder<LiveCpLmSeatBinding> {
        // isGrid is false if no GridLayoutManager is set before holders are created, and the
        // compact layout is then used.
        val lp = (parent as RecyclerView).layoutManager
        val isGrid = lp is GridLayoutManager
        return BindingViewHolder(LiveCpLmSeatBinding.inflate(parent.inflater(), parent, false), this).apply {
            binding.root.layoutParams = MarginLayoutParams(
                if (isGrid) MATCH_PARENT else WRAP_CONTENT,
                WRAP_CONTENT
            )
            // Avatars are 60dp tall in the grid and 37.5dp otherwise; mute icons are 20dp and
            // 12.5dp.
            binding.avatar.updateLayoutParams {
                height = if(isGrid) {
                    parent.context.dpToPx(60f)
                } else {
                    parent.context.dpToPx(37.5f)
                }
            }
            binding.avatar.setOnClickListener(this)
            binding.muteIcon.updateLayoutParams {
                height = if(isGrid) {
                    parent.context.dpToPx(20f)
                } else {
                    parent.context.dpToPx(12.5f)
                }
            }
            binding.primaryButton.setOnClickListener(this)
            binding.titleText.isVisible = isGrid
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun submitItems(items: List<ExtendedSong>) {
        // Replaces the list and rebinds every row. The row count does not change, because it comes
        // from lmState.
        this.items = items
        notifyDataSetChanged()
    }
    @SuppressLint("NotifyDataSetChanged")
    fun setUseAltPlaceholder(value: Boolean) {
        useAltPlaceholder = value
        notifyDataSetChanged()
    }

    // The seat count comes from lmState.lmMaxCount, not items, so positions past the end of items
    // bind as empty seats with a sofa placeholder.
    override fun getItemCount(): Int {
        return lmState.lmMaxCount
    }

    private var items: List<ExtendedSong> = emptyList()

    override fun onItemClick(view: View, position: Int) {}

    override fun onChildClick(view: View, position: Int) {
        when(view.id) {
            android.R.id.button1 -> {
                // stop
                val tag = view.tag as? Long
                if(tag != null) {
                    onLmExit(tag)
                }
            }
            R.id.user_avatar -> {
                // user
                val songInfo = items.getOrNull(position)
                onClick(songInfo?.userId)
            }
        }
    }
}
