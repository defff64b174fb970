/*
 * Describes a room's rotating ad images as parsed from a response: a resource root, the picture
 * list and raw timing values. Callers should read the derived getters rather than the underscored
 * fields.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.ApiResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The interval never drops below 1000, so 0 gives 1000; a show value of 5 gives 5000 ms, while 0
 * or a negative value gives null.
 */
data class RoomADPointInfo(
    @SerializedName("a") val imgRoot: String = "", //资源根路径
    @SerializedName("b") val _interval: Int = 0, //播放间隔
    @SerializedName("c") val picArray: List<RoomADPic> = emptyList(), //广告图片
    @SerializedName("d") val _showInterval: Int = 0, //显示间隔 1s
    @SerializedName("e") val _showDuration: Int = 0, //停留时长 1s
    /** 是否可见了 */
    @Expose(serialize = false, deserialize = false) val isVisible: Boolean = true
) : ApiResponse() {

    /** 不能小于1000 */
    val interval: Int get() = _interval.coerceAtLeast(1000)

    /** 显示间隔，单位毫秒 */
    val showIntervalMillis: Long? get() = if (_showInterval <= 0) null else _showInterval * 1000L

    /** 显示时间，单位毫秒 */
    val showDurationMillis: Long? get() = if (_showDuration <= 0) null else _showDuration * 1000L
}
