package app.svga

import com.opensource.svgaplayer.SVGAVideoEntity
import com.bumptech.glide.load.engine.Resource

/**
 * SVGA Entity Resource
 *
 * Holds the SVGA entity and its size.
 */
class SvgaEntityResource(
    private val entity: SVGAVideoEntity,
    private val size: Int
) : Resource<SVGAVideoEntity> {
    override fun get(): SVGAVideoEntity = entity

    /**
     * Returns the raw source byte count given at construction.
     */
    override fun e(): Int = size

    /**
     * There is nothing to release here. The entity lives as long as this object is referenced.
     */
    override fun b() {
    }

    override fun c(): Class<SVGAVideoEntity> = SVGAVideoEntity::class.java
}
