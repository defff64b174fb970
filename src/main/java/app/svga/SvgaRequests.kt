package app.svga

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.opensource.svgaplayer.SVGADrawable

/**
 * Glide requests for SVGA files; [SvgaGlideModule] decodes and transcodes them to drawables.
 */
object SvgaRequests {

    /** A request for the SVGA at [url] as a drawable, keyed in the cache by the url. */
    @JvmStatic
    fun requestSvga(glide: RequestManager, url: String): RequestBuilder<SVGADrawable> =
        glide.`as`(SVGADrawable::class.java).load(url).apply(SvgaOptions.buildOptions(url))
}
