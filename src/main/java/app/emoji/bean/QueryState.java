package app.emoji.bean;

public class QueryState {
    private int offset=0;
    private int retries=0;


    private int position;
    private int count;
    private int maxCount;

    private String keyword;
    private String sortKey;
    /**
     * String field read by getName and written by setName; unrelated to the int retries.
     */
    private String retryCount;
    private int pageNo;
    private int pageSize;
    private int status;

    public int getRetryCount() {
        return retries;
    }

    public int getOffset() {
        return offset;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Returns -1 until setIndex is called, because index is initialized to -1.
     */
    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getSortKey() {
        return sortKey;
    }

    public String getName() {
        return retryCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getStatus() {
        return status;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * @param retries the retries to set
     */
    public void setRetryCount(int retries) {
        this.retries = retries;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setName(String retryCount) {
        this.retryCount = retryCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Stores pageNo, for which no getter is declared in this class.
     */
    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    private int index=-1;
}
