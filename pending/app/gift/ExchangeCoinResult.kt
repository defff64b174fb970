package app.gift

import com.app.hero.model.ApiResponse
import serialization.SerializedName

/**
 * 兑换金币结果
 */
data class ExchangeCoinResult(
        @SerializedName("a")
        val lackDiamond: Int? = null
): ApiResponse() {
    /**
     * This response always reports invalid, whatever lackDiamond holds.
     */
    override fun isValid(): Boolean = false
}
