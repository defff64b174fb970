/*
 * Callback contract that is given the target view as a slide panel changes or opens.
 */
package app.listener2;

import android.view.View;

public interface SlideListener {
    void onSlideOpened(View view);

    void onSlideChanged(View view);
}
