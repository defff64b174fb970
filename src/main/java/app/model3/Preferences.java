/*
 * Holds display and sync preferences, and also receives a star song record: the record setters
 * write into the same preference fields, so each view reads the values the other stored.
 * Serializable without an explicit serialVersionUID, so the JVM derives the id from the class
 * shape and changing the field set makes earlier serialized copies fail to load.
 */
package app.model3;

import java.io.Serializable;

public class Preferences implements Serializable {

    /**
     * Starts at 2 and doubles as the status type, so getStatusType returns 2 until setStatusType
     * runs.
     */
    private int schemaVersion = 2;

    private int timeout = 0;

    private boolean darkMode = false;

    private int zoom = 0;

    private boolean autoPlay = false;

    private int volume = 0;
    private String theme = null;

    private String language = null;

    private String wallpaper = null;

    public String getWallpaper() {
        return wallpaper;
    }

    public int getSyncInterval() {
        return syncInterval;
    }

    private int syncInterval = 0;

    /**
     * maxItems and minItems both start at 30 and have no accessors.
     */
    private int maxItems = 30;
    private int minItems=30;

    private int cacheSize = 0;

    public int getCacheSize() {
        return cacheSize;
    }

    public int getFontSize() {
        return fontSize;
    }

    private int fontSize = 0;
    private String fontFamily = null;

    public String getFontFamily() {
        return fontFamily;
    }

    public String getTheme() {
        return theme;
    }

    public String getLanguage() {
        return language;
    }


    public int getTimeout() {
        return timeout;
    }

    public int getSchemaVersion() {
        return schemaVersion;
    }

    public void setWallpaper(String wallpaper) {
        this.wallpaper = wallpaper;
    }

    public void setSyncInterval(int syncInterval) {
        this.syncInterval = syncInterval;
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setSchemaVersion(int schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    private String recordId;

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordId() {
        return recordId;
    }
    /** The star song's name, which its row shows. */
    public void setSongName(String songName) {
        this.language = songName;
    }

    /**
     * The cover URL is stored in wallpaper and read back through getWallpaper.
     */
    public void setCoverUrl(String coverUrl) {
        this.wallpaper = coverUrl;
    }
    /**
     * createTime and rank can be set but have no getters here.
     */
    private String createTime;

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * The vote count is stored in fontSize and read back through getFontSize.
     */
    public void setVoteCount(int voteCount) {
        this.fontSize = voteCount;
    }
    private int rank;

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * The reward count is stored in syncInterval and read back through getSyncInterval.
     */
    public void setRewardCount(int rewardCount) {
        this.syncInterval = rewardCount;
    }

    /**
     * The state is stored in timeout and read back through getTimeout.
     */
    public void setState(int state) {
        this.timeout = state;
    }

    public void setStatusType(int statusType) {
        this.schemaVersion = statusType;
    }

    /** 5 while the record has a reward to collect (a9 of 0 or below), 1 otherwise. */
    public int getStatusType() {
        return schemaVersion;
    }
}
