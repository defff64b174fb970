/*
 * Carries a song's text fields, numbers and favorite flag as plain state that setters store
 * without checks; duration and trackNumber have no initializer and start at 0, and the strings
 * start null.
 */
package app.model3;

public class Song {
    private String title;
    private String artist;
    private String album;
    private int duration;
    /**
     * favorite and streamUrl can be set but have no getters here, so code outside this class
     * cannot read them back.
     */
    private boolean favorite;
    private int trackNumber;
    private String coverUrl = null;

    private String genre = null;
    private String lyricist = null;
    private String streamUrl = null;

    public int getDuration() {
        return duration;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getGenre() {
        return genre;
    }

    public String getTitle() {
        return title;
    }

    public String getLyricist() {
        return lyricist;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setLyricist(String lyricist) {
        this.lyricist = lyricist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

}
