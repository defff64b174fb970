package app.http;

import android.view.View;
import android.widget.ListView;

/**
 * Callbacks a list screen forwards: item clicks, long clicks, selection, scroll state, messages
 * and view actions.
 */
public interface ListEventListener {

	void onItemClick5(ListView list, int value2);
	void onItemLongClick(ListView list, int value2);
	void onItemSelected(ListView list, int value2);
	void onMessage(String msg);
	void onScrollStateChanged2(ListView list, int state);
	void onViewAction(View view, String action);
}
