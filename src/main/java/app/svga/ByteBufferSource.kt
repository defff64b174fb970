package app.svga

import okio.Buffer
import okio.Source
import okio.Timeout
import java.nio.ByteBuffer
import kotlin.math.min

/**
 * 将 ByteBuffer 包装为数据源，读取范围以创建时的 limit 为界
 */
internal class ByteBufferSource(private val buffer: ByteBuffer): Source {
    private var closed: Boolean = false
    /**
     * The end is fixed at construction. read narrows the buffer's own limit on every read, so only
     * this field keeps the original bound.
     */
    private val limit = buffer.limit()

    override fun read(sink: Buffer, byteCount: Long): Long {
        require(byteCount >= 0) { "byteCount < 0: $byteCount" }
        check(!closed) { "closed" }

        val remaining = limit - buffer.position()
        // Returns -1 once the position reaches the construction-time limit.
        if (remaining <= 0) return -1

        // With 100 bytes left and byteCount 8192, exactly 100 bytes are exposed.
        val toRead = min(byteCount.toInt(), remaining)

        // 限制本次写入 sink 的字节数
        buffer.limit(buffer.position() + toRead)
        val written = sink.write(buffer)

        return written.toLong()
    }

    override fun close() {
        closed = true
    }

    override fun timeout(): Timeout = Timeout.NONE
}
