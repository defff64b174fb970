package app.svga

import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAVideoEntity
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource

/**
 * SVGA Drawable Transcoder
 *
 * Converts an SVGA entity resource to an SVGA drawable resource.
 */
class SvgaDrawableTranscoder : com.bumptech.glide.load.resource.transcode.ResourceTranscoder<SVGAVideoEntity, SVGADrawable> {
    override fun transcode(
        toTranscode: Resource<SVGAVideoEntity>,
        options: Options
    ): Resource<SVGADrawable> {
        val bean = toTranscode.get()
        // Each drawable gets its own new SVGADynamicEntity.
        val callback = SVGADynamicEntity()
        val drawable = SVGADrawable(bean, callback)
        // The source resource is passed along, so its size and release go through
        // SvgaDrawableResource.
        return SvgaDrawableResource(drawable, toTranscode)
    }
}
