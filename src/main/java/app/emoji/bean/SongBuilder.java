/*
 * Builds a SongItem2 by wrapping itself in a SongWrapper and copying its fields across under other
 * names: hash becomes the song id, extra the album id, playMode the state. For status 5 it also
 * decodes extraInfo from hex into JSON and unpacks duration, video, backup and track type values.
 */
package app.emoji.bean;

import org.json.JSONObject;

import app.download2.SongWrapper;
import app.util2.ByteUtils;
import app.util2.JsonUtil;

public class SongBuilder {
    public int status;
    public int sourceType = 3;
    public int playMode;
    public long lastModified;
    public String sourceId = "";
    public String hash = "";
    public String extra = "";
    public String singer = "";
    public String album = "";
    public String extraInfo = "";

    public SongBuilder() {

    }

    public SongItem2 toSongItem() {
        SongItem2 item = new SongWrapper(this);

        item.setSongId(hash);
        // Set before the check below, which reads status back from the item.
        item.setStatus(status);
        item.setAlbumId(extra);
        item.setSinger(singer);
        item.setAlbum(album);
        item.sourceId = sourceId;
        item.setState(playMode);
        
        if (extraInfo != null && item.getStatus() == 5) {
            try	{
                String decryptedExtra = ByteUtils.hexToString(extraInfo);
                JSONObject json = new JSONObject(decryptedExtra);
                item.setDuration(JsonUtil.getJsonString(json, "songDuration"));
                item.twSongId = JsonUtil.getJsonString(json, "twSongIdStr");
                item.videoId = JsonUtil.getJsonString(json, "videoIdStr");
                item.timeDifference = JsonUtil.getJsonFloat(json, "timeDifference");
                item.ytImageUrl = JsonUtil.getJsonString(json, "ytImageStr");
                item.backupFlag = JsonUtil.getJsonInt(json, "isBackUpsSong");
                item.backupPath = JsonUtil.getJsonString(json, "backUpsSongPath");
                item.backupSize = JsonUtil.getJsonInt(json, "backUpsSongSize");
                item.trackType = JsonUtil.getJsonInt(json, "songTrackType");
            } catch (Exception ex)  {
                ex.printStackTrace();
            }
        }
		// Applied after the try, so sourceType, default 3, is set even when unpacking fails.
		item.setSourceType(sourceType);
        return item;
    }
}
