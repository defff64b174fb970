// Stand-in for the swipe-back library's activity helper (not served by the registry): makes the
// layout on create and puts it round the activity's content once the content is set.
package swipe;

import android.app.Activity;
import android.view.View;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeHelper {
    private final Activity activity;
    private SwipeBackLayout swipeBackLayout;

    public SwipeHelper(Activity activity) {
        this.activity = activity;
    }

    public void onCreate() {
        swipeBackLayout = new SwipeBackLayout(activity);
    }

    public void onPostCreate() {
        swipeBackLayout.attachToActivity(activity);
    }

    public View findViewById(int id) {
        return swipeBackLayout != null ? swipeBackLayout.findViewById(id) : null;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
