package app.http;

import android.view.View;
import android.widget.ListView;

/**
 * Callbacks a list screen forwards: delete and album clicks, long clicks, selection, messages
 * and view actions.
 */
public interface ListEventListener {

	void onDeleteClick(ListView list, int position);
	void onItemLongClick(ListView list, int value2);
	void onItemSelected(ListView list, int value2);
	void onMessage(String msg);
	void onAlbumClick(ListView list, int position);
	void onViewAction(View view, String action);
}
