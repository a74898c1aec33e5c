package locale;

import android.os.LocaleList;

/**
 * Stand-in for androidx.core.os.LocaleListCompat's internals that StartupTask reads (the library
 * keeps its constructor, empty list and wrapper private): the wrapped platform list.
 */
public final class Locales {
    public static final Locales EMPTY = new Locales(new LocaleListWrapper(LocaleList.getEmptyLocaleList()));

    public final LocaleListWrapper wrapper;

    public Locales(LocaleListWrapper wrapper) {
        this.wrapper = wrapper;
    }
}
