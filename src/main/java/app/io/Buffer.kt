package app.io

/**
 * Bytes held in a circular list of segments: head is the first segment (null when empty) and
 * size counts the bytes of all of them.
 */
class Buffer {
    @JvmField var head: Segment? = null

    @JvmField var size: Long = 0L
}
