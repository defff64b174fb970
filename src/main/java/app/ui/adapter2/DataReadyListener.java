/*
 * Callback with one method, called when data has become ready.
 */
package app.ui.adapter2;

public interface DataReadyListener {
	void onDataReady();
}
