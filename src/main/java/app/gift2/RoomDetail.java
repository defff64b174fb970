package app.gift2;

import java.io.Serializable;
import java.util.ArrayList;

import app.emoji.bean.SongDetail;
import app.live.theme.ShowMedia;
import app.model2.CarInfo;
import app.model2.UpdateInfo;
import app.model2.VolumeMonitor;
import app.overlay.MediaPlayerWrapper;
import app.util2.TextUtil;
import entrance.ProgressSync;

/**
 * Mostly public mutable fields. Room data is held privately and derived from the ShowMedia in
 * setRoomInfo.
 */
public class RoomDetail implements Serializable {
    public int freeCount;
    public String disabledText = "激活账号后，才可使用该功能";
    public String token;
    public int score;
    public boolean blocked;
    public String badgeUrl;
    public int timeoutSeconds = 15;
    public String sourceUrl;
    public float alpha = 0.5f;
    public int zIndex = -1;
    public boolean dismissible = false;
    public boolean removable = false;
    public boolean autoRefresh = false;
    public float fps = 60f;
    public int frameIndex = 0;
    public int frameCount = 0;
    public boolean animated = true;

    public RoomDetail() {
        super();
        // Every instance starts with a VolumeMonitor that has a loud threshold of 50 and a minimum
        // gap of 10.
        limits = new VolumeMonitor();
        limits.setLoudThreshold(50);
        limits.setMinGap(10);
    }

    public SongDetail toPayload() {
        SongDetail payload = new SongDetail();
        payload.songId = this.sourceKey;
        // typeValue becomes its decimal string. For example, 3 becomes "3".
        payload.album = "" + this.typeValue;
        return payload;
    }

    public String subTitle;
    public ArrayList<UpdateInfo> itemList;
    public boolean selected = false;
    public String sourceKey = null;
    public String sourceTitle = null;

    public ArrayList<UserInfo2> subItems = null;
    public String extra = null;

    /**
     * A boxed Boolean, so it may be set to null, and unboxing a null throws.
     */
    public Boolean visible = true;
    public String typeName = null;
    public String brief = null;
    public String tagline = null;
    public boolean hidden = false;
    public String category = null;
    public boolean locked = false;
    public boolean checked = false;
    public int sortOrder = 0;
    public int groupId = 0;
    public boolean pinned = false;
    public boolean expanded = false;
    public String iconUrl = null;
    public boolean enabledFlag = false;
    public int maxCount = 0;
    public int minCount = 0;
    public int step = 1;
    public String format = null;
    public int rank = 0;
    public boolean muted = false;
    public String prefix = "";
    public int level = 0;
    public String unit = null;
    public String rawText = null;
    public String errorText = null;
    public String hint = null;
    public String placeholder = null;
    public String label = null;
    public double minValue = 0.0;
    public double maxValue = 200.0d;
    public int position = 0;
    public String action = null;
    public String actionUrl = null;
    public String detail = null;
    public int viewCount = 0;
    public long updateTime = 0l;
    private int pageIndex = 0;
    public int pageStep = 1;
    public int columns = 1;
    public int rows = 1;
    public int scrollDirection = 0;
    public String key = null;
    public String valueText = null;
    public String secondaryText = null;
    public String imageUrl = null;
    public boolean loading = false;
    public int retryCount = 0;
    public boolean autoPlay = true;
    public boolean repeat = false;
    public ArrayList<TagEntry> entries = null;
    public SongInfo song = null;
    public int durationSec = 0;
    public int startOffset = 0;
    public String targetId = null;
    public int typeValue = 0;
    public boolean finished = false;
    public String statusText = null;
    public int statusCode = 0;
    public boolean deleted = false;
    public String guideText = null;
    public ArrayList<LinkItem> options = null;
    public String extraData = null;
    public boolean flagged = false;
    public int errorCode = 0;
    public long lastSeen = 0l;
    public int weight = 0;
    public int margin = 0;
    public int padding = 0;
    public String helpText = null;
    public int minLevel = 1;
    public int maxLevel = 0;
    public int spanCount = 4;
    public boolean showIcon = true;
    public boolean showTitle = false;
    // Room switches the room manager reads; the room info response carries no keys for them, so
    // they keep these values: no auto skip, no okBe entry, priority allowed, no online-count
    // notice, no video-duration override and live off.
    public boolean autoSkipEnabled = false;
    public int autoSkipMode = 0;
    public int autoSkipDelay = 0;
    public int autoSkipThreshold = 0;
    public String okBeKey = null;
    public int okBeHours = 0;
    public boolean canPriority = true;
    public boolean showOnlineCount = false;
    public int roomMode = 0;
    public boolean videoMode = false;

