package app.svga

import fg.f_2
import fg.l_2
import com.bumptech.glide.load.engine.Resource

/**
 * SVGA Drawable Resource
 *
 * Holds the SVGA drawable and its underlying entity resource.
 */
class SvgaDrawableResource(
    drawable: f_2,
    private val entityRes: Resource<l_2>
) : com.bumptech.glide.load.resource.drawable.DrawableResource<f_2>(drawable) {
    /**
     * Reports the entity's size, not a size for the drawable.
     */
    override fun e(): Int = entityRes.e()

    override fun b() {
        // Releasing this resource releases the wrapped entity resource as well.
        entityRes.b()
    }

    override fun c(): Class<f_2> = f_2::class.java
}
