package app.hero.flow

import app.emoji.bean.SongItem2
import app.entity.HostBgMusicEntry
import app.model2.MediaItem

// ─────────────────────────────────────────────────────────────
// MusicItem  —  tagged union
// ─────────────────────────────────────────────────────────────
sealed interface MusicItem {
    /**
     * Every case defaults flag to 0.
     */
    val flag: Int

    data class Recommended(override val music: HostMusicApi.Music, override val flag: Int = 0) : TrackItem
    data class Favorite(override val music: HostMusicApi.Music, override val flag: Int = 0) : TrackItem
    data class BGM(override val music: MediaItem, override val flag: Int = 0) : AudioItem
    data class Record(override val music: MediaItem, override val flag: Int = 0) : AudioItem

    data class History(val music: HostBgMusicEntry, override val flag: Int = 0) : MusicItem
    data class Local(val music: SongItem2, override val flag: Int = 0) : MusicItem

    /**
     * TrackItem and AudioItem let callers read a typed music value without matching each case.
     * History and Local hold other types, so they stay outside both.
     */
    sealed interface TrackItem : MusicItem {
        val music: HostMusicApi.Music
    }
    sealed interface AudioItem : MusicItem {
        val music: MediaItem
    }
}
