/*
 * Mutable bean describing a song, with one conversion to SongRequest. Several accessors store into
 * a field other than the one their name suggests, so pair them by what they hold.
 * setDescriptionText feeds getAlbum, setTags feeds getTags, setLabelName feeds getDescription,
 * setSource feeds getLabel, and setSourceValue feeds getSource. Most fields start null, false or
 * 0, but rating and sequence start at 1.
 */
package app.model5;

public class SongDetail {

    private String name = null;

    private String title = null;
    private String lyric = null;
    private String author = null;

    /**
     * Written by setTags and returned by getTags. getAlbum reads tags instead.
     */
    private String album = null;
    private String length = null;
    /**
     * Written by setLabelName and read by getDescription.
     */
    private String description = null;
    private String banner = null;
    private int plays = 0;
    private String lang = null;
    private int rank = 0;
    /**
     * Written by setDescriptionText and returned by getAlbum.
     */
    private String tags = null;

    /**
     * Set by setSourceValue and read by getSource. setSource writes label below instead.
     */
    private String source = null;
    private String cover = null;
    private String url = null;
    private String uid = null;
    /**
     * Written by setSource and read by getLabel.
     */
    private String label = null;
    /**
     * Starts at 1. SongRequest.toSongDetail fills it from the request's priority, but
     * toSongRequest does not read it.
     */
    private int rating = 1;
    private int sequence = 1;
    private int weight = 0;
    private int limit = 0;
    private int score = 0;

    private boolean hidden = false;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLyricUrl(String lyric) {
        this.lyric = lyric;
    }

    public void setDescriptionText(String tags) {
        this.tags = tags;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public void setLabelName(String description) {
        this.description = description;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setPlays(int plays) {
        this.plays = plays;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setRankValue(int rank) {
        this.rank = rank;
    }

    public void setSource(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setTags(String album) {
        this.album = album;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setSourceValue(String source) {
        this.source = source;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getScore() {
        return score;
    }

    public String getTitle() {
        return title;
    }

    public String getLyric() {
        return lyric;
    }

    public String getAlbum() {
        return tags;
    }

    public String getLength() {
        return length;
    }

    public String getDescription() {
        return description;
    }

    public String getBanner() {
        return banner;
    }

    public int getPlays() {
        return plays;
    }

    public String getLang() {
        return lang;
    }

    public int getRank() {
        return rank;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public int getRating() {
        return rating;
    }

    public String getAuthor() {
        return author;
    }

    public int getLimit() {
        return limit;
    }

    public String getTags() {
        return album;
    }

    public String getCover() {
        return cover;
    }

    public int getWeight() {
        return weight;
    }

    public String getSource() {
        return source;
    }

    public String getUrl() {
        return url;
    }

    public String getUid() {
        return uid;
    }

    public int getSequence() {
        return sequence;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Inverse of SongRequest.toSongDetail for name, author, cover, uid, url and source, so
     * converting there and back keeps them. The exceptions are that name passes through
     * AppUtils.toNumericId, a null author returns as "" and rating comes back as 1.
     */
    public SongRequest toSongRequest() {
        // Each value lands in a differently named request field. cover goes to album, uid to
        // coverUrl, url to coverPath, source to label and author to remark. title, lyric, length,
        // description, rating and the other fields are not copied.
        SongRequest req = new SongRequest();
        req.setName(name);
        req.setRemark(author);
        req.setPriorityValue(1);
        req.setArtistNameValue(cover);
        req.setCoverUrl(uid);
        req.setCoverPath(url);
        req.setLabel(source);
        return req;
    }
}
