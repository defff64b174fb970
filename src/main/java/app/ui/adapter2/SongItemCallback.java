package app.ui.adapter2;

/**
 * Row click and long-click callbacks, keyed by list index.
 */
public interface SongItemCallback {
	public void onItemClick2(int index);

	public void onItemLongClick2(int index);
}
