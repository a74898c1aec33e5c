/*
 * Static helpers: concatenating a prefix, two ints and a separator; writing a boolean preference
 * asynchronously through apply; and throwing ClassCastException for any non-null value.
 */
package app.loader;

import android.content.SharedPreferences;

public abstract class PrefsUtil {
    public static String concatParts(String prefix, int first, String separator, int second) {
        return new StringBuilder(prefix).append(first).append(separator).append(second).toString();
    }

    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void requireNull(java.lang.Object value) {
        if (value != null) {
            throw new ClassCastException();
        }
    }
}
