package com.app.hero.model;

public interface ExtendedReward extends Reward {
    CurrencyType getCurrencyType();

    /**
     * Forwards to Reward.RewardHelper, so these results match the base helpers.
     */
    final class ExtendedRewardHelper {
        public static boolean isLevelOne(ExtendedReward reward) {
            return Reward.RewardHelper.isLevelOne(reward);
        }

        public static int currencyId(ExtendedReward reward) {
            return Reward.RewardHelper.currencyId(reward);
        }

        public static boolean isDiamond(ExtendedReward reward) {
            return Reward.RewardHelper.isDiamond(reward);
        }

        public static Integer defaultValue(ExtendedReward reward) {
            return Reward.RewardHelper.defaultValue(reward);
        }

        public static CurrencyType resolveCurrency(ExtendedReward reward) {
            // Reads getCurrencyType, not getCurrency, and passes it through
            // PayUtilsKt.getInvertedPayType.
            return PayUtilsKt.getInvertedPayType(reward.getCurrencyType());
        }
    }
}
