package androidx.appcompat.widget;

/**
 * SearchAutoComplete keeps its pending keyboard request private and shows the keyboard for it in
 * the package-private showSoftInputIfNecessary; this class, in the same package, calls it for
 * HudTicker kind 6.
 */
public final class SearchAutoCompleteIme {
    public static void showSoftInputIfNecessary(SearchView.SearchAutoComplete autoComplete) {
        autoComplete.showSoftInputIfNecessary();
    }
}
