package app.svga

import com.opensource.svgaplayer.SVGAVideoEntity
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import java.nio.ByteBuffer

/**
 * ByteBuffer SVGA 解码器
 *
 * Decodes raw SVGA binary data from a [ByteBuffer] to an SVGA entity.
 */
internal class ByteBufferSvgaDecoder : ResourceDecoder<ByteBuffer, SVGAVideoEntity> {

    override fun decode(
        source: ByteBuffer,
        width: Int,
        height: Int,
        options: Options
    ): Resource<SVGAVideoEntity> {
        // Taken before wrapping, as remaining() from the buffer's current position.
        val sourceSize = source.size
        val buffer = source.toSource()
        return decodeSource(buffer, sourceSize, options)
    }

    override fun handles(source: ByteBuffer, options: Options): Boolean {
        // This always returns false for ByteBuffer, while the File and stream decoders return
        // true.
        return false
    }
}
