/*
 * Carries one page of SongDetail results with the total count, a has-more flag, a cursor and a
 * message. songs stays null until setSongs is called, so callers must handle a null list; cursor
 * and message have setters only.
 */
package app.order;

import java.util.List;

public class SongListResult {
    private boolean hasMore = false;
    private String cursor = null;
    private List<SongDetail> songs = null;
    private int total = 0;

    public List<SongDetail> getSongs() {
        return this.songs;
    }

    public int getTotal() {
        return this.total;
    }

    public boolean isHasMore() {
        return this.hasMore;
    }

    public void setSongs(List<SongDetail> songs) {
        this.songs = songs;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    private String message;

    public void setMessage(String message) {
        this.message = message;
    }
}
