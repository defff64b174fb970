/*
 * Holds one song's details as a Serializable bean and converts itself into a SongRequest through
 * toModel. Most fields have a getter and a setter. Those declared after setTotalCount, plus
 * shareUrl, sourceType and sortOrder, have setters only, and the index and key fields, memberName
 * and memberLevel are public. getCover also writes: it replaces a null cover with an empty string
 * and keeps it.
 */
package app.data.model;

import app.model5.SongRequest;

import java.io.Serializable;
import java.util.ArrayList;

public class SongDetail implements Serializable {
	/**
	 * Fixed, so serialized instances survive changes that keep the fields compatible.
	 */
	private static final long serialVersionUID = -6547006863980762362L;

    private String sortKey = null;
    private String title = null;
    private String playUrl = null;
    private String songId = null;
    private String artist = null;
    private String cover = null;
    private String album = null;
    private String lyrics = null;
    private String lyricUrl = null;

    private String artistAvatar = null;
    private String description = null;
    private String translation = null;
    private String previewUrl = null;
    private String downloadUrl = null;
    private String shareUrl = null;

    private int sortOrder = 1;
    private int quality = 0;
    private int sourceType = 1;
    private int totalCount = 0;
    /**
     * Defaults to 5 rather than 0, so a song whose rating is never set still reports 5.
     */
    private int rating = 5;
    private int trackNo = 0;
    private int likeCount = 0;
    private int commentCount = 0;
    /**
     * Has neither a getter nor a setter, so nothing in this class moves it from 0.
     */
    private int pendingState = 0;
    private int bitrate = 0;

    private ArrayList<String> categories = null;
    private ArrayList<String> keywords = null;
    /**
     * tags and tagItems, declared further down, are separate lists of the same type. setTags and
     * setTagItems each fill only their own list, and only tags has a getter.
     */
    private ArrayList<TagItem> tags = null;

    /**
     * Copies fields into a new SongRequest: album becomes the name, lyricUrl the artist name value
     * and sortKey the label, with a null remark and priority 1. The cover pair depends on
     * previewUrl. When it has any non-whitespace text, lyrics and artistAvatar become the cover
     * url and path; otherwise playUrl and title do.
     */
    public SongRequest toModel() {
        SongRequest model = new SongRequest();
        model.setName(album);
        model.setRemark(null);
        model.setPriorityValue(1);
        model.setArtistNameValue(lyricUrl);

        // A previewUrl of "  " trims to length 0 and so takes the else branch, the same as null.
        if (previewUrl != null && previewUrl.trim().length() > 0) {
            model.setCoverUrl(lyrics);
            model.setCoverPath(artistAvatar);
        } else {
            model.setCoverUrl(playUrl);
            model.setCoverPath(title);
        }

        model.setLabel(sortKey);
        return model;
    }

    /**
     * Public and -1 by default; callers set them directly, and toModel does not copy them.
     */
    public int selectedIndex = -1;
    public String selectedKey = null;

    public int lastIndex = -1;
    public int nextIndex = -1;
    public String nextKey = null;

    public String getCover() {
        // Lazily stores an empty string, so after the first call the field stays non-null until
        // setCover stores null again, and serialization then writes "" instead of null.
        if (cover == null) {
            cover = "";
        }
        return cover;
    }

    public int getQuality() {
        return quality;
    }

    public String getSortKey() {
        return sortKey;
    }

    public String getTitle() {
        return title;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getArtist() {
        return artist;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getTranslation() {
        return translation;
    }

    public int getTrackNo() {
        return trackNo;
    }

    public int getRating() {
        return rating;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getArtistAvatar() {
        return artistAvatar;
    }

    public String getLyrics() {
        return lyrics;
    }

    public String getDescription() {
        return description;
    }

    public String getAlbum() {
        return album;
    }

    public ArrayList<TagItem> getTags() {
        return tags;
    }

    public String getSongId() {
        return songId;
    }

    public String getLyricUrl() {
        return lyricUrl;
    }

    public ArrayList<String> getCategories() {
        return categories;
    }

    public ArrayList<String> getKeywords() {
        return keywords;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Accepts exactly 1, 2 and 3; 0, 4 or any negative value gives false.
     */
    public static boolean isValidType(int t) {
        return t == 1 || t == 2 || t == 3;
    }

    public void setQuality(int q) {
        this.quality = q;
    }

    public void setCover(String c) {
        this.cover = c;
    }

    public void setSortKey(String s) {
        this.sortKey = s;
    }

    public void setTitle(String t) {
        this.title = t;
    }

    public void setPlayUrl(String url) {
        this.playUrl = url;
    }

    public void setArtist(String a) {
        this.artist = a;
    }

    public void setShareUrl(String u) {
        this.shareUrl = u;
    }

    public void setCommentCount(int c) {
        this.commentCount = c;
    }

    public void setTranslation(String t) {
        this.translation = t;
    }

    public void setTrackNo(int t) {
        this.trackNo = t;
    }

    public void setRating(int r) {
        this.rating = r;
    }

    public void setPreviewUrl(String url) {
        this.previewUrl = url;
    }

    public void setDownloadUrl(String url) {
        this.downloadUrl = url;
    }

    public void setArtistAvatar(String a) {
        this.artistAvatar = a;
    }

    public void setLyrics(String l) {
        this.lyrics = l;
    }

    public void setDescription(String d) {
        this.description = d;
    }

    public void setAlbum(String a) {
        this.album = a;
    }

    public void setSourceType(int s) {
        this.sourceType = s;
    }

    public void setTags(ArrayList<TagItem> t) {
        this.tags = t;
    }

    public void setSongId(String id) {
        this.songId = id;
    }

    public void setLyricUrl(String l) {
        this.lyricUrl = l;
    }

    public void setCategories(ArrayList<String> c) {
        this.categories = c;
    }

    public void setKeywords(ArrayList<String> k) {
        this.keywords = k;
    }

    public void setLikeCount(int l) {
        this.likeCount = l;
    }

    public void setSortOrder(int s) {
        this.sortOrder = s;
    }

    public void setBitrate(int b) {
        this.bitrate = b;
    }

    public void setTotalCount(int c) {
        this.totalCount = c;
    }

    private String singer;

    public void setSinger(String singer) {
        this.singer = singer;
    }
    private ArrayList<TagItem> tagItems;

    public void setTagItems(ArrayList<TagItem> tagItems) {
        this.tagItems = tagItems;
    }
    private int score;

    public void setScore(int score) {
        this.score = score;
    }
    private int ratingCount;

    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }
    private String shareText;

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }
    private String publishTime;

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }
    /**
     * Public and untouched by toModel; memberName starts null and memberLevel at 0.
     */
    public String memberName;
    public int memberLevel;
}
