package app.io.internal

import app.io.SegmentedByteString

object SegmentIndex {
    /**
     * The index of the segment that holds byte [pos]: the first segment whose cumulative end
     * offset is past pos.
     */
    fun find(string: SegmentedByteString, pos: Int): Int {
        val ends = string.directory
        var low = 0
        var high = string.segments.size - 1
        while (low <= high) {
            val mid = (low + high) ushr 1
            when {
                ends[mid] <= pos -> low = mid + 1
                else -> high = mid - 1
            }
        }
        return low
    }
}
