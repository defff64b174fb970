package app.svga

import fg.l_2
import n8.h_2
import n8.j_2
import p8.v_2
import app.io.o_2
import java.io.File

/**
 * File-based SVGA 解码器
 */
internal class FileSvgaDecoder : j_2<File, l_2> {
    override fun a(source: File, width: Int, height: Int, options: h_2): v_2<l_2> {
        // The size is taken from the file length before the file is opened as a source.
        val sourceSize = source.size
        val streamSource = o_2.j(source)
        return decodeSource(streamSource, sourceSize, options)
    }

    /**
     * Always true for any File, including one that does not exist.
     */
    override fun b(source: File, options: h_2): Boolean {
        return true
    }
}
