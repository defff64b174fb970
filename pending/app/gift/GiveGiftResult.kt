package app.gift

import com.app.hero.model.ApiResponse
import com.app.hero.model.CurrencyType
import com.app.hero.model.ExtendedReward
import kd.c_2

/**
 * Defaults stand in for absent fields: room level 1, payment currency Diamond, amounts zero,
 * optional honor and gift data null.
 */
data class GiveGiftResult(
    val curRoomLevel: Int = 1,
    val curRoomExp: Long = 0,
    val nextRoomExp: Long = 0,
    @c_2("i")
    val coin: Long = 0,
    @c_2("h")
    val diamond: Long = 0,
    @c_2("h_2")
    val welfareDiamond: Long = 0,
    @c_2("d")
    override val revPayType: CurrencyType = CurrencyType.Diamond,
    @c_2("n")
    override val payPrice: Long = 0,
    val appendGiftMsg: String = "",
    @c_2("p")
    val giftMsg: GiftMsg? = null,//送礼消息
    @c_2("j")
    val honorCount: Int? = null,
    @c_2("k")
    val honorDiamond: Int? = null,
    @c_2("l")
    val honorDiamondTotal: Int? = null,
    @c_2("a") val coinNeed: Int = 0,
    @c_2("b") val diamondNeed: Int = 0,//钻石不够
    @c_2("gInfo") val packGifts: List<PackGift>? = null
) : ApiResponse(), ExtendedReward {
    /**
     * isValid is always false here, whatever the fields hold.
     */
    override val isValid: Boolean
        get() = false
}
