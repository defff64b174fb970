package app.model3;

import java.util.ArrayList;

/**
 * Slice of Clip items. first and count are stored separately from items; count is not derived from
 * items.size(), and items stays null until set.
 */
public class Batch {
    private ArrayList<Clip> items;
    private int first =0;

    private int count = 0;

    public ArrayList<Clip> getItems() {
        return items;
    }

    public int getFirst() {
        return first;
    }

    public int getCount() {
        return count;
    }

    public void setItems(ArrayList<Clip> items) {
        this.items = items;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** The rewards of a claim, which the mailbox reads as the items. */
    public void setRewards(ArrayList<Clip> rewards) {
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
