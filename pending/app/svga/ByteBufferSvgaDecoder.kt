package app.svga

import fg.l_2
import n8.h_2
import n8.j_2
import p8.v_2
import java.nio.ByteBuffer

/**
 * ByteBuffer SVGA 解码器
 *
 * Decodes raw SVGA binary data from a [ByteBuffer] to an SVGA entity.
 */
internal class ByteBufferSvgaDecoder : j_2<ByteBuffer, l_2> {

    override fun a(
        source: ByteBuffer,
        width: Int,
        height: Int,
        options: h_2
    ): v_2<l_2> {
        // Taken before wrapping, as remaining() from the buffer's current position.
        val sourceSize = source.size
        val buffer = source.toSource()
        return decodeSource(buffer, sourceSize, options)
    }

    override fun b(source: ByteBuffer, options: h_2): Boolean {
        // This always returns false for ByteBuffer, while the File and stream decoders return
        // true.
        return false
    }
}
