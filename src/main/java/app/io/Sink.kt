package app.io

import java.io.Closeable
import java.io.Flushable
import java.io.IOException
import okio.Timeout

/**
 * Receives a stream of bytes.
 */
interface Sink : Closeable, Flushable {
	@Throws(IOException::class)
	override fun close()
	
	/**
	 * Removes `byteCount` bytes from `source` and appends them to this sink.
	 */
	@Throws(IOException::class)
	fun write(source: Buffer, byteCount:Long)
	
	@Throws(IOException::class)
	override fun flush()
	fun timeout(): Timeout
}
