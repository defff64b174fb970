/*
 * Public counters and an item list; reset restores zero counts and a null list.
 */
package app.model5;

import java.util.ArrayList;

public class PagedResult {

    public long totalCount = 0L;

    public long offsetCount = 0L;

    public ArrayList<String> items = null;

    public void reset() {
        totalCount = 0L;
        offsetCount = 0L;
        items = null;
    }
}
