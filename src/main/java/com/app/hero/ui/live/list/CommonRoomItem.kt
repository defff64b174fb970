package com.app.hero.ui.live.list

import com.app.hero.model.CurrencyType
import com.google.gson.annotations.SerializedName

/**
 * Data model for a common room.
 */
data class CommonRoomItem(
    @SerializedName("a")
    override val id: Int = 0,
    @SerializedName("b")
    override val name: String = "",
    @SerializedName("c")
    override val icon: String? = null,
    @SerializedName("d")
    override val onlineCount: Int = 0,
    @SerializedName("e")
    override val lock: Int? = null,
    @SerializedName("f")
    override val pay: Int? = null,
    @SerializedName("g")
    override val payType: CurrencyType = CurrencyType.Diamond,
    @SerializedName("h")
    override val payPrice: Long = 0,
    @SerializedName(value = "l", alternate = ["popularize"])
    override val promoting: Int? = null,
    @SerializedName("notice")
    override val notice: String = "",
    @SerializedName("sing_name")
    override val singName: String? = null,
    @SerializedName("userList")
    override val userList: List<OnlineKTVRoomUser>? = null
) : RoomItem
