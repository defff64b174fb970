package app.karaoke.playlist;

import android.app.Activity;

/**
 * Hooks for Activity lifecycle events, each given the activity involved.
 */
public interface ActivityAction {
    /**
     * @param activity 执行操作的Activity实例
     */
    void onPause(Activity activity);

    /**
     * @param activity 执行操作的Activity实例
     */
    void onDestroy(Activity activity);

    void onResume(Activity activity);
}
