/*
 * One named category's summary items; hasMore starts true and items null.
 */
package app.emoji.bean;

import java.util.ArrayList;

import app.order.Summary;

public class CategoryResult {
    public String name = null;
    public ArrayList<Summary> items = null;
    public boolean hasMore = true;
}
