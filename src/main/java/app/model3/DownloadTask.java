/*
 * Holds a download's descriptive fields and counters, and also receives a mail entry: the mail
 * setters write into the same private fields the download getters return, so a mail is read back
 * through names such as getAlbum, getCoverUrl and getProgress. toMediaItem builds a fresh
 * SongRequest from the current values on each call, so it reflects only the setters that ran
 * before it.
 */
package app.model3;

import app.model5.SongRequest;

public class DownloadTask{
    private String title = null;
    /**
     * url, artist, extension, mimeType and fileName have no initializer, so they start null.
     */
    private String url ;
    private String artist;

    private String extension;

    private String mimeType;
    public String getMimeType() {
        return mimeType;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getAlbum() {
        return album;
    }

    public int getQuality() {
        return quality;
    }

    /**
     * Starts at 1 and is shared with setType, so a mail whose type was never set reads as type 1
     * through getType.
     */
    private int quality = 1;

    private String album = null;

    private String coverUrl = null;

    public int getRetries() {
        return retries;
    }

    public String getSavePath() {
        return savePath;
    }

    private String savePath = null;

    private boolean cached = false;

    private String fileName;
    public int getProgress() {
        return progress;
    }


    public int getSpeed() {
        return speed;
    }

    /**
     * progress and speed start at 0 and are shared with the reward count and kind, so a mail with
     * no reward fields set reads a reward of 0 of kind 0.
     */
    private int progress = 0;
    private int speed = 0;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getExtension() {
        return extension;
    }

    public boolean isCached() {
        return cached;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }


    public void setCached(boolean cached) {
        this.cached = cached;
    }


    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * retries is declared last but is initialized with the other fields before any constructor
     * body runs, so getRetries returns 0 on a new object.
     */
    private int retries = 0;

    /**
     * Copies fields across under different names: savePath goes to the name, extension to the
     * artist name value, artist to the cover URL, title to the cover path and url to the label;
     * remark is always null and priority always 1.
     */
    public SongRequest toMediaItem(){
        SongRequest item = new SongRequest();
        item.setName(savePath);
        item.setRemark(null);
        item.setPriorityValue(1);
        item.setArtistNameValue(this.extension);
        item.setCoverUrl(this.artist);
        item.setCoverPath(this.title);
        item.setLabel(this.url);

        return item;
    }

    /** The mail id, which the mailbox hands on as the file name. */
    public void setMailId(String mailId) {
        this.fileName = mailId;
    }

    /** The mail text, shown from album. */
    public void setContent(String content) {
        this.album = content;
    }

    /** The mail type, which the rows read as the quality. */
    public void setType(int type) {
        this.quality = type;
    }

    /** The mail type (a4): 1 is a thanks mail, any other carries a reward. */
    public int getType() {
        return quality;
    }

    /** The send time, shown from coverUrl. */
    public void setSendTime(String sendTime) {
        this.coverUrl = sendTime;
    }

    /** The sender's avatar, loaded from url. */
    public void setAvatarUrl(String avatarUrl) {
        this.url = avatarUrl;
    }
    /**
     * unread, senderId, linkUrl, status and extra have setters but no getters here, so code
     * outside this class cannot read them back.
     */
    private boolean unread;

    public void setUnread(boolean unread) {
        this.unread = unread;
    }
    /** The reward kind, read as the speed (1 diamonds, else coins). */
    public void setRewardType(int rewardType) {
        this.speed = rewardType;
    }

    /** The reward, read as the progress ("+N"; 0 once claimed). */
    public void setRewardCount(int rewardCount) {
        this.progress = rewardCount;
    }
    private String senderId;

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }
    /** The sender's name, shown from artist. */
    public void setSenderName(String senderName) {
        this.artist = senderName;
    }
    private String linkUrl;

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
    private int status;

    public void setStatus(int status) {
        this.status = status;
    }
    private String extra;

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
