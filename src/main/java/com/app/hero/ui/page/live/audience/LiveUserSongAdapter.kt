/*
 * Shows a paged list of LiveUserSong rows in LiveSongItemBinding views, with
 * LiveUserSongDiffCallback deciding item changes. onCreateViewHolder gives each holder this
 * adapter as its ItemClickListener and registers it on the row, avatar and honor views, so clicks
 * come back into onItemClick and onChildClick. Those look up the item by position and forward it
 * to the Listener, while bindItem fills the row and reports enabled users.
 */
package com.app.hero.ui.page.live.audience

import android.graphics.drawable.Animatable
import android.view.View
import android.view.ViewGroup
import app.hero.util.AvatarLoader
import app.hero.util.inflater
import app.live.databinding.LiveSongItemBinding
import app.paging2.ItemViewHolder
import app.paging2.PagingListAdapter
import com.app.hero.model.ExtendedSong
import com.app.hero.ui.R
import loadmore.BindingViewHolder

class LiveUserSongAdapter(private val glide: com.bumptech.glide.RequestManager,
                          private val listener: Listener):
    PagingListAdapter<LiveUserSong, BindingViewHolder<LiveSongItemBinding>>(
        LiveUserSongDiffCallback
    ), ItemViewHolder.ItemClickListener
{
    // Adds song and honor clicks to the AudienceCallback calls used for user clicks and shown
    // users.
    interface Listener : AudienceCallback {
        fun onSongClick(item: ExtendedSong, position: Int, lastIndex: Int)
        fun onSongHonorClick(iid: Long)
    }

    override fun onItemClick(view: View, position: Int) {
        // Negative positions are dropped, as is a position whose getItem returns null, so no
        // callback fires for them.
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
            // The honor badge passes the item's timestamp as the iid, and any child id other than
            // these two does nothing.
            R.id.song_honor ->
                listener.onSongHonorClick(item.timestamp)
            R.id.user_avatar -> {
                listener.onUserClick(item)
            }
        }
    }

    override fun bindItem(
        holder: BindingViewHolder<LiveSongItemBinding>, viewType: Int,
        item: LiveUserSong, position: Int, payload: Any?) {
        // Runs on every bind, so a row bound again reports the same uid again.
        if (item.isEnabled) { listener.onUserShown(item.uid) }
        // Index is zero-based, so index 0 shows as 1.
        holder.binding.index.text = (item.index + 1).toString()
        holder.binding.userName.text = item.userName
        holder.binding.offlineTag.visibility =
            if (item.isOffline) View.VISIBLE else View.GONE
        AvatarLoader.loadAvatar(item, glide, holder.binding.userAvatar)
        AvatarLoader.loadLevel(item, glide, holder.binding.userLevel)
        AvatarLoader.loadRole(item, holder.binding.userRole)
        holder.binding.youtubeTag.visibility =
            if (item.isOnline) View.VISIBLE else View.GONE
        holder.binding.songName.text = holder.getFormattedString(
            R.string.guillemets_format, item.name)
        // A count of 3 shows the badge as x3, while zero or less hides it and leaves its text
        // unset.
        holder.binding.songHonor.visibility =
            if (item.priorityCount > 0) View.VISIBLE else View.GONE
        if (holder.binding.songHonor.visibility == View.VISIBLE) {
            holder.binding.songHonor.text = "x${item.priorityCount}"
        }
        // Only the first row shows the wave, and its drawable is started only if it is Animatable.
        holder.binding.songWave.visibility =
            if (position == 0) View.VISIBLE else View.GONE

        if (holder.binding.songWave.visibility == View.VISIBLE) {
            (holder.binding.songWave.drawable as? Animatable)?.start()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
    : BindingViewHolder<LiveSongItemBinding> {
        val binding = LiveSongItemBinding.inflate(
            parent.inflater(),
            parent, false)
        val holder = BindingViewHolder(binding, this)
        binding.root.setOnClickListener(holder)
        binding.userAvatar.setOnClickListener(holder)
        binding.songHonor.setOnClickListener(holder)
        return holder
    }
}
