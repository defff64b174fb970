package app.svga

import fg.f_2
import fg.g_2
import fg.l_2
import n8.h_2
import p8.v_2

/**
 * SVGA Drawable Transcoder
 *
 * Converts an SVGA entity resource to an SVGA drawable resource.
 */
class SvgaDrawableTranscoder : b9.e_2<l_2, f_2> {
    override fun a(
        toTranscode: v_2<l_2>,
        options: h_2
    ): v_2<f_2> {
        val bean = toTranscode.get()
        // Each drawable gets its own new g_2.
        val callback = g_2()
        val drawable = f_2(bean, callback)
        // The source resource is passed along, so its size and release go through
        // SvgaDrawableResource.
        return SvgaDrawableResource(drawable, toTranscode)
    }
}
