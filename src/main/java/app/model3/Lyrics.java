/*
 * Holds a track's metadata, record id and lyric fields, and converts them three ways: toJson
 * writes recordId, lyricUrl, lyricType and songId under short keys, parseFrom reads those same
 * keys into another instance, and toMediaItem copies the metadata into a new SongRequest. A toJson
 * string fed to parseFrom therefore carries those four values over, except that null strings are
 * left out and the target keeps its own values for them.
 */
package app.model3;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.model5.SongRequest;

public class Lyrics implements Serializable {
    /**
     * With a fixed serialVersionUID, serialized copies still load after compatible field changes,
     * as long as this value stays the same.
     */
    private static final long serialVersionUID = -5679657623969939025L;

    private int offset = 0;

    private String version = "1";

    private String content = null;

    private  int format = 0;

    private String url = null;

    public String getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getRecordId() {
        return recordId;
    }

    public int getDuration() {
        return duration;
    }

    public int getType() {
        return type;
    }


    private String title = null;

    private String artist = null;

    private String album = null;

    private String coverUrl = null;

    private String recordId = null;

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public int getOffset() {
        return offset;
    }

    private boolean synced = false;

    public String getArtist() {
        return artist;
    }

    private int bitrate = 0;

    private int pending = 0;

    private boolean dirty = false;

    private int duration = 0;

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * type starts at 1, so getType returns 1 until setType runs.
     */
    private int type = 1;

    public void setType(int type) {
        this.type = type;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String lyricUrl = null;
    public int lyricType = -1;
    /**
     * songId starts as an empty string rather than null, so getSongId returns a non-null value
     * until null is assigned.
     */
    public String songId = "";

    public String getSongId() {
        return songId;
    }

    /**
     * The star list entry's nickname, creation time, owner, rank and head dress, as the list
     * parser sets them.
     */
    private String nickname = null;
    private String createTime = null;
    private String userId = null;
    private int rank = 0;
    public String headDress = null;
    public int headDressType = 0;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    // Copies the JSON fields into the given instance, not into this one.
    public void parseFrom(String scSrack, Lyrics scTempSrack) {
        // Does nothing when either argument is null.
        if (scTempSrack != null && scSrack != null) {
            // Only the JSONObject constructor can throw here, and its exception is swallowed
            // before any field is written, so malformed text leaves the target unchanged.
            try {
                JSONObject scSrackjson = new JSONObject(scSrack);
                // isNull is true for both a missing key and a JSON null, so only keys with a value
                // overwrite the target; optInt yields 0 for a lycType that is not a number.
                if (!scSrackjson.isNull("recId"))
                    scTempSrack.setRecordId(scSrackjson.optString("recId"));
                if (!scSrackjson.isNull("lycUrl"))
                    scTempSrack.lyricUrl = scSrackjson.optString("lycUrl");
                if (!scSrackjson.isNull("lycType"))
                    scTempSrack.lyricType = scSrackjson.optInt("lycType");
                if (!scSrackjson.isNull("songId"))
                    scTempSrack.songId = scSrackjson.optString("songId");
            } catch (JSONException localJSONException) {
            }
        }
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // put with a null value leaves the key out, so null strings are omitted; lyricType is
            // an int and is always written, -1 by default.
            json.put("recId", recordId);
            json.put("lycUrl", lyricUrl);
            json.put("lycType", lyricType);
            json.put("songId", songId);
        } catch (JSONException e) {
            // ignore
        }
        return json.toString();
    }

    /**
     * Copies under different names: recordId to the name, title to the artist name value, artist
     * to the cover path, album to the label and url to the remark; priority is always 1 and the
     * loaded flag comes from the argument.
     */
    public SongRequest toMediaItem(boolean cached) {
        SongRequest item = new SongRequest();
        item.setName(recordId);
        item.setPriorityValue(1);
        item.setArtistNameValue(this.title);
        item.setCoverUrl(this.coverUrl);
        item.setCoverPath(this.artist);
        item.setLabel(this.album);
        item.setRemark(this.url);
        item.setLoaded(cached);

        return item;
    }
}
