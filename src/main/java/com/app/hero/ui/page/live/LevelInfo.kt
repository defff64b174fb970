package com.app.hero.ui.page.live

import com.google.gson.annotations.SerializedName

/**
 * @param level 等级(a1)
 * @param levelStr 等级文案(a2)
 * @param levelIcon 等级图标(ac)
 * @param levelIconW 等级图标宽度(ad)
 * @param levelIconH 等级图标高度(ae)
 * @param title 头衔(ag)
 * @param animId 动画id(ai)
 * @param animVer 动画版本(af)
 * @param animUrl 动画url(ah)
 * @param topUrl 背景top(p1)
 * @param topLeftUrl 背景topLeft(p2)
 * @param topRightUrl 背景topRight(p3)
 * @param leftUrl 背景left(p4)
 * @param rightUrl 背景right(p5)
 * @param bottomUrl 背景bottom(p7)
 * @param bottomLeftUrl 背景bottomLeft(p6)
 * @param bottomRightUrl 背景bottomRight(p8)
 */
data class LevelInfo(@SerializedName("a1") val level: Int = 1,
                     @SerializedName("a2") val levelStr: String = "",
                     @SerializedName("ac") val levelIcon: String = "",
                     @SerializedName("ad") val levelIconW: Int = 0,
                     @SerializedName("ae") val levelIconH: Int = 0,
                     @SerializedName("ag") val title: String = "",
                     @SerializedName("ai") val animId: Int = 0,
                     @SerializedName("af") val animVer: Int = 0,
                     @SerializedName("ah") val animUrl: String = "",
                     @SerializedName("p1") val topUrl: String? = null,
                     @SerializedName("p2") val topLeftUrl: String? = null,
                     @SerializedName("p3") val topRightUrl: String? = null,
                     @SerializedName("p4") val leftUrl: String? = null,
                     @SerializedName("p5") val rightUrl: String? = null,
                     @SerializedName("p7") val bottomUrl: String? = null,
                     @SerializedName("p6") val bottomLeftUrl: String? = null,
                     @SerializedName("p8") val bottomRightUrl: String? = null) {

    /**
     * The all-defaults instance: level 1, empty strings, zero sizes and ids, null background urls.
     */
    companion object {
        @JvmStatic
        val empty = LevelInfo()
    }

    /**
     * Uses data-class equality, so this is true only when every field equals its default. Setting
     * any one field, e.g. levelIconW = 10 or level = 0, makes it false.
     */
    val isEmpty: Boolean
        get() = this == empty
}
