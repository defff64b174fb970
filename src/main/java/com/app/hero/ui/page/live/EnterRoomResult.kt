/*
 * Holds the decoded result of entering a live room: coin and diamond amounts, plus a pay price and
 * currency that implement Reward. Equality, hash and string form are written by hand over those
 * same four fields.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.ApiResponse
import com.app.hero.model.CurrencyType
import com.app.hero.model.Reward
import com.google.gson.annotations.SerializedName

/**
 * Response data returned when entering a live room, with its payment details.
 */
class EnterRoomResult : ApiResponse(), Reward {
    @SerializedName("a") private var coin: Int = 0
    @SerializedName("b") private var diamond: Int = 0
    /**
     * payPrice and payType implement Reward. If the JSON lacks their keys, these defaults of zero
     * and Diamond stay.
     */
    @SerializedName("c") override var payPrice: Long = 0
    @SerializedName("d") override var payType: CurrencyType = CurrencyType.Diamond

    /**
     * equals does not call the ApiResponse equals, so two results that differ only in inherited
     * fields still compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EnterRoomResult) return false

        if (coin != other.coin) return false
        if (diamond != other.diamond) return false
        if (payType != other.payType) return false
        if (payPrice != other.payPrice) return false

        return true
    }

    override fun hashCode(): Int {
        var result = coin
        result = 31 * result + diamond
        result = 31 * result + payType!!.hashCode()
        result = 31 * result + payPrice.hashCode()
        return result
    }

    override fun toString(): String {
        return "EnterRoomResult(coin=$coin, diamond=$diamond, payType=${payType}, payPrice=$payPrice)"
    }
}
