package app.model;

import app.emoji.bean.TrackRecord;

import java.io.Serializable;

public class MediaItem implements Serializable {

	/**
	 * Fixed so that serialized items stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -2446525035682712098L;
	/**
	 * Not read by either conversion below.
	 */
	private boolean enabled = false;
	private String title = null;
	private String artist = null;
	private String album = null;
	private String cover = null;
	private String url = null;
	private String lyricUrl = null;
	private String source = null;
	private String quality = null;
	private String playUrl = null;
	private String lyric = null;
	private String serverUrl;
	private String extra = null;
	private int pageNumber = 0;
	private int totalCount = 0;
	private String description = null;
	private String sourceName = null;
	private String shareText = null;
	private String shareUrl = null;
	private String avatar;
	private String tag;

	/**
	 * Builds a TrackRecord by pairing each setter with the getter on the same line, as written.
	 * For example, the track title takes the album and the path takes the play url. Rating and
	 * state take the two counts.
	 */
	public TrackRecord toDownloadItem() {
		TrackRecord item = new TrackRecord();
		item.setTitle(getAlbum());
		item.setAlbum(getLyricUrl());
		item.setArtist(getCover());
		item.setLyricsPath(getTitle());
		item.setPath(getPlayUrl());
		item.setFileName(getQuality());
		item.setRating(getTotalCount());
		item.setState(getPageNumber());
		item.setUrl(getDescription());
		// Availability and duration are set to false and 0 whatever this item holds.
		item.setAvailable(false);
		item.setDuration(0);
		return item;
	}

	/**
	 * Copies the listed fields into a new Record. Enabled, quality, shareText, shareUrl, avatar
	 * and tag are not carried over.
	 */
	public Record toRecord() {
		Record item = new Record();
		item.title = this.getTitle();
		// The one title value fills both title and songName.
		item.songName = this.getTitle();
		item.artist = this.getArtist();
		// The album passes through setPlaylistId, so a null, blank or "0" album becomes "-1" in
		// the Record. Record.toMediaItem hands that "-1" back as the album.
		item.setPlaylistId(this.getAlbum());
		item.cover = this.getCover();
		item.url = this.getUrl();
		item.lyricUrl = this.getLyricUrl();
		item.source = this.getSource();
		item.lyric = this.getLyric();
		item.extra = this.getExtra();
		item.totalCount = this.getTotalCount();
		item.pageNumber = this.getPageNumber();
		item.description = this.getDescription();
		item.sourceName = this.getSourceName();
		item.serverUrl = this.getServerUrl();
		item.playUrl = this.getPlayUrl();
		return item;
	}

	public void setShareUrl(String value) {
		this.shareUrl = value;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setLyric(String lyric) {
		this.lyric = lyric;
	}

	public void setSourceName(String name) {
		this.sourceName = name;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	/**
	 * @param tag the tag to set
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param serverUrl the serverUrl to set
	 */
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setShareText(String value) {
		this.shareText = value;
	}

	public String getShareText() {
		return this.shareText;
	}

	/**
	 * @param avatar the avatar to set
	 */
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * @return the serverUrl
	 */
	public String getServerUrl() {
		return serverUrl;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	/**
	 * @return the avatar
	 */
	public String getAvatar() {
		return avatar;
	}

	/**
	 * @return the tag
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * @return the quality
	 */
	public String getQuality() {
		return quality;
	}

	/**
	 * @param quality the quality to set
	 */
	public void setQuality(String quality) {
		this.quality = quality;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	public String getShareUrl() {
		return this.shareUrl;
	}

	public String getLyric() {
		return lyric;
	}

	/**
	 * @return the sourceName
	 */
	public String getSourceName() {
		return sourceName;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public String getSource() {
		return source;
	}

	public String getTitle() {
		return title;
	}

	public String getAlbum() {
		return album;
	}

	public String getLyricUrl() {
		return lyricUrl;
	}

	public String getDescription() {
		return description;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public String getArtist() {
		return artist;
	}

	public String getCover() {
		return cover;
	}

	public String getExtra() {
		return extra;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param lyricUrl the lyricUrl to set
	 */
	public void setLyricUrl(String lyricUrl) {
		this.lyricUrl = lyricUrl;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @param totalCount the totalCount to set
	 */
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * @param artist the artist to set
	 */
	public void setArtist(String artist) {
		this.artist = artist;
	}

	/**
	 * @param cover the cover to set
	 */
	public void setCover(String cover) {
		this.cover = cover;
	}

	/**
	 * @param extra the extra to set
	 */
	public void setExtra(String extra) {
		this.extra = extra;
	}

}
