/*
 * Serializable music record carrying artist, album, cover and lyrics text and several free-text
 * notes, plus a rank and a total.
 */
package app.talent.model;

import java.io.Serializable;

/**
 * Represents a music entry that contains additional record information.
 * 
 */
public class SongRecord implements Serializable {
    
    private String summary = null;
    private String artist = null;
    private String album = null;
    
    private String cover = null;
    private String lyrics = null;
    
    private String note = null;
    
    private String remark = null;
    private String comment = null;
    
    /**
     * rank and total start at -1, not 0, so -1 marks a value that was never set and 0 is a real
     * stored value. For example, getRank on a new record returns -1 until setRank is called.
     */
    private int rank = -1;
    private int total = -1;
    
    public String getLyrics() {
        return lyrics;
    }
    
    public int getRank() {
        return rank;
    }
    
    public int getTotal() {
        return total;
    }
    
    public String getAlbum() {
        return album;
    }
    
    public String getArtist() {
        return artist;
    }
    
    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }
    
    public void setNote(String note) {
        this.note = note;
    }
    
    public void setRank(int rank) {
        this.rank = rank;
    }
    
    public void setTotal(int total) {
        this.total = total;
    }
    
    public void setAlbum(String album) {
        this.album = album;
    }
    
    public void setArtist(String artist) {
        this.artist = artist;
    }
}
