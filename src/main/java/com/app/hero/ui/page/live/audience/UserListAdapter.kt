/*
 * Shows a paged list of ExtendedSong items as user rows in LiveDrawerUserItemBinding views, with
 * ChatItemDiffCallback deciding item changes. Each holder gets this adapter as its
 * ItemClickListener and is registered on the row and the avatar, so clicks come back to
 * onItemClick, which forwards a song click, and onChildClick, which forwards a user click.
 */
package com.app.hero.ui.page.live.audience

import android.view.View
import android.view.ViewGroup
import app.hero.util.AvatarLoader
import app.hero.util.inflater
import app.live.databinding.LiveDrawerUserItemBinding
import app.paging2.ItemViewHolder
import app.paging2.PagingListAdapter
import com.app.hero.model.ExtendedSong
import com.app.hero.ui.R
import loadmore.BindingViewHolder

class UserListAdapter(
    private val glide: com.bumptech.glide.RequestManager,
    private val listener: Listener
) : PagingListAdapter<ExtendedSong, BindingViewHolder<LiveDrawerUserItemBinding>>(
    ChatItemDiffCallback
), ItemViewHolder.ItemClickListener {
    interface Listener : AudienceCallback {
        fun onSongClick(item: ExtendedSong, position: Int, lastIndex: Int)
    }

    override fun onItemClick(view: View, position: Int) {
        // A negative position or a null item from getItem ends the click without a callback.
        if (position < 0) { return }
        val item = getItem(position) ?: return
        listener.onSongClick(item,
            position, lastIndex)
    }

    override fun onChildClick(view: View, position: Int) {
        if (position < 0) { return }
        val item = getItem(position) ?: return
        when(view.id)
        {
            // Only the avatar id has an action, and other child ids are ignored.
            R.id.user_avatar -> {
                listener.onUserClick(item)
            }
        }
    }

    override fun bindItem(
        holder: BindingViewHolder<LiveDrawerUserItemBinding>,
        viewType: Int, item: ExtendedSong, position: Int, payload: Any?
    ) {
        // Enabled items report their uid on each bind and hide the song name, while disabled items
        // show it.
        if (item.isEnabled) { listener.onUserShown(item.uid) }
        holder.binding.userName.text = item.userName
        holder.binding.songName.visibility =
            if (item.isEnabled) View.GONE else View.VISIBLE
        AvatarLoader.loadAvatar(item, glide, holder.binding.userAvatar)
        AvatarLoader.loadLevel(item, glide, holder.binding.userLevel)
        AvatarLoader.loadRole(item, holder.binding.userRole)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
    : BindingViewHolder<LiveDrawerUserItemBinding> {
        val binding = LiveDrawerUserItemBinding.inflate(
            parent.inflater(),
            parent, false)
        val holder = BindingViewHolder(binding, this)
        binding.root.setOnClickListener(holder)
        binding.userAvatar.setOnClickListener(holder)
        return holder
    }
}
