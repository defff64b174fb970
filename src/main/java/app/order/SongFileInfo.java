/*
 * Serializable description of a song's downloaded file: its id, version, local file name and path,
 * and its lyric, MP3, score and tone URLs. The no-arg constructor leaves the strings null and
 * version 1; the full constructor sets every field in one call.
 */
package app.order;

import java.io.Serializable;

/**
 * With no explicit serialVersionUID, Java computes the serialization id from the class structure,
 * so changing its members breaks reading data serialized before.
 */
public class SongFileInfo implements Serializable {
    private String fileName = null;
    private String filePath = null;
    private int version = 1;
    private String lrcUrl = null;
    private String mp3Url = null;
    private String scoreUrl = null;
    private String toneUrl = null;
    private String songId = null;

    public SongFileInfo() {
    }

    /**
     * Argument order is songId, version, fileName, filePath, then the lrc, mp3, score and tone
     * URLs; all these strings share a type, so swapped arguments still compile.
     */
    public SongFileInfo(String songId, int version, String fileName, String filePath, String lrcUrl, String mp3Url, String scoreUrl, String toneUrl) {
        this.songId = songId;
        this.version = version;
        this.fileName = fileName;
        this.filePath = filePath;
        this.lrcUrl = lrcUrl;
        this.mp3Url = mp3Url;
        this.scoreUrl = scoreUrl;
        this.toneUrl = toneUrl;
    }

    public String getLrcUrl() {
        return this.lrcUrl;
    }

    public String getScoreUrl() {
        return this.scoreUrl;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public String getMp3Url() {
        return this.mp3Url;
    }

    public String getToneUrl() {
        return this.toneUrl;
    }

    public String getSongId() {
        return this.songId;
    }

    public String getFileName() {
        return this.fileName;
    }

    public int getVersion() {
        return this.version;
    }

    public void setLrcUrl(String lrcUrl) {
        this.lrcUrl = lrcUrl;
    }

    public void setScoreUrl(String scoreUrl) {
        this.scoreUrl = scoreUrl;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMp3Url(String mp3Url) {
        this.mp3Url = mp3Url;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
