package com.app.hero.ui.live.list

import com.app.hero.model.CurrencyType
import kd.c_2

/**
 * payType is the only field without a default, so every construction must supply it; lock and
 * promoting mean yes only when equal to 1.
 */
data class RecommendRoomItem(
    @c_2("a")
    override var id: Int = 0,
    @c_2("b")
    override var name: String = "",

    @c_2("c")
    override var icon: String? = null,
    @c_2("d")
    override var onlineCount: Int = 0,

    @c_2("e")
    override var lock: Int? = null,
    @c_2("k")
    override var pay: Int? = null,

    @c_2("g")
    override var payType: CurrencyType,

    @c_2("h")
    override var payPrice: Long = 0L,

    @c_2(value = "l", alternate = ["popularize"])
    override var promoting: Int? = null,
    @c_2("notice")
    override var notice: String = "",

    @c_2("sing_name")
    override var singName: String? = null,

    @c_2("userList")
    override var userList: List<OnlineKTVRoomUser>? = null
) : RoomItem
