package app.download3

/**
 * Layout of a segmented download's tmp structure file: a header of two longs (total length and
 * segment size), then one 32-byte record per segment (see [Segment.writeTo]).
 */
internal object StructureFileLayout {

    val offsets = Offsets

    object Offsets {
        /** Byte position where the first segment record starts, right after the header. */
        fun baseOffset(): Long = 2L * java.lang.Long.BYTES
    }
}
