package app.model3;

import java.util.ArrayList;

/**
 * Named track with a start..end span held as longs, plus an optional list of sub-ranges.
 */
public class TrackInfo {
    private String name = null;

    private String code = null;
    private long start = 0;

    private long end = 0;

    /**
     * Null until setRanges runs; getRanges hands back this same list, so changes made through it
     * show up here.
     */
    private ArrayList<Range> ranges;

    public String note = null;

    public long getStart() {
        return start;
    }

    public String getCode() {
        return code;
    }

    public ArrayList<Range> getRanges() {
        return ranges;
    }

    public long getEnd() {
        return end;
    }

    public String getName() {
        return name;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRanges(ArrayList<Range> ranges) {
        this.ranges = ranges;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String levelName;

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }
    private long currentExp;

    public void setCurrentExp(long currentExp) {
        this.currentExp = currentExp;
    }
    private long nextExp;

    public void setNextExp(long nextExp) {
        this.nextExp = nextExp;
    }
    public String process;
    private ArrayList<Range> rewards;

    public void setRewards(ArrayList<Range> rewards) {
        this.rewards = rewards;
    }
}
