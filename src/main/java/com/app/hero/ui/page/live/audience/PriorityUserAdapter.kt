/*
 * Binds ExtendedSong items into priority rows that show the user's name, avatar and level. It
 * reports enabled users to the callback as they are bound and routes row taps to onUserClick. Rows
 * are diffed with ChatItemDiffCallback.
 */
package com.app.hero.ui.page.live.audience

import android.view.View
import android.view.ViewGroup
import com.app.hero.model.ExtendedSong
import com.bumptech.glide.RequestManager
import app.live.databinding.LivePriorityItemBinding
import loadmore.BindingViewHolder
import app.paging2.ItemViewHolder.ItemClickListener
import app.paging2.PagingListAdapter
import app.hero.util.inflater
import app.hero.util.AvatarLoader

class PriorityUserAdapter(
    private val glide: RequestManager,
    private val listener: AudienceCallback
) : PagingListAdapter<ExtendedSong, BindingViewHolder<LivePriorityItemBinding>>(ChatItemDiffCallback),
    ItemClickListener {
    override fun onItemClick(view: View, position: Int) {
        // getItem can return null for a position with no loaded item, and such taps are ignored.
        val item = getItem(position) ?: return
        listener.onUserClick(item)
    }

    override fun bindItem(
        holder: BindingViewHolder<LivePriorityItemBinding>,
        viewType: Int,
        item: ExtendedSong,
        position: Int,
        payload: Any?
    ) {
        // Runs on every bind, so scrolling an enabled user back into view calls onUserShown again.
        if (item.isEnabled) {
            listener.onUserShown(item.uid)
        }
        holder.binding.let { binding ->
            binding.userName.text = item.userName
            AvatarLoader.loadAvatar(item, glide, binding.userAvatar)
            AvatarLoader.loadLevel(item, glide, binding.userLevel)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BindingViewHolder<LivePriorityItemBinding> {
        return BindingViewHolder(
            LivePriorityItemBinding.inflate(parent.inflater(), parent, false),
            this
        ).apply {
            // The holder was built with this adapter as its item click listener and is set as the
            // root's click handler.
            binding.root.setOnClickListener(this)
        }
    }


}
