/*
 * Holds singer and song rank lists for one search, with total, cursor, code, message and a public
 * hasMore flag. setSongs and setSongRanks write the same list, as do setSingers and
 * setSingerRanks, so the last call wins. Only the two lists have getters.
 */
package app.emoji.bean;

import java.util.ArrayList;

public class SearchResultSet {
    /**
     * Starts true; nothing in this class clears it.
     */
    public boolean hasMore = true;

    private ArrayList<SingerRank> singers = null;
    private ArrayList<SongRank> songs = null;
    /**
     * Starts at -111 until setTotal runs.
     */
    private int total = -111;
    private String cursor = null;

    public SearchResultSet() {

    }

    public ArrayList<SingerRank> getSingers() {
        return singers;
    }

    public ArrayList<SongRank> getSongs() {
        return songs;
    }
    
    public void setTotal(int total) {
        this.total = total;
    }
    
    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setSingers(ArrayList<SingerRank> singers) {
        this.singers = singers;
    }

    public void setSongs(ArrayList<SongRank> songs) {
        this.songs = songs;
    }

    private int code;

    public void setCode(int code) {
        this.code = code;
    }
    private String message;

    public void setMessage(String message) {
        this.message = message;
    }
    /** The menu entries, which the room page reads as the songs. */
    public void setSongRanks(ArrayList<SongRank> songRanks) {
        this.songs = songRanks;
    }

    /** The singer ranks, which the room page reads as the singers. */
    public void setSingerRanks(ArrayList<SingerRank> singerRanks) {
        this.singers = singerRanks;
    }
}
