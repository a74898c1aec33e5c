package app.ui;

import android.text.format.Formatter;

import com.teltevo.recomp.SettingsActivity;

import app.loader.PrefsUtil;

/**
 * Callback for settings values.
 *
 * <p>The {@code mode} integer selects the preference key
 * ({@code "multisampling"}, {@code "blackGuard"}, {@code "expLegacy"},
 * {@code "expNoTable"}, {@code "expBcHw"}) that stores the boolean
 * value; mode 1 instead formats a name and size pair as a subtitle.</p>
 */
public final class SettingsValueFunction implements d0.l_2 {
    public final int mode;
    public final SettingsActivity activity;

    public SettingsValueFunction(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object c(Object v) {
        final SettingsActivity activity = this.activity;
      // The argument type depends on the mode: a Boolean in every mode except 1, which takes a
      // T.a_2 pair. All boolean modes return T.e_2.c.
      switch (mode) {
      case 0: final Boolean vfFix = (Boolean) v;
              // This mode writes through the editor directly rather than PrefsUtil. It is the only
              // mode that also marks the preset as custom.
              activity.prefs.sharedPreferences.edit().putBoolean("multisampling", vfFix).apply();
              activity.markPresetCustom();
              return T.e_2.c;
      case 1:
              final T.a_2 pair = (T.a_2) v;
              final String name = (String) pair.a;
              // The second element may be any Number and is read as a byte count. Its formatted
              // text depends on locale.
              final long fileDetails = ((Number) pair.b).longValue();
              final String fsize = Formatter.formatFileSize(activity, fileDetails);
              final String result = activity.getString(2131558722, name, fsize);
              return result;
      case 2: final Boolean blackOut = (Boolean) v;
              PrefsUtil.putBooleanPreference(activity.prefs.sharedPreferences, "blackGuard", blackOut);
              return T.e_2.c;
      case 3: final Boolean expLegacy = (Boolean) v;
              PrefsUtil.putBooleanPreference(activity.prefs.sharedPreferences, "expLegacy", expLegacy);
              return T.e_2.c;
      case 4: final Boolean expNoTable = (Boolean) v;
              PrefsUtil.putBooleanPreference(activity.prefs.sharedPreferences, "expNoTable", expNoTable);
              return T.e_2.c;
      // Mode 5 and any higher or unlisted mode write "expBcHw".
      default: final Boolean expBcHw = (Boolean) v;
              PrefsUtil.putBooleanPreference(activity.prefs.sharedPreferences, "expBcHw", expBcHw);
              return T.e_2.c;
      }
    }
}
