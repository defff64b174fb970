/*
 * Serializable track record whose fields are mostly public and read or written directly. Only the
 * playlist id is private, and its accessors fold null, blank and "0" into "-1". toMediaItem copies
 * these fields into a MediaItem and fetches extra details through SongListManager in the same
 * call. MediaItem.toRecord copies the other way, with the MediaItem album and this playlist id
 * standing for each other.
 */
package app.model;

import app.download2.SongListManager;
import app.emoji.bean.SongItem2;
import app.error.DataFetchException;
import app.error.NetworkException;

import java.io.Serializable;

public class Record implements Serializable {

    /**
     * Fixed so that serialized records stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 5840849695536164045L;

    public String id = null;
    public String sourceName = null;
    public String remark = null;

    public String name = null;
    public String playUrl;
    public int artistId = 0;
    public int albumId = 0;
    public int status = 0;
    public int type = 0;
    public String songName = null;
    public String title = null;
    public String artist = null;
    public String albumName = null;
    private String playlistId = null;
    public String lyricUrl = null;
    public String serverUrl = null;
    public String cover = null;
    public String url = null;
    public int position = 0;
    public String source = null;
    public int playCount = 0;
    public int pageNumber = 0;
    public int totalCount = 0;
    public String description = null;
    public String extra = null;
    public String lyric = null;
    public String note = null;
    public String label = null;
    public String comment = null;
    public String memo = null;
    public String nickName = null;
    public String trackId = null;
    public String genre = null;
    public String cacheKey = null;
    public String hfSongId = null;
    public int bitrate = 0;
    public int fileSize = 0;
    public int channelCount = 0;
    public int sampleRate = 0;
    // Chorus entries: the total the list reports, the play url, the chorus id, the chorus
    // partner's head image and the chorus partner's user id
    public int duration = 0;
    public String subtitle = null;
    public String lyricFormat = null;
    public String coverUrl = null;
    public String shareUrl = null;

    public Record() {

    }

    /**
     * Builds the MediaItem in three stages: this record's fields, then the detail lookup, then
     * this record's remaining values. The lookup reads the raw playlistId field, so a record whose
     * id was never set passes null there, while the album gets "-1" from getPlaylistId. When a
     * detail comes back, its title, artist and lyrics-url values fill the play url, quality and
     * avatar. When it is null those stay unset. The lookup's network and data exceptions propagate
     * to the caller.
     */
    public MediaItem toMediaItem() throws NetworkException, DataFetchException {
        MediaItem item = new MediaItem();
        item.setTitle(this.title);
        item.setArtist(this.artist);
        item.setAlbum(this.getPlaylistId());
        item.setCover(this.cover);
        item.setUrl(this.url);
        item.setLyricUrl(this.lyricUrl);
        item.setSource(this.source);
        SongItem2 song = SongListManager.getInstance().fetchSongDetail(this.playlistId);
        if (song != null) {
            String playUrl = song.getTitle();
            item.setPlayUrl(playUrl);
            item.setQuality(song.getArtist());
            item.setAvatar(song.getLyricsUrl());
        }
        item.setLyric(this.lyric);
        item.setExtra(this.extra);
        item.setTotalCount(this.totalCount);
        item.setPageNumber(this.pageNumber);
        item.setDescription(this.description);
        item.setSourceName(this.sourceName);
        item.setServerUrl(this.serverUrl);
        // This runs after the detail block, so this record's own playUrl is the value kept when
        // it is set.
        if (this.playUrl != null) {
            item.setPlayUrl(this.playUrl);
        }
        return item;
    }

    public String getPlaylistId() {
        String value = this.playlistId;
        // Example: null, "", "   " and "0" all read as "-1". " 12 " is returned as " 12 " because
        // trim is used only for the test.
        if (value == null || value.trim().length() <= 0 || "0".equals(this.playlistId) == true) {
            value = "-1";
        } else {
            value = this.playlistId;
        }
        return value;
    }

    /**
     * @param playlistId the playlist id to set; blank or "0" is stored as "-1"
     */
    public void setPlaylistId(String playlistId) {
        // Same rule as the getter, so the field holds either null (never set) or a non-blank value
        // other than "0". A value of "-1" is stored as given.
        if (playlistId == null || playlistId.trim().length() <= 0 || "0".equals(playlistId) == true) {
            this.playlistId = "-1";
        } else {
            this.playlistId = playlistId;
        }
    }

    public String chorusId;
    public String recordId;
    public String singer;
    public String userId;
    public String accompanyPath;
    public String lyricPath;
    public int vipType;
    public String createTime;
    public String avatarUrl;
    public int accompanySize;
    public int lyricSize;
    public String originalPath;
    public int originalSize;
    public String videoPath;
    public int videoSize;
    public int recordType;
}
