package app.emoji.bean;

import java.util.ArrayList;

import app.model3.Preferences;

/**
 * entries is stored and returned by reference, not copied. Title, cursor and entries stay null
 * until set.
 */
public class EntryList {
    private String title = null;
    private String cursor = null;
    private ArrayList<Preferences> entries = null;
    private String query = null;
    
    public EntryList() {
    
    }

    public String getTitle() {
        return this.title;
    }

    public ArrayList<Preferences> getEntries() {
        return this.entries;
    }

    public String getCursor() {
        return this.cursor;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEntries(ArrayList<Preferences> entries) {
        this.entries = entries;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    /** The star song reply's next page: "0" when no page follows. */
    public void setNextPage(String nextPage) {
        this.cursor = nextPage;
    }

    public void setItems(ArrayList<Preferences> items) {
        this.entries = items;
    }

    /** The last record of the page, which the next page is asked after. */
    public void setLastId(String lastId) {
        this.title = lastId;
    }
}
