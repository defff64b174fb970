/*
 * Callback contract that reports the list position whose cache control was clicked.
 */
package app.ui.adapter;

public interface SongActionListener {
    void onCacheClick(int position);
}
