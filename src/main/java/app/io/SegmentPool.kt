package app.io

import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.JvmStatic

/**
 * A collection of unused segments.
 * This pool is a thread-safe static singleton, sharded by thread.
 */
object SegmentPool {
	/** The maximum number of bytes to pool per bucket.  */
	private val maxSize: Int = 64 * 1024
	
	/** Singleton sentinel segment to report when a new instance is created by [SegmentPool.take]. */
	private val EMPTY = Segment(ByteArray(0), pos = 0, limit = 0, shared = false, owner = false)
	
	/** The number of shards must be a power of two to make routing cheap. */
	private val bucketCount: Int = (Runtime.getRuntime().availableProcessors() * 2 - 1).takeHighestOneBit()
	
	/** One linked list of pooled segments per shard. */
	private val buckets: Array<AtomicReference<Segment?>> =
		Array(size = bucketCount) { AtomicReference(null) }
	
	/**
	 * Masking works only because bucketCount is a power of two; with 8 buckets, thread id 13 maps
	 * to 13 and 7 = 5.
	 */
	private fun currentBucket(): AtomicReference<Segment?> =
		buckets[(Thread.currentThread().id and (bucketCount - 1L)).toInt()]
	
	@JvmStatic
	fun recycle(segment: Segment) {
		// A pooled segment must be unlinked; otherwise its old neighbours would stay reachable
		// through the pool.
		require(segment.next == null && segment.prev == null)
		
		// Don't pool shared segments.
		if (segment.shared)
			return
		
		val bucket = currentBucket()
		val oldValue = bucket.get()
		
		// A take() is currently in progress on this bucket.
		if (oldValue === EMPTY)
			// EMPTY marks a bucket locked by take(); the segment is dropped rather than waiting.
			return
		
		// The 8192 added per segment caps a bucket at eight segments: at 57344 one more is
		// accepted, at 65536 none.
		val oldByteCount = oldValue?.run { limit } ?: 0
		if (oldByteCount >= maxSize)
			return
		
		segment.next = oldValue
		segment.pos = 0
		// The head's limit holds the total byte count pooled in this bucket.
		segment.limit = oldByteCount + Segment.SIZE
		
		// Another thread changed the bucket in the meantime; drop the segment.
		if (!bucket.compareAndSet(oldValue, segment))
			segment.next = null
	}
	
	@JvmStatic
	fun take(): Segment {
		val bucket = currentBucket()
		// getAndSet(EMPTY) locks the bucket; every branch except the one that found EMPTY must
		// store a value back.
		val first = bucket.getAndSet(EMPTY)
		return when {
			// Another take() holds the lock, so leave the bucket alone and allocate.
			first === EMPTY -> Segment()
			first == null -> {
				// Release the bucket.
				bucket.set(null)
				Segment()
			}
			else -> {
				bucket.set(first.next)
				first.apply {
					next = null
					// limit held the bucket's pooled byte count and must be cleared before reuse.
					limit = 0
				}
			}
		}
	}
}
