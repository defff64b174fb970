/*
 * Gift-sending response read by Gson from short JSON keys, holding room level and experience,
 * updated coin and diamond balances, the price charged, and the coin or diamond amounts needed.
 */
package app.gift

import com.app.hero.model.ApiResponse
import com.app.hero.model.CurrencyType
import com.app.hero.model.ExtendedReward
import com.google.gson.annotations.SerializedName

/**
 * Implements ExtendedReward through revPayType and payPrice, and carries pack gifts under the
 * gInfo key.
 */
data class GiveGiftResult(
    val curRoomLevel: Int = 1,
    val curRoomExp: Long = 0,
    val nextRoomExp: Long = 0,
    @SerializedName("i")
    val coin: Long = 0,
    @SerializedName("h")
    val diamond: Long = 0,
    @SerializedName("h_2")
    val welfareDiamond: Long = 0,
    @SerializedName("d")
    override val revPayType: CurrencyType = CurrencyType.Diamond,
    @SerializedName("n")
    override val payPrice: Long = 0,
    val appendGiftMsg: String = "",
    @SerializedName("p")
    val giftMsg: GiftMsg? = null,//送礼消息
    @SerializedName("j")
    val honorCount: Int? = null,
    @SerializedName("k")
    val honorDiamond: Int? = null,
    @SerializedName("l")
    val honorDiamondTotal: Int? = null,
    @SerializedName("a") val coinNeed: Int = 0,
    @SerializedName("b") val diamondNeed: Int = 0,//钻石不够
    @SerializedName("gInfo") val packGifts: List<PackGift>? = null
) : ApiResponse(), ExtendedReward {
    /**
     * Always false, whatever the parsed fields hold.
     */
    override val isValid: Boolean
        get() = false
}
