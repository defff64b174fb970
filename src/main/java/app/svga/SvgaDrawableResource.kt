package app.svga

import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAVideoEntity
import com.bumptech.glide.load.engine.Resource

/**
 * SVGA Drawable Resource
 *
 * Holds the SVGA drawable and its underlying entity resource.
 */
class SvgaDrawableResource(
    drawable: SVGADrawable,
    private val entityRes: Resource<SVGAVideoEntity>
) : com.bumptech.glide.load.resource.drawable.DrawableResource<SVGADrawable>(drawable) {
    /**
     * Reports the entity's size, not a size for the drawable.
     */
    override fun getSize(): Int = entityRes.getSize()

    override fun recycle() {
        // Releasing this resource releases the wrapped entity resource as well.
        entityRes.recycle()
    }

    override fun getResourceClass(): Class<SVGADrawable> = SVGADrawable::class.java
}
