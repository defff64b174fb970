package app.gift

import com.app.hero.model.VersionedSource
import com.app.hero.ui.page.live.utils.ResourceType
import com.app.hero.ui.page.live.utils.TypedResource

data class GiftSoundResource(
    override val url: String,
    override val version: Int
) : VersionedSource, TypedResource {
    // Downloads are recorded under the url, as the downloader observes them.
    override val key: String?
        get() = url

    /**
     * Always Gift, whatever the url or version.
     */
    override val type: ResourceType
        get() = ResourceType.Gift
}
