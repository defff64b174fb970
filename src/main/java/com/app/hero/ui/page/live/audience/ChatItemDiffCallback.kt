/*
 * Diffs audience rows: two rows are the same when their uid matches. Their contents match only
 * when both are IncompleteLiveUser or both are RoomUser and the two are equal.
 */
package com.app.hero.ui.page.live.audience

import androidx.recyclerview.widget.DiffUtil
import com.app.hero.model.ExtendedSong
import com.app.hero.ui.page.live.utils.IncompleteLiveUser
import com.app.hero.ui.page.live.utils.RoomUser

object ChatItemDiffCallback : DiffUtil.ItemCallback<ExtendedSong>() {
  override fun areContentsTheSame(oldItem: ExtendedSong, newItem: ExtendedSong): Boolean {
    return when {
      // Any other pairing, mixed types included, counts as changed, so the row binds again.
      oldItem is IncompleteLiveUser && newItem is IncompleteLiveUser -> oldItem == newItem
      oldItem is RoomUser && newItem is RoomUser -> oldItem == newItem
      else -> false
    }
  }

  override fun areItemsTheSame(oldItem: ExtendedSong, newItem: ExtendedSong): Boolean {
    return oldItem.uid == newItem.uid
  }
}
