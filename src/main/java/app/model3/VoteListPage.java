package app.model3;

import java.util.ArrayList;

/**
 * A page of the star vote list: its records, the total count and how many votes remain.
 */
public class VoteListPage {
    private ArrayList<Lyrics> records;
    private int total;
    private int remain;

    public void setRecords(ArrayList<Lyrics> records) {
        this.records = records;
    }

    public ArrayList<Lyrics> getRecords() {
        return records;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    public int getRemain() {
        return remain;
    }
}
