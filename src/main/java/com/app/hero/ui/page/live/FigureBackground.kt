package com.app.hero.ui.page.live

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field defaults to null, so absent values stay null.
 */
data class FigureBackground(
    @c_2("a1") val dynamicImgUrl: String? = null,
    @c_2("a2") val dynamicImgType: Int? = null,
    @c_2("a3") val showType: Int? = null,
    @c_2("a4") override val startTime: String? = null,
    @c_2("a5") override val endTime: String? = null
) : TimeRange
