package app.io

import android.util.Base64
import java.security.MessageDigest

/**
 * An immutable run of bytes. Subclasses that keep their bytes elsewhere (SegmentedByteString)
 * override every member that reads them.
 */
open class ByteString(@JvmField val data: ByteArray) {

    /** The cached hash; 0 until hashCode() has computed it. */
    @Transient
    @JvmField
    var hashCode: Int = 0

    open val size: Int
        get() = data.size

    open fun getByte(pos: Int): Byte = data[pos]

    open fun digest(algorithm: String): ByteString =
        ByteString(MessageDigest.getInstance(algorithm).digest(data))

    /** Whether bytes [offset, offset + byteCount) equal those of [other] from [otherOffset]. */
    open fun rangeEquals(offset: Int, other: ByteString, otherOffset: Int, byteCount: Int): Boolean =
        other.rangeEquals(otherOffset, data, offset, byteCount)

    /** Whether bytes [offset, offset + byteCount) equal those of [other] from [otherOffset]. */
    open fun rangeEquals(offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int): Boolean =
        offset >= 0 && offset <= data.size - byteCount &&
            otherOffset >= 0 && otherOffset <= other.size - byteCount &&
            arrayRangeEquals(data, offset, other, otherOffset, byteCount)

    /** A copy of the bytes. */
    open fun toByteArray(): ByteArray = data.copyOf()

    /** The bytes without a copy where this string holds them in one array. */
    open fun internalArray(): ByteArray = data

    /** Appends bytes [offset, offset + byteCount) to [buffer], sharing this string's array. */
    open fun write(buffer: Buffer, offset: Int, byteCount: Int) {
        checkOffsetAndCount(data.size.toLong(), offset.toLong(), byteCount.toLong())
        if (byteCount == 0) return
        val segment = Segment(data, pos = offset, limit = offset + byteCount, shared = true, owner = false)
        val head = buffer.head
        if (head == null) {
            segment.prev = segment
            segment.next = segment
            buffer.head = segment
        } else {
            head.prev!!.append(segment)
        }
        buffer.size += byteCount
    }

    open fun base64(): String = Base64.encodeToString(data, Base64.NO_WRAP)

    open fun hex(): String = data.joinToString("") { "%02x".format(it.toInt() and 0xff) }

    /** This string with A–Z turned to a–z; the same instance when there is none. */
    open fun toAsciiLowercase(): ByteString {
        if (data.none { it in 'A'.code.toByte()..'Z'.code.toByte() }) return this
        return ByteString(ByteArray(data.size) { i ->
            val b = data[i]
            if (b in 'A'.code.toByte()..'Z'.code.toByte()) (b + ('a' - 'A')).toByte() else b
        })
    }

    override fun equals(other: Any?): Boolean = when {
        other === this -> true
        other is ByteString -> other.size == data.size && other.rangeEquals(0, data, 0, data.size)
        else -> false
    }

    override fun hashCode(): Int {
        val result = hashCode
        if (result != 0) return result
        return data.contentHashCode().also { hashCode = it }
    }

    override fun toString(): String = if (data.isEmpty()) "[size=0]" else "[hex=${hex()}]"

    companion object {
        @JvmField
        val EMPTY: ByteString = ByteString(ByteArray(0))
    }
}

/** Throws when [offset, offset + byteCount) does not lie within [0, size). */
internal fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
    if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
        throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
    }
}

/** Whether a[aOffset ...] and b[bOffset ...] hold the same byteCount bytes. */
internal fun arrayRangeEquals(a: ByteArray, aOffset: Int, b: ByteArray, bOffset: Int, byteCount: Int): Boolean {
    for (i in 0 until byteCount) {
        if (a[i + aOffset] != b[i + bOffset]) return false
    }
    return true
}
