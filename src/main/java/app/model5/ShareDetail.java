/*
 * Mutable bean for one shared work, filled and read field by field. Apart from toSongRequest,
 * every method is a plain assignment or return. Several setters are second names for an existing
 * field, so whichever of a pair runs last decides what the getter returns. Most fields start null,
 * false or 0, but status, version and pageSize start at 1, and startTime and endTime start at "0".
 * toSongRequest copies a subset of the fields into a new SongRequest under different names.
 */
package app.model5;


import java.util.ArrayList;

public class ShareDetail {

    /**
     * Starts at 1, not 0. setStatus and setResultCode both write it, so getStatus reports
     * whichever ran last.
     */
    private int status = 1;
    /**
     * Written by setUserId and setRecordId, and the last call wins. toSongRequest passes it to
     * SongRequest.setName, so the request holds the converted id rather than this string.
     */
    private String userId = null;
    /**
     * Written by setNickname and setUserName. In toSongRequest it becomes the request's remark,
     * and SongRequest.getRemark reports a null nickname as "".
     */
    private String nickname = null;
    private String avatarUrl = null;

    private String title = null;
    private String content = null;
    private String cover = null;
    private String tag = null;
    /**
     * setCaption and setSongId both write here, and getCaption cannot tell which one did.
     */
    private String caption = null;
    private String summary = null;

    /**
     * Plain ints starting at 0. Nothing ties count, pageIndex and total together or checks their
     * range.
     */
    private int count = 0;
    private int pageIndex = 0;
    private int total = 0;
    private String sid = null;
    private int likes = 0;
    private String shareUrl = null;

    private ArrayList<SongDetail> items = null;
    private String nextToken = null;
    /**
     * Starts at 1. setVersion and setRecordType write it, and getVersion and getRecordType read
     * it, so a record type that was never set reads as 1.
     */
    private int version = 1;
    private String remark = null;
    private String reason = null;
    private String author = null;
    private String extra = null;
    private String description = null;
    private String subtitle = null;
    private String thumbnail = null;
    private int sortOrder = 0;
    private String parentId = null;
    private String tagline = null;
    /**
     * Starts at 1, so getPageSize returns 1 until setPageSize runs.
     */
    private int pageSize = 1;
    private int commentCount = 0;
    private int shareCount = 0;
    private int viewCount = 0;
    private String bannerImage = null;
    /**
     * Only setTrackIdValue writes this field.
     */
    private String trackId = null;
    private String songName = null;
    private String artist = null;
    private int rank = 0;
    private int favCount = 0;
    private String lang = null;
    private boolean published = false;
    private boolean pinned = false;
    private String type = null;
    private String genre = null;
    private String region = null;
    /**
     * Both times are strings that begin as "0" rather than null. setStartTime and setEndTime store
     * any value, null included, without checking it.
     */
    private String startTime = "0";
    private String endTime = "0";
    private int priority = 0;
    private int level = 0;
    private int flag = 0;
    private String message = null;

    public void setContent(String content) {
        this.content = content;
    }

    public String getCaption() {
        return caption;
    }

    public void setTrackIdValue(String trackId) {
        this.trackId = trackId;
    }

