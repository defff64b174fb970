/*
 * Describes a slice by start and end indexes, a total, a title and a selected flag, which default
 * to 0, null and false. The five-argument constructor sets them together. Nothing checks that
 * start is not past end or that either stays within total.
 */
package app.model5;

public class PageSlice {


    private int startIndex = 0;

    private int endIndex = 0;

    private int total = 0;

    private String title = null;

    private boolean selected = false;

    public PageSlice() {

    }

    public PageSlice(int startIndex, int endIndex, int total, String title, boolean selected) {

        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.total = total;
        this.title = title;
        this.selected = selected;
    }

    public int getTotal() {
        return total;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Neither constructor sets this; only setImageBaseUrl assigns it.
     */
    private String imageBaseUrl;

    public void setImageBaseUrl(String imageBaseUrl) {
        this.imageBaseUrl = imageBaseUrl;
    }
}
