package app.io

/**
 * One piece of a buffer: bytes [pos, limit) of data, linked in a circular list through next and
 * prev. A shared segment's data is also read elsewhere (a byte string's array), so it is never
 * pooled or written; owner says whether this segment may append to data.
 */
class Segment(
    @JvmField val data: ByteArray,
    @JvmField var pos: Int,
    @JvmField var limit: Int,
    @JvmField var shared: Boolean,
    @JvmField var owner: Boolean,
) {
    @JvmField var next: Segment? = null

    @JvmField var prev: Segment? = null

    /** An empty segment of its own SIZE bytes. */
    constructor() : this(ByteArray(SIZE), pos = 0, limit = 0, shared = false, owner = true)

    /** Links [segment] right after this one and returns it. */
    fun append(segment: Segment): Segment {
        segment.prev = this
        segment.next = next
        next!!.prev = segment
        next = segment
        return segment
    }

    companion object {
        /** The size of every segment's array. */
        const val SIZE = 8192
    }
}
