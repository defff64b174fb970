/*
 * Plain mutable holder for a song's descriptive tags: title, artist, composer, publisher, album,
 * genre and lyricist. Each field has a matching getter and setter. Every field stays null until
 * its setter is called. No check or normalization is done.
 */
package app.export.model;

public class SongMetadata {
    private String title;
    private String artist;
    private String composer;
    private String publisher;
    private String album;
    private String genre;
    private String lyricist;

    public String getLyricist() {
        return lyricist;
    }

    public String getGenre() {
        return genre;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getComposer() {
        return composer;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getAlbum() {
        return album;
    }

    /**
     * The final parameters only stop reassignment inside the setter. Any value, including null, is
     * stored as given.
     */
    public void setLyricist(final String lyricist) {
        this.lyricist = lyricist;
    }

    public void setGenre(final String genre) {
        this.genre = genre;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setArtist(final String artist) {
        this.artist = artist;
    }

    public void setComposer(final String composer) {
        this.composer = composer;
    }

    public void setPublisher(final String publisher) {
        this.publisher = publisher;
    }

    public void setAlbum(final String album) {
        this.album = album;
    }
}
