/*
 * Declares the shared shape of a live-room entry: display fields, activity flag and a mutable
 * payload slot.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.VersionedSource

sealed interface LiveRoomItem : LiveUserEvent, VersionedSource {
    val title: String?
    val subtitle: String?
    val coverUrl: String?
    val score: Int?
    val type: Int?
    val isActive: Boolean

    var payload: Any?
}
