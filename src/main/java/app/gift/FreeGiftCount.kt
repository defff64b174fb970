package app.gift

import com.app.hero.model.ApiResponse
import com.google.gson.annotations.SerializedName

/**
 * 免费礼物次数
 */
data class FreeGiftCount(
    @SerializedName("a")
    val freeCount: Int = 0,
    @SerializedName("b")
    val coin: Long = 0,
    @SerializedName("c")
    val diamond: Long = 0,
    @SerializedName("c_2")
    val welfareDiamond: Long = 0,
    @SerializedName("d")
    val packGifts: List<PackGift>? = null,
    // 推流按钮点击音效地址
    val pushBtnSound: String? = null,
    // 音效版本号
    val pushBtnSoundVersion: Int = -1
): ApiResponse()
