/*
 * Holds app.order.Item entries, not this package's Item, plus index, count, page and total; only
 * items has a getter, so the numbers are write-only from outside.
 */
package app.model3;

import app.order.Item;
import java.util.ArrayList;

public class Selection {
    private int index = 0;
    private int count = 0;

    private ArrayList<Item> items;

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    private int page;

    public void setPage(int page) {
        this.page = page;
    }
    private int total;

    public void setTotal(int total) {
        this.total = total;
    }
}
