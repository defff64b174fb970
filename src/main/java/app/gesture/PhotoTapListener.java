/*
 * Callback for a single tap, given the tapped view and the tap coordinates.
 */
package app.gesture;

import android.view.View;

public interface PhotoTapListener {

    void onPhotoTap(View view, float x, float y);

}
