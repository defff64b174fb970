/*
 * Presents bytes held across several arrays as one ByteString without joining them. In directory,
 * entry i is where segment i ends in the string, and entry segments.size + i is where its bytes
 * start in its own array. Lookups find the segment with SegmentIndex.find, then turn the string
 * position into an index in that array. Operations with no segment-aware version first copy
 * everything into a contiguous ByteString.
 */
package app.io

import java.security.MessageDigest
import app.io.internal.SegmentIndex

/**
 * An immutable byte string whose bytes are spread over several byte arrays (segments).
 */
class SegmentedByteString(
	@Transient val segments: Array<ByteArray>,
	/**
	 * The first [segments].size entries hold each segment's cumulative end offset in this string;
	 * the following entries hold each segment's start position within its array.
	 */
	@Transient val directory: IntArray,
) : ByteString(ByteString.EMPTY.data) {
	
	/**
	 * The last end offset is the total length; for segments ending at 3 and 8 the size is 8.
	 */
	override val size: Int
		get() = directory[segments.size - 1]
	
	override fun digest(algorithm: String): ByteString {
		val digest = MessageDigest.getInstance(algorithm)
		var s = 0
		for (i in segments.indices) {
			val segmentPos = directory[segments.size + i]
			val nextSegmentOffset = directory[i]
			// nextSegmentOffset - s is this segment's length, because s holds the previous
			// segment's end offset.
			digest.update(segments[i], segmentPos, nextSegmentOffset - s)
			s = nextSegmentOffset
		}
		return ByteString(digest.digest())
	}
	
	override fun getByte(pos: Int): Byte {
		checkOffsetAndCount(directory[segments.size - 1].toLong(), pos.toLong(), 1L)
		val segment = SegmentIndex.find(this, pos)
		// Example: with ends 3 and 8, pos 5 is in segment 1, which starts at string offset 3. The
		// byte is therefore at that segment's start position plus 2.
		val segmentPos = if (segment == 0) 0 else directory[segment - 1]
		val segmentOffset = directory[segments.size + segment]
		return segments[segment][pos - segmentPos + segmentOffset]
	}
	
	override fun rangeEquals(
		offset: Int,
		other: ByteString,
		otherOffset: Int,
		byteCount: Int,
	): Boolean {
		// An out-of-range request on this side returns false instead of throwing.
		if (offset < 0 || offset > size - byteCount) {
			return false
		}
		
		// Go through the segments and do byte checks until we don't find a match.
		var i = SegmentIndex.find(this, offset)
		var x = offset
		var y = otherOffset
		while (x < offset + byteCount) {
			val segmentOffset = if (i == 0) 0 else directory[i - 1]
			val segmentSize = directory[i] - segmentOffset
			// n is what remains of this segment, capped at the end of the compared range, so each
			// pass compares one segment's piece.
			val n = minOf(offset + byteCount, segmentSize + segmentOffset) - x
			val target = directory[segments.size + i]
			if (!other.rangeEquals(y, segments[i], target + (x - segmentOffset), n)) {
				return false
			}
			// Both cursors advance together, and i moves on because the next piece starts at the
			// next segment's beginning.
			y += n
			x += n
			++i
		}
		
		return true
	}
	
	override fun rangeEquals(
		offset: Int,
		other: ByteArray,
		otherOffset: Int,
		byteCount: Int,
	): Boolean {
		// Both ranges are checked here, so a bad offset on either side returns false.
		if (offset < 0 || offset > size - byteCount ||
			otherOffset < 0 || otherOffset > other.size - byteCount
		) {
			return false
		}
		
		// Go through the segments and do byte checks until we don't find a match.
		var i = SegmentIndex.find(this, offset)
		var x = offset
		var y = otherOffset
		while (x < offset + byteCount) {
			val segmentOffset = if (i == 0) 0 else directory[i - 1]
			val segmentSize = directory[i] - segmentOffset
			val n = minOf(offset + byteCount, segmentSize + segmentOffset) - x
			val target = directory[segments.size + i]
			if (!arrayRangeEquals(segments[i], target + (x - segmentOffset), other, y, n)) {
				return false
			}
			y += n
			x += n
			++i
		}
		
		return true
	}
	
	// The result is cached in hashCode; 0 means not computed yet.
	override fun hashCode(): Int {
		// Computes 31 * result + byte over every byte in order, starting from 1, as for one
		// contiguous array. A true hash of 0 is simply recomputed on each call.
		var result = hashCode
		if (result == 0) {
			result = 1
			var s = 0
			for (i in segments.indices) {
				val segmentPos = directory[segments.size + i]
				val s2 = directory[i]
				val seg = segments[i]
				var j = segmentPos
				// Only the segment's length, s2 - s, is read, beginning at its start position.
				val limit = segmentPos + (s2 - s)
				while (j < limit) {
					result *= 31
					result += seg[j]
					++j
				}
				s = s2
			}
			hashCode = result
		}
		return result
	}
	
	/** Returns a copy of this collection as a contiguous byte array. */
	override fun toByteArray(): ByteArray {
		val result = ByteArray(size)
		var resultPos = 0
		var segmentDirIndex = 0
		while (segmentDirIndex < segments.size) {
			val segmentPos = directory[segments.size + segmentDirIndex]
			val nextSegmentIndex = directory[segmentDirIndex]
			// The segment's length is its end offset minus the previous segment's end offset, or
			// minus 0 for the first segment.
			val segmentSize = nextSegmentIndex - segmentDirIndex.let {
				if (it == 0) 0 else directory[it - 1]
			}
			segments[segmentDirIndex].copyInto(
				destination = result,
				destinationOffset = resultPos,
				startIndex = segmentPos,
				endIndex = segmentPos + segmentSize
			)
			resultPos += segmentSize
			segmentDirIndex++
		}
		return result
	}
	
	override fun internalArray(): ByteArray = toByteArray()
	
	/**
	 * Appends the range to buffer as segments that point into the existing arrays, without copying
	 * bytes.
	 */
	override fun write(buffer: Buffer, offset: Int, byteCount: Int) {
		val byteCountNumber: Int = offset + byteCount
		var pos = offset
		var i = SegmentIndex.find(this, offset)
		while (pos < byteCountNumber) {
			val segmentPos = if (i == 0) 0 else directory[i - 1]
			val segmentSize = directory[i] - segmentPos
			val n = minOf(byteCountNumber, segmentSize + segmentPos) - pos
			val segmentOffset = directory[segments.size + i]
			// With shared = true and owner = false, the buffer does not own the array, and
			// SegmentPool.recycle returns early for shared segments.
			val tail = Segment(
				segments[i], pos = segmentOffset + (pos - segmentPos),
				limit = segmentOffset + (pos - segmentPos) + n,
				shared = true, owner = false,
			)
			buffer.head.let { head ->
				if (head == null) {
					tail.prev = tail
					tail.next = tail
					buffer.head = tail
				} else {
					// Otherwise the segment is appended after head.prev, which is the tail of the
					// circular list.
					buffer.head!!.prev!!.append(tail)
				}
			}
			pos += n
			i++
		}
		// The size grows once by the whole count, after every piece is linked.
		buffer.size += byteCount
	}
	
	private fun writeReplace(): Any {
		// Serialized as a plain ByteString holding a copy of the bytes.
		return toByteString()
	}
	
	private fun toByteString(): ByteString = ByteString(toByteArray())
	/**
	 * These copy all bytes first, then delegate to the contiguous implementation.
	 */
	override fun base64(): String = toByteString().base64()
	override fun hex(): String = toByteString().hex()
	override fun toAsciiLowercase(): ByteString = toByteString().toAsciiLowercase()
	override fun equals(other: Any?): Boolean = when {
		other === this -> true
		// Equal to any ByteString with the same size and bytes, whatever its segment layout.
		other is ByteString && other.size == size && rangeEquals(0, other, 0, size) -> true
		else -> false
	}
	
	override fun toString(): String = toByteString().toString()
}
