/*
 * Callback a preview view uses to report it ended or failed.
 */
package animation.car;

import android.view.View;

public interface CloseListener {
    public void onClosed(View view);
}
