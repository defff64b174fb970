package com.app.hero.ui.page.live.audience

/**
 * Rows match by id (the request's timestamp); contents compare with the full equals of LiveUserSong.
 */
object LiveUserSongDiffCallback : androidx.recyclerview.widget.DiffUtil.ItemCallback<LiveUserSong>() {
  override fun areItemsTheSame(oldItem: LiveUserSong, newItem: LiveUserSong): Boolean {
    return oldItem.timestamp == newItem.timestamp
  }

  override fun areContentsTheSame(oldItem: LiveUserSong, newItem: LiveUserSong): Boolean {
    return oldItem == newItem
  }
}
