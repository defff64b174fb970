/*
 * Callbacks for a tap and a long press, each giving a data index and a selected item index.
 */
package app.list;

public interface ItemActionListener {

	void onItemAction(int dataIndex, int selectedItemIndex);

	void onItemLongAction(int dataIndex, int selectedItemIndex);
}
