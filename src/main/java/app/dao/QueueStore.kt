package app.dao

import com.welrafen.okelive.QueueSong

/**
 * The song queue of the room being joined, as the engine last listed it. It lives in memory for
 * the live SDK's lifetime: a new room clears it, the engine's list replaces its rows.
 */
class QueueStore {
    private val rows = mutableListOf<QueueSong>()

    private var roomId = 0

    @Synchronized
    fun replaceAll(songs: Array<QueueSong>?) {
        rows.clear()
        songs?.let { rows.addAll(it) }
    }

    /** Drops the rows kept for another room than [roomId]. */
    @Synchronized
    fun clearRoom(roomId: Int) {
        if (this.roomId != roomId) rows.clear()
        this.roomId = roomId
    }

    @Synchronized
    fun loadQueue(roomId: Int): List<QueueSong> = if (roomId == this.roomId) rows.toList() else emptyList()

    /** Songs already sung are not kept: the engine lists only those still queued. */
    fun loadPlayed(roomId: Int): List<QueueSong> = emptyList()

    /** The rows live in memory only, so there is nothing to write out. */
    fun sync() = Unit
}
