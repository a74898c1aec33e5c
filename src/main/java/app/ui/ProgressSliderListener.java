package app.ui;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltevo.recomp.R;

import java.util.ArrayList;

import kotlin.jvm.internal.Ref.BooleanRef;

/**
 * Slider listener that writes renderScale into the overlay settings, updates its label and the linked
 * slider, then calls AppUtils.markCustom.
 */
public final class ProgressSliderListener implements SeekBar.OnSeekBarChangeListener {
    public final OverlaySettings settings;
    public final TextView label;
    public final Activity activity;
    public final SeekBar sceneSeekBar;
    public final BooleanRef updating;
    public final ArrayList presetButtons;

    public ProgressSliderListener(OverlaySettings settings, TextView label, Activity activity, SeekBar sceneSeekBar, BooleanRef updating, ArrayList presetButtons) {
        this.settings = settings;
        this.label = label;
        this.activity = activity;
        this.sceneSeekBar = sceneSeekBar;
        this.updating = updating;
        this.presetButtons = presetButtons;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags are handled; setProgress calls from code change nothing.
        if (fromUser) {
            OverlaySettings settings = this.settings;
            // Progress is zero-based and renderScale one-based, so position 0 stores renderScale 1.
            int value = progress + 1;
            settings.renderScale = value;
            this.label.setText(this.activity.getString(R.string.overlay_show_fmt, value));
            SeekBar sceneSeekBar = this.sceneSeekBar;
            boolean enabled = false;
            // The scene slider is enabled only while renderScale equals 1.
            if (this.settings.renderScale == 1) {
                enabled = true;
            }
            sceneSeekBar.setEnabled(enabled);
            AppUtils.markCustom(this.updating, this.settings, this.presetButtons);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
