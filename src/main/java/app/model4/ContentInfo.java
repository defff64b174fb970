/*
 * Mutable data holder for one content entry, mixing catalogue fields such as title, position,
 * counts, hash, paths, tags and chapters with profile-page fields such as level, badges and
 * assorted URLs. Private fields go through getters and setters, while many others are public and
 * read or written directly. getPosition is the only method with logic: it replaces a null or empty
 * position with "1" and stores it. Nothing is validated, and the list setters keep the caller's
 * list.
 */
package app.model4;

import app.emoji.bean.OptionItem;

import java.util.ArrayList;

public class ContentInfo {
    //通用
    private String title = null;        //标题
    public String phonetic = null;         //音标/发音
    private String subtitle = null;     //副题
    private String position = null;     //顺序
    private String author = null;       //作者
    private String language = null;     //语种
    private int count = 0;          //数量
    private int pageCount = 0;       //页面数
    private int status = 0;         //状态
    private boolean locked = false;         //是否加密
    private boolean hidden = false;         //是否隐藏
    private int rank = 0;       //排序，优先级
    private long size = 0;      //总大小
    private long timestamp = 0;    //时间戳
    private String description = null;    //备注
    private boolean selected = false;    //是否被选中
    private String icon = null;
    private String version = null;
    private String hash = null;
    private String type = null;
    private String category = null;    //分类
    private int priority = 0;
    /**
     * Null until setTagList is called, so getTagList can return null.
     */
    private ArrayList<OptionItem> tagList = null;  //标签组

    private String cacheKey = null;     //唯一标识
    private String path = null;     //内容路径

    /**
     * Independent of path: setPath and setLocalPath each write only their own field.
     */
    private String localPath = null;     //本地路径

    public String originalTitle = null;         //原文题目
    /**
     * Public and separate from count and pageCount; no setter updates any of the others.
     */
    public int totalCount = 0;               //总数量
    public String translation = null;         // 翻译

    public String preview = null;         //预览文章段落
    public String annotation = null;         //详细注释
    public int difficulty = 0;               //难度
    public String openingPreview = null;     //开篇预览
    public int wordCount = 0;               //词语数量
    public String bookTitle = null;
    public float audioStartTime = 0;             //音频开始时间
    public float audioEndTime = 0;             //音频结束时间
    public String note = null;
    public String summary = null;
    public String label = null;
    public String extra = null;
    public String remark = null;
    /**
     * Starts as an empty list, unlike tagList, so callers can add chapters without a null check.
     */
    public ArrayList<Chapter> chapters = new ArrayList<>();

    /**
     * Reading has a side effect: a null or empty position is replaced by "1" and stored, so after
     * setPosition("") the first getPosition returns "1" and the field now holds "1".
     */
    public String getPosition() {
        if (position == null || position.length() <= 0) {
            position = "1";
        }
        return position;
    }

    public String getTitle() {
        return title;
    }


    public String getSubtitle() {
        return subtitle;
    }


    public ArrayList<OptionItem> getTagList() {
        return tagList;
    }

    //段落预览
    public String getPreview() {
        return preview;
    }

    //段落预览
    public void setPreview(String preview) {
        this.preview = preview;
    }

    //返回状态
    public int getStatus() {
        return status;
    }

    //返回作者，创建人
    public String getAuthor() {
        return author;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setHidden(boolean hide) {
        this.hidden = hide;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Stores the user parameter as the author that getAuthor returns.
     */
    public void setAuthor(String user) {
        this.author = user;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    //返回语种
    public String getLanguage() {
        return language;
    }

    public void setTagList(ArrayList<OptionItem> tagList) {
        this.tagList = tagList;
    }

    //返回hash
    public String getHash() {
        return hash;
    }

    //设置版本号
    public void setVersion(String version) {
        this.version = version;
    }

    //设置hash
    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getRank() {
        return rank;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * Writes pageCount, not count, despite the parameter name.
     */
    public void setPageCount(int count) {
        this.pageCount = count;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getDescription() {
        return description;
    }

    public long getSize() {
        return size;
    }

    public int getCount() {
        return count;
    }

    public void setCacheKey(String key) {
        this.cacheKey = key;
    }

    /**
     * Writes localPath only; path keeps its own value.
     */
    public void setLocalPath(String path) {
        localPath = path;
    }



    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }
    public String getCategory() {
        return category;
    }
    public void setType(String t){
        type = t;
    }
    public void setCategory(String t){
        category = t;
    }

    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
    private String gender;

    public void setGender(String gender) {
        this.gender = gender;
    }
    private String birthday;

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
    /** The head frame's type: 1 is an SVGA animation, any other a still image. */
    public int level;
    private boolean vip;

    public void setVip(boolean vip) {
        this.vip = vip;
    }
    private boolean showMessage;

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }
    private String city;

    public void setCity(String city) {
        this.city = city;
    }
    private String wealthLevel;

    public void setWealthLevel(String wealthLevel) {
        this.wealthLevel = wealthLevel;
    }
    private String charmLevel;

    public void setCharmLevel(String charmLevel) {
        this.charmLevel = charmLevel;
    }
    private String medalUrl;

    public void setMedalUrl(String medalUrl) {
        this.medalUrl = medalUrl;
    }

    public String getMedalUrl() {
        return medalUrl;
    }
    private String badgeUrl;

    public void setBadgeUrl(String badgeUrl) {
        this.badgeUrl = badgeUrl;
    }
    public String vipPageUrl;
    private String taskInfo;

    public void setTaskInfo(String taskInfo) {
        this.taskInfo = taskInfo;
    }

    /** The me page opens the task info as its daily task page. */
    public String getTaskUrl() {
        // There is no separate task URL field; this returns whatever setTaskInfo stored.
        return taskInfo;
    }
    private String authInfo;

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }
    /**
     * Public and also set by setCoverUrl, so both routes write the same field.
     */
    public String coverUrl;

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
    private String familyInfo;

    public void setFamilyInfo(String familyInfo) {
        this.familyInfo = familyInfo;
    }
    public String extraLink;
    public int extraLevel;
    /** The welfare diamonds and the welfare entry's command. */
    public int groupId;
    public String contentId;
    public String rankPrizeUrl;
    /** The KTV level badge of the me page: its image and the height it is fitted to. */
    public String rankImageUrl;
    /**
     * Floats that stay 0 until assigned.
     */
    public float rankImageWidth;
    public float rankImageHeight;
    public String tips;
    /** The vip level's title, rank text and page. */
    public String createTime;
    public String extraInfo;
    public String md5;
    /** The level progress text that replaces "exp/next" on the me page. */
    public String coverPath;
    /** Read by the me and community pages; the me-info reply has no value for them. */
    public String fileName;
    public int order;
    public String updateTime;
    public String lyricId;

    /**
     * Null until setBadges, whose setter keeps the caller's list rather than a copy.
     */
    private ArrayList<app.emoji.bean.BadgeInfo> badges;

    public void setBadges(ArrayList<app.emoji.bean.BadgeInfo> badges) {
        this.badges = badges;
    }
}
