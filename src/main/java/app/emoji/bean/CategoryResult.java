package app.emoji.bean;

import java.util.ArrayList;

import app.order.CategoryEntry;

/**
 * hasMore starts true; items stays null until a result is filled in.
 */
public class CategoryResult {
    public String name = null;
    public ArrayList<CategoryEntry> items = null;
    public boolean hasMore = true;
}
