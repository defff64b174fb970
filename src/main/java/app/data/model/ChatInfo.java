/*
 * Carries one chat or family record as a plain Serializable bean, with defaults set in field
 * initializers. Most fields have a getter and a setter. A group declared near the end, such as
 * process, allowJoin and admin, has setters only, and startIndex, endIndex, endLabel and key are
 * public fields. getPage and getRank both read rank, and getMaxCount reads memberCount, so each
 * pair shares one stored value.
 */
package app.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or retyping members changes it, and older serialized instances then fail to deserialize.
 */
public class ChatInfo implements Serializable {
	private String name = null;
	private String cover = null;
	private String url = null;
	private int count = 0;
	/**
	 * Defaults to "1", just as mode defaults to 1; most other numbers start at 0, booleans at
	 * false and references at null.
	 */
	private String version = "1";
	private long timestamp = 0;
	private long duration = 0;
	private String text = null;
	private int sendStatus = 0;
	private String extra = null;
	private ArrayList<String> tags = null;
	private String label = null;
	private String subtitle = null;
	private String summary = null;
	private int level = 0;
	private String source = null;
	private boolean hidden = false;
	private int sort = 0;
	private boolean pinned = false;
	private int unread = 0;
	private boolean selected = false;
	private boolean enabled = false;
	private String note = null;
	private int mode = 1;
	private int quota = 0;
	private int rank = 0;
	/**
	 * retryCount, errorCode, unread, remark, hidden, pinned and locked are only written through
	 * setters; this class offers no getter for them.
	 */
	private int retryCount = 0;
	private int errorCode = 0;
	private String path = null;
	/**
	 * getItems returns this same list, so callers that change it change this record.
	 */
	private ArrayList<Attachment> items = null;
	private boolean favorite = false;
	private String remark = null;
	private String title = null;
	private String artist = null;
	private String album = null;
	private int playCount = 0;
	private String genre = null;
	private String region = null;
	private boolean locked = false;
	private int position = 0;
	/**
	 * Public and -1 by default, unlike the other ints; callers read and write them without
	 * accessors.
	 */
	public int startIndex = -1;
	public int endIndex = -1;
	public String endLabel = null;

	public String getText() {
		return text;
	}

	public int getPosition() {
		return position;
	}

	public int getMode() {
		return mode;
	}

	public int getSort() {
		return sort;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setTitle(String t) {
		this.title = t;
	}

	public void setSelected(boolean s) {
		this.selected = s;
	}

	public void setPath(String p) {
		this.path = p;
	}

	public void setUnread(int u) {
		this.unread = u;
	}

	public void setHidden(boolean h) {
		this.hidden = h;
	}

	public void setQuota(int q) {
		this.quota = q;
	}

	/**
	 * Also what getPage returns, so setting a rank changes the page value too.
	 */
	public void setRank(int r) {
		this.rank = r;
	}

	public void setSummary(String s) {
		this.summary = s;
	}

	public void setSubtitle(String s) {
		this.subtitle = s;
	}

	public void setRegion(String r) {
		this.region = r;
	}

	public void setLevel(int l) {
		this.level = l;
	}

	public void setArtist(String a) {
		this.artist = a;
	}

	public void setAlbum(String a) {
		this.album = a;
	}

	public void setLabel(String l) {
		this.label = l;
	}

	public void setPinned(boolean p) {
		this.pinned = p;
	}

	public void setLocked(boolean l) {
		this.locked = l;
	}

	public void setTags(ArrayList<String> t) {
		this.tags = t;
	}

	public void setCover(String c) {
		this.cover = c;
	}

	public String getTitle() {
		return title;
	}

	public void setName(String n) {
		this.name = n;
	}

	public String getPath() {
		return path;
	}

	public void setTimestamp(long t) {
		this.timestamp = t;
	}

	public int getQuota() {
		return quota;
	}

	public void setFavorite(boolean c) {
		this.favorite = c;
	}

	public int getRank() {
		return rank;
	}

	public void setRetryCount(int rc) {
		this.retryCount = rc;
	}

	/** The family's member count, which the family parsers set as its rank. */
	public int getPage() {
		return rank;
	}

	public void setErrorCode(int e) {
		this.errorCode = e;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setVersion(String v) {
		this.version = v;
	}

	public String getRegion() {
		return region;
	}

	public void setPlayCount(int count) {
		this.playCount = count;
	}

	public int getLevel() {
		return level;
	}

	public void setExtra(String e) {
		this.extra = e;
	}

	public String getArtist() {
		return artist;
	}

	public void setGenre(String g) {
		this.genre = g;
	}

	public String getAlbum() {
		return album;
	}

	public void setItems(ArrayList<Attachment> i) {
		this.items = i;
	}

	public String getLabel() {
		return label;
	}

	public void setUrl(String u) {
		this.url = u;
	}

	public ArrayList<String> getTags() {
		return tags;
	}

	public void setDuration(long d) {
		this.duration = d;
	}

	public String getCover() {
		return cover;
	}

	public void setCount(int n) {
		this.count = n;
	}

	public String getName() {
		return name;
	}

	public void setRemark(String r) {
		this.remark = r;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setSource(String s) {
		this.source = s;
	}

	public String getVersion() {
		return version;
	}

	public void setSendStatus(int s) {
		this.sendStatus = s;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setEnabled(boolean e) {
		this.enabled = e;
	}

	public String getExtra() {
		return extra;
	}

	public void setNote(String n) {
		this.note = n;
	}

	public String getGenre() {
		return genre;
	}

	public void setText(String t) {
		this.text = t;
	}

	public ArrayList<Attachment> getItems() {
		return items;
	}

	public void setPosition(int p) {
		this.position = p;
	}

	public String getUrl() {
		return url;
	}

	public void setMode(int m) {
		this.mode = m;
	}

	public long getDuration() {
		return duration;
	}

	public void setSort(int s) {
		this.sort = s;
	}

	public int getCount() {
		return count;
	}

	public String getSource() {
		return source;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public String getNote() {
		return note;
	}

	/**
	 * This and the fields after it have setters only. The exceptions are memberCount, read by
	 * getMaxCount, and the public key.
	 */
	private String process;

	public void setProcess(String process) {
		this.process = process;
	}
	private boolean allowJoin;

	public void setAllowJoin(boolean allowJoin) {
		this.allowJoin = allowJoin;
	}
	private int recommended;

	public void setRecommended(int recommended) {
		this.recommended = recommended;
	}
	/**
	 * Stored by setMemberCount and returned by getMaxCount; no getter carries the memberCount
	 * name.
	 */
	private int memberCount;

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	/** The most members the family can hold, sent as memberCount ("y"). */
	public int getMaxCount() {
		return memberCount;
	}
	private boolean discontinued;

	public void setDiscontinued(boolean discontinued) {
		this.discontinued = discontinued;
	}
	private String introduction;

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	private String announcement;

	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}
	private int adminCount;

	public void setAdminCount(int adminCount) {
		this.adminCount = adminCount;
	}
	private boolean admin;

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}
	/**
	 * Public and uninitialized, so it is null until a caller assigns it.
	 */
	public String key;
	private String subIds;

	public void setSubIds(String subIds) {
		this.subIds = subIds;
	}
	private String artistIds;

	public void setArtistIds(String artistIds) {
		this.artistIds = artistIds;
	}
}
