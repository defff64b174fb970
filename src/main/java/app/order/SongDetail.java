/*
 * Serializable song record with identity, display, file URL and tag data, mostly nullable strings
 * plus version and level ints. The same class also carries comment rows, whose setters write into
 * song fields. A comment's id, author id, author name, text, time and avatar come back out through
 * getSongId, getSingerName, getAlbumName, getFileUrl, getLrcUrl and getCoverUrl. Use an object as
 * one or the other, since each comment setter overwrites the song value in that field.
 */
package app.order;

import java.io.Serializable;
import java.util.ArrayList;

import app.data.model.TagItem;

public class SongDetail implements Serializable {
    /**
     * Fixed serialization id; changing it makes previously serialized SongDetail data fail to
     * deserialize.
     */
    private static final long serialVersionUID = -7529247797702429003L;

    private String songId = null;
    private String songAlias = null;
    private String singerName = null;
    private String albumName = null;
    private String coverUrl = null;
    private String lrcUrl = null;
    private String fileUrl = null;
    private String toneUrl = null;
    private String scoreUrl = null;
    private String pitchUrl = null;
    private String description = null;
    /**
     * Holds tags as one string, separate from the tagNames list; neither is derived from the other
     * here.
     */
    private String tagList = null;
    private String title = null;
    private ArrayList<TagItem> sections = null;
    private ArrayList<String> keywords = null;
    private int version = 0;
    private int level = 0;
    private ArrayList<String> tagNames = null;
    private String genre = null;

    /**
     * Public, defaulting to -1; written and read directly rather than through accessors.
     */
    public int status = -1;

    public void setTagList(String tagList) {
        this.tagList = tagList;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSongAlias(String songAlias) {
        this.songAlias = songAlias;
    }

    public void setKeywords(ArrayList<String> keywords) {
        this.keywords = keywords;
    }

    public void setTagNames(ArrayList<String> tagNames) {
        this.tagNames = tagNames;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    /**
     * Holds the comment text instead of a file URL when the object was filled by setContent.
     */
    public String getFileUrl() {
        return this.fileUrl;
    }

    /**
     * Holds the comment time when the object was filled by setCreateTime.
     */
    public String getLrcUrl() {
        return this.lrcUrl;
    }

    /**
     * Also read by getCommentId, so a comment id stored by setCommentId comes back here.
     */
    public String getSongId() {
        return this.songId;
    }

    public String getScoreUrl() {
        return this.scoreUrl;
    }

    public String getPitchUrl() {
        return this.pitchUrl;
    }

    public String getToneUrl() {
        return this.toneUrl;
    }

    public int getVersion() {
        return this.version;
    }

    public String getDescription() {
        return this.description;
    }

    public String getTagList() {
        return this.tagList;
    }

    public String getGenre() {
        return this.genre;
    }

    public int getLevel() {
        return this.level;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSongAlias() {
        return this.songAlias;
    }

    public ArrayList<String> getKeywords() {
        return this.keywords;
    }

    public ArrayList<String> getTagNames() {
        return this.tagNames;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    public String getSingerName() {
        return this.singerName;
    }

    public String getAlbumName() {
        return this.albumName;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setLrcUrl(String lrcUrl) {
        this.lrcUrl = lrcUrl;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public void setScoreUrl(String scoreUrl) {
        this.scoreUrl = scoreUrl;
    }

    public void setPitchUrl(String pitchUrl) {
        this.pitchUrl = pitchUrl;
    }

    public void setToneUrl(String toneUrl) {
        this.toneUrl = toneUrl;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** A comment's id, kept where the comment rows read it (songId). */
    public void setCommentId(String commentId) {
        this.songId = commentId;
    }

    /**
     * Reads songId, so it returns whatever setSongId or setCommentId stored last.
     */
    public String getCommentId() {
        return songId;
    }

    /** A comment's author id, kept where the comment rows read it (singerName). */
    public void setUserId(String userId) {
        this.singerName = userId;
    }

    /**
     * Reads singerName, so setSingerName and setUserId overwrite each other.
     */
    public String getUserId() {
        return singerName;
    }
    /**
     * A separate field, unlike the comment aliases, so setting it overwrites no song data.
     */
    private String imageUrl;

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** The author's name, shown from albumName. */
    public void setUserName(String userName) {
        this.albumName = userName;
    }

    /** The comment text, shown from fileUrl. */
    public void setContent(String content) {
        this.fileUrl = content;
    }

    /** The time, shown from lrcUrl. */
    public void setCreateTime(String createTime) {
        this.lrcUrl = createTime;
    }

    /** The author's avatar, loaded from coverUrl. */
    public void setAvatarUrl(String avatarUrl) {
        this.coverUrl = avatarUrl;
    }
}
