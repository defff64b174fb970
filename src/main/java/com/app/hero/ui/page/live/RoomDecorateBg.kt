package com.app.hero.ui.page.live

import com.google.gson.annotations.SerializedName

/**
 * 房间背景
 * @property url 图片 URL
 * @property alpha 透明度
 */
data class RoomDecorateBg(
    @SerializedName("a") val url: String = "",
    @SerializedName("b") val alpha: Int = 0,
)
