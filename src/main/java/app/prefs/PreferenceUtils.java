/*
 * Stores and reads small values through static calls that each open the same private preferences
 * file from the given context, so no instance or setup is needed. Writes go through apply, which
 * updates the in-memory copy at once and saves to disk in the background.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept across launches in one shared preferences file. A value is stored under the
 * type it is given (String, Integer, Boolean, Float, Long; anything else as its text) and read
 * back under the type of the default.
 */
public class PreferenceUtils {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // A null value also lands here and is stored as the text "null", since String.valueOf
            // gives that for a null object.
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        if (defaultValue instanceof String) {
            return sp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            // A key stored under another type makes SharedPreferences throw ClassCastException,
            // e.g. put(key, "5") then get(key, 0).
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // Any other default is read as text, so a default of 1.5 comes back as the String "1.5"
        // when the key is absent.
        return sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
