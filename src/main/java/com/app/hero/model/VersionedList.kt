package com.app.hero.model

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * A snapshot of the room's song queue, keyed by each song's timestamp (its queue id). Changes
 * never touch a snapshot: they publish a new one with the next version into the state flow that
 * holds it.
 */
class VersionedList<T : LiveSong>(items: List<T>, val version: Int = 0) : AbstractList<T>() {
    private val items: List<T> = items.toList()

    override val size: Int get() = items.size

    override fun get(index: Int): T = items[index]

    fun findByKey(key: Long): T? = items.firstOrNull { it.timestamp == key }

    fun removing(predicate: (T) -> Boolean): VersionedList<T> =
        VersionedList(items.filterNot(predicate), version + 1)
}

operator fun <T : LiveSong> MutableStateFlow<VersionedList<T>>.get(key: Long): T? = value.findByKey(key)

fun <T : LiveSong> MutableStateFlow<VersionedList<T>>.findByKey(key: Long): T? = value.findByKey(key)

fun <T : LiveSong> MutableStateFlow<VersionedList<T>>.filter(predicate: (T) -> Boolean): List<T> =
    value.filter(predicate)

/** Removes the song with that key and returns it, or null when it is not queued. */
fun <T : LiveSong> MutableStateFlow<VersionedList<T>>.removeByKey(key: Long): T? {
    var removed: T? = null
    update { list ->
        removed = list.findByKey(key)
        if (removed == null) list else list.removing { it.timestamp == key }
    }
    return removed
}

fun <T : LiveSong> MutableStateFlow<VersionedList<T>>.removeWhere(predicate: (T) -> Boolean) {
    update { list -> if (list.none(predicate)) list else list.removing(predicate) }
}

fun <T : LiveSong> MutableStateFlow<VersionedList<T>>.clear() {
    update { list -> if (list.isEmpty()) list else list.removing { true } }
}
