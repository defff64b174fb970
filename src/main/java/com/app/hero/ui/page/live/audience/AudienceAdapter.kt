/*
 * Shows paged audience entries as rows with name, avatar, level and vehicle image, and sends
 * clicks back to the listener. onCreateViewHolder hooks the row root and the vehicle view to the
 * holder. The holder calls onItemClick or onChildClick with the adapter position, and each of
 * those looks up the item and calls the listener. bindItem also reports every enabled entry as
 * shown.
 */
package com.app.hero.ui.page.live.audience

import android.view.View
import android.view.ViewGroup
import app.live.databinding.LiveDrawerCarItemBinding
import app.hero.util.AvatarLoader
import app.hero.util.inflater
import app.paging2.ItemViewHolder
import app.paging2.PagingListAdapter
import com.app.hero.model.ExtendedSong
import com.app.hero.ui.R
import com.bumptech.glide.RequestManager
import loadmore.BindingViewHolder

class AudienceAdapter(
  private val glide: RequestManager,
  private val listener: AudienceListener,
) : PagingListAdapter<ExtendedSong, BindingViewHolder<LiveDrawerCarItemBinding>>(ChatItemDiffCallback), ItemViewHolder.ItemClickListener {
  interface AudienceListener : AudienceCallback {
    fun onVehicleClick(user: ExtendedSong)
  }

  override fun onItemClick(view: View, position: Int) {
    // A null item at this position drops the click.
    val item = getItem(position) ?: return
    listener.onUserClick(item)
  }

  override fun onChildClick(view: View, position: Int) {
    val item = getItem(position) ?: return
    // Only the vehicle view is matched here; clicks on other child ids do nothing.
    when (view.id) {
      R.id.user_vehicle -> listener.onVehicleClick(item)
    }
  }

  override fun bindItem(holder: BindingViewHolder<LiveDrawerCarItemBinding>, viewType: Int, item: ExtendedSong, position: Int, payload: Any?) {
    // This runs on every bind, so a row that binds again reports the same uid again.
    if (item.isEnabled) {
      listener.onUserShown(item.uid)
    }
    holder.binding.apply {
      userName.text = item.userName
      AvatarLoader.loadAvatar(item, glide, userAvatar)
      AvatarLoader.loadLevel(item, glide, userLevel)
      glide.load(item.subtitle).into(userVehicle)
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<LiveDrawerCarItemBinding> {
    val binding = LiveDrawerCarItemBinding.inflate(parent.inflater(), parent, false)
    val holder = BindingViewHolder(binding, this)
    binding.root.setOnClickListener(holder)
    binding.userVehicle.setOnClickListener(holder)
    return holder
  }
}
