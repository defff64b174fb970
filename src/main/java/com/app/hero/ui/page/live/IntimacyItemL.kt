/*
 * Gson model for one IntimacyItem case; @Keep preserves the fields Gson fills from r2 and r5.
 */
package com.app.hero.ui.page.live

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class IntimacyItemL(
    @field:SerializedName("r2") val intimacyIcon: String = "",
    @field:SerializedName("r5") val intimacyFrameIcon: String? = "",
): IntimacyItem
