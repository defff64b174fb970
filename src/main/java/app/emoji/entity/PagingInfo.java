/*
 * Mutable holder for paging state such as page, page size, offset, limit, total and a url, with
 * each field starting at 0 or null.
 */
package app.emoji.entity;

public class PagingInfo {
	
	private int total = 0;
	
	private String label = null;
	
	private int page = 0;
	
	private int pageSize = 0;
	
	private int offset = 0;
	
	private int level = 0;
	
	private int limit = 0;
	
	/**
	 * Public and also reachable through getUrl and setUrl; both paths reach the same field.
	 */
	public String url = null;
	
	private String token = null;
	
	public int getPage() {
		return page;
	}

	public int getPageSize() {
		return pageSize;
	}
	
	public String getUrl() {
		return url;
	}
	
	public int getLimit() {
		return limit;
	}
	
	public int getOffset() {
		return offset;
	}
	
	public int getTotal() {
		return total;
	}
	
	public void setPage(int page) {
		this.page = page;
	}
	
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setTotal(int total) {
		this.total = total;
	}

}
