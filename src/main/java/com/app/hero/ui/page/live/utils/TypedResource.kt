package com.app.hero.ui.page.live.utils

/**
 * Tags an implementer with one of the ResourceType kinds.
 */
interface TypedResource {
    val type: ResourceType
}
