/*
 * Holds one song's export record as a Serializable bean. The record covers file location and name,
 * list selection state, cover and text fields, song, artist and album names, a VIP-only flag,
 * duration, download progress and a public sort order. All fields start as null, false or zero
 * unless set by the five-argument constructor or the setters.
 */
package app.export.model;

import java.io.Serializable;

/**
 * 歌曲导出数据
 */
public class ExportSongInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps already serialized instances readable as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 6349253494384804870L;

    private String filePath = null;
    private String fileName = null;
    private boolean selected = false;
    private String coverUrl = null;
    private String remark = null;
    private String lyricUrl = null;
    private String songName;
    private String artistName;
    private String albumName;
    private boolean vipOnly = false;
    private int durationSeconds = 0;

    /**
     * Export or download progress value, 0 until setProgress is called.
     */
    private int progress = 0;
    private String downloadUrl = null;

    /**
     * A boxed Integer, so it can be set to null, unlike the int fields.
     */
    public Integer sortOrder = 0;

    public ExportSongInfo() {
    }

    /**
     * The other fields, such as cover URL, duration and VIP flag, keep their defaults and must be
     * filled through setters.
     */
    public ExportSongInfo(String songName, String artistName, String albumName, String filePath,boolean selected) {
        this.songName = songName;
        this.artistName = artistName;
        this.albumName = albumName;
        this.filePath = filePath;
        this.selected = selected;
    }

    public int getProgress() {
        return progress;
    }

    public String getDownloadUrl() {
        return lyricUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getSongName() {
        return songName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getRemark() {
        return downloadUrl;
    }

    public String getLyricUrl() {
        return remark;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isVipOnly() {
        return vipOnly;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.lyricUrl = downloadUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setRemark(String remark) {
        this.downloadUrl = remark;
    }

    public void setLyricUrl(String lyricUrl) {
        this.remark = lyricUrl;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setVipOnly(boolean vipOnly) {
        this.vipOnly = vipOnly;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    /**
     * Defaults to false until setNormal is called.
     */
    private boolean normal;

    public void setNormal(boolean normal) {
        this.normal = normal;
    }

    public boolean isNormal() {
        return normal;
    }
    private String name;

    public void setName(String name) {
        this.name = name;
    }
    private String normalInfo;

    public void setNormalInfo(String normalInfo) {
        this.normalInfo = normalInfo;
    }
    private String vipInfo;

    public void setVipInfo(String vipInfo) {
        this.vipInfo = vipInfo;
    }
}
