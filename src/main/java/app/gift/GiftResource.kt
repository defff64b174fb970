package app.gift

import com.app.hero.model.VersionedSource
import com.app.hero.ui.page.live.utils.ResourceType
import com.app.hero.ui.page.live.utils.TypedResource

/**
 * A gift sound the room downloads by url and version and plays at the gift volume.
 */
data class GiftResource(
    override val url: String,
    override val version: Int,
    override val key: String? = null,
) : VersionedSource, TypedResource {
    override val type: ResourceType get() = ResourceType.Gift
}
