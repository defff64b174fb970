package com.app.hero.ui.page.live

import com.google.gson.annotations.SerializedName as c_2

/**
 * All fields default to null; startTime and endTime fulfil TimeRange.
 */
data class FigureShow(
    @c_2("a1") val imageUrl: String? = null,
    @c_2("a2") override val startTime: String? = null,
    @c_2("a3") override val endTime: String? = null,
) : TimeRange
