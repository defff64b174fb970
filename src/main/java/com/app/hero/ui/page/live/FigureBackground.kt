/*
 * Figure background with an optional dynamic image and display type, whose nullable start and end
 * strings implement TimeRange.
 */
package com.app.hero.ui.page.live

import com.google.gson.annotations.SerializedName

data class FigureBackground(
    @SerializedName("a1") val dynamicImgUrl: String? = null,
    @SerializedName("a2") val dynamicImgType: Int? = null,
    @SerializedName("a3") val showType: Int? = null,
    @SerializedName("a4") override val startTime: String? = null,
    @SerializedName("a5") override val endTime: String? = null
) : TimeRange
