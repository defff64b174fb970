package app.emoji.bean;

import java.io.Serializable;

public class TrackRecord implements Serializable{
    private static final long serialVersionUID = 5070563246741386783L;

    private String title;
    private String album;
    private String artist;
    private String path;
    private String fileName;
    /**
     * Public; CacheRecInfo.toTrackRecord puts the file key here.
     */
    public String cover=null;
    private String lyricsPath=null;
    private int rating=0;
    private int state=0;
    /**
     * url and extra can be set through setUrl and setExtra, but no getter for either is declared
     * here.
     */
    private String url=null;
    private String extra=null;
    private int duration=0;
    private boolean available=false;

    public boolean favorite=false;

    /**
     * Starts as an empty string, unlike the other string fields, which start null.
     */
    public String tag="";

    public String coverUrl=null;

    public String sourceId=null;

    public double score=0.0;

    public String format=null;

    public int bitrate=0;

    public String checksum=null;

    public int trackNo=0;

    /**
     * Example: setAvailable(true) then setState(6) gives false, and a later setState(1) gives true
     * again, because the flag itself is not changed.
     */
    public boolean isAvailable() {
        // a track in state 6 is never reported as available
        if(state==6)
            return false;
        return available;
    }

    public String getPath() {
        return path;
    }

    public int getState() {
        return state;
    }

    public String getLyricsPath() {
        return lyricsPath;
    }

    public String getArtist() {
        return artist;
    }

    public int getDuration() {
        return duration;
    }

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }

    public int getRating() {
        return rating;
    }

    public String getAlbum() {
        return album;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setLyricsPath(String lyricsPath) {
        this.lyricsPath = lyricsPath;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setAlbum(String album) {
        this.album = album;
    }
}
