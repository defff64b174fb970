/*
 * Tells DiffUtil how to match MusicItem entries between two list versions. Items of different
 * subtypes never match, and each subtype is keyed by its own field.
 */
package app.hero.flow

import androidx.recyclerview.widget.DiffUtil

object HostMusicDiffCallback : DiffUtil.ItemCallback<MusicItem>() {
    override fun areItemsTheSame(oldItem: MusicItem, newItem: MusicItem): Boolean {
        return when {
            oldItem is MusicItem.BgmItem && newItem is MusicItem.BgmItem -> {
                oldItem.music.path == newItem.music.path
            }
            oldItem is MusicItem.FavoriteItem && newItem is MusicItem.FavoriteItem -> {
                oldItem.music.id == newItem.music.id
            }
            oldItem is MusicItem.RecommendedItem && newItem is MusicItem.RecommendedItem -> {
                oldItem.music.id == newItem.music.id
            }
            oldItem is MusicItem.RecordItem && newItem is MusicItem.RecordItem -> {
                oldItem.music.path == newItem.music.path
            }
            // History entries match by name, so two entries with the same name count as one item.
            oldItem is MusicItem.HistoryItem && newItem is MusicItem.HistoryItem -> {
                oldItem.music.name == newItem.music.name
            }
            oldItem is MusicItem.LocalItem && newItem is MusicItem.LocalItem -> {
                oldItem.music.url == newItem.music.url
            }
            else -> false
        }
    }

    /**
     * Runs only for matched pairs; false makes DiffUtil report that position as changed.
     */
    override fun areContentsTheSame(oldItem: MusicItem, newItem: MusicItem): Boolean {
        return oldItem == newItem
    }
}
