/*
 * Holds the attributes of one song in a sing queue (identity, display text, host details, track
 * and dub lists, video and backup-file data, and a packed voice-setting string) and converts them
 * to and from JSON and into a SongBuilder cache entry. fromJson and toJson use the same key names,
 * but toJson writes several numbers as strings, and fromJson reads some keys that toJson never
 * writes. The pipe-separated speechP string is split again on every call to isOn, getSpeechPitch,
 * getSpeechSpeed and isSpeechLocked. allTrackList and allDubList are derived lists that only
 * change when their rebuild method is called after the source lists are set.
 */
package app.gift2;

import app.emoji.bean.SongBuilder;
import app.util2.AppLog;
import app.util2.ByteUtils;
import app.util2.JsonUtil;
import app.util2.TextUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌曲的属性
 */
public class SongInfo2 implements Serializable {
    /**
     * Java serialization of an instance also writes actorUserInfo and the lists, so a non-null
     * UserInfo must itself be Serializable or writing fails with NotSerializableException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Pipe-separated values read by position: index 0 pitch, index 1 lock flag for isOn, index 2
     * speed, index 3 lock flag for isSpeechLocked; for example "2|1|1.2|0".
     */
    public String speechP;
    public String channelName = null;
    public String singer = null;
    public String fashionShowImageUrl = null;
    public String fashionShowBgUrl = null;
    public int fashionShowBgPlayId=0;

    public boolean fashionShowBgIsCoverShow=false;
    public int loadState = 0;
    public boolean isOrgSongOpen = false;

    /**
     * Holds the int code of a QueueSingType rather than the enum, and fromJson overwrites it with
     * whatever number the JSON gives, so values outside 0 and 1 can appear.
     */
    public int queueSingType = QueueSingType.QueueSingType_Song.getValue();

    /**
     * toJson writes this with two decimal places, and toCacheEntry stores it under the key
     * songDuration instead of songTime.
     */
    public double songTime = 0;
    public int isLmSong = 0;
    public String twSongIdStr = null;
    public String videoIdStr = null;
    public double timeDifference = 0.0;
    public String ytImageStr = null;
    /** The singer's pitch score in the live room (LiveRoomMapper.toRoomSongInfo). */
    public float pitchScore = 0f;
    public int isBackUpsSong = 0;//是否备播歌曲，0：普通歌曲,1:备播歌曲

    public String backUpsSongPath = null;//备播歌曲路径
    public int backUpsSongSize = 0;//备播歌曲文件大小
    /**
     * Defaults to the Stereo code 2, but fromJson replaces it with the parsed number even when the
     * key is absent.
     */
    public int songTrackType = TrackType.SONGITEM_TRACK_TYPE_Stereo.getValue();
    /**
     * isMvState treats only 1 as true; fromJson reads it from the short key "m", and toJson never
     * writes it back.
     */
    public int mvState = 0;
    /**
     * Read by fromJson, but toJson does not write it, so it is lost on a JSON round trip.
     */
    public int live = 0;
    /** 1 while the song is sung as a chorus; local playback then stays unmuted. */
    public int singMode = 0;
    /** The video song's details, carried over from the list item of a status 5 song. */
    public String youtubeVideoId = null;
    public String youtubeTitle = null;
    public String youtubeChannel = null;
    public String youtubeUrl = null;
    public long youtubeDuration = 0;
    public String youtubeCover = null;
    public String youtubeLyric = null;

    /**
     * Codes stored in queueSingType; getValue gives 0 for an ordinary song entry and 1 for a
     * present entry.
     */
    public enum QueueSingType {
        QueueSingType_Song(0),//普通歌单
        QueueSingType_Present(1);

        private int value = 0;

        QueueSingType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 歌曲的音轨类型
     */
    public enum TrackType {
        /**
         * The int codes of these constants are what songTrackType holds; only Stereo is used as a
         * default in this class.
         */
        SONGITEM_TRACK_TYPE_None(0),
        SONGITEM_TRACK_TYPE_RightUnknow(1),
        SONGITEM_TRACK_TYPE_Stereo(2),

        SONGITEM_TRACK_TYPE_RightMix(3),
        SONGITEM_TRACK_TYPE_LeftLead(4),;

        private int value = 0;

        TrackType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Reads the lock flag at index 1 of speechP, so "2|1" gives true and "2|0", "2" or a null
     * speechP give false.
     */
    public boolean isOn() {
        boolean isLock = false;
        if (speechP != null) {
            // The pipe is escaped because split takes a regex, where a bare "|" would match the
            // empty string between every character.
            String[] strs = speechP.split("\\|");
            if (strs != null) {
                if (strs.length >= 2) {//第一个数为变调的值，如果第二个数为1则锁定变调，反之不锁定
                    // A non-numeric second field, such as "2|x", makes Integer.valueOf throw
                    // NumberFormatException, which is not caught here.
                    isLock = Integer.valueOf(strs[1]) == 1;
                }
            }
        }
        return isLock;
    }


