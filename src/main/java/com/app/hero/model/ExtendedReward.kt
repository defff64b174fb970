/*
 * Implementers supply revPayType, and payType is derived from it by inversion through
 * getInvertedPayType; ExtendedRewardHelper gives Java callers static versions of the reward
 * checks.
 */
package com.app.hero.model

interface ExtendedReward : Reward {
    val revPayType: CurrencyType

    /**
     * Overriding payType also changes currency, amount and isAvailable, since Reward derives each
     * of them from payType.
     */
    override val payType: CurrencyType get() = ExtendedRewardHelper.resolveCurrency(this)

    /**
     * Forwards to Reward.RewardHelper, so these results match the base helpers.
     */
    object ExtendedRewardHelper {
        @JvmStatic
        fun isLevelOne(reward: ExtendedReward): Boolean {
            return Reward.RewardHelper.isLevelOne(reward)
        }

        @JvmStatic
        fun currencyId(reward: ExtendedReward): Int {
            return Reward.RewardHelper.currencyId(reward)
        }

        // For an extended reward this tests the inverted revPayType, not revPayType itself.
        @JvmStatic
        fun isDiamond(reward: ExtendedReward): Boolean {
            return Reward.RewardHelper.isDiamond(reward)
        }

        @JvmStatic
        fun defaultValue(reward: ExtendedReward): Int? {
            return Reward.RewardHelper.defaultValue(reward)
        }

        @JvmStatic
        fun resolveCurrency(reward: ExtendedReward): CurrencyType {
            // Reads revPayType, not payType, and passes it through
            // PayUtilsKt.getInvertedPayType.
            return reward.revPayType.getInvertedPayType()
        }
    }
}
