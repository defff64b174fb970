/*
 * Wraps any object as a SongItem2 whose equality and hash depend only on that object, so wrappers
 * of equal sources count as the same song.
 */
package app.download2

import app.emoji.bean.SongItem2

class SongWrapper(val source: Any) : SongItem2() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other !is SongWrapper) return false

        if (source != other.source) return false

        return true
    }

    override fun hashCode(): Int {
        return source.hashCode()
    }

    override fun toString(): String {
        return "SongWrapper(source=$source)"
    }
}
