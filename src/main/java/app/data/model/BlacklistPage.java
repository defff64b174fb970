package app.data.model;

import java.util.ArrayList;

public class BlacklistPage {
	private ArrayList<BlacklistItem> items = null;
	private int state = 0;

	public ArrayList<BlacklistItem> getItems() {
		return items;
	}

	/**
	 * State holds the reply's isNextPage: 1 says another page follows. The default of 0 does not.
	 */
	public boolean hasMore() {
		return state == 1;
	}

	public void setItems(ArrayList<BlacklistItem> items) {
		this.items = items;
	}

	public void setState(int state) {
		this.state = state;
	}
}
