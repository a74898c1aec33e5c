package locale;

import android.os.LocaleList;

/**
 * Stand-in for androidx.core.os.LocaleListPlatformWrapper (package-private in the library): the
 * platform LocaleList it wraps.
 */
public final class LocaleListWrapper {
    public final LocaleList list;

    public LocaleListWrapper(LocaleList list) {
        this.list = list;
    }
}
