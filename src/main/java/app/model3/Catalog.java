/*
 * Carries one page of reward entries together with its paging numbers; every value is stored
 * exactly as set and none is computed from another, so offset, limit, count and total need not
 * match the size of entries.
 */
package app.model3;

import java.util.ArrayList;

/**
 * Page of RewardItem entries with paging counters. revision starts at 1, the counters at 0 and
 * entries at null.
 */
public class Catalog {
    private int revision = 1;
    private int count = 0;

    private int pageIndex = 0;

    private int limit = 0;

    private int total = 0;

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    public int getRevision() {
        return revision;
    }


    public ArrayList<RewardItem> getEntries() {
        return entries;
    }

    public int getTotal() {
        return total;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * pageIndex can be set but has no getter, so its value is not readable from outside this
     * class.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public void setEntries(ArrayList<RewardItem> entries) {
        this.entries = entries;
    }

    public void setTotal(int total) {
        this.total = total;
    }


    /**
     * entries and offset are declared after the accessors that use them, which Java permits for
     * instance fields.
     */
    private ArrayList<RewardItem> entries;

    private int offset = 0;
    private String name = null;

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setName(String name) {
        this.name = name;
    }


}
