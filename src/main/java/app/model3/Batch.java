package app.model3;

import java.util.ArrayList;

/**
 * Slice of RewardItem items. first and count are stored separately from items; count is not
 * derived from items.size(), and items stays null until set.
 */
public class Batch {
    private ArrayList<RewardItem> items;
    private int first =0;

    private int count = 0;

    public ArrayList<RewardItem> getItems() {
        return items;
    }

    public int getFirst() {
        return first;
    }

    public int getCount() {
        return count;
    }

    public void setItems(ArrayList<RewardItem> items) {
        this.items = items;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** The rewards of a claim, which the mailbox reads as the items. */
    public void setRewards(ArrayList<RewardItem> rewards) {
        this.items = rewards;
    }

    /** The diamonds of a claim, which the mailbox reads as the count. */
    public void setDiamond(int diamond) {
        this.count = diamond;
    }

    /** The coins of a claim, which the mailbox reads as the first. */
    public void setCoin(int coin) {
        this.first = coin;
    }
}
