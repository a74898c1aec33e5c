package app.loader;

import android.content.SharedPreferences;

public abstract class PrefsUtil {
    /**
     * Joins the four parts in order, e.g. ("v", 2, ".", 5) gives "v2.5".
     */
    public static String concatParts(String str, int i, String str2, int i2) {
        return new StringBuilder(str).append(i).append(str2).append(i2).toString();
    }

    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        // apply() writes in the background and reports no failure.
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void requireNull(java.lang.Object obj) {
        if (obj != null) {
            throw new ClassCastException();
        }
    }
}
