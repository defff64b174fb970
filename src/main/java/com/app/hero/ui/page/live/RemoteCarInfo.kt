/*
 * Holds a car entry read through Gson from the short JSON keys given in SerializedName.
 */
package com.app.hero.ui.page.live

import com.google.gson.annotations.SerializedName

data class RemoteCarInfo(@SerializedName("n") val name : String? = null,
                    @SerializedName("m") val url : String = "",
                    @SerializedName("i") val id : String? = null,
                    @SerializedName("ucg") val selfCar: Int = 0,
                    @SerializedName("v") val carSpTime: Long = 0,
                    @SerializedName("t") val carCurrTime: Long = 0
) {
    /**
     * Only the value 1 counts as the user's own car; any other selfCar value gives false.
     */
    val isSelfCar: Boolean
        get() = 1 == selfCar
}
