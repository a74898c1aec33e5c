package app.ui;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import kotlin.jvm.internal.Ref.BooleanRef;

/**
 * Slider listener that writes alpha into the overlay settings, updates its label and the linked
 * slider, then calls AppUtils.markCustom.
 */
public final class ProgressSliderListener implements SeekBar.OnSeekBarChangeListener {
    public final OverlaySettings state;
    public final TextView label;
    public final Activity activity;
    public final SeekBar seekBar;
    public final BooleanRef config;
    public final ArrayList dependents;

    public ProgressSliderListener(OverlaySettings state, TextView label, Activity activity, SeekBar seekBar, BooleanRef config, ArrayList dependents) {
        this.state = state;
        this.label = label;
        this.activity = activity;
        this.seekBar = seekBar;
        this.config = config;
        this.dependents = dependents;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags are handled; setProgress calls from code change nothing.
        if (fromUser) {
            OverlaySettings overlaySettings = this.state;
            // Progress is zero-based and alpha one-based, so position 0 stores alpha 1.
            int value = progress + 1;
            overlaySettings.alpha = value;
            TextView textView = this.label;
            Activity activity = this.activity;
            textView.setText(activity.getString(2131558651, Integer.valueOf(value)));
            SeekBar otherSeekBar = this.seekBar;
            boolean enabled = false;
            // The other slider is enabled only while alpha equals 1.
            if (this.state.alpha == 1) {
                enabled = true;
            }
            otherSeekBar.setEnabled(enabled);
            AppUtils.applySettings(this.config, this.state, this.dependents);
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
