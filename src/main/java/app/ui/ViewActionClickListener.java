package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.teltevo.recomp.SettingsActivity;

/**
 * An {@link View.OnClickListener} used to trigger UI actions based on a target and a value.
 *
 * <p>The behavior is determined by the mode:
 * <ul>
 *   <li>0: Sets the string value as the text of the {@link EditText} and moves the cursor to the end.</li>
 *   <li>Any other mode: Applies the quality level via {@code AppUtils.applyQualityLevel} to the
 *       preferences, selects the first tab and re-creates the {@link SettingsActivity}.</li>
 * </ul>
 */
public final class ViewActionClickListener implements View.OnClickListener {
    public final int mode;
    public final KeyEvent.Callback view;
    public final Object value;

    public ViewActionClickListener(KeyEvent.Callback view, Object value, int mode) {
        this.mode = mode;
        this.view = view;
        this.value = value;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
        // In mode 0 the view must be an EditText and the value a String. Otherwise they must be a
        // SettingsActivity and a QualityLevel.
        case 0: final EditText editText = (EditText) view;
          final String hint = (String) value;
          editText.setText(hint);
          // Selecting at the text length puts the cursor after the last character.
          editText.setSelection(hint.length());
          break;
        default: final SettingsActivity settings = (SettingsActivity) view;
          AppUtils.applyTierPreset(settings.prefs, (QualityLevel) value);
          // The extra is written into the current intent before recreate(), because the re-created
          // activity receives that same intent and so opens tab 0.
          settings.getIntent().putExtra("pes17.tab", 0);
          settings.recreate();
        }
    }
}
