/*
 * Figure show image whose nullable start and end strings implement TimeRange.
 */
package com.app.hero.ui.page.live

import com.google.gson.annotations.SerializedName

data class FigureShow(
    @SerializedName("a1") val imageUrl: String? = null,
    @SerializedName("a2") override val startTime: String? = null,
    @SerializedName("a3") override val endTime: String? = null,
) : TimeRange
