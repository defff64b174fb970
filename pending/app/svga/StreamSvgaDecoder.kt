package app.svga

import com.opensource.svgaplayer.SVGAVideoEntity
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import okio.source
import java.io.InputStream

/**
 * 流式 SVGA 解码器
 *
 * Decodes raw SVGA binary data from an [InputStream] to an SVGA entity.
 */
internal class StreamSvgaDecoder : ResourceDecoder<InputStream, SVGAVideoEntity> {

    override fun decode(
        source: InputStream,
        width: Int,
        height: Int,
        options: Options
    ): Resource<SVGAVideoEntity> {
        // Read this before the stream is wrapped and consumed, because available() drops as bytes
        // are read.
        val sourceSize = source.size
        val streamSource = source.source()
        return decodeSource(streamSource, sourceSize, options)
    }

    override fun handles(source: InputStream, options: Options): Boolean {
        // Always true for any InputStream.
        return true
    }
}
