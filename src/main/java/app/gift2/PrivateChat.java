/*
 * A mutable holder for one song-like entry with ids, names, image and lyric urls, a status, a
 * count and note fields, filled through setters and read back through getters with no checks or
 * conversion besides the songId default.
 */
package app.gift2;

public class PrivateChat {

    /**
     * Fields start as null or 0. Only getSongId substitutes a value, so the other String getters
     * can return null.
     */
    private String songId = null;
    private String name = null;
    private String imageUrl = null;
    private String tipText = null;
    private String singerName = null;

    private String lyricUrl = null;
    private int status = 0;
    private int count = 0;
    private String note = null;

    /**
     * Public and read or written directly, with no accessor.
     */
    public int flag = 0;

    /**
     * The only field that starts true rather than null or 0, so a new entry counts as enabled
     * until setEnabled(false).
     */
    private boolean enabled = true;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSingerName() {
        return singerName;
    }

    public int getCount() {
        return count;
    }

    public int getStatus() {
        return status;
    }

    public String getLyricUrl() {
        return lyricUrl;
    }

    public String getSongId() {
        // Returns "0" instead of null, matching PlaylistEvent.getLiveId.
        return songId == null ? "0" : songId;
    }

    public String getName() {
        return name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLyricUrl(String lyricUrl) {
        this.lyricUrl = lyricUrl;
    }

    /**
     * Passing null is allowed and makes getSongId report "0" again, so a cleared id and one never
     * set look the same to readers.
     */
    public void setSongId(String songId) {
        this.songId = songId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
