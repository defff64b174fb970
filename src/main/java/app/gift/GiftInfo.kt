/*
 * Holds one gift's catalogue data as Gson parses it, with each property mapped from a short JSON
 * key such as "a1" to "a29". It implements ExtendedReward by supplying payPrice and revPayType.
 * Two derived flags classify a gift by giftType and price. isAvailable then takes the inherited
 * availability and excludes free gifts, so a normal gift with a zero price is never treated as a
 * paid item.
 */
package app.gift

import com.app.hero.model.CurrencyType
import com.app.hero.model.ExtendedReward
import com.app.hero.model.UserLevel
import com.google.gson.annotations.SerializedName

/**
 * 礼物信息
 */
data class GiftInfo(
    /**
     * 礼物id
     */
    @SerializedName("a1")
    val id: Int = 0,
    /**
     * 礼物名称
     */
    @SerializedName("a2")
    val name: String = "",
    /**
     * 礼物展示icon
     */
    @SerializedName("a3")
    val icon: String = "",
    /**
     * 付款价格
     */
    @SerializedName("a4")
    override val payPrice: Long = 0,
    /**
     * 奖励金币数量
     */
    @SerializedName("a5")
    val rewardCoinNum :Int = 0,
    /**
     * 付款类型
     */
    @SerializedName("a6")
    override val revPayType: CurrencyType = CurrencyType.Diamond,
    /**
     * 礼物持续有效时间
     */
    @SerializedName("a7")
    val time: Int = 0,
    /**
     * 积分
     */
    @SerializedName("a8")
    val integral : Int = 0,
    /**
     * 经验
     */
    @SerializedName("a9")
    val exp:Int = 0,
    /**
     * 礼物描述
     */
    @SerializedName("a10")
    val _description: String = "",
    /**
     * 礼物类型：普通礼物或荣耀礼物
     */
    @SerializedName("a11")
    val giftType: UserLevel = UserLevel.Normal,
    /**
     * 荣耀描述
     */
    @SerializedName("a13")
    val _honorDesc:String = "",
    /**
     * 最大荣耀进度
     */
    @SerializedName("a15")
    val progressMax: Int = 0,
    /**
     * 荣耀进度描述
     */
    @SerializedName("a16")
    val progressDesc: String = "",
    /**
     * 礼物动画类型
     */
    @SerializedName("a19")
    val _giftAnimType :Int = 0,
    /**
     * 礼物动画id
     */
    @SerializedName("a20")
    val giftAnimId :Int = 0,
    /**
     * 动画数据地址
     */
    @SerializedName("a21")
    val giftAnimDataUrl :String = "",
    /**
     * 礼物动画是否带光效
     */
    @SerializedName("a22")
    val giftAnimHaveLight :Int = 0,
    /**
     * 动画版本号
     */
    @SerializedName("a23")
    val giftAnimVersion :Int = 0,
    /**
     * 礼物音效
     */
    @SerializedName("a24")
    val giftSoundUrl :String = "",
    /**
     * 礼物音效版本
     */
    @SerializedName("a25")
    val giftSoundVersion :Int = 0,
    /**
     * 礼物动画宽度
     */
    @SerializedName("a26")
    val giftWidth :Int= 0,
    /**
     * 礼物动画高度
     */
    @SerializedName("a27")
    val giftHeight :Int= 0,
    /**
     * 礼物动画缩放类型
     */
    @SerializedName("a28")
    val scaleType :Int = 0,
    /**
     * 礼物框
     */
    @SerializedName("a29")
    val _giftFrame :String= "",
): ExtendedReward {
    // A gift is free only when it is a Normal gift and payPrice is zero or negative. For example,
    // a Normal gift priced 0 is free, a Normal gift priced 50 is not, and an Honor gift priced 0
    // is not.
    val isFreeGift: Boolean
        get() = giftType == UserLevel.Normal && payPrice <= 0
    // This depends on giftType alone, whatever the price, so isFreeGift never counts an Honor gift
    // as free.
    val isHonorGift: Boolean
        get() = giftType == UserLevel.Honor

    // 免费礼物不算付费
    override val isAvailable: Boolean
        get() = super.isAvailable && !isFreeGift
}
