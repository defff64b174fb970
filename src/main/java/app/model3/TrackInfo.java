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
    private ArrayList<LevelReward> ranges;

    public String note = null;

    public long getStart() {
        return start;
    }

    public String getCode() {
        return code;
    }

    public ArrayList<LevelReward> getRanges() {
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

    public void setRanges(ArrayList<LevelReward> ranges) {
        this.ranges = ranges;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The level's name, read as the code. */
    public void setLevelName(String levelName) {
        this.code = levelName;
    }

    /** The experience so far, read as the start. */
    public void setCurrentExp(long currentExp) {
        this.start = currentExp;
    }

    /** The experience of the next level, read as the end. */
    public void setNextExp(long nextExp) {
        this.end = nextExp;
    }

    /** The rewards of the new level, read as the ranges. */
    public void setRewards(ArrayList<LevelReward> rewards) {
        this.ranges = rewards;
    }
}
