package com.app.hero.ui.page.live

import com.google.gson.annotations.SerializedName

/**
 * 房间装饰配置
 *
 * @property roomBg 房间背景
 * @property stageBgId 舞台背景 ID
 * @property hostMicStageBgId 房主麦位背景 ID
 */
data class RoomDecorate(
    @SerializedName("room_bg") val roomBg: RoomDecorateBg? = null,

    val stageBgId: Int? = null,

    @SerializedName("hostBgId") val hostMicStageBgId: Int? = null,
)
