package app.model;

import java.io.Serializable;

/**
 * Mutable ranking entry whose natural order is by score, highest first.
 */
public class RankedItem implements Serializable, Comparable<RankedItem> {

	private static final long serialVersionUID = -3566006706382070666L;
	private String publishTime;
	private String playCount;
	private String tag;
	private String author;
	private String coverUrl;
	private String thumbnail;
	private String largeImage;
	private String name;
	private String category;
	private String note;
	private String detailUrl;
	private String sortKey;
	private String imageUrl;
	private String label;
	private String summary;
	private int rank;
	private int likeCount;
	private String badge;
	private String region;
	/**
	 * The score starts at 1 rather than null so that compareTo works on a new item. After
	 * setScore(null), comparing this item throws NullPointerException.
	 */
	private Integer score = 1;
	private int level;
	private int position;

	public void setName(String value) {
		this.name = value;
	}

	public void setLevel(int value) {
		this.level = value;
	}

	public void setImageUrl(String value) {
		this.imageUrl = value;
	}

	public void setSummary(String value) {
		this.summary = value;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setCoverUrl(String value) {
		this.coverUrl = value;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setLargeImage(String largeImage) {
		this.largeImage = largeImage;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * @param category the category to set
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	/**
	 * Compares the other item's score against this one, which reverses the natural order: scores
	 * 5, 9, 2 sort as 9, 5, 2. Equal scores compare as 0, so a stable sort such as
	 * Collections.sort keeps their input order.
	 */
	@Override
	public int compareTo(RankedItem another) {
		return another.getScore().compareTo(this.getScore());
	}

	public int getRank() {
		return rank;
	}

	public String getPlayCount() {
		return playCount;
	}

	/**
	 * @param note the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * @param badge the badge to set
	 */
	public void setBadge(String badge) {
		this.badge = badge;
	}

	/**
	 * @param rank the rank to set
	 */
	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * @param playCount the playCount to set
	 */
	public void setPlayCount(String playCount) {
		this.playCount = playCount;
	}

	/**
	 * @return the publishTime
	 */
	public String getPublishTime() {
		return publishTime;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public int getLevel() {
		return level;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * @return the author
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * @return the coverUrl
	 */
	public String getCoverUrl() {
		return coverUrl;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getLargeImage() {
		return largeImage;
	}

	public String getSortKey() {
		return sortKey;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}

	public Integer getScore() {
		return score;
	}

	/**
	 * @param publishTime the publishTime to set
	 */
	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	/**
	 * @param detailUrl the detailUrl to set
	 */
	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @param tag the tag to set
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/** The chorus id, which the player's chorus rows hand on as the name. */
	public void setChorusId(String chorusId) {
		this.name = chorusId;
	}

	/** The singer's id, which the chorus rows read as the category. */
	public void setUserId(String userId) {
		this.category = userId;
	}

	public String getUserId() {
		return category;
	}

	/** The singer's name, shown by the chorus rows from imageUrl. */
	public void setUserName(String userName) {
		this.imageUrl = userName;
	}
	private String content;

	public void setContent(String content) {
		this.content = content;
	}
	private String createTime;

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	private String accompanyUrl;

	public void setAccompanyUrl(String accompanyUrl) {
		this.accompanyUrl = accompanyUrl;
	}
	private String recordUrl;

	public void setRecordUrl(String recordUrl) {
		this.recordUrl = recordUrl;
	}
	/** Shown by the chorus rows' listen count from level. */
	public void setListenCount(int listenCount) {
		this.level = listenCount;
	}

	/** Shown by the chorus rows' support count from likeCount. */
	public void setPraiseCount(int praiseCount) {
		this.likeCount = praiseCount;
	}
	private int commentCount;

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	/** The chorus rows read the gender as text from detailUrl ("0" a boy). */
	public void setGender(int gender) {
		this.detailUrl = String.valueOf(gender);
	}

	/** The singer's avatar, which the chorus rows load from label. */
	public void setAvatarUrl(String avatarUrl) {
		this.label = avatarUrl;
	}
}
