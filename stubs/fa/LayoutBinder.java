// Stand-in for an outside library's layout binder (the library is not part of this build): the
// member that the live room screen calls after setContentView. The screen looks up each of its
// views itself, so there is nothing left for the binder to bind.
package fa;

import android.app.Activity;

public final class LayoutBinder {
    private LayoutBinder() {
    }

    public static void bind(Activity activity) {
    }
}
