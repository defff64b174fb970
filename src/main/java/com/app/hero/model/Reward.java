package com.app.hero.model;

public interface Reward {
    CurrencyType getCurrency();
    int getAmount();
    Integer getLevel();
    boolean isClaimed();
    long getTimestamp();
    boolean isAvailable();

    final class RewardHelper {
        public static boolean isLevelOne(Reward reward) {
            Integer level = reward.getLevel();
            // A null level counts as not level one.
            return level != null && 1 == level;
        }

        public static int currencyId(Reward reward) {
            // Returns the currency's title resource, not its id.
            return reward.getCurrency().getTitleRes();
        }

        public static boolean isDiamond(Reward reward) {
            return CurrencyType.Diamond == reward.getCurrency();
        }

        public static Integer defaultValue(Reward reward) {
            // Always returns 1, whatever the reward.
            return 1;
        }
    }
}
