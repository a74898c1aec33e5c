/*
 * Applies one quality tier to the shared OverlaySettings when its preset button is clicked. The
 * tier at index in presets is mapped by AppUtils.presetForTier to concrete values, which are
 * copied into settings together with the tier's enum name. The shared updating flag is then
 * raised, AppUtils.refreshControls pushes the new settings into the labels, seek bars, switches
 * and preset buttons, and the flag is lowered again. Other code holding the same Ref.BooleanRef
 * can read the flag during that refresh.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class PresetClickListener implements View.OnClickListener {
    public final Activity activity;
    /**
     * True only while refreshControls runs inside onClick.
     */
    public final Ref.BooleanRef updating;
    public final TextView renderScaleLabel;
    public final SwitchCompat lowMemorySwitch;
    public final SwitchCompat multisamplingSwitch;
    public final SwitchCompat crowdSwitch;
    public final TextView sceneLabel;
    /**
     * Must be a valid position in presets, or onClick throws ArrayIndexOutOfBoundsException.
     */
    public final int index;
    public final QualityLevel[] presets;
    public final ArrayList presetButtons;
    public final SeekBar renderSeekBar;
    public final SwitchCompat fsrSwitch;
    public final SeekBar sceneSeekBar;
    public final OverlaySettings settings;
    public final SwitchCompat heatScaleSwitch;
    public final SeekBar fpsSeekBar;
    public final TextView fpsLabel;

    public PresetClickListener(QualityLevel[] presets, int presetIndex, OverlaySettings settings, Ref.BooleanRef updating, TextView sceneLabel, Activity activity, TextView fpsLabel, TextView renderScaleLabel, SeekBar renderSeekBar, SeekBar sceneSeekBar, SeekBar fpsSeekBar, SwitchCompat multisamplingSwitch, SwitchCompat fsrSwitch, SwitchCompat heatScaleSwitch, SwitchCompat crowdSwitch, SwitchCompat lowMemorySwitch, ArrayList presetButtons) {
        this.presets = presets;
        this.index = presetIndex;
        this.settings = settings;
        this.updating = updating;
        this.sceneLabel = sceneLabel;
        this.activity = activity;
        this.fpsLabel = fpsLabel;
        this.renderScaleLabel = renderScaleLabel;
        this.renderSeekBar = renderSeekBar;
        this.sceneSeekBar = sceneSeekBar;
        this.fpsSeekBar = fpsSeekBar;
        this.multisamplingSwitch = multisamplingSwitch;
        this.fsrSwitch = fsrSwitch;
        this.heatScaleSwitch = heatScaleSwitch;
        this.crowdSwitch = crowdSwitch;
        this.lowMemorySwitch = lowMemorySwitch;
        this.presetButtons = presetButtons;
    }

    @Override
    public final void onClick(View view) {
        QualityLevel[] presets = this.presets;
        int index = this.index;
        GraphicsPreset preset = AppUtils.presetForTier(presets[index]);
        OverlaySettings settings = this.settings;
        settings.sceneScale = preset.sceneScalePercent;
        // renderScale and heatScale are set to the same values for every tier.
        settings.renderScale = 1;
        // The crowd setting is not part of the preset; crowdSwitch is only handed on to
        // refreshControls.
        settings.multisampling = preset.multisampling;
        settings.fsr = preset.fsr;
        settings.fpsLimit = preset.fpsLimit;
        settings.heatScale = true;
        settings.lowMemory = preset.lowMemory;
        // The stored performancePreset is the enum constant's name, not its ordinal.
        String name = presets[index].name();
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        settings.performancePreset = name;
        Ref.BooleanRef updating = this.updating;
        // flag is raised while the controls are refreshed from the preset
        updating.element = true;
        AppUtils.refreshControls(this.sceneLabel, this.activity, settings, this.fpsLabel, this.renderScaleLabel, this.renderSeekBar, this.sceneSeekBar, this.fpsSeekBar, this.multisamplingSwitch, this.fsrSwitch, this.heatScaleSwitch, this.crowdSwitch, this.lowMemorySwitch, presets, this.presetButtons);
        // This is reached only when refreshControls returns normally; an exception there leaves
        // the flag true.
        updating.element = false;
    }
}
