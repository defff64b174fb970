/*
 * One page of PlaylistItem entries with the next page's token and the keyword searched; the list
 * is stored and returned by reference, so a caller's later changes to it show through.
 */
package app.emoji.bean;

import java.util.ArrayList;

import app.model3.PlaylistItem;

public class PagedItems {
    private ArrayList<PlaylistItem> items = null;
    private String nextPage = null;
    private String keyword = null;
    
    public PagedItems() {
    
    }

    public ArrayList<PlaylistItem> getItems() {
        return this.items;
    }

    public String getNextPage() {
        return this.nextPage;
    }
    
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setItems(ArrayList<PlaylistItem> items) {
        this.items = items;
    }

    public void setNextPage(String page) {
        this.nextPage = page;
    }
}
