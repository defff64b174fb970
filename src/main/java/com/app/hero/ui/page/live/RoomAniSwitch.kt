/*
 * Per-room on/off switches for gift and car animations, read from JSON.
 */
package com.app.hero.ui.page.live

import com.google.gson.annotations.SerializedName

/**
 * Only 0 means off; any other value counts as on.
 */
data class RoomAniSwitch(
    @SerializedName("room_gift") val gift: Int = 0,
    @SerializedName("room_car") val car: Int = 0,
) {
    /** car 的开关是否关闭 */
    fun isCarOff(): Boolean = car == 0

    /** gift 的开关是否关闭 */
    fun isGiftOff(): Boolean = gift == 0
}
