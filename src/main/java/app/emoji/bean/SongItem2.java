/*
 * Serializable record for one song that carries identity, tags, audio details, file locations and
 * task data, mostly behind getters and setters plus public fields that other code fills directly,
 * such as SongBuilder's status 5 unpacking. toKey joins most descriptive fields into one
 * pipe-separated string, while toRecord and toInfo copy values into a TrackRecord or a
 * TrackDetail, moving many into differently named fields. setTitle, setSinger and setAlbum trim
 * their argument and pass null through; the other setters store values unchanged. setSongName
 * writes singer and setSingerName writes album, so those pairs share storage.
 */
package app.emoji.bean;

import java.io.Serializable;

import app.gift2.SongInfo2;
import app.util2.TimeUtils;

public class SongItem2 implements Serializable {
	/**
	 * Fixed, so serialized items stay readable only while the fields keep compatible types;
	 * changing it makes earlier copies fail to load.
	 */
	private static final long serialVersionUID = 5070563246741386783L;

	public String imageUrl = null;
    private String songId = null;
    private String singer = null;
    private String album = null;
    /**
     * Defaults to the string "0" rather than null.
     */
    private String ownerId = "0";
    private int playCount = 0;
    private int sourceType = 0;
    /**
     * Defaults to 4; a state of 6 makes isAvailable return false whatever available holds.
     */
    private int state = 4;
	/**
	 * SongBuilder unpacks extraInfo only when this is 5.
	 */
	private int status = 0;
	private String coverUrl = null;
  	private int quality = 0;
  	/**
  	 * Starts false, so isAvailable is false until setAvailable(true) runs.
  	 */
  	private boolean available = false;
    private int fileType = 0;
    
    
    private boolean liked = false;
    
    
	private String url = null;
	private int volume = 0;
    
    public String sourceTag = null;
    public String sourceId = null;
    public String hfSongId = null;
    
    private String title;
    private String duration;
    private String lyrics;
    private int trackNo;
    private String source;
    private String artist;
    private int bitDepth;
    private String genre;
    
    private String lyricsPath;
    private String downloadUrl;
    private int rank;
    private String path;
    private String lyricsUrl;
    private String format;
    
    private String songHash;
    private String sourcePath;
    private int bpm;
    private int bitrate;
    private String sourceName;
    private int year;
    private String codec;
    private int channels;
    
    private String albumId;
    private int sampleRate;
    private String fileName;
    private String thumbnail;
    
    /**
     * Checks state before the flag: state 6 with available true gives false, state 4 with
     * available true gives true.
     */
    public boolean isAvailable() {
        if (state == 6) {
            return false;
        }
    	return available;
    }

    public void setTitle(String title) {
        // Null passes through untrimmed; "  Song " is stored as "Song".
        this.title = title != null ? title.trim() : title;
    }

    public boolean isLocked() {
        return false;
    }
    
    public SongItem2() {
    
    }

    /**
     * Joins 30 values in a fixed order with | between them and none at the end; null strings
     * append as "null", and the third slot is always the literal 0. A fresh item starts
     * "null|null|0|null|null|0|0|". status, state, sourceType, quality, url and coverUrl are left
     * out, so items differing only there share a key, and values are joined as they are, so a |
     * inside one makes the boundaries ambiguous.
     */
    public String toKey() {
        StringBuilder sb = new StringBuilder();
        sb.append(songId).append("|");
        sb.append(singer).append("|");
        sb.append("0").append("|");
        sb.append(songHash).append("|");
        sb.append(sourcePath).append("|");
        sb.append(bpm).append("|");
        sb.append(bitrate).append("|");
        sb.append(sourceName).append("|");
        sb.append(year).append("|");
        sb.append(codec).append("|");
        sb.append(channels).append("|");
        sb.append(albumId).append("|");
        sb.append(sampleRate).append("|");
        sb.append(fileName).append("|");
        sb.append(thumbnail).append("|");
        sb.append(title).append("|");
        sb.append(album).append("|");
        sb.append(duration).append("|");
        sb.append(lyrics).append("|");
        sb.append(trackNo).append("|");
        sb.append(source).append("|");
        sb.append(artist).append("|");
        sb.append(bitDepth).append("|");
        sb.append(genre).append("|");

        sb.append(lyricsPath).append("|");
        sb.append(downloadUrl).append("|");
        sb.append(rank).append("|");
        sb.append(path).append("|");
        sb.append(lyricsUrl).append("|");
        sb.append(format);


        return sb.toString();
    }

