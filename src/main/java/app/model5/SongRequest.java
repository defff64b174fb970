/*
 * Mutable request bean that converts to a SongDetail or an Address by copying fields under other
 * names. The pair is crossed: setAlbum writes the value getArtistName returns, and
 * setArtistNameValue writes the value getAlbum returns. priority, sortIndex and offset start at 1
 * and enabled at true.
 */
package app.model5;

import app.util2.AppUtils;

public class SongRequest {

	private String name = null;
	private int priority = 1;
	private int sortIndex = 1;
	private String album = null;
	private String artistName = null;
	private String coverUrl = null;
	private String coverPath = null;
	private String label = null;
	private String remark = null;
	private int offset = 1;

	private int plays = 0;
	private boolean enabled = true;
	private boolean favorite = false;
	private String subtitle = null;
	private int retryCount = 0;
	private int limit = 0;
	private int page = 0;
	private int maxSize = 0;
	private boolean loaded = false;
	
	/**
	 * Public fields with no accessors. Neither toSongDetail nor toAddress reads them.
	 */
	public String token = null;
	public String url = null;
	public boolean ready = false;

	public void setPriorityValue(int priority) {
		this.priority = priority;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public void setAlbum(String artistName) {
		this.artistName = artistName;
	}

	public void setArtistNameValue(String album) {
		this.album = album;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public int getOffset() {
		return offset;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Maps a null remark to "", so toSongDetail never gives the detail a null author.
	 */
	public String getRemark() {
		return (remark == null ? "" : remark);
	}

	public int getPlays() {
		return plays;
	}

	public String getName() {
		return name;
	}

	public int getPriority() {
		return priority;
	}

	public String getArtistName() {
		return artistName;
	}

	public String getAlbum() {
		return album;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setPlays(int plays) {
		this.plays = plays;
	}

	/**
	 * Stores the result of AppUtils.toNumericId rather than the argument, so getName may differ
	 * from what was passed.
	 */
	public void setName(String name) {
		this.name = AppUtils.toNumericId(name);
	}

	/**
	 * Example: album "a", artistName "b", coverPath "p" and coverUrl "u" give a detail whose
	 * getCover is "a", getTags "b", getUrl "p" and getUid "u". priority becomes its rating,
	 * subtitle its length and label its source.
	 */
	public SongDetail toSongDetail() {
		SongDetail detail = new SongDetail();
		// name is already in the form setName produced, so the detail receives the converted
		// value.
		detail.setName(name);
		detail.setAuthor(getRemark());
		detail.setCover(album);
		detail.setTags(artistName);
		detail.setUrl(coverPath);
		detail.setRating(priority);
		detail.setUid(coverUrl);
		detail.setSourceValue(label);
		detail.setLength(subtitle);
		return detail;
	}
	
	/**
	 * coverPath becomes the province, coverUrl the city and label the district. Each stays null
	 * when unset.
	 */
	public Address toAddress() {
		Address address = new Address();
		address.setProvince(getCoverPath());
		address.setCity(getCoverUrl());
		address.setDistrict(getLabel());
		return address;
	}
}
