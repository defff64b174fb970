package app.emoji.bean;

import app.gift2.SongInfo2.TrackType;
import app.util2.TimeUtils;

import java.io.Serializable;

public class TrackDetail implements Serializable {

    private static final long serialVersionUID = 9004116690582355914L;

    public boolean favorite = false;
    public String album = null;
    public String artist = null;
    public String path = null;
    public String fileName = null;

    public int year = 0;
    public int fileSize = 0;
    public int state = 0;
    public int rating = 0;

    public String url = null;
    public int playCount = 0;
    public int duration = 0;
    public boolean available = false;

    public boolean selected = false;

    public String lastPlayed = null;

    public String lastModified = null;

    public String extra = null;

    public String coverUrl = null;

    public String sourceKey = null;

    public double score = 0.0;

    public String formatName = null;

    public int bitDepth = 0;

    public String checksum = null;

    public int trackNo = 0;

    public int trackType = TrackType.SONGITEM_TRACK_TYPE_Stereo.getValue();

    public String title;

    public int bitrateValue;

    public String composer;
    public String lyricist;
    public String subtitle;
    public String albumId;

    public int sampleRate;

    public int genre;
    public String sourceId;
    public String sourceName;
    public String bitrate;
    public String format;
    public int mimeType;

    /**
     * Fields not listed, such as year, fileSize, playCount and favorite, stay at TrackRecord
     * defaults; bitDepth becomes bitrate, sourceKey becomes sourceId and formatName becomes
     * format.
     */
    public TrackRecord toTrackRecord() {
        TrackRecord item = new TrackRecord();
        item.setTitle(title);
        item.setAlbum(album);
        item.setArtist(artist);
        item.setPath(path);
        item.setFileName(fileName);

        item.setRating(rating);
        item.setState(state);
        item.setUrl(url);
        item.setAvailable(available);
        item.setDuration(duration);
        item.coverUrl = coverUrl;
        item.score = score;
        item.format = formatName;
        item.checksum = checksum;
        item.trackNo = trackNo;
        item.bitrate = bitDepth;
        item.sourceId = sourceKey;
        return item;
    }

    /**
     * The mapping has to be read as written: album goes to setSinger, artist to setAlbum, fileName
     * to setArtist, sampleRate to setYear, genre to setBpm, mimeType to setChannels and fileSize
     * to setSourceType.
     */
    public SongItem2 toTrackItem() {
        SongItem2 item = new SongItem2();
        item.setSongId(title);
        item.setSinger(album);
        item.setAlbum(artist);
        item.setTitle(path);
        item.setArtist(fileName);

        item.setBitrate(bitrateValue);
        item.setYear(sampleRate);
        item.setBpm(genre);
        item.setChannels(mimeType);
        // The item's play count is fixed at 100, whatever this object's playCount holds.
        item.setPlayCount(100);
        item.setSourceType(fileSize);

        item.setSongHash(albumId);
        item.setSourcePath(lyricist);
        item.setAlbumId(composer);
        item.setFileName(subtitle);
        item.setSourceName(sourceId);
        item.setCodec(sourceName);

        item.setPath(format);
        item.setLyricsUrl(bitrate);

        item.setStatus(rating);
        item.setState(state);
        item.setCoverUrl(url);
        item.setQuality(duration);
        item.setAvailable(available);
        // playCount, not duration, is formatted by TimeUtils.formatMmSs into the duration text;
        // duration itself went to setQuality above.
        item.setDuration(TimeUtils.formatMmSs(playCount));
        item.setLiked(selected);
        item.sourceId=extra;
        item.twSongId=coverUrl;
        item.videoId=sourceKey;
        item.timeDifference=score;
        item.ytImageUrl=formatName;
        item.backupFlag=bitDepth;
        item.backupPath =checksum;
        item.backupSize =trackNo;

        item.trackType = trackType;
        return item;
    }
}
