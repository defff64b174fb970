package app.download3

import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource

/**
 * A portion of the large file representing a segment.
 */
class Segment(
        private val index: Long,
        private val start: Long,
        private val end: Long,
        var current: Long) {

    // Amount of the segment downloaded
    val downloaded: Long
        get() = current - start

    // True if the segment downloaded
    val isComplete: Boolean
        get() = current - end == 1L

    // The http header range for the request sent to the server
    val rangeHeader: Map<String, String>
        get() = mapOf("Range" to "bytes=$current-$end")

    // Amount of the segment not yet downloaded
    val remaining: Long
        get() = end - current + 1

    /**
     * Byte position within the file where this segment's record is stored. Each record takes up
     * 4 longs: index, start, end and current.
     */
    val offset: Long
        get() = StructureFileLayout.offsets.baseOffset() + index * (4 * java.lang.Long.BYTES)

    /**
     * Writes the fields in the same order that create reads them back, so changing this order
     * breaks stored records. Four longs take 32 bytes, which matches the stride used by offset.
     */
    fun writeTo(sink: BufferedSink): Segment {
        sink.writeLong(index)
        sink.writeLong(start)
        sink.writeLong(end)
        sink.writeLong(current)

        return this
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Segment) return false

        if (index != other.index) return false
        if (start != other.start) return false
        if (end != other.end) return false
        if (current != other.current) return false

        return true
    }

    override fun hashCode(): Int {
        var result = index.hashCode()
        result = 31 * result + start.hashCode()
        result = 31 * result + end.hashCode()
        result = 31 * result + current.hashCode()
        return result
    }

    override fun toString(): String {
        return "Segment(index=$index, start=$start, end=$end, current=$current)"
    }

    companion object {

        @JvmName("create")
        fun create(source: BufferedSource): Segment {
            val buffer = Buffer()
            // Reads exactly one record: 4 longs of 8 bytes each, so 32 bytes.
            source.readFully(buffer, (4 * java.lang.Long.BYTES).toLong())

            // The arguments are read in writeTo order: index, start, end, current.
            return Segment(
                    buffer.readLong(),
                    buffer.readLong(),
                    buffer.readLong(),
                    buffer.readLong()
            )
        }
    }
}
