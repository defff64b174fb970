/*
 * Mutable pair of an Item list and a SelectionState; both start null and the setters store the
 * caller's references as given.
 */
package app.model4;

import java.util.ArrayList;

import app.ui.adapter4.SelectionState;

import app.order.Item;

public class ContentGroup {
    private ArrayList<Item> items = null;
    private SelectionState source = null;

    public ArrayList<Item> getItems() {
        return items;
    }

    public SelectionState getSource() {
        return source;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public void setSource(SelectionState source) {
        this.source = source;
    }
}
