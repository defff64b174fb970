/*
 * Mutable Gson model for one recommended room, implementing RoomItem with single-letter JSON keys;
 * promoting is read from l or, alternately, popularize.
 */
package com.app.hero.ui.live.list

import com.app.hero.model.CurrencyType
import com.google.gson.annotations.SerializedName

/**
 * payType has no default, so a Kotlin caller must always pass it, while every other field has one.
 */
data class RecommendRoomItem(
    @SerializedName("a")
    override var id: Int = 0,
    @SerializedName("b")
    override var name: String = "",

    @SerializedName("c")
    override var icon: String? = null,
    @SerializedName("d")
    override var onlineCount: Int = 0,

    @SerializedName("e")
    override var lock: Int? = null,
    @SerializedName("k")
    override var pay: Int? = null,

    @SerializedName("g")
    override var payType: CurrencyType,

    @SerializedName("h")
    override var payPrice: Long = 0L,

    @SerializedName(value = "l", alternate = ["popularize"])
    override var promoting: Int? = null,
    @SerializedName("notice")
    override var notice: String = "",

    @SerializedName("sing_name")
    override var singName: String? = null,

    @SerializedName("userList")
    override var userList: List<OnlineKTVRoomUser>? = null
) : RoomItem
