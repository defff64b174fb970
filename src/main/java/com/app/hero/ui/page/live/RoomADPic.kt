/*
 * Holds one ad image entry, its path and order, read from JSON.
 */
package com.app.hero.ui.page.live

import com.google.gson.annotations.SerializedName

data class RoomADPic(
    @SerializedName("b") val path: String = "",
    @SerializedName("c") val order: String = ""
)
