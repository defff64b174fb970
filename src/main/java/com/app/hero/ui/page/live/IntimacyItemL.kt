package com.app.hero.ui.page.live

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonField

/**
 * Keep stops shrinking from dropping or renaming fields mapped from the "r2"/"r5" keys.
 */
@Keep
data class IntimacyItemL(
    @field:JsonField("r2") val intimacyIcon: String = "",
    @field:JsonField("r5") val intimacyFrameIcon: String? = "",
): IntimacyItem
