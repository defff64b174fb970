/*
 * Serializable page description: current page, page count, total count and a title, subtitle,
 * cover URL and description. Setters store values as given, so nothing ties page to pageCount or
 * totalCount. serialVersionUID is fixed at 1, so earlier serialized copies stay readable only
 * while the fields remain compatible.
 */
package app.emoji.bean;

import java.io.Serializable;

public class PagedInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 0 until setPage runs.
     */
    private int page = 0;
    private int pageCount = 0;
    private int totalCount = 0;
    private String title = null;
    private String subtitle = null;
    private String coverUrl = null;
    private String desc = null;

	public PagedInfo() {

	}

    public String getDesc() {
		return desc;
	}

    public int getPageCount() {
        return pageCount;
    }
    
    public int getPage() {
        return page;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

	public String getSubtitle() {
		return subtitle;
	}

    public int getTotalCount() {
        return totalCount;
    }
    
	public void setDesc(String desc) {
		this.desc = desc;
	}

    public void setPageCount(int count) {
        this.pageCount = count;
    }

    public void setPage(int page) {
        this.page= page;
    }

    public void setCoverUrl(String url) {
        this.coverUrl = url;
    }

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

    public void setTotalCount(int count) {
        this.totalCount = count;
    }

	public void setTitle(String title) {
		this.title = title;
	}
}
