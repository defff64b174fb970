/*
 * Groups a title, subtitle and url with an untyped item list and a Size; items holds Object, so
 * readers must check each element's type before casting, and items and page stay null until set.
 */
package app.model3;

import java.util.ArrayList;

public class SearchResult {
    private String title;
    private String subtitle;
    private String url;
    private ArrayList<Object> items = null;
    private Size page = null;
    public Size getPage() {
        return page;
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setItems(ArrayList<Object> items) {
        this.items = items;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPage(Size page) {
        this.page = page;
    }
}
