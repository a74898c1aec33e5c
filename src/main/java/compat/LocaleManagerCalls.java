package compat;

import android.app.LocaleManager;
import android.os.LocaleList;

/**
 * Stand-in for appcompat 1.6's AppCompatDelegate.Api33Impl (not in appcompat 1.3.1): the
 * platform LocaleManager calls (API 33).
 */
public final class LocaleManagerCalls {
    public static LocaleList getApplicationLocales(Object localeManager) {
        return ((LocaleManager) localeManager).getApplicationLocales();
    }

    public static void setApplicationLocales(Object localeManager, LocaleList locales) {
        ((LocaleManager) localeManager).setApplicationLocales(locales);
    }
}
