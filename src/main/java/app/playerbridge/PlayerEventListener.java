/*
 * Receives search results, status codes, progress values, three-string details and plain messages.
 */
package app.playerbridge;

import app.model.RankedItem;

public interface PlayerEventListener {

    void onSearchResult(String text, int index, RankedItem item);
    void onStatus(int status);
    void onProgress(int progress);
    void onDetails(String first, String second, String third);
    void onMessage(String message);
}
