package app.emoji.bean;

import java.util.Comparator;

public class SingerRank implements Comparator<SingerRank> {
    public String singerName;
    public String rank;
    public String singerId;

    public SingerRank() {
    }

    /**
     * Returns 0 if either rank is null. An empty rank counts as 0 for both s and s2. Non-numeric
     * text throws NumberFormatException.
     */
    public int compare(SingerRank s, SingerRank s2) {
    	if (s.rank != null && s2.rank != null) {
        int rank1 = (s.rank.length() > 0) ? Integer.parseInt(s.rank) : 0;
        int rank2 = (s2.rank.length() > 0) ? Integer.parseInt(s2.rank) : 0;
        return rank1 - rank2;
    	} else {
    		return 0;
    	}
    }
}
