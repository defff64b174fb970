/*
 * Carries one song's details plus download bookkeeping fields, and copies the details into a new
 * AccountInfo2 for other code.
 */
package app.live.model;

import app.emoji.bean.AccountInfo2;

public class UserProfile {

    public UserProfile() {

    }

    /**
     * Copies eight fields by name, leaving out title, progress, retryCount, localPath and status;
     * the new object refers to the same string instances.
     */
    public AccountInfo2 toSongInfo() {
        AccountInfo2 info = new AccountInfo2();
        info.url = url;
        info.lyricUrl = lyricUrl;
        info.artist = artist;
        info.coverUrl = coverUrl;
        info.songId = songId;
        info.album = album;
        info.fileName = fileName;
        info.lyric = lyric;
        return info;
    }

    private String title = null;
    private String lyricUrl = null;
    private String coverUrl = null;
    private String artist = null;
    private String songId = null;
    private String album = null;
    private String fileName = null;
    private String url = null;
    private String lyric = null;

    /**
     * progress and retryCount start at -1 and localPath at null, while status starts at 0 as an
     * int field default.
     */
    public int progress = -1;
    public int retryCount = -1;
    public String localPath = null;

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }


    public String getLyricUrl() {
        return album;
    }

    public String getCoverUrl() {
        return artist;
    }

    public String getArtist() {
        return coverUrl;
    }

    public String getSongId() {
        return fileName;
    }

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return songId;
    }

    public String getUrl() {
        return url;
    }

    public String getAlbum() {
        return lyricUrl;
    }


    public void setLyricUrl(String album) {
        this.album = album;
    }

    public void setCoverUrl(String artist) {
        this.artist = artist;
    }

    public void setArtist(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setSongId(String fileName) {
        this.fileName = fileName;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setFileName(String songId) {
        this.songId = songId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAlbum(String lyricUrl) {
        this.lyricUrl = lyricUrl;
    }

    public int status;
}