    public String getContent() {
        return content;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover() {
        return cover;
    }

    public String getType() {
        return type;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Despite the name, this stores into likes, the value getLikes returns. No order-number field
     * exists.
     */
    public void setOrderNum(int likes) {
        this.likes = likes;
    }

    public void setItems(ArrayList<SongDetail> items) {
        this.items = items;
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setNextToken(String nextToken) {
        this.nextToken = nextToken;
    }

    public void setFavCount(int favCount) {
        this.favCount = favCount;
    }

    public int getFavCount() {
        return favCount;
    }

    public int getPriority() {
        return priority;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getLikes() {
        return likes;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public ArrayList<SongDetail> getItems() {
        return items;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getNextToken() {
        return nextToken;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getNickname() {
        return nickname;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getGenre() {
        return genre;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getParentId() {
        return parentId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAuthor() {
        return author;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getDescription() {
        return description;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getReason() {
        return reason;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getRemark() {
        return remark;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExtra() {
        return extra;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getLevel() {
        return level;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getFlag() {
        return flag;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getUserId() {
        return userId;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getVersion() {
        return version;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public int getTotal() {
        return total;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSid() {
        return sid;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getSongName() {
        return songName;
    }

    /**
     * Builds a SongRequest from this share. userId becomes the name, passed through
     * AppUtils.toNumericId by setName. content goes to the value read by getAlbum, cover to
     * coverUrl, avatarUrl to coverPath, title to label and nickname to remark. Priority is always
     * 1, and the other SongRequest fields keep their defaults.
     */
    public SongRequest toSongRequest() {
        // Carried on through SongRequest.toSongDetail, content becomes the detail's cover, cover
        // its uid, avatarUrl its url and title its source. nickname becomes its author, or "" when
        // null.
        SongRequest req = new SongRequest();
        req.setName(userId);
        req.setPriorityValue(1);
        req.setArtistNameValue(content);
        req.setCoverUrl(cover);
        req.setCoverPath(avatarUrl);
        req.setLabel(title);
        req.setRemark(nickname);
        return req;
    }

    /**
     * These and publicNote below are public fields with no accessors, starting null, false or 0.
     */
    public String tagline2 = null;
    public String publicTag = null;

    public boolean publicFlag = false;
    public int publicRank = 0;
    public String publicLabel = null;
    /** The note shown when the work is not open to the viewer. */
    public String publicNote = null;

    /** The record's id, which the player reads as the user id (the record it plays, its barrage). */
    public void setRecordId(String recordId) {
        this.userId = recordId;
    }
    /** The reply's result code, which the player reads as the status (0 shown, 1 failed, 2 deleted). */
    public void setResultCode(int resultCode) {
        this.status = resultCode;
    }
    /** The song id, which the player reads as the caption. */
    public void setSongId(String songId) {
        this.caption = songId;
    }

    /** The singer's name, which the player reads as the nickname. */
    public void setUserName(String userName) {
        this.nickname = userName;
    }
    /**
     * Each private field declared from here down has its own setter and holds null, false or 0
     * until it runs. Other setters below reuse older fields instead of adding new ones.
     */
    private String recordTime;

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }
    private String recordDesc;

    public void setRecordDesc(String recordDesc) {
        this.recordDesc = recordDesc;
    }
    private String userImageUrl;

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }
    private String recordName;

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }
    private int listenCount;

    public void setListenCount(int listenCount) {
        this.listenCount = listenCount;
    }
    private int flowerCount;

    public void setFlowerCount(int flowerCount) {
        this.flowerCount = flowerCount;
    }
    private int praiseCount;

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }
    private String recordUrl;

    public void setRecordUrl(String recordUrl) {
        this.recordUrl = recordUrl;
    }
    /**
     * Typed with app.order.SongDetail, a different class from the app.model5.SongDetail held in
     * items, so a list cannot be moved between the two fields.
     */
    private ArrayList<app.order.SongDetail> comments;

    public void setComments(ArrayList<app.order.SongDetail> comments) {
        this.comments = comments;
    }

    public ArrayList<app.order.SongDetail> getComments() {
        return comments;
    }

    /**
     * Writes nextToken, so this and setNextToken overwrite each other, and getNextToken returns
     * whichever ran last.
     */
    public void setLyricPath(String lyricPath) {
        this.nextToken = lyricPath;
    }
    private int songLength;

    public void setSongLength(int songLength) {
        this.songLength = songLength;
    }
    private String chorusUserId;

    public void setChorusUserId(String chorusUserId) {
        this.chorusUserId = chorusUserId;
    }

    /** The user of the original recording a chorus joins; null for a solo work. */
    public String getChorusUserId() {
        return chorusUserId;
    }
    private String chorusUserImageUrl;

    public void setChorusUserImageUrl(String chorusUserImageUrl) {
        this.chorusUserImageUrl = chorusUserImageUrl;
    }

    public String getChorusUserImageUrl() {
        return chorusUserImageUrl;
    }
    private String chorusUserName;

    public void setChorusUserName(String chorusUserName) {
        this.chorusUserName = chorusUserName;
    }

    public String getChorusUserName() {
        return chorusUserName;
    }

    /**
     * Writes parentId, the field behind setParentId and getParentId. The chorus record id and the
     * parent id are therefore one value, and getChorusRecordId returns either.
     */
    public void setChorusRecordId(String chorusRecordId) {
        this.parentId = chorusRecordId;
    }

    public String getChorusRecordId() {
        return parentId;
    }
    private String chorusTime;

    public void setChorusTime(String chorusTime) {
        this.chorusTime = chorusTime;
    }
    private String chorusDesc;

    public void setChorusDesc(String chorusDesc) {
        this.chorusDesc = chorusDesc;
    }
    private String chorusSongName;

    public void setChorusSongName(String chorusSongName) {
        this.chorusSongName = chorusSongName;
    }

    /**
     * Writes sortOrder, so getSortOrder returns this count when it was the later of the two
     * setters. There is no getChorusCount.
     */
    public void setChorusCount(int chorusCount) {
        this.sortOrder = chorusCount;
    }
    private String chorusPath;

    public void setChorusPath(String chorusPath) {
        this.chorusPath = chorusPath;
    }
    private String chorusSinger;

    public void setChorusSinger(String chorusSinger) {
        this.chorusSinger = chorusSinger;
    }
    private int userLevel;

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }
    /** The record's type, which the player mostly reads as the version (1 solo, 2 or 3 chorus). */
    public void setRecordType(int recordType) {
        this.version = recordType;
    }

    /** 2 for a chorus work. */
    public int getRecordType() {
        return version;
    }
    private String albumId;

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }
    private int accompanyType;

    public void setAccompanyType(int accompanyType) {
        this.accompanyType = accompanyType;
    }
    private String songSource;

    public void setSongSource(String songSource) {
        this.songSource = songSource;
    }
    private String singer;

    public void setSinger(String singer) {
        this.singer = singer;
    }
    private String accompanyPath;

    public void setAccompanyPath(String accompanyPath) {
        this.accompanyPath = accompanyPath;
    }
    private int accompanySize;

    public void setAccompanySize(int accompanySize) {
        this.accompanySize = accompanySize;
    }
    private int lrcSize;

    public void setLrcSize(int lrcSize) {
        this.lrcSize = lrcSize;
    }
    private String top;

    public void setTop(String top) {
        this.top = top;
    }
    private boolean singable;

    public void setSingable(boolean singable) {
        this.singable = singable;
    }
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }
    private String shareContent;

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }
    private String shareTime;

    public void setShareTime(String shareTime) {
        this.shareTime = shareTime;
    }
    private String gender;

    public void setGender(String gender) {
        this.gender = gender;
    }
    private String chorusGender;

    public void setChorusGender(String chorusGender) {
        this.chorusGender = chorusGender;
    }
    /**
     * favorite and shareKey, like songHeadUrl below, are public fields with no accessors, starting
     * false and null.
     */
    public boolean favorite;
    public String shareKey;
    private int petCount;

    public void setPetCount(int petCount) {
        this.petCount = petCount;
    }

    public int getPetCount() {
        return petCount;
    }
    private int petLevel;

    public void setPetLevel(int petLevel) {
        this.petLevel = petLevel;
    }

    public int getPetLevel() {
        return petLevel;
    }
    private String petImageUrl;

    public void setPetImageUrl(String petImageUrl) {
        this.petImageUrl = petImageUrl;
    }
    public String songHeadUrl;
    private int songType;

    public void setSongType(int songType) {
        this.songType = songType;
    }
    /**
     * Starts at 0, unlike SongRequest's offset, which starts at 1.
     */
    private int offset;

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
