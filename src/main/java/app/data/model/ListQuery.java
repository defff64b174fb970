/*
 * Holds the parameters and counters of a list request: keyword, tag, sort type, cursor and the
 * loaded and total counts. offset is only written, and viewType has no accessors here.
 */
package app.data.model;

public class ListQuery {
	private int total = 0;
	private String keyword = null;
	/**
	 * Starts at 1, while cursor, loaded and total start at 0.
	 */
	private int sortType = 1;
	private int viewType = 1;

	private String tag = null;
	private int loaded = 0;
	private int offset = 0;

	private int cursor = 0;

	public int getTotal() {
		return total;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getTag() {
		return tag;
	}

	public int getLoaded() {
		return loaded;
	}

	public int getSortType() {
		return sortType;
	}

	public int getCursor() {
		return cursor;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setLoaded(int loaded) {
		this.loaded = loaded;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	public void setCursor(int cursor) {
		this.cursor = cursor;
	}
}
