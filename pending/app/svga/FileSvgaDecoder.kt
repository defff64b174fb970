package app.svga

import com.opensource.svgaplayer.SVGAVideoEntity
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import okio.source
import java.io.File

/**
 * File-based SVGA 解码器
 */
internal class FileSvgaDecoder : ResourceDecoder<File, SVGAVideoEntity> {
    override fun decode(source: File, width: Int, height: Int, options: Options): Resource<SVGAVideoEntity> {
        // The size is taken from the file length before the file is opened as a source.
        val sourceSize = source.size
        val streamSource = source.source()
        return decodeSource(streamSource, sourceSize, options)
    }

    /**
     * Always true for any File, including one that does not exist.
     */
    override fun handles(source: File, options: Options): Boolean {
        return true
    }
}
