/*
 * Row tap and long-press callbacks, each given the row index.
 */
package app.ui.adapter2;

public interface SongItemCallback {
	public void onRowClick(int index);

	public void onRowLongClick(int index);
}
