package app.model3;

/**
 * One reward of a new level, held as an int start/end pair: the start is its kind (0 coins, 1 diamonds),
 * the end its amount. Both start at 0.
 */
public class LevelReward {
    private int start = 0;
    private int end = 0;

    public int getEnd() {
        return end;
    }

    public int getStart() {
        return start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setStart(int start) {
        this.start = start;
    }

    /** A level reward's kind, read as the start (0 coins, 1 diamonds). */
    public void setRewardType(int rewardType) {
        this.start = rewardType;
    }

    /** A level reward's amount, read as the end. */
    public void setRewardCount(int rewardCount) {
        this.end = rewardCount;
    }
}
