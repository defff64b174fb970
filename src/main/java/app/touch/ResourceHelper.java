package app.touch;

import android.content.Context;

/**
 * Looks up the app's dimension resources by name, for screens that name them in code.
 */
public class ResourceHelper {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The id of the dimension resource with this name, or 0 when there is none. */
    public static int getResId(String name) {
        return appContext.getResources().getIdentifier(name, "dimen", appContext.getPackageName());
    }
}
