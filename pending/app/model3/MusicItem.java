package app.model3;

import java.util.ArrayList;

/**
 * The talent scout's recommended records with the user's counts: total (coins, "b") and remain
 * (votes left, "c"); a cached copy is rebuilt from the stored songs and the stored counts.
 */
public class MusicItem {

    private ArrayList<Lyrics> records = null;
    private int total = 0;
    private int remain = 0;

    public ArrayList<Lyrics> getRecords() {
        return records;
    }

    public void setRecords(ArrayList<Lyrics> records) {
        this.records = records;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }
}
