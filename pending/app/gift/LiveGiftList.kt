package app.gift

import com.app.hero.ui.page.live.gift.RemoteGiftCategory
import com.app.hero.model.ApiResponse
import kd.c_2

data class LiveGiftList(
    @c_2("a") val gifts: List<GiftInfo> = listOf(),
    @c_2("e") val categories: List<RemoteGiftCategory> = listOf(),
    @c_2("zxNewRule") val _zxNewRule: Int? = null,
    @c_2("gift_strategy") val giftStrategy: String? = null
) : ApiResponse() {
    /**
     * Only the value 1 enables the rule; null or any other value gives false.
     */
    val isZxNewRule: Boolean get() = _zxNewRule == 1
}
