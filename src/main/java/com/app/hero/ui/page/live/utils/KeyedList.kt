package com.app.hero.ui.page.live.utils

/**
 * An ordered list whose entries are also found by key (a room's song queue keyed by queue id).
 * Every access locks on the list, so engine callbacks on other threads may touch it.
 */
class KeyedList<K, V>(private val keyOf: (V) -> K) : Iterable<V> {
    private val keys = ArrayList<K>()
    private val values = HashMap<K, V>()

    val size: Int get() = synchronized(this) { keys.size }

    /** Adds the entry at the end, or replaces the value in place when the key is already there. */
    fun put(key: K, value: V) = synchronized(this) {
        if (values.put(key, value) == null) keys.add(key)
    }

    /** Inserts the entry at [index] (clamped to the list), moving an existing key there. */
    fun insertAt(key: K, value: V, index: Int) = synchronized(this) {
        if (values.put(key, value) != null) keys.remove(key)
        keys.add(index.coerceIn(0, keys.size), key)
    }

    fun getByKey(key: K): V? = synchronized(this) { values[key] }

    fun findByKey(key: K): V? = getByKey(key)

    fun removeByKey(key: K): V? = synchronized(this) {
        values.remove(key)?.also { keys.remove(key) }
    }

    /** Moves the entry to [index]; null when the key is not in the list. */
    fun moveKey(key: K, index: Int): V? = synchronized(this) {
        val value = values[key] ?: return null
        keys.remove(key)
        keys.add(index.coerceIn(0, keys.size), key)
        value
    }

    fun replaceAllWith(list: List<V>) = synchronized(this) {
        keys.clear()
        values.clear()
        list.forEach { put(keyOf(it), it) }
    }

    fun removeWhere(predicate: (V) -> Boolean) = synchronized(this) {
        keys.removeAll { key -> predicate(values.getValue(key)).also { if (it) values.remove(key) } }
    }

    fun clear() = synchronized(this) {
        keys.clear()
        values.clear()
    }

    fun toList(): List<V> = synchronized(this) { keys.map { values.getValue(it) } }

    override fun iterator(): Iterator<V> = toList().iterator()
}
