/*
 * Fixed section descriptor: an index, an enabled flag and a list of Order items, all set only in
 * the constructor. getItems returns the same list object, so edits to it show through.
 */
package app.order;

import java.util.ArrayList;

public class SectionInfo {
    private boolean enabled = false;
    private int index = 0;
    private ArrayList<Order> items = null;

    public SectionInfo(int index, boolean enabled, ArrayList<Order> items) {
        this.index = index;
        this.enabled = enabled;
        this.items = items;
    }

    public ArrayList<Order> getItems() {
        return this.items;
    }

    public int getIndex() {
        return this.index;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
