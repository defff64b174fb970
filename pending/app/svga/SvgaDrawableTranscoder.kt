package app.svga

import fg.f_2
import fg.g_2
import fg.l_2
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource

/**
 * SVGA Drawable Transcoder
 *
 * Converts an SVGA entity resource to an SVGA drawable resource.
 */
class SvgaDrawableTranscoder : com.bumptech.glide.load.resource.transcode.ResourceTranscoder<l_2, f_2> {
    override fun a(
        toTranscode: Resource<l_2>,
        options: Options
    ): Resource<f_2> {
        val bean = toTranscode.get()
        // Each drawable gets its own new g_2.
        val callback = g_2()
        val drawable = f_2(bean, callback)
        // The source resource is passed along, so its size and release go through
        // SvgaDrawableResource.
        return SvgaDrawableResource(drawable, toTranscode)
    }
}
