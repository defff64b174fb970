/*
 * One page of chart results: the entries list plus the total count and the page number, all set by
 * the caller and returned unchanged by the getters.
 */
package app.talent.model;

import java.util.ArrayList;

public class RankingPage {
    
    /**
     * total and page start at 0; nothing here checks that page stays within total or that entries
     * matches either of them.
     */
    private int total = 0;
    private int page = 0;
    
    private ArrayList<ChartEntry> entries = null;
    
    public ArrayList<ChartEntry> getEntries() {
        return this.entries;
    }
    
    public int getTotal() {
        return this.total;
    }
    
    public int getPage() {
        return this.page;
    }
    
    public void setEntries(ArrayList<ChartEntry> entries) {
        this.entries = entries;
    }
    
    public void setTotal(int total) {
        this.total = total;
    }
    
    public void setPage(int page) {
        this.page = page;
    }
}