    private long createTime = 0;
    private String songId = null;
    private String songName = null;//歌曲名称
    private String songFile = null;
    public String songRemark = null;
    private String liveUserName = null;//主播的名称
    private String liveUserIcon = null;//主播的头像
    private int sourceType = 0;//歌曲来源
    /**
     * Defaults to 4 when the constructor is not used; fromJson stores 2 in place of an incoming 5.
     */
    private int lrcType = 4;
    private String liveId = null;//直播间的编号
    /**
     * Defaults to -1; the JSON key is spelled "liveUserklv" with a lowercase k, in both fromJson
     * and toJson.
     */
    private int liveUserKlv = -1;
    private ArrayList<String> singerList = null;//歌手列表
    private UserInfo actorUserInfo = null;
    private int singType = 0;
    private int playCount = 0;
    /**
     * trackList and vocalList are the inputs that rebuildAllTrackList concatenates into
     * allTrackList.
     */
    private ArrayList<String> trackList = null;
    private ArrayList<String> vocalList = null;
    /**
     * Stays null until rebuildAllTrackList is first called, and is not refreshed automatically
     * when trackList or vocalList change.
     */
    private ArrayList<String> allTrackList = null;
    private int playType = 0;
    /**
     * accompanyList and dubList are the inputs that rebuildAllDubList concatenates into
     * allDubList.
     */
    private ArrayList<String> accompanyList = null;
    private ArrayList<String> dubList = null;
    private ArrayList<String> allDubList = null;
    private ArrayList<String> userIds = null;// users linked to the song (those who put it first)

    public SongInfo2() {
    }

    /**
     * Sets twelve fields; everything else keeps its declared default, such as liveUserKlv at -1
     * and queueSingType at 0.
     */
    public SongInfo2(String songId, String songName, String songFile, String liveUserName, String liveUserIcon, int sourceType, int lrcType, UserInfo actorUserInfo, int singType,
                         String channelName, String singer, String liveId) {
        this.songId = songId;
        this.songName = songName;
        this.songFile = songFile;
        this.liveUserName = liveUserName;
        this.liveUserIcon = liveUserIcon;
        this.sourceType = sourceType;
        this.lrcType = lrcType;
        this.actorUserInfo = actorUserInfo;
        this.singType = singType;
        this.channelName = channelName;
        this.singer = singer;
        this.liveId = liveId;
    }

    public void setActorUserInfo(UserInfo actorUserInfo) {
        this.actorUserInfo = actorUserInfo;
    }

    public void setTrackList(ArrayList<String> trackList) {
        this.trackList = trackList;
    }

    public void setUserIds(ArrayList<String> userIds) {
        this.userIds = userIds;
    }

    public ArrayList<String> getUserIds() {
        return userIds;
    }

