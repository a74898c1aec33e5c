package app.ui;

import android.widget.RadioGroup;

import com.teltevo.recomp.R;
import com.teltevo.recomp.SettingsActivity;

/**
 * An OnCheckedChangeListener implementation for radio buttons representing button styles.
 *
 * <p>It maps the ID of the selected radio button to "xbox" or "playstation" string
 * and updates the corresponding preference in {@link SettingsStore}.</p>
 */
public final class ButtonStyleRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final SettingsActivity activity;
    public ButtonStyleRadioListener(SettingsActivity activity) { this.activity = activity; }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Any id but the PlayStation one stores "xbox". That includes -1, which RadioGroup passes
        // when the selection is cleared.
        final boolean playstation = checkedId == R.id.settings_button_style_playstation;
        activity.prefs.prefs.edit().putString("buttonStyle",
            playstation ? "playstation" : "xbox").apply();
    }
}
