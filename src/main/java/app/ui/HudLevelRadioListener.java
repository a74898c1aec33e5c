package app.ui;

import android.widget.RadioGroup;

import com.teltevo.recomp.SettingsActivity;

import kotlin.collections.ArraysKt;
import kotlin.ranges.RangesKt;

/**
 * An OnCheckedChangeListener implementation for HUD (Heads-Up Display) level
 * radio buttons in the settings menu.
 *
 * <p>It looks up the ID of the selected radio button in the {@code levelIds} array
 * and stores that index, clamped to 0..3, as the HUD level in {@link SettingsStore}.
 * An ID that is not in the array is stored as level 0.</p>
 */
public final class HudLevelRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final SettingsActivity activity;
    public final int[] levelIds;
    public HudLevelRadioListener(SettingsActivity activity, int[] levelIds) {
        this.activity = activity;
        this.levelIds = levelIds;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        final int level = ArraysKt.indexOf(levelIds, checkedId);
        // A negative index, meaning the id was not found, becomes 0 before the 0..3 bound is
        // applied. For example, index 4 is stored as 3. apply() writes asynchronously.
        activity.prefs.prefs.edit().putInt("hudLevel", RangesKt.coerceIn(
            level < 0 ? 0 : level, 0, 3)).apply();
    }
}
