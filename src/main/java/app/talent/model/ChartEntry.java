/*
 * Holds one row of a ranked chart: its position, song title, artist, album and duration. Each has
 * a plain getter and setter, and no value is validated.
 */
package app.talent.model;

public class ChartEntry {
    
    /**
     * Stays 0 until setRank is called, so a 0 here may mean the rank was never set or was set to 0
     * on purpose.
     */
    private int rank = 0;
    private String title = null;
    private String artist = null;
    private String album = null;
    /**
     * Kept as a String, so its format is whatever the caller passed to setDuration; nothing here
     * parses it.
     */
    private String duration = null;
    
    public String getTitle() {
        return this.title;
    }
    
    public String getArtist() {
        return this.artist;
    }
    
    public int getRank() {
        return this.rank;
    }
    
    public String getDuration() {
        return this.duration;
    }
    
    public String getAlbum() {
        return this.album;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setArtist(String artist) {
        this.artist = artist;
    }
    
    public void setRank(int rank) {
        this.rank = rank;
    }
    
    public void setDuration(String duration) {
        this.duration = duration;
    }
    
    public void setAlbum(String album) {
        this.album = album;
    }
}
