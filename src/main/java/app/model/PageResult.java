/*
 * Mutable holder for one page of records or ranked items. page starts at -1 and hasMore at true.
 */
package app.model;

import java.util.ArrayList;

public class PageResult {

	public PageResult() {

	}
	public int page = -1;
	public String message = null;
	public ArrayList<Record> records = null;
	public ArrayList<RankedItem> rankedItems = null;

	public boolean hasMore = true;
}
