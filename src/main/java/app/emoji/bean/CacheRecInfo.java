package app.emoji.bean;

import app.download2.SongInfoDb;
import app.download2.SongDownloadManager;
import app.util2.AppLog;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;

import com.welrafen.kcrypt.KCryptor;

import java.io.Serializable;

public class CacheRecInfo implements Serializable {
    private static final long serialVersionUID = -9198038867357682021L;
    /**
     * Starts at -1 until assigned.
     */
    public int sourceIndex = -1;

    private boolean verified;
    private int version;
    private int bitrate;

    private String songId;

    private String path;

    /**
     * Starts at 1, which buildRecInfo and hasMixedFile handle like every state other than 2 and 3.
     */
    private int state = 1;
    private int rating;
    private int fileSize;
    private int duration;
    private boolean deleted;

    /**
     * Defaults to the string "0"; toTrackRecord passes it on as the record's lyrics path.
     */
    private String quality = "0";

    private int fileType = 1;

    private String url;
    private int year;

    private int sampleRate;
    private String extra;

    private String lyricsKey;
    private String title;
    private String cover;
    private String lyricsPath;

    private String tag;
    private String artist;

    private int trackNo;

    private String albumId;
    private String fileKey;
    private int sourceType = 3;
    private String format;
    private String sourceUrl;

    public int codecId = 0;
    public int channels = 0;
    public String encoding = null;
    public String encodingName = null;
    public String extraInfo = null;
    public boolean hidden = false;
    public String sourceId = null;
    public int priority = 0;
    public double score = 0.0;
    public boolean favorite = false;
    public boolean shared = false;
    public boolean locked = false;

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Null or empty input returns false without touching storage; otherwise the string is rebuilt,
     * which reads the file checksum, and must match exactly. The debug log line calls buildRecInfo
     * as well, so each call here builds the string twice.
     */
    public boolean verifyRecInfo(String recInfo) {
        if (recInfo == null || recInfo.length() <= 0) {
            return false;
        }
        AppLog.getInstance().logDebug("***********************checkRecInfo:"+recInfo+",getRecInfoCheckStr:"+buildRecInfo()+",res:"+recInfo.equals(buildRecInfo()));
        return recInfo.equals(buildRecInfo());
    }

    /**
     * The mapping is not name for name: songId becomes the title, albumId the album, fileKey the
     * cover, quality the lyrics path, lyricsPath the file name, fileSize the state and duration
     * the rating.
     */
    public TrackRecord toTrackRecord() {
        TrackRecord item = new TrackRecord();
        item.setTitle(getSongId());
        item.setAlbum(getAlbumId());
        item.cover = getFileKey();

        if (getCover() != null) {
            item.setArtist(getCover());
        } else {
            // no cover stored here, take the album of the known song item
            SongDownloadManager singleInfo = SongDownloadManager.getInstance();
            // If the download manager has no task for this songId, the artist becomes an empty
            // string rather than null.
            SongItem2 task = singleInfo.getTaskById(getSongId());
            item.setArtist(task != null ? task.getAlbum() : "");
        }

        item.setLyricsPath(getQuality());
        item.setPath(getPath());
        item.setFileName(getLyricsPath());
        item.setState(getFileSize());
        item.setRating(getDuration());
        SongInfoDb db = SongInfoDb.getInstance();
        // Looked up by title (the songId) and rating (the duration copied above). A result with
        // fewer than two entries leaves duration 0 and available false; otherwise element 0 is the
        // duration and element 1 must equal exactly 1 for available to be true.
        int[] DD = db.getSongDimensions(item.getTitle(), item.getRating());
        if (DD != null && DD.length >= 2) {
                item.setDuration(DD[0]);
                if (DD[1] == 1) {
                    item.setAvailable(true);
                } else {
                    item.setAvailable(false);
                }
        }
        // The public priority field, not the private bitrate field, becomes the record's bitrate.
        item.bitrate = priority;
        item.sourceId = sourceId;
        item.score = score;
        return item;
    }

    /**
     * For state 2 or 3 the suffix "_mp3" is appended after resolving the file key, and that path
     * is used only if it exists. For other states the suffix is added to the key before resolving,
     * with the plain key as fallback. Only the checksum depends on which path is chosen.
     */
    public String buildRecInfo() {
        String fp;
        CacheKeys.PathResolver pr = CacheKeys.FileStorage.pathResolver;
        if (getState() == 2 || getState() == 3) {
            fp = pr.resolveBasePath(getFileKey());
            String fp2 = fp + "_" + "mp3";
            if (DataCacheUtil.INSTANCE.fileExists(fp2)) {
                fp = fp2;
            }
        } else {
            fp = pr.resolveBasePath(getFileKey() + "_" + "mp3");
            if (!DataCacheUtil.INSTANCE.fileExists(fp)) {
                fp = pr.resolveBasePath(getFileKey());
            }
        }

        // Null fields appear as the text "null" through string concatenation. Saved strings match
        // only while the order of the ten parts stays as it is.
        return getSongId() + "|" + getAlbumId() + "|" + getCover() + "|" + getPath() + "|"
                + getArtist() + "|" + getBitrate() + "|" + this.getState() + "|"
                + getQuality() + "|" + getFileSize() + "|" + KCryptor.getFileChecksum(fp);
    }

    /**
     * Resolves a base path, passing an empty string for states other than 2 and 3 and null for
     * those two, then appends fileKey plus "_mix". True if that file exists, or the same name with
     * "_mp3" appended; a null base path gives false.
     */
    public boolean hasMixedFile() {
        int state = getState();
        CacheKeys.PathResolver resolver = CacheKeys.FileStorage.pathResolver;
        String fp;
        if (state != 2 && state != 3) {
            fp = resolver.resolveBasePath("");
        } else {
            fp = resolver.resolveBasePath(null);
        }
        if (fp != null) {
            String fp2 = fp + this.getFileKey() + "_mix";
            DataCacheUtil cu= DataCacheUtil.INSTANCE;
            if (cu.fileExists(fp2) || cu.fileExists(fp2+"_mp3"))
                return true;
        }
        return false;
    }

    public int getDuration() {
        return duration;
    }

    public String getSourceUrl() {
        // Returns an empty string instead of null.
        return sourceUrl == null ? "" : sourceUrl;
    }

    public String getFormat() {
        return format;
    }

    public int getSourceType() {
        return sourceType;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getAlbum() {
        return album;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public int getYear() {
        return year;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * Separate from albumId; only albumId takes part in buildRecInfo and toTrackRecord.
     */
    private String album;

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setLyricsKey(String lyricsKey) {
        this.lyricsKey = lyricsKey;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setTrackNo(int trackNo) {
        this.trackNo = trackNo;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public void setLyricsPath(String lyricsPath) {
        this.lyricsPath = lyricsPath;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }


    public int getSampleRate() {
        return sampleRate;
    }

    public String getLyricsKey() {
        return lyricsKey;
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getQuality() {
        return quality;
    }

    public int getRating() {
        return rating;
    }

    public String getArtist() {
        return artist;
    }

    public String getFileKey() {
        return fileKey;
    }

    public int getState() {
        return state;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getExtra() {
        return extra;
    }

    public int getTrackNo() {
        return trackNo;
    }

    public int getFileType() {
        return fileType;
    }

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    public String getSongId() {
        return songId;
    }

    public String getLyricsPath() {
        return lyricsPath;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getTag() {
        return tag;
    }
}
