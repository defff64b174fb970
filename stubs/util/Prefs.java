// Stand-in for the emoji keyboard library's preference helper (no registry serves the library):
// the int values the emoji panel keeps, in the app's own preference file for the library.
package util;

import android.content.Context;

public class Prefs {

    private static final String FILE = "emoji_prefs";

    public static void putInt(Context context, String key, int value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getInt(key, defValue);
    }
}
