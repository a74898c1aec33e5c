package compat;

import androidx.collection.ArraySet;

import java.lang.ref.WeakReference;

import locale.Locales;

/**
 * Stand-in for the app-locale state of AppCompatDelegate (appcompat 1.6; appcompat 1.3.1 has no
 * app-locale API and keeps its delegates private): the live delegates, the locales requested
 * before API 33, and whether the locales were synced to the framework.
 */
public abstract class AppDelegate {
    public static final ArraySet<WeakReference<AppDelegate>> activeDelegates = new ArraySet<>();
    public static Locales storedLocales;
    public static boolean localesChecked;
}
