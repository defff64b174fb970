/*
 * One page of NamedRef results with total, keyword and next token; total starts at -1, hasMore at
 * true.
 */
package app.emoji.bean;

import java.util.ArrayList;

public class ResultPage {
    public int total = -1;
    public String keyword = null;
    public String nextToken = null;
    public ArrayList<NamedRef> items = null;
    public boolean hasMore = true;
    
    public ResultPage() {
    
    }
}
