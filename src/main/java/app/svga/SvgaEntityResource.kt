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
    override fun getSize(): Int = size

    /**
     * There is nothing to release here. The entity lives as long as this object is referenced.
     */
    override fun recycle() {
    }

    override fun getResourceClass(): Class<SVGAVideoEntity> = SVGAVideoEntity::class.java
}