    /**
     * Copies each value into a TrackRecord field of another name: songId goes to title, singer to
     * album, album to artist, title to path, artist to fileName, status to rating, quality to
     * duration and songHash to extra. The public fields move the same way, such as videoId to
     * sourceId and backupSize to trackNo.
     */
    public TrackRecord toRecord() {
        TrackRecord info = new TrackRecord();
        info.setTitle(getSongId());
        info.setAlbum(getSinger());
        info.setArtist(getAlbum());
        info.setPath(getTitle());
        info.setFileName(getArtist());
        info.setRating(getStatus());
        info.setState(getState());
        info.setUrl(getCoverUrl());
        // Uses isAvailable rather than the raw flag, so a state 6 item is recorded as unavailable.
        info.setAvailable(isAvailable());
        info.setDuration(getQuality());
        info.setExtra(getSongHash());
        info.favorite = this.favorite;
        info.tag = extraInfo;
        info.sourceId = videoId;
        info.bitrate = backupFlag;
        info.score = timeDifference;
        info.format = ytImageUrl;
        info.checksum = backupPath;
        info.trackNo = backupSize;
        return info;
    }

    /**
     * As in toRecord, fields land under other names in TrackDetail, e.g. songId as title and
     * bitrate as bitrateValue. year is always 0, fileSize always 2, and selected always false
     * because isLocked returns false.
     */
    public TrackDetail toInfo() {
    	TrackDetail info = new TrackDetail();
        info.title = getSongId();
        info.album = getSinger();
        info.artist = getAlbum();
        info.path = getTitle();
        info.fileName = getArtist();
        info.bitrateValue = getBitrate();
        info.sampleRate = getYear();
        info.genre = getBpm();
        info.mimeType = getChannels();
        info.year = 0;
        info.fileSize = 2;
        info.albumId = getSongHash();
        info.lyricist = getSourcePath();
        info.composer = getAlbumId();
        info.subtitle = getFileName();
        info.sourceId = getSourceName();
        info.sourceName = getCodec();
        info.format = getPath();
        info.bitrate = getLyricsUrl();
        info.rating = getStatus();
        // The public sourceId field, which SongBuilder fills, goes to extra; sourceName went to
        // info.sourceId above, so the two ids must not be confused.
        info.extra = this.sourceId;
        info.state = getState();
        info.url = getCoverUrl();
        info.duration = getQuality();
        info.available = isAvailable();
        // Only a non-blank duration is parsed, and the untrimmed text is passed on; blank or null
        // leaves playCount unset here.
        if (getDuration() != null && getDuration().trim().length() > 0) {
            info.playCount = TimeUtils.parseDurationSeconds(getDuration());
        }
        info.selected = isLocked();
        // twSongId, filled from decoded extraInfo, lands in coverUrl; getCoverUrl went to url
        // above.
        info.coverUrl = this.twSongId;
        info.sourceKey = videoId;
        info.score = this.timeDifference;
        info.formatName = this.ytImageUrl;
        info.bitDepth = this.backupFlag;
        info.checksum = this.backupPath;
        info.trackNo = this.backupSize;
        info.trackType = this.trackType;
        return info;
    }

	public void setAlbum(String album) {
		// Trims like setTitle; setSingerName also writes here, so getAlbum and getSingerName
		// return the same value.
		this.album = album != null ? album.trim() : album;
	}

	public void setSinger(String singer) {
		// Trims like setTitle; setSongName also writes here, so getSinger and getSongName return
		// the same value.
		this.singer = singer != null ? singer.trim() : singer;
	}

	public String getAlbum() {
		return album;
	}
	
