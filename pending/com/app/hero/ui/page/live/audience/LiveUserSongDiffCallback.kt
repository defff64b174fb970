package com.app.hero.ui.page.live.audience

/**
 * Rows match by id; contents compare with the full equals of LiveUserSong.
 */
object LiveUserSongDiffCallback : androidx.recyclerview.widget.DiffUtil.ItemCallback<LiveUserSong>() {
  override fun areItemsTheSame(oldItem: LiveUserSong, newItem: LiveUserSong): Boolean {
    return oldItem.id == newItem.id
  }

  override fun areContentsTheSame(oldItem: LiveUserSong, newItem: LiveUserSong): Boolean {
    return oldItem == newItem
  }
}
