/*
 * Saves the arena size picked in a radio group. The checked button's id is looked up in radioIds,
 * and the megabyte value at the same index in arenaMbValues is stored under the "arenaMB"
 * preference.
 */
package app.ui;

import android.widget.RadioGroup;

import kotlin.collections.ArraysKt;

public final class ArenaRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final com.teltevo.recomp.SettingsActivity activity;
    public final int[] arenaMbValues;
    public final int[] radioIds;

    public ArenaRadioListener(com.teltevo.recomp.SettingsActivity activity, int[] arenaMbValues, int[] radioIds) {
        this.activity = activity;
        this.arenaMbValues = arenaMbValues;
        this.radioIds = radioIds;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        SettingsStore prefs = activity.prefs;
        int idx = ArraysKt.indexOf(radioIds, checkedId);
        // An id that is not in radioIds falls back to the first value. arenaMbValues therefore
        // needs at least as many entries as radioIds.
        if (idx < 0) idx = 0;
        int mb = arenaMbValues[idx];
        prefs.prefs.edit().putInt("arenaMB", mb).apply();
    }
}