	/**
	 * Kept as text; toInfo turns a non-blank value into playCount through
	 * TimeUtils.parseDurationSeconds.
	 */
	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	public int getQuality() {
		return quality;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

    public String getSongId() {
        return this.songId;
    }
    
    public void setSourceType(int type) {
       // SongBuilder calls this last, after any unpacking.
       this.sourceType = type;
    }
    
    public String getArtist() {
        return this.artist;
    }

    public void setAvailable(boolean available) {
    	this.available = available;
    }
	
	public void setLiked(boolean like) {
		this.liked = like; 
	}

    public String getLyricsUrl() {
        return lyricsUrl;
    }

    public int getTrackNo() {
        return trackNo;
    }

    public String getSinger() {
        return this.singer;
    }
	
	public String getCoverUrl() {
		return coverUrl;
	}

	public int getFileType() {
		return this.fileType;
	}

	public String getSource() {
		return this.source;
	}

	public String getDuration() {
		return this.duration;
	}
	
	public int getStatus() {
		return this.status;
	}

    public int getSourceType() {
        return this.sourceType;
    }

	public void setFormat(String format) {
		this.format = format;
	}
	
	public void setPath(String path) {
		this.path = path;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * url is separate from coverUrl; toRecord and toInfo fill their url from coverUrl, not from
	 * this field.
	 */
	public void setUrl(String url) {
	    this.url = url;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	
	public void setLyricsPath(String path) {
		this.lyricsPath = path;
	}
	
	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setDownloadUrl(String url) {
		this.downloadUrl = url;
	}

    /**
     * Replaces the "0" default; toKey does not include ownerId.
     */
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setPlayCount(int count) {
        this.playCount = count;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * SongBuilder passes its extra field here.
     */
    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }
    
    public String getFormat() {
    	return this.format;
    }
    
    public void setSampleRate(int sampleRate) {
    	this.sampleRate = sampleRate;
    }

    public String getPath() {
    	return this.path;
    }

    public void setChannels(int channels) {
    	this.channels = channels;
    }
    
    public String getFileName() {
    	return this.fileName;
    }
    
    public void setCodec(String codec) {
    	this.codec = codec;
    }
    
    public String getThumbnail() {
    	return this.thumbnail;
    }
    
    public void setGenre(String genre) {
    	this.genre = genre;
    }
    
    public String getLyricsPath() {
    	return this.lyricsPath;
    }
    
    public void setSourceName(String srcName) {
    	this.sourceName = srcName;
    }

    public int getRank() {
        return this.rank;
    }

    public void setYear(int year) {
    	this.year = year;
    }

    public String getDownloadUrl() {
    	return this.downloadUrl;
    }
    
    /**
     * SongBuilder passes its playMode here; storing 6 makes isAvailable false.
     */
    public void setState(int state ) {
    	this.state = state;
    }

    public String getOwnerId() {
        return this.ownerId;
    }

    public void setSongHash(String songHash) {
    	this.songHash = songHash;
    }
    
    public String getAlbumId() {
    	return this.albumId;
    }

    public void setBitrate(int bitrate) {
    	this.bitrate = bitrate;
    }

    /**
     * Returns songId, the same value as getSongId.
     */
    public String getSongKey() {
        return this.songId;
    }

    public void setSourcePath(String srcPath) {
    	this.sourcePath = srcPath;
    }

    public int getSampleRate() {
    	return this.sampleRate;
    }

    public void setBpm(int bpm) {
    	this.bpm = bpm;
    }
    
    public int getChannels() {
    	return this.channels;
    }
    
    public void setLyrics(String lyrics) {
    	this.lyrics = lyrics;
    }
    
    public String getCodec() {
    	return this.codec;
    }
    
    public void setBitDepth(int bitDepth) {
    	this.bitDepth = bitDepth;
    }
    
    public String getGenre() {
    	return this.genre;
    }
    
    public String getSourceName() {
    	return this.sourceName;
    }
    
    /**
     * toRecord and toInfo both copy quality into their duration field.
     */
    public void setQuality(int quality) {
    	this.quality = quality;
    }
    
    public int getYear() {
    	return this.year;
    }

    /**
     * SongBuilder passes its hash here; the value is not trimmed.
     */
    public void setSongId(String songId) {
    	this.songId = songId;
    }

    public int getState() {
    	return this.state;
    }

    /**
     * Stores the value untrimmed, unlike setSinger; artist is a separate field from singer.
     */
    public void setArtist(String artist) {
    	this.artist = artist;
    }

    public String getSongHash() {
    	return this.songHash;
    }

    public void setLyricsUrl(String lyricsUrl) {
    	this.lyricsUrl = lyricsUrl;
    }

    public int getBitrate() {
    	return this.bitrate;
    }

    public void setTrackNo(int trackNo) {
    	this.trackNo = trackNo;
    }

    public String getSourcePath() {
    	return this.sourcePath;
    }

    public int getBpm() {
    	return this.bpm;
    }

    public String getLyrics() {
    	return this.lyrics;
    }

    public int getBitDepth() {
    	return this.bitDepth;
    }

	public void setCoverUrl(String coverUrl) {
	    this.coverUrl = coverUrl;
	}

    public void setFileType(int type) {
        this.fileType = type;
    }

    public void setSource(String source) {
    	this.source = source;
    }

    /**
     * Copied only by toRecord; toInfo leaves it out.
     */
    public boolean favorite;
    public int extraValue = 0;
    public String remoteId = null;
    public String remark = "";
    /**
     * Defaults to an empty string, not null; toRecord copies it into tag.
     */
    public String extraInfo = "";
    /**
     * twSongId through backupSize are set by SongBuilder from decoded extraInfo when status is 5,
     * and default to null or 0.
     */
    public String twSongId = null;
    public String videoId = null;
    public double timeDifference = 0;
    public String ytImageUrl = null;
    public int backupFlag = 0;
    public String backupPath = null;
    public int backupSize = 0;
    /** The video song's details, read by the song list when a status 5 song is queued. */
    public String youtubeVideoId = null;
    public String youtubeTitle = null;
    public String youtubeChannel = null;
    public String youtubeUrl = null;
    public long youtubeDuration = 0;
    public String youtubeCover = null;
    public String youtubeLyric = null;
    /**
     * Defaults to the stereo track type's value from SongInfo2; SongBuilder overwrites it for
     * status 5, and toInfo copies it.
     */
    public int trackType = SongInfo2.TrackType.SONGITEM_TRACK_TYPE_Stereo.getValue();

    public boolean weekTask;

    /**
     * Goes through setSinger, so the name is trimmed and stored as singer.
     */
    public void setSongName(String songName) {
        setSinger(songName);
    }

    /**
     * Reads singer, the field that setSongName and setSinger both write.
     */
    public String getSongName() {
        return singer;
    }
    private String price;

    public void setPrice(String price) {
        this.price = price;
    }
    private String songPath;

    public void setSongPath(String songPath) {
        this.songPath = songPath;
    }

    public String getSongPath() {
        return songPath;
    }
    private int songSize;

    public void setSongSize(int songSize) {
        this.songSize = songSize;
    }
    private String accompanyPath;

    public void setAccompanyPath(String accompanyPath) {
        this.accompanyPath = accompanyPath;
    }
    private int accompanySize;

    public void setAccompanySize(int accompanySize) {
        this.accompanySize = accompanySize;
    }
    private String originalPath;

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
    private int originalSize;

    public void setOriginalSize(int originalSize) {
        this.originalSize = originalSize;
    }
    private String mp3Path;

    public void setMp3Path(String mp3Path) {
        this.mp3Path = mp3Path;
    }
    private int mp3Size;

    public void setMp3Size(int mp3Size) {
        this.mp3Size = mp3Size;
    }
    private String videoPath;

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
    private int videoSize;

    public void setVideoSize(int videoSize) {
        this.videoSize = videoSize;
    }
    private String briefUrl;

    public void setBriefUrl(String briefUrl) {
        this.briefUrl = briefUrl;
    }
    private String storagePath;

    public void setStoragePath(String storagePath) {
        this.storagePath = storagePath;
    }
    private int platform;

    public void setPlatform(int platform) {
        this.platform = platform;
    }
    private String patchPath;

    public void setPatchPath(String patchPath) {
        this.patchPath = patchPath;
    }
    /**
     * Kept as text, unlike the int sizes such as songSize and videoSize.
     */
    private String patchSize;

    public void setPatchSize(String patchSize) {
        this.patchSize = patchSize;
    }
    private String mp4Background;

    public void setMp4Background(String mp4Background) {
        this.mp4Background = mp4Background;
    }
    private String maxCutOffTime;

    public void setMaxCutOffTime(String maxCutOffTime) {
        this.maxCutOffTime = maxCutOffTime;
    }
    private int category;

    public void setCategory(int category) {
        this.category = category;
    }
    private String taskName;

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }
    private String taskScore;

    public void setTaskScore(String taskScore) {
        this.taskScore = taskScore;
    }
    private int taskType;

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }
    private String taskReward;

    public void setTaskReward(String taskReward) {
        this.taskReward = taskReward;
    }
    private String defaultSingDuration;

    public void setDefaultSingDuration(String defaultSingDuration) {
        this.defaultSingDuration = defaultSingDuration;
    }
    private int favoriteState;

    public void setFavoriteState(int favoriteState) {
        this.favoriteState = favoriteState;
    }
    private boolean free;

    public void setFree(boolean free) {
        this.free = free;
    }
    private int vipType;

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public int getVipType() {
        return vipType;
    }
    private boolean original;

    public void setOriginal(boolean original) {
        this.original = original;
    }
    private String vadInfo;

    public void setVadInfo(String vadInfo) {
        this.vadInfo = vadInfo;
    }
    private int grade;

    public void setGrade(int grade) {
        this.grade = grade;
    }
    public int taskProgress;
    public String taskRewardDesc;
    public String taskTitle;
    public String taskIcon;
    public String youtubeId;
    public long offset;
    /**
     * Separate from backupFlag, backupPath and backupSize, which SongBuilder fills and the
     * converters copy; writing one group leaves the other unchanged.
     */
    public int isBackupsSong;
    public String backupsSongPath;
    public int backupsSongSize;
    public int youtubeState;

    /**
     * Goes through setAlbum, so the name is trimmed and stored as album.
     */
    public void setSingerName(String singerName) {
        setAlbum(singerName);
    }

    /**
     * Reads album, shared with getAlbum.
     */
    public String getSingerName() {
        return album;
    }
}
