package app.svga

import fg.l_2
import com.bumptech.glide.load.engine.Resource

/**
 * SVGA Entity Resource
 *
 * Holds the SVGA entity and its size.
 */
class SvgaEntityResource(
    private val entity: l_2,
    private val size: Int
) : Resource<l_2> {
    override fun get(): l_2 = entity

    /**
     * Returns the raw source byte count given at construction.
     */
    override fun e(): Int = size

    /**
     * There is nothing to release here. The entity lives as long as this object is referenced.
     */
    override fun b() {
    }

    override fun c(): Class<l_2> = l_2::class.java
}
