package app.svga

import fg.l_2
import n8.h_2
import n8.j_2
import p8.v_2
import app.io.o_2
import java.io.InputStream

/**
 * 流式 SVGA 解码器
 *
 * Decodes raw SVGA binary data from an [InputStream] to an SVGA entity.
 */
internal class StreamSvgaDecoder : j_2<InputStream, l_2> {

    override fun a(
        source: InputStream,
        width: Int,
        height: Int,
        options: h_2
    ): v_2<l_2> {
        // Read this before the stream is wrapped and consumed, because available() drops as bytes
        // are read.
        val sourceSize = source.size
        val streamSource = o_2.k(source)
        return decodeSource(streamSource, sourceSize, options)
    }

    override fun b(source: InputStream, options: h_2): Boolean {
        // Always true for any InputStream.
        return true
    }
}
