/*
 * Gson fills this gift message from short JSON keys.
 */
package app.gift

import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable and default to null, so absent keys stay null.
 */
data class GiftMsg(
    @SerializedName("q")
    val ids: String? = null,
    @SerializedName("a")
    val count: Int? = null,
    @SerializedName("b")
    val reward: Int? = null,
    @SerializedName("c")
    val rewardCount: String? = null,
    @SerializedName("d")
    val lfStr: String? = null,
)
