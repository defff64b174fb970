/*
 * Reward implementation that stores only a pay type and price; every other Reward property is
 * computed on each read by Reward.RewardHelper from this instance.
 */
package com.app.hero.model

internal class PayableImpl(
    payType: CurrencyType = CurrencyType.Diamond,
    payPrice: Long = 0L,
) : Reward {

    override val amount: Int
        get() = Reward.RewardHelper.currencyId(this)

    override val level: Int?
        get() = Reward.RewardHelper.defaultValue(this)

    override val payType: CurrencyType = payType

    override val payPrice: Long = payPrice

    override val isClaimed: Boolean
        get() = Reward.RewardHelper.isLevelOne(this)

    override val isAvailable: Boolean
        get() = Reward.RewardHelper.isDiamond(this)

    /**
     * Equality uses only the two stored fields, so e.g. a Diamond instance with price 0 equals any
     * other default-built instance.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PayableImpl) return false
        if (payType != other.payType) return false
        if (payPrice != other.payPrice) return false
        return true
    }

    /**
     * The hash combines the same two fields as equals, keeping equal instances in the same hash
     * bucket.
     */
    override fun hashCode(): Int {
        var result = payType.hashCode()
        result = 31 * result + payPrice.hashCode()
        return result
    }

    override fun toString(): String {
        return "PayableImpl(payType=$payType, payPrice=$payPrice)"
    }
}
