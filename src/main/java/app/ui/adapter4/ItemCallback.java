/*
 * Declares two callbacks: one takes a selected text, the other takes an action, an item and a
 * text.
 */
package app.ui.adapter4;

public interface ItemCallback {

	void onItemSelected(String text);
	void onItemAction(String action, String item, String text);
	
}
