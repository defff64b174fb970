/*
 * One page of BarrageItem results with total, keyword and next token; total starts at -1, hasMore
 * at true.
 */
package app.emoji.bean;

import java.util.ArrayList;

public class ItemPage {
    public int total = -1;
    public String keyword = null;
    public String nextToken = null;
    public ArrayList<BarrageItem> items = null;
    public boolean hasMore = true;
    
    public ItemPage() {
    
    }
}
