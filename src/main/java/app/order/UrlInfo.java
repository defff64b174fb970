/*
 * Plain holder of a song's title, artist and album plus its lyric, pitch and tone URLs, each a
 * nullable string defaulting to null. SongListPage keeps a list of these as its groups. No field
 * is validated or derived, so each setter stores exactly what it is given.
 */
package app.order;

public class UrlInfo {
    private String album = null;
    private String artist = null;
    private String lyricUrl = null;
    private String pitchUrl = null;
    private String title = null;
    private String toneUrl = null;

    public String getLyricUrl() {
        return this.lyricUrl;
    }

    public String getPitchUrl() {
        return this.pitchUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public String getToneUrl() {
        return this.toneUrl;
    }

    public String getArtist() {
        return this.artist;
    }

    public String getAlbum() {
        return this.album;
    }

    public void setLyricUrl(String lyricUrl) {
        this.lyricUrl = lyricUrl;
    }

    public void setPitchUrl(String pitchUrl) {
        this.pitchUrl = pitchUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToneUrl(String toneUrl) {
        this.toneUrl = toneUrl;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }
}
