/*
 * Mutable record of one cloud-stored song recording: song identity, recording metadata, and the
 * URLs and byte sizes of its audio, lyric, score and tone files. When the stored id is null or
 * "-1", getSongId substitutes a hash built from name, sources, singer and the extends MP3 URL.
 * getRawSongId returns the stored value unchanged. toRecordInfo copies the fields into a
 * CacheRecInfo, placing many of them in slots whose names do not match the data they carry.
 */
package app.order;

import app.emoji.bean.CacheRecInfo;

import app.util2.AppUtils;
import app.util2.TimeUtils;

public class CloudBackSongInfo {
    private String extendsMp3Url = null;
    private String lrcFileUrl = null;
    private String partinChorusUserId = null;
    private String partinChorusUserName = null;
    private String recMp3Url = null;
    private String recPlayUrl = null;
    private String recordDuration = null;
    private String recordId = null;
    private String recordTime = null;
    private String singer = null;
    private String singleScoreFileUrl = null;
    private String sources = null;
    private String toneFileUrl = null;
    private String totalScoreFileUrl = null;
    private int lrcFileSize = 0;
    /**
     * Defaults to 4 when never set; toRecordInfo copies it into the file size slot.
     */
    private int lrcType = 4;
    private int mp3FileSize = 0;
    private int progress = 0;
    private int progressCount = 0;
    /**
     * Defaults to 1, the type for which toRecordInfo gives duration 0 unless the raw id is "-1".
     */
    private int recType = 1;
    private int score = 0;
    private int singleScoreFileSize = 0;
    private int toneFileSize = 0;
    private int totalScoreFileSize = 0;
    private String songId = null;
    private String songName = null;
    private String extraName = null;
    /**
     * Starts at 4 until setDownState is called.
     */
    private int downState = 4;

    public void setDownState(int downState) {
        this.downState = downState;
    }

    public void setExtendsMp3Url(String extendsMp3Url) {
        this.extendsMp3Url = extendsMp3Url;
    }

    public void setExtraName(String extraName) {
        this.extraName = extraName;
    }

    public void setLrcFileSize(int lrcFileSize) {
        this.lrcFileSize = lrcFileSize;
    }

    public void setLrcFileUrl(String lrcFileUrl) {
        this.lrcFileUrl = lrcFileUrl;
    }

    public void setLrcType(int lrcType) {
        this.lrcType = lrcType;
    }

    public void setMp3FileSize(int mp3FileSize) {
        this.mp3FileSize = mp3FileSize;
    }

    public void setPartinChorusUserId(String partinChorusUserId) {
        this.partinChorusUserId = partinChorusUserId;
    }

    public void setPartinChorusUserName(String partinChorusUserName) {
        this.partinChorusUserName = partinChorusUserName;
    }

    public void setRecMp3Url(String recMp3Url) {
        this.recMp3Url = recMp3Url;
    }

    public void setRecPlayUrl(String recPlayUrl) {
        this.recPlayUrl = recPlayUrl;
    }

    public void setRecType(int recType) {
        this.recType = recType;
    }

    /**
     * Stores the maximum progress; toRecordInfo copies it into the rating slot.
     */
    public void setProgressCount(int maxProgress) {
        this.progressCount = maxProgress;
    }

