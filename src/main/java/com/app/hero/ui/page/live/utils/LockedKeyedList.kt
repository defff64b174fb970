/*
 * Holds values identified by a key function. Reads are delegated straight to the backing list,
 * which is a CopyOnWriteArrayList by default. Each mutating method here runs under the write lock
 * of a lazily created ReentrantReadWriteLock, and no method takes the read lock. Keys are compared
 * with ==, and every lookup scans from the front, so the first match for a key wins.
 */
package com.app.hero.ui.page.live.utils

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReadWriteLock
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import logging.AppLogger

class LockedKeyedList<K, V>(
    private val data : MutableList<V> = CopyOnWriteArrayList(),
    key: (V) -> K
) : List<V> by data {

    private val keyFunction: (V) -> K = key

    private val lock: ReadWriteLock by lazy { ReentrantReadWriteLock() }

    private fun <R> withWriteLock(block: MutableList<V>.() -> R): R = lock.writeLock().withLock { data.block() }

    fun replaceAllWith(list: List<V>) = withWriteLock {
        clear()
        addAll(list)
    }
    /**
     * Takes no lock; over the default CopyOnWriteArrayList it walks a snapshot of the contents.
     */
    fun findByKey(key: K): V? = data.firstOrNull { keyFunction(it) == key }
    /**
     * Replacing moves the entry to the end, so with [a, b, c], putting a new value under b's key
     * gives [a, c, b'].
     */
    fun putByKey(key: K, value: V) {
        withWriteLock {
            val index = indexOfFirst { keyFunction(it) == key }
            if (index >=0) {
                removeAt(index)
            }
            add(value)
        }
    }

    fun removeByKey(key: K): V? = withWriteLock {
        val index = indexOfFirst { keyFunction(it) == key }
        if (index >= 0) {
            removeAt(index)
        } else {
            null
        }
    }

    /**
     * The index is checked against the size before removal, so with [a, b, c], moving a to 2 gives
     * [b, c, a]. An absent key or an out-of-range index returns null.
     */
    fun moveKey(key: K, index: Int): V? = withWriteLock {
        if (index in 0 until size) {
            val r = indexOfFirst { keyFunction(it) == key }
            if (r >= 0) {
                removeAt(r)?.also {
                    add(index, it)
                    return@withWriteLock it
                }
            }
        }else {
            AppLogger.d("move invalid index: $index")
        }
        return@withWriteLock null
    }

    fun clear() = withWriteLock {
        clear()
    }

    fun removeWhere(predicate: (V) -> Boolean): Boolean = withWriteLock {
        val prevSize = size
        removeAll(predicate)
        prevSize != size
    }

    // Inserts only when no item has this key yet and the index is within 0..size; null otherwise.
    fun insertAt(key: K, value: V, index: Int): Unit? = withWriteLock {
        val prevIndex = indexOfFirst { keyFunction(it) == key }
        val containKey = prevIndex >=0
        if (!containKey && index in 0 .. size) {
            add(index, value)
        } else {
            null
        }
    }
}
