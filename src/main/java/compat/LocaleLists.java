package compat;

import android.os.LocaleList;

/**
 * Stand-in for appcompat 1.6's AppCompatDelegate.Api24Impl (not in appcompat 1.3.1): the platform
 * LocaleList call.
 */
public final class LocaleLists {
    public static LocaleList forLanguageTags(String languageTags) {
        return LocaleList.forLanguageTags(languageTags);
    }
}
