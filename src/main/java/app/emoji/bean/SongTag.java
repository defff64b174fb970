/*
 * A song's title and artist; the one-argument constructor sets only the title, leaving artist null
 * until setArtist runs.
 */
package app.emoji.bean;

public class SongTag {
    private String title = null;
    private String artist = null;
    public SongTag() {
    }

    public SongTag(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
