package com.app.hero.ui.page.live

import com.app.hero.model.ApiResponse

/**
 * The room's ad point: pictures under [imgRoot] shown in turn every [interval] ms; [isVisible]
 * false slides the overlay out.
 */
data class RoomAdPointInfo(
    val imgRoot: String? = null,
    val interval: Int = 0,
    val isVisible: Boolean? = null,
    val picArray: List<Pic> = emptyList(),
) : ApiResponse() {
    /** One picture: its [path] under imgRoot and the [order] (link) it opens. */
    data class Pic(val path: String? = null, val order: String? = null)
}
