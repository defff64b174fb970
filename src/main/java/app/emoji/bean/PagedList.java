package app.emoji.bean;

import java.io.Serializable;

public class PagedList implements Serializable {

    private String url = null;
    private int id;
    private int count = 0;
    private String cover = null;
    private String thumbnail = null;
    private int total = 0;
    private String name;
    private String description;
    private int pageSize = 10;
    /**
     * Starts at 2, not 1, so a caller that never calls setPageNo reads 2 from getPageNo.
     */
    private int pageNo = 2;
    /**
     * Written by setSortType, but no getter for it is declared in this class.
     */
    private int sortType = 1;
    private String key = null;
    private int offset = 0;
    private String label = null;
    /**
     * Float score, 0 until setScore is called.
     */
    private float score = 0f;

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getId() {
        return id;
    }

    public int getOffset() {
        return offset;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public int getCount() {
        return count;
    }

    public int getTotal() {
        return total;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public float getScore() {
        return score;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getCover() {
        return cover;
    }


    public String getLabel() {
        return label;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTotal(int total) {
        this.total = total;
    }


    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }


}
