/*
 * Keeps a track's display fields and its playback flags, stored and returned unchanged by plain
 * accessors; strings start null, numbers at 0 and flags false.
 */
package app.model3;

public class PlayState {
    private String title;
    /**
     * position and duration are independent fields; nothing here keeps position within duration or
     * below zero.
     */
    private int position = 0;
    private int duration = 0;
    private String artist;
    private String album;
    private String url;
    /**
     * playing and repeat have no initializer and start false until their setters run.
     */
    private boolean playing;
    private String cover;
    private boolean repeat;
    // Getters and setters
    public int getPosition() {
        return position;
    }

    public int getDuration() {
        return duration;
    }

    public String getUrl() {
        return url;
    }

    public String getArtist() {
        return artist;
    }

    public String getCover() {
        return cover;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }
}
