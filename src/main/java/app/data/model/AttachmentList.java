/*
 * Holds one page of attachments plus paging counters: loaded and total are read back, while offset
 * and pageSize are only written here. sortType, viewType and maxCount are public and read or
 * written directly.
 */
package app.data.model;

import java.util.ArrayList;

public class AttachmentList {
	public int sortType = 1;
	public int viewType = 1;

	public int maxCount = 3;
	/**
	 * Null until setAttachments; getAttachments returns this same list.
	 */
	private ArrayList<Attachment> attachments = null;
	private int pageSize = 0;

	private int loaded = 0;
	private int offset = 0;
	private int total = 0;

	public int getTotal() {
		return total;
	}

	public int getLoaded() {
		return loaded;
	}

	public ArrayList<Attachment> getAttachments() {
		return attachments;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setLoaded(int loaded) {
		this.loaded = loaded;
	}

	public void setAttachments(ArrayList<Attachment> attachments) {
		this.attachments = attachments;
	}
}
