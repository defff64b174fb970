package app.model3;

/**
 * One playlist of a PagedItems page.
 */
public class PlaylistItem {

    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
    private String avatarUrl;

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
    private String nickname;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /** The song name and time that a playlist row shows; the foot-mark list sets neither. */
    private String songName;
    private String songTime;

    public String getSongName() {
        return songName;
    }

    public String getSongTime() {
        return songTime;
    }

    /** The record and file id that a playlist row's detail and re-star actions open. */
    private String recordId;
    private String fid;

    public String getRecordId() {
        return recordId;
    }

    public String getFid() {
        return fid;
    }
}