    public void setSingerList(ArrayList<String> singerList) {
        this.singerList = singerList;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setAccompanyList(ArrayList<String> accompanyList) {
        this.accompanyList = accompanyList;
    }

    public void setLrcType(int lrcType) {
        this.lrcType = lrcType;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public void setVocalList(ArrayList<String> vocalList) {
        this.vocalList = vocalList;
    }

    public void setDubList(ArrayList<String> dubList) {
        this.dubList = dubList;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setSingType(int singType) {
        this.singType = singType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setSongFile(String songFile) {
        this.songFile = songFile;
    }

    public void setLiveUserIcon(String liveUserIcon) {
        this.liveUserIcon = liveUserIcon;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setLiveUserName(String liveUserName) {
        this.liveUserName = liveUserName;
    }

    public void setLiveUserKlv(int liveUserKlv) {
        this.liveUserKlv = liveUserKlv;
    }

    /**
     * True only for source type 5 with a video id that is neither null nor the literal text
     * "(null)".
     */
    public boolean hasVideo() {
        if (this.getSourceType() == 5) {
            // The string "(null)" is treated the same as a missing id, so a stored placeholder
            // does not count as a video.
            if (this.videoIdStr != null && !this.videoIdStr.equals("(null)"))
                return true;
        }
        return false;
    }

    public UserInfo getActorUserInfo() {
        return actorUserInfo;
    }

    /**
     * Returns the internal list itself, which a later rebuild clears and refills in place, so a
     * caller holding it will see the new contents.
     */
    public ArrayList<String> getAllTrackList() {
        return allTrackList;
    }

    public ArrayList<String> getTrackList() {
        return trackList;
    }

    public ArrayList<String> getSingerList() {
        return singerList;
    }

    public long getCreateTime() {
        return createTime;
    }

    public ArrayList<String> getAccompanyList() {
        return accompanyList;
    }

    public int getLrcType() {
        return lrcType;
    }

    public int getPlayCount() {
        return playCount;
    }

    public int getPlayType() {
        return playType;
    }

    public ArrayList<String> getVocalList() {
        return vocalList;
    }

    public ArrayList<String> getDubList() {
        return dubList;
    }

    public String getSongId() {
        return songId;
    }

    public String getSongName() {
        return songName;
    }

    public int getSingType() {
        return singType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getSongFile() {
        return songFile;
    }

    public String getLiveUserIcon() {
        return liveUserIcon;
    }

    public String getLiveId() {
        // A null liveId is reported as "0", so callers never get null from this getter;
        // toCacheEntry reads the raw field instead.
        return liveId == null ? "0" : liveId;
    }

    public String getLiveUserName() {
        return liveUserName;
    }

    public int getLiveUserKlv() {
        return liveUserKlv;
    }

    /**
     * 聚合歌手
     */
    public String joinSingerList() {
        // Joins singerList with commas via TextUtil.concat, so ["A","B","C"] gives "A,B,C"; a null
        // or empty list gives "".
        String singers = "";
        if (singerList != null && singerList.size() > 0) {
            for (int i = 0; i < singerList.size(); i++) {
                if (i == 0) {
                    singers = singerList.get(i);
                } else {
                    singers = TextUtil.concat(singers, ",", singerList.get(i));
                }
            }
        }
        return singers;
    }

    /**
     * Returns null for null or blank input; otherwise always returns a SongInfo2, even when
     * parsing fails.
     */
    public static SongInfo2 fromJson(String jsonStr) {
        // Logs the full raw JSON at debug level before anything is checked.
        AppLog.getInstance().logDebug("************songInfo:" + jsonStr);
        if (jsonStr != null && jsonStr.trim().length() > 0) {
            SongInfo2 song = new SongInfo2();
            // Any exception stops the field-by-field copy, and the partly filled song is still
            // returned, so fields after the failing key keep their defaults.
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                song.setSongId(JsonUtil.getJsonString(jsonObject, "song_id"));
                song.setSongName(JsonUtil.getJsonString(jsonObject, "songName"));
                song.singer = JsonUtil.getJsonString(jsonObject, "singer");
                song.setSourceType(JsonUtil.getJsonInt(jsonObject, "songSourceType"));
                song.setLiveUserName(JsonUtil.getJsonString(jsonObject, "liveUserName"));
                song.setLiveUserIcon(JsonUtil.getJsonString(jsonObject, "liveUserIcon"));
                song.fashionShowImageUrl = JsonUtil.getJsonString(jsonObject, "fashionShowImageUrl");
                song.fashionShowBgUrl = JsonUtil.getJsonString(jsonObject, "fashionShowBgUrl");

                song.fashionShowBgPlayId = JsonUtil.getJsonInt(jsonObject, "fashionShowBgPlayId");
                song.fashionShowBgIsCoverShow = JsonUtil.getJsonBoolean(jsonObject, "fashionShowBgIsCoverShow");
                int lrcType = JsonUtil.getJsonInt(jsonObject, "songLrcType");
                // Lyric type 5 is stored as 2, so a song read from JSON never has lrcType 5; every
                // other value passes through unchanged.
                if (lrcType == 5) {
                    song.setLrcType(2);
                } else {
                    song.setLrcType(lrcType);
                }
                song.queueSingType = JsonUtil.getJsonInt(jsonObject, "queueSingType");
                song.setSongFile(JsonUtil.getJsonString(jsonObject, "song"));
                song.setLiveUserKlv(JsonUtil.getJsonInt(jsonObject, "liveUserklv"));
                String actorUserInfoJsonStr = JsonUtil.getJsonString(jsonObject, "actorUserInfo");
                // The actor is stored in JSON as a nested string and is only parsed when that
                // string is non-blank, otherwise actorUserInfo stays null.
                if (actorUserInfoJsonStr != null && actorUserInfoJsonStr.trim().length() > 0) {
                    song.setActorUserInfo(UserInfo.fromJson(actorUserInfoJsonStr));
                }
                song.setSingType(JsonUtil.getJsonInt(jsonObject, "songSingType"));

                song.songTime = JsonUtil.getJsonDouble(jsonObject, "songTime");
                song.isLmSong = JsonUtil.getJsonInt(jsonObject, "isLmSong");
                song.twSongIdStr = JsonUtil.getJsonString(jsonObject, "twSongIdStr");
                song.videoIdStr = JsonUtil.getJsonString(jsonObject, "videoIdStr");
                song.timeDifference = JsonUtil.getJsonDouble(jsonObject, "timeDifference");
                song.ytImageStr = JsonUtil.getJsonString(jsonObject, "ytImageStr");
                song.isBackUpsSong = JsonUtil.getJsonInt(jsonObject, "isBackUpsSong");//备播歌曲
                song.backUpsSongPath = JsonUtil.getJsonString(jsonObject, "backUpsSongPath");//备播歌曲路径
                song.backUpsSongSize = JsonUtil.getJsonInt(jsonObject, "backUpsSongSize");//备播歌曲大小
                song.songTrackType = JsonUtil.getJsonInt(jsonObject, "songTrackType");
                song.live = JsonUtil.getJsonInt(jsonObject, "live");
                song.mvState = JsonUtil.getJsonInt(jsonObject, "m");
                song.speechP = JsonUtil.getJsonString(jsonObject, "speechP");

                // Only an int value of exactly 1 switches the original-song flag on; 0, a missing
                // key or any other number leave it false.
                song.isOrgSongOpen = JsonUtil.getJsonInt(jsonObject, "isOrgSongOpen") == 1 ? true : false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return song;
        } else {
            return null;
        }
    }

    /**
     * Returns null for a null song; a JSONException partway through leaves the keys written so far
     * and still returns their JSON text.
     */
    public static String toJson(SongInfo2 song) {
        if (song == null) {
            return null;
        }
        // With org.json, putting a null value removes the key, so null string fields such as
        // singer or videoIdStr are simply absent from the output.
        JSONObject jSonObject = new JSONObject();
        try {
            jSonObject.put("song_id", song.getSongId());
            jSonObject.put("songName", song.getSongName());
            jSonObject.put("singer", song.singer);
            // Source type, lyric type, level and fashionShowBgPlayId are written as strings, while
            // songSingType and queueSingType are written as numbers.
            jSonObject.put("songSourceType", "" + song.getSourceType());
            jSonObject.put("song", song.getSongFile());
            jSonObject.put("liveUserName", song.getLiveUserName());
            jSonObject.put("liveUserIcon", song.getLiveUserIcon());
            jSonObject.put("songLrcType", "" + song.getLrcType());
            jSonObject.put("liveUserklv", "" + song.getLiveUserKlv());
            jSonObject.put("songSingType", song.getSingType());

            jSonObject.put("fashionShowImageUrl", song.fashionShowImageUrl);
            jSonObject.put("fashionShowBgUrl", song.fashionShowBgUrl);
            jSonObject.put("fashionShowBgPlayId", ""+song.fashionShowBgPlayId);
            jSonObject.put("fashionShowBgIsCoverShow", song.fashionShowBgIsCoverShow);
            // The actor goes in as whatever UserInfo.toJson returns, which fromJson reads back as
            // a string and parses with UserInfo.fromJson.
            if (song.getActorUserInfo() != null) {
                jSonObject.put("actorUserInfo", UserInfo.toJson(song.getActorUserInfo()));
            }
            jSonObject.put("queueSingType", song.queueSingType);
            // The pattern ".00" keeps two decimals and no leading zero: 245.678 becomes "245.68",
            // 3.5 becomes "3.50" and 0 becomes ".00".
            jSonObject.put("songTime", String.valueOf(new DecimalFormat(".00").format(song.songTime)));
            jSonObject.put("isLmSong", String.valueOf(song.isLmSong));
            jSonObject.put("twSongIdStr", song.twSongIdStr);
            jSonObject.put("videoIdStr", song.videoIdStr);
            // A NaN or infinite timeDifference makes put throw JSONException, so ytImageStr and
            // every later key are left out of the result.
            jSonObject.put("timeDifference", song.timeDifference);
            jSonObject.put("ytImageStr", song.ytImageStr);
            jSonObject.put("isBackUpsSong", song.isBackUpsSong);
            jSonObject.put("backUpsSongPath", song.backUpsSongPath);
            jSonObject.put("backUpsSongSize", song.backUpsSongSize);
            jSonObject.put("songTrackType", song.songTrackType);

            if (song.speechP != null) {
                jSonObject.put("speechP", song.speechP);
            }

            // Written as 1 or 0 to match the int check in fromJson.
            jSonObject.put("isOrgSongOpen", song.isOrgSongOpen ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSonObject.toString();
    }

    public boolean isMvState() {
        return mvState == 1;
    }

    /**
     * Needs at least two fields, so a lone value such as "3" yields 0 even though it holds a
     * pitch; "2.5|0" yields 2.5.
     */
    public float getSpeechPitch() {
        float pitch = 0f;
        if (speechP != null) {
            String[] strs = speechP.split("\\|");
            if (strs != null) {
                if (strs.length >= 2) {//第一个数为变调的值，如果第二个数为1则锁定变调，反之不锁定
                    pitch = Float.valueOf(strs[0]);
                }
            }
        }
        return pitch;
    }

    /**
     * Defaults to 1 when fewer than three fields exist; a value such as "0|0|1.2" is parsed as a
     * float and widened to double on return.
     */
    public double getSpeechSpeed() {
        float speed = 1;
        if (speechP != null) {
            String[] strs = speechP.split("\\|");
            if (strs != null) {
                if (strs.length >= 3) {//第三个数为速度
                    speed = Float.valueOf(strs[2]);
                }
            }
        }
        return speed;
    }

    /**
     * Uses the fourth field, which is separate from the index 1 flag that isOn reads: "2|1|1|0"
     * locks for isOn but not here.
     */
    public boolean isSpeechLocked() {
        boolean isLock = false;
        if (speechP != null) {
            String[] strs = speechP.split("\\|");
            if (strs != null) {
                if (strs.length >= 4) {//第四个数为1则锁定
                    isLock = Integer.parseInt(strs[3]) == 1;
                }
            }
        }
        return isLock;
    }

    /**
     * 合并两个歌曲列表
     */
    public void rebuildAllTrackList() {
        // Reuses the existing list instance instead of replacing it, so references handed out by
        // getAllTrackList stay valid.
        if (this.allTrackList == null) {
            this.allTrackList = new ArrayList<String>();
        } else {
            this.allTrackList.clear();
        }
        // Tracks come first, then vocals, so an index into allTrackList below trackList's size
        // refers to a track entry.
        if (this.trackList != null && this.trackList.size() > 0) {
            this.allTrackList.addAll(this.trackList);
        }
        if (this.vocalList != null && this.vocalList.size() > 0) {
            this.allTrackList.addAll(this.vocalList);
        }
    }

    /**
     * Same clear-and-refill pattern as rebuildAllTrackList, with accompaniment entries placed
     * before dub entries.
     */
    public void rebuildAllDubList() {
        if (this.allDubList == null) {
            this.allDubList = new ArrayList<String>();
        } else {
            this.allDubList.clear();
        }
        if (this.accompanyList != null && this.accompanyList.size() > 0) {
            this.allDubList.addAll(this.accompanyList);
        }
        if (this.dubList != null && this.dubList.size() > 0) {
            this.allDubList.addAll(this.dubList);
        }
    }

    /**
     * Copies fields into differently named SongBuilder fields and stamps lastModified with the
     * current time, so two calls on the same song give different entries.
     */
    public SongBuilder toCacheEntry() {
        SongBuilder cacheEntry = new SongBuilder();
        // Uses the raw liveId, which may be null, unlike getLiveId which substitutes "0".
        cacheEntry.sourceId = liveId;
        cacheEntry.hash = songId;
        cacheEntry.status = sourceType;
        cacheEntry.playMode = lrcType;
        cacheEntry.extra = channelName;
        // The builder's singer field receives the song name and its album field receives the
        // singer, so readers of the cache entry must use this mapping.
        cacheEntry.singer = songName;
        cacheEntry.album = singer;
        cacheEntry.lastModified = System.currentTimeMillis();
        // Only source type 5 gets the extra video and backup details, matching the source type
        // that hasVideo requires.
        if (cacheEntry.status == 5) {
            try {
                JSONObject jSonObj = new JSONObject();

                jSonObj.put("songDuration", songTime);
                jSonObj.put("twSongIdStr", twSongIdStr);
                jSonObj.put("videoIdStr", videoIdStr);
                jSonObj.put("timeDifference", timeDifference);
                jSonObj.put("ytImageStr", ytImageStr);
                jSonObj.put("isBackUpsSong", isBackUpsSong);
                jSonObj.put("backUpsSongPath", backUpsSongPath);
                jSonObj.put("backUpsSongSize", backUpsSongSize);
                jSonObj.put("songTrackType", songTrackType);

                // The extra JSON is stored as hex text of its bytes in the platform's default
                // charset, so a reader must decode the hex before parsing.
                cacheEntry.extraInfo = ByteUtils.toHexString(jSonObj.toString().getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cacheEntry;
    }
}