    /**
     * A null roomInfo is stored but leaves the derived room fields as they were.
     */
    public void setRoomInfo(ShowMedia roomInfo) {
        this.roomInfo = roomInfo;
        if (roomInfo != null) {
            // roomTitle holds the active image URL as returned.
            roomTitle = roomInfo.getActiveImageUrl();
            // The owner, level and lock state update only when an active background exists.
            if (this.roomInfo.getActiveBackground() != null) {
                roomOwner = this.roomInfo.getActiveBackground().getImageUrl();
                roomLevel = this.roomInfo.getActiveBackground().getImageType();
                // Any status other than 1 counts as locked.
                roomLocked = (this.roomInfo.getActiveBackground().getShowType() != 1);
            }
        }
    }

    public int count2 = 0;

    private String roomTitle = null;
    private String roomOwner = null;
    private int roomLevel = 0;
    private boolean roomLocked = false;

    public int getRoomLevel() {
        return roomLevel;
    }

    public String getRoomOwner() {
        return roomOwner;
    }

    public String getRoomTitle() {
        return roomTitle;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public boolean hasRoomInfo() {
        // True when the title is not blank or the level is non-zero. A locked state alone does not
        // count.
        return TextUtil.isNotBlank(roomTitle) || roomLevel != 0;
    }

    public boolean isRoomLocked() {
        return roomLocked;
    }

    public void setRoomLocked(boolean roomLocked) {
        this.roomLocked = roomLocked;
    }

    public void setRoomLevel(int roomLevel) {
        this.roomLevel = roomLevel;
    }

    public void setRoomOwner(String roomOwner) {
        this.roomOwner = roomOwner;
    }

    public void setRoomTitle(String roomTitle) {
        this.roomTitle = roomTitle;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String nickname = null;
    public String avatarUrl = null;
    public int rankValue = 0;
    public String desc = null;
    public String tip = null;

    public int confirmLimit = 10000;
    /**
     * Uses the placeholder tokens $price$, #number# and #name#, which must stay as written to be
     * replaced.
     */
    public String confirmTemplate = "您确定花费$price$钻石,送出#number#个#name#吗？";
    public boolean confirmed = false;
    public String note = "";
    public int retryLimit = 3;
    public boolean premium = false;
    private ShowMedia roomInfo = null;
    public String bgUrl = null;
    public boolean pendingSend = false;
    public String extraText = null;
    public int selectedIndex = -1;
    public VolumeMonitor limits = null;
    /** A music player the room plays on its own; stopped before anyone sings. Not serialised. */
    public transient MediaPlayerWrapper musicPlayer = null;

    public double curRoomExp;
    public double nextRoomExp;
    public int curRoomLevel;
    public String displayName;
    public String imagePath;
    /*
     * The live room's settings as LiveRoomMapper.toRoomInfo copies them from LiveInfo (named after
     * the LiveInfo values they hold); the room's readers read chorusEnabled and liveEnabled.
     */
    public String rankUrl = null;
    public int familyIdentity = 0;
    public String shareTip = null;
    public String shareContent = null;
    public boolean ytSingOn = false;
    public boolean micOn = false;
    public int addSongAuth = 0;
    public boolean serverSet = false;
    public boolean honor = false;
    public int addSongLen = 0;
    /** 1 when the room's gift animation is switched off. */
    public int giftAnimOff = 0;
    /** 1 when the room's entry (car) animation is switched off. */
    public int entryAnimOff = 0;
    public String selfUserId = null;
    public boolean hostMic = false;
    public int uploadHonourUser = 0;
    public String giftMsg = null;
    public String youtubeSingAlert = null;
    public boolean utlEnabled = false;
    public String effectFileUrl = null;
    public int effectFileVersion = -1;
    public boolean chorusEnabled = false;
    public boolean liveEnabled = false;
    public boolean leadSinger = false;
    /** The room asks for a password before entering. */
    public boolean hasPassword = false;
    /** Only VIP users may enter the room. */
    public boolean vipOnly = false;
    /** Entering the room costs a fee ({@link #payType}, {@link #payAmount}). */
    public boolean paidEntry = false;
    public int payType = 0;
    public int payAmount = 0;
    /** 1 when the room runs an activity, whose icon and entry are then shown. */
    public int activityFlag = 0;
    /** The room owner's user id. */
    public String ownerId = null;
    /** The entering user's title (a key of the room manager's title cache) and car. */
    public String titleId = null;
    public CarInfo car = null;
    /** How often, and how far apart in seconds, one user's entrance effect is shown in a room. */
    public int showLimit = 0;
    public int showInterval = 0;
    /** The lyric follows the live stream's position instead of the local player's. */
    public boolean syncLivePosition = false;
    /** The song timer counts up instead of down. */
    public boolean countUp = false;
    /** Hands the song position on to the room's listeners; null when the room does not sync it. */
    public ProgressSync progressSync = null;
    /** Most link-mic users one song may have. */
    public int linkMicStatus = 0;
}
