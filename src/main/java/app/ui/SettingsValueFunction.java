package app.ui;

import android.text.format.Formatter;

import com.teltevo.recomp.R;
import com.teltevo.recomp.SettingsActivity;

import app.loader.PrefsUtil;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Callback for settings values.
 *
 * <p>The {@code mode} integer selects the preference key
 * ({@code "multisampling"}, {@code "blackGuard"}, {@code "expLegacy"},
 * {@code "expNoTable"}, {@code "expBcHw"}) that stores the boolean
 * value; mode 1 instead formats a name and size pair as a subtitle.</p>
 */
public final class SettingsValueFunction implements Function1 {
    public final int mode;
    public final SettingsActivity activity;

    public SettingsValueFunction(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object value) {
        final SettingsActivity activity = this.activity;
      // The argument type depends on the mode: a Boolean in every mode except 1, which takes a
      // Pair. All boolean modes return Unit.INSTANCE.
      switch (mode) {
      case 0: final Boolean multisampling = (Boolean) value;
              // This mode writes through the editor directly rather than PrefsUtil. It is the only
              // mode that also marks the preset as custom.
              activity.prefs.prefs.edit().putBoolean("multisampling", multisampling).apply();
              activity.markPresetCustom();
              return Unit.INSTANCE;
      case 1:
              final Pair pair = (Pair) value;
              final String name = (String) pair.getFirst();
              // The second element may be any Number and is read as a byte count. Its formatted
              // text depends on locale.
              final long sizeBytes = ((Number) pair.getSecond()).longValue();
              final String sizeText = Formatter.formatFileSize(activity, sizeBytes);
              return activity.getString(R.string.storage_row_fmt, name, sizeText);
      case 2: final Boolean blackGuard = (Boolean) value;
              PrefsUtil.putBoolean(activity.prefs.prefs, "blackGuard", blackGuard);
              return Unit.INSTANCE;
      case 3: final Boolean expLegacy = (Boolean) value;
              PrefsUtil.putBoolean(activity.prefs.prefs, "expLegacy", expLegacy);
              return Unit.INSTANCE;
      case 4: final Boolean expNoTable = (Boolean) value;
              PrefsUtil.putBoolean(activity.prefs.prefs, "expNoTable", expNoTable);
              return Unit.INSTANCE;
      // Mode 5 and any higher or unlisted mode write "expBcHw".
      default: final Boolean expBcHw = (Boolean) value;
              PrefsUtil.putBoolean(activity.prefs.prefs, "expBcHw", expBcHw);
              return Unit.INSTANCE;
      }
    }
}
