package app.download3

import java.io.File
import java.io.RandomAccessFile

/**
 * The tmp file of a segmented download: a header (total length, segment size) followed by one
 * record per [Segment], so that an interrupted download resumes where each segment stopped.
 */
internal class SegmentStructureFile(private val file: File) {

    var segments: List<Segment> = emptyList()
        private set
    private var totalLength = 0L
    private var segmentSize = 0L

    /** Reads the header and every segment record back from the file. */
    fun read() {
        RandomAccessFile(file, "r").use { raf ->
            if (raf.length() < StructureFileLayout.offsets.baseOffset()) return
            totalLength = raf.readLong()
            segmentSize = raf.readLong()
            val count = (raf.length() - StructureFileLayout.offsets.baseOffset()) / (4 * java.lang.Long.BYTES)
            segments = (0 until count).map {
                Segment(raf.readLong(), raf.readLong(), raf.readLong(), raf.readLong())
            }
        }
    }

    /** True when the saved layout was made for the same total length and segment size. */
    fun isValid(totalLength: Long, segmentSize: Long): Boolean =
        segments.isNotEmpty() && this.totalLength == totalLength && this.segmentSize == segmentSize

    /** Splits [totalLength] into segments of [segmentSize] bytes and writes the fresh layout. */
    fun create(totalLength: Long, segmentSize: Long, chunkSize: Long) {
        val size = if (segmentSize > 0) segmentSize else chunkSize
        this.totalLength = totalLength
        this.segmentSize = segmentSize
        val count = (totalLength + size - 1) / size
        segments = (0 until count).map { index ->
            val start = index * size
            Segment(index, start, minOf(start + size, totalLength) - 1, start)
        }
        val buffer = okio.Buffer()
        buffer.writeLong(totalLength)
        buffer.writeLong(segmentSize)
        segments.forEach { it.writeTo(buffer) }
        file.writeBytes(buffer.readByteArray())
    }

    fun downloadedBytes(): Long = segments.sumOf { it.downloaded }

    fun totalBytes(): Long = totalLength
}
