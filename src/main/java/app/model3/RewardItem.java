package app.model3;

/**
 * One reward of a batch or catalog: its type and how many of it.
 */
public class RewardItem {
    private int rewardType;
    private int rewardCount;

    public RewardItem() {
    }

    public RewardItem(int rewardType, int rewardCount) {
        this.rewardType = rewardType;
        this.rewardCount = rewardCount;
    }

    public int getRewardType() {
        return rewardType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }
}