    /**
     * Stores the duration text as given; toRecordInfo formats it with
     * TimeUtils.formatMinutesSeconds.
     */
    public void setDurationText(String recordDuration) {
        this.recordDuration = recordDuration;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setSingleScoreFileSize(int singleScoreFileSize) {
        this.singleScoreFileSize = singleScoreFileSize;
    }

    public void setSingleScoreFileUrl(String singleScoreFileUrl) {
        this.singleScoreFileUrl = singleScoreFileUrl;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setSources(String sources) {
        this.sources = sources;
    }

    public int getDownState() {
        return this.downState;
    }

    public void setToneFileSize(int toneFileSize) {
        this.toneFileSize = toneFileSize;
    }

    public void setToneFileUrl(String toneFileUrl) {
        this.toneFileUrl = toneFileUrl;
    }

    public String getExtendsMp3Url() {
        return this.extendsMp3Url;
    }

    public void setTotalScoreFileSize(int totalScoreFileSize) {
        this.totalScoreFileSize = totalScoreFileSize;
    }

    public void setTotalScoreFileUrl(String totoalScoreFileUrl) {
        this.totalScoreFileUrl = totoalScoreFileUrl;
    }

    public String getExtraName() {
        return this.extraName;
    }

    public int getLrcFileSize() {
        return this.lrcFileSize;
    }

    public String getLrcFileUrl() {
        return this.lrcFileUrl;
    }

    public int getLrcType() {
        return this.lrcType;
    }

    public int getMp3FileSize() {
        return this.mp3FileSize;
    }

    /**
     * Returns the stored id as set, including "-1" and null. toRecordInfo uses it to detect songs
     * without a server id, since getSongId would hide "-1" behind a hash.
     */
    public String getRawSongId() {
        return this.songId;
    }

    public String getPartinChorusUserId() {
        return this.partinChorusUserId;
    }

    public String getPartinChorusUserName() {
        return this.partinChorusUserName;
    }

    public int getProgress() {
        return this.progress;
    }

    public String getRecMp3Url() {
        return this.recMp3Url;
    }

    public String getRecPlayUrl() {
        return this.recPlayUrl;
    }

    public int getRecType() {
        return this.recType;
    }

    public int getProgressCount() {
        return this.progressCount;
    }

    public String getRecordDuration() {
        return this.recordDuration;
    }

    public String getRecordId() {
        return this.recordId;
    }

    public String getRecordTime() {
        return this.recordTime;
    }

    public int getScore() {
        return this.score;
    }

    public String getSinger() {
        return this.singer;
    }

    public int getSingleScoreFileSize() {
        return this.singleScoreFileSize;
    }

    public String getSingleScoreFileUrl() {
        return this.singleScoreFileUrl;
    }

    /**
     * Example: with songId "-1" or null, the result is AppUtils.buildHashKey(songName, sources,
     * singer, extendsMp3Url); any other stored id is returned as is.
     */
    public String getSongId() {
        return (this.songId == null || "-1".equals(this.songId)) ? AppUtils.buildHashKey(getSongName(), getSources(), getSinger(), getExtendsMp3Url()) : this.songId;
    }

    public String getSongName() {
        return this.songName;
    }

    public String getSources() {
        return this.sources;
    }

    public int getToneFileSize() {
        return this.toneFileSize;
    }

    public String getToneFileUrl() {
        return this.toneFileUrl;
    }

    public int getTotalScoreFileSize() {
        return this.totalScoreFileSize;
    }

    public String getTotalScoreFileUrl() {
        return this.totalScoreFileUrl;
    }

    /**
     * Builds a new CacheRecInfo by slot mapping, not by name. Score goes to bitrate, song name to
     * album id, singer to cover, and record id to both file key and url. Formatted duration goes
     * to artist, record time to album, and chorus user id to quality. recType goes to state,
     * progress count to rating, lrcType to file size, sources to tag and extra name to lyrics key.
     * Year is always 1. Code reading the result must follow this mapping.
     */
    public CacheRecInfo toRecordInfo() {
        CacheRecInfo recInfo = new CacheRecInfo();
        recInfo.setBitrate(getScore());
        recInfo.setSongId(getSongId());
        recInfo.setAlbumId(getSongName());
        recInfo.setCover(getSinger());
        recInfo.setFileKey(getRecordId());
        recInfo.setUrl(getRecordId());
        recInfo.setArtist(TimeUtils.formatMinutesSeconds(getRecordDuration()));
        recInfo.setAlbum(getRecordTime());
        recInfo.setQuality(getPartinChorusUserId());
        recInfo.setState(getRecType());
        recInfo.setRating(getProgressCount());
        recInfo.setFileSize(getLrcType());
        recInfo.setTag(getSources());
        // A raw song id of "-1" marks a song without a server id
        if (getRecType() == 1) {
            if ("-1".equals(getRawSongId())) {
                recInfo.setDuration(1);
            } else {
                recInfo.setDuration(0);
            }
        } else if ("-1".equals(getRawSongId())) {
            recInfo.setDuration(1);
        } else {
            recInfo.setDuration(2);
        }
        recInfo.setYear(1);
        recInfo.setLyricsKey(getExtraName());
        return recInfo;
    }

    @Override
    public String toString() {
        // Lists the stored fields, using the raw songId rather than the hashed getSongId value.
        return "CloudBackSongInfo [recordId=" + this.recordId + ", songId=" + this.songId + ", songName=" + this.songName + ", singer=" + this.singer + ", sources=" + this.sources + ", recordTime=" + this.recordTime + ", recordDuration=" + this.recordDuration + ", score=" + this.score + ", recType=" + this.recType + ", lrcType=" + this.lrcType + ", recMp3Url=" + this.recMp3Url + ", totoalScoreFileUrl=" + this.totalScoreFileUrl + ", singleScoreFileUrl=" + this.singleScoreFileUrl + ", lrcFileUrl=" + this.lrcFileUrl + ", toneFileUrl=" + this.toneFileUrl + ", mp3FileSize=" + this.mp3FileSize + ", totalScoreFileSize=" + this.totalScoreFileSize + ", singleScoreFileSize=" + this.singleScoreFileSize + ", lrcFileSize=" + this.lrcFileSize + ", toneFileSize=" + this.toneFileSize + ", recPlayUrl=" + this.recPlayUrl + ", extendsMp3Url=" + this.extendsMp3Url + ", partinChorusUserName=" + this.partinChorusUserName + ", partinChorusUserId=" + this.partinChorusUserId + ", downState=" + this.downState + ", progress=" + this.progress + "]";
    }

    private int status;

    public void setStatus(int status) {
        this.status = status;
    }
    private String originSongId;

    public void setOriginSongId(String originSongId) {
        this.originSongId = originSongId;
    }
}
