/*
 * Callback for a tap on the view, given the view and the tap position.
 */
package app.gesture;

import android.view.View;

public interface ViewTapListener {
    void onViewTap(View view, float x, float y);
}
