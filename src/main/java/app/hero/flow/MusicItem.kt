/*
 * Models one row of a music list as a sealed set of six data classes, each with an Int bitfield
 * flag. Two rows wrap HostMusicApi.Music through TrackItem, two wrap MediaItem through AudioItem,
 * and two hold their own entry types directly. withFlag never mutates a row; it returns a copy
 * with one bit changed, so rows stay immutable and compare by value.
 */
package app.hero.flow

import app.emoji.bean.SongItem2
import app.entity.HostBgMusicEntry
import app.model2.MediaItem

// ─────────────────────────────────────────────────────────────
// MusicItem  —  tagged union
// ─────────────────────────────────────────────────────────────
sealed interface MusicItem {
    val flag: Int

    data class RecommendedItem(override val music: HostMusicApi.Music, override val flag: Int = 0) : TrackItem
    data class FavoriteItem(override val music: HostMusicApi.Music, override val flag: Int = 0) : TrackItem
    data class BgmItem(override val music: MediaItem, override val flag: Int = 0) : AudioItem
    data class RecordItem(override val music: MediaItem, override val flag: Int = 0) : AudioItem

    data class HistoryItem(val music: HostBgMusicEntry, override val flag: Int = 0) : MusicItem
    data class LocalItem(val music: SongItem2, override val flag: Int = 0) : MusicItem

    /**
     * A copy of this row with the flag bit (1 checked, 2 playing) set when on, cleared otherwise.
     */
    fun withFlag(bit: Int, on: Boolean): MusicItem {
        // With flag 3 and bit 2, turning it off gives 3 and ~2 = 1, and turning it back on gives 1
        // or 2 = 3; other bits are left unchanged.
        val value = if (on) flag or bit else flag and bit.inv()
        // This when is exhaustive over the sealed hierarchy, so a new subtype without a branch
        // here will not compile.
        return when (this) {
            is RecommendedItem -> copy(flag = value)
            is FavoriteItem -> copy(flag = value)
            is BgmItem -> copy(flag = value)
            is RecordItem -> copy(flag = value)
            is HistoryItem -> copy(flag = value)
            is LocalItem -> copy(flag = value)
        }
    }

    /**
     * Lets callers read music from either track row without knowing which of the two it is.
     */
    sealed interface TrackItem : MusicItem {
        val music: HostMusicApi.Music
    }
    sealed interface AudioItem : MusicItem {
        val music: MediaItem
    }
}
