/*
 * Binds a playing indicator view to a song and opens a user page.
 */
package app.playerbridge;

import android.app.Activity;
import android.view.View;

import app.model5.SongRequest;

public interface ViewCallback {

    void bindPlayingIndicator(View indicator, SongRequest song);

    void openPage(Activity activity, String userId);
}
