/*
 * Stores paging numbers exactly as set, with pageSize starting at 1 and the rest at 0; none is
 * derived from another, so offset is not computed from page and pageSize here.
 */
package app.model3;

public class Pagination {
    private int pageSize = 1;
    private int page = 0;
    private int total = 0;
    private int offset = 0;

    public int getPage() {
        return page;
    }
    public int getTotal() {
        return total;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getOffset() {
        return offset;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTotal(int total) {
        this.total = total;
    }


    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
