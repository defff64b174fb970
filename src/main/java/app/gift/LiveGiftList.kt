/*
 * Live room gift list response, holding the gifts, their remote categories, an optional strategy
 * string and a nullable rule flag.
 */
package app.gift

import com.app.hero.ui.page.live.gift.RemoteGiftCategory
import com.app.hero.model.ApiResponse
import com.google.gson.annotations.SerializedName

data class LiveGiftList(
    @SerializedName("a") val gifts: List<GiftInfo> = listOf(),
    @SerializedName("e") val categories: List<RemoteGiftCategory> = listOf(),
    @SerializedName("zxNewRule") val _zxNewRule: Int? = null,
    @SerializedName("gift_strategy") val giftStrategy: String? = null
) : ApiResponse() {
    /**
     * True only when zxNewRule is exactly 1, while null or any other value gives false.
     */
    val isZxNewRule: Boolean get() = _zxNewRule == 1
}
