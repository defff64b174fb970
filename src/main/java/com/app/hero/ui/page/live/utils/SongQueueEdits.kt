package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong
import com.app.hero.model.VersionedList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

// The room queue's edits as the engine's callbacks make them. Each edit publishes a new
// VersionedList snapshot (next version) into the flow, so collectors of the queue see it.

val <T : LiveSong> MutableStateFlow<VersionedList<T>>.size: Int get() = value.size

fun <T : LiveSong> MutableStateFlow<VersionedList<T>>.count(predicate: (T) -> Boolean): Int = value.count(predicate)

fun <T : LiveSong> MutableStateFlow<VersionedList<T>>.getByKey(key: Long): T? = value.findByKey(key)

/** Adds the song at the end, or replaces the one with the same key where it stands. */
fun <T : LiveSong> MutableStateFlow<VersionedList<T>>.put(key: Long, song: T) {
    update { list ->
        val index = list.indexOfFirst { it.timestamp == key }
        val items = list.toMutableList()
        if (index < 0) items.add(song) else items[index] = song
        VersionedList(items, list.version + 1)
    }
}

/** Inserts the song at [index] (clamped to the queue), taking out an older entry with that key. */
fun <T : LiveSong> MutableStateFlow<VersionedList<T>>.insertAt(key: Long, song: T, index: Int) {
    update { list ->
        val items = list.filterNot { it.timestamp == key }.toMutableList()
        items.add(index.coerceIn(0, items.size), song)
        VersionedList(items, list.version + 1)
    }
}

/** Moves the song to [index]; null, and no change, when it is not queued. */
fun <T : LiveSong> MutableStateFlow<VersionedList<T>>.moveKey(key: Long, index: Int): T? {
    var moved: T? = null
    update { list ->
        moved = list.findByKey(key)
        val song = moved ?: return@update list
        val items = list.filterNot { it.timestamp == key }.toMutableList()
        items.add(index.coerceIn(0, items.size), song)
        VersionedList(items, list.version + 1)
    }
    return moved
}

fun <T : LiveSong> MutableStateFlow<VersionedList<T>>.replaceAllWith(songs: List<T>) {
    update { list -> VersionedList(songs, list.version + 1) }
}
