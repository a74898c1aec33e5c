package app.ui;

import android.view.View;

import com.teltevo.recomp.SettingsActivity;

/**
 * {@code View.OnClickListener} that triggers a settings tab switch on click.
 *
 * <p>When the associated {@link View} is clicked, the stored index
 * is used to open the corresponding settings tab within the referenced {@link SettingsActivity}.
 */
public final class SettingsOptionClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final int index;
    /**
     * The index goes unchanged to selectTab on every click. It is not range-checked here, so it
     * must name an existing tab.
     */
    public SettingsOptionClickListener(SettingsActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }
    @Override
    public final void onClick(View v) { activity.selectTab(index); }
}
