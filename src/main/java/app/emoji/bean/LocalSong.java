/*
 * Holds one song's title, artist, album, file name and type, links, bitrate, duration, size, track
 * number and downloaded flag through plain getters and setters. Each setter stores its argument
 * unchanged, with no trimming or range checks. Strings default to null and numbers to 0, so an
 * unset value looks the same as a real empty or zero one.
 */
package app.emoji.bean;

public class LocalSong {
    private String title = null;
    private String url = null;
    private String artist = null;
    private String album = null;
    private String fileType = null;
    private String fileName = null;
    private int bitrate = 0;
    private int duration = 0;
    /**
     * An int, so sizes above 2,147,483,647 do not fit.
     */
    private int size = 0;
    /**
     * Null until setCoverUrl is called, so code loading a cover must check it first.
     */
    private String coverUrl = null;
    private int trackNo = 0;
    /**
     * Stays false until setDownloaded(true) runs.
     */
    private boolean downloaded = false;
    
    public LocalSong() {
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }
    
    public String getFileType() {
        return fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

	public String getCoverUrl() {
		return coverUrl;
	}

    public int getDuration() {
        return duration;
    }

    public String getAlbum() {
        return album;
    }

    public int getSize() {
        return size;
    }

    public int getTrackNo() {
        return trackNo;
    }
    
    public int getBitrate() {
        return bitrate;
    }

    public boolean isDownloaded() {
        return downloaded;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setSize(int size) {
        this.size = size;
    } 

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setTrackNo(int trackNo) {
        this.trackNo = trackNo;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }
}
