package app.svga

import com.bumptech.glide.load.Options
import com.opensource.svgaplayer.SVGAVideoEntity
import okio.BufferedSource
import java.io.IOException

/**
 * Turns the (already decrypted) bytes of an SVGA file into an entity resource for Glide.
 */
internal object SvgaEntityDecoder {

    /**
     * Reads the whole source and closes it. [size] becomes the resource size; an empty source
     * fails the load.
     */
    @Throws(IOException::class)
    fun decode(source: BufferedSource, size: Int, options: Options): SvgaEntityResource {
        val bytes = source.use { it.readByteArray() }
        if (bytes.isEmpty()) {
            throw IOException("empty SVGA source")
        }
        return SvgaEntityResource(SVGAVideoEntity(bytes), size)
    }
}
