/*
 * Exposes a room's model, seat count and audience count, all read-only.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.GiftType

interface RoomSource {
    val roomModel: GiftType

    val seatCount: Int

    val audienceCount: Int
}
