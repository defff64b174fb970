package app.svga

import com.opensource.svgaplayer.SVGAVideoEntity
import com.bumptech.glide.load.ResourceDecoder
import java.io.File
import java.io.InputStream
import java.nio.ByteBuffer

/**
 * SVGA Decoders Manager
 *
 * This object provides factory methods for creating different types of SVGA decoders.
 * It follows the factory pattern to create specific decoder implementations based on input types.
 */
object SvgaDecoders {
    /**
     * Creates and returns a decoder for InputStream-based SVGA resources.
     * @return A decoder instance that can decode SVGA resources from input streams.
     */
    fun streamDecoder(): ResourceDecoder<InputStream, SVGAVideoEntity> {
        // Each call builds a new instance. The decoder classes have no fields, so a new instance
        // behaves the same as a reused one.
        return StreamSvgaDecoder()
    }

    /**
     * Creates and returns a decoder for ByteBuffer SVGA resources.
     * @return A decoder instance that can decode SVGA resources from ByteBuffers.
     */
    fun byteBufferDecoder(): ResourceDecoder<ByteBuffer, SVGAVideoEntity> {
        // This returns a new ByteBufferSvgaDecoder, whose b is always false.
        return ByteBufferSvgaDecoder()
    }

    /**
     * Creates and returns a decoder for File-based SVGA resources.
     * @return A decoder instance that can decode SVGA resources from files.
     */
    fun fileDecoder(): ResourceDecoder<File, SVGAVideoEntity> {
        // This returns a new FileSvgaDecoder, whose b is always true.
        return FileSvgaDecoder()
    }
}
