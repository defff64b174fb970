/*
 * Gathers one gift's identity, display, limit and activity values together with a large set of
 * connection-style settings, as mutable state behind setters and getters or in public fields. The
 * only derived value is cacheKey, which prefers giftId and falls back to host. As the class is
 * Serializable, writing an instance also writes every non-transient object it references,
 * including the history groups with their children, the cache map, response and categories; the
 * write succeeds only if each non-null object reached this way is serializable.
 */
package app.model3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One gift of the gift list. Serializable with no explicit serialVersionUID: the JVM derives one
 * from the class shape, so adding, removing or retyping a field makes earlier serialized copies
 * fail to load.
 */
public class GiftItem implements Serializable {
    /**
     * limit has no initializer, so it starts at 0 like the other unset ints.
     */
    private int limit;

    /**
     * threads, step, gapX, gapY and extra are public and have no accessors; step starts at 1, the
     * others at 0.
     */
    public int threads = 0;

    public int step = 1;

    public int gapX = 0;

    public int gapY = 0;

    public int extra = 0;

    private int sortOrder = 0;
    private String host = null;
    private String token = null;
    private String region = null;
    private int retryCount = 0;
    private int version = 1;
    private String language = null;
    private String proxy = null;
    private String cacheDir = null;
    private String userAgent = null;
    private String referer = null;
    private String origin = null;
    private int timeout = 0;

    /**
     * format is text and starts as "1", unlike the numeric fields that start at 0.
     */
    private String format = "1";

    private String endpoint = null;

    private int port = 0;

    private String apiKey = null;

    private int timeoutMs = 0;

    private int pollInterval = 0;
    private String cookie = null;
    private boolean secure = false;
    private int level = 0;
    /**
     * enabled starts true and has no setter, so isEnabled returns true unless this class changes
     * it or a serialized copy restores another value.
     */
    private boolean enabled = true;

    /**
     * session has no setter, so getSession returns null unless this class assigns it or a
     * serialized copy restores it.
     */
    private String session = null;

    /**
     * cache stays null until assigned and has no accessor in this class.
     */
    private HashMap<String,List<String>> cache = null;

    /**
     * Each GiftGroup in history holds GiftItem children. Java serialization follows these references
     * and writes a shared object only once.
     */
    private ArrayList<GiftGroup> history = null;

    public String title = null;

    private int mode = 0;

    private String label;

    private int delay = 0;

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The batch size is stored in batchSize2, declared further down; getBatchSize reads that same
     * field, so the two stay paired.
     */
    public void setBatchSize(int batchSize) {
        this.batchSize2 = batchSize;
    }

    public void setHistory(ArrayList<GiftGroup> history) {
        this.history = history;
    }
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void setPollInterval(int pollInterval) {
        this.pollInterval = pollInterval;
    }
    public void setLevel(int level) {
        this.level = level;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * timeout has no setter and is separate from timeoutMs, so getTimeout returns 0 while
     * setTimeoutMs changes only what getTimeoutMs returns.
     */
    public int getTimeout() {
        return this.timeout;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getLabel() {
        return label;
    }

    public int getDelay() {
        return delay;
    }

    public int getLimit() {
        return limit;
    }

    public int getMode() {
        return mode;
    }

    public int getBatchSize() {
        return batchSize2;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getPort() {
        return port;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getCookie() {
        return cookie;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public int getPollInterval() {
        return pollInterval;
    }

    public String getHost() {
        return host;
    }

    public String getProxy() {
        return proxy;
    }

    public String getSession() {
        return session;
    }

    public String getToken() {
        return token;
    }

    public String getFormat() {
        return format;
    }

    public String getRegion() {
        return region;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getVersion() {
        return version;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }


    public String path = null;

    public String sourceUrl = null;

    public int index = 0;

    public boolean debug = false;

    /**
     * strict starts true while debug and verbose start false.
     */
    public boolean strict = true;

    public boolean verbose = false;

    /** The tip shown on a locked gift in the gift list; blank shows none. */
    public String lockTv = null;

    /** An honour gift's preview text; "#count#" stands for its poll interval. */
    public String honorDecription2 = null;

    public int width = 0;

    public int height = 0;

    public int depth = 0;

    /**
     * response is public and null until assigned directly.
     */
    public Response response = null;

    private int batchSize2 = 0;

    /**
     * giftId stays null until setGiftId runs, and until then cacheKey falls back to host.
     */
    private String giftId;

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getGiftId() {
        return giftId;
    }
    /**
     * hotFlag, luxury, the activity fields and the other set-only values below have no getters
     * here, so outside code can write them but not read them back.
     */
    private int hotFlag;

    public void setHotFlag(int hotFlag) {
        this.hotFlag = hotFlag;
    }
    /**
     * hotIndex, vipIndex, luxuryIndex and sortIndex are public ints read and written directly, all
     * 0 until set.
     */
    public int hotIndex;
    private int giftType;

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public int getGiftType() {
        return giftType;
    }
    public int vipIndex;
    private boolean luxury;

    public void setLuxury(boolean luxury) {
        this.luxury = luxury;
    }
    public int luxuryIndex;

    /**
     * How many of the gift a preview shows (the live room's overlays pass it on when a gift plays).
     */
    public int giftNum;

    /**
     * Key of the gift's decoded animation: its id, which the gift list keeps in host and the gift
     * panel's parse in giftId.
     */
    public String cacheKey() {
        // For example, giftId "12" with host "7" gives "12", giftId null with host "7" gives "7",
        // and both null give null.
        return giftId != null ? giftId : host;
    }
    private String animUrl;

    public void setAnimUrl(String animUrl) {
        this.animUrl = animUrl;
    }
    private String description;

    public void setDescription(String description) {
        this.description = description;
    }
    private String previewUrl;

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }
    private String unit;

    public void setUnit(String unit) {
        this.unit = unit;
    }
    public int sortIndex;
    private int limitCount;

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }
    private int levelLimit;

    public void setLevelLimit(int levelLimit) {
        this.levelLimit = levelLimit;
    }
    private String tagUrl;

    public void setTagUrl(String tagUrl) {
        this.tagUrl = tagUrl;
    }
    private int tagType;

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }
    private int vipLevel;

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }
    private String extraText;

    /**
     * setExtra stores into the String extraText; the public int extra near the top is a separate
     * field and is left unchanged.
     */
    public void setExtra(String extra) {
        this.extraText = extra;
    }
    /**
     * effectUrl through extraInfo are public fields with no accessors, null or 0 until set.
     */
    public String effectUrl;
    public int effectVersion;
    public int displayMode;
    public int displayOrder;
    public int comboMode;
    public String extraInfo;
    private int activityType;

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }
    private String activityUrl;

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }
    private int activityStart;

    public void setActivityStart(int activityStart) {
        this.activityStart = activityStart;
    }
    private int activityEnd;

    public void setActivityEnd(int activityEnd) {
        this.activityEnd = activityEnd;
    }
    private String activityName;

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    /**
     * The category list is written along with the gift when it is serialized, so it must be
     * serializable whenever it is non-null.
     */
    private ArrayList<GiftCategory> categories;

    public void setCategories(ArrayList<GiftCategory> categories) {
        this.categories = categories;
    }
}
