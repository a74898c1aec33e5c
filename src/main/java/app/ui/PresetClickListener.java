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
    public final /* synthetic */ Activity activity;
    public final /* synthetic */ Ref.BooleanRef busyFlag;
    public final /* synthetic */ TextView detailText;
    public final /* synthetic */ SwitchCompat fifthToggle;
    public final /* synthetic */ SwitchCompat firstToggle;
    public final /* synthetic */ SwitchCompat fourthToggle;
    public final /* synthetic */ TextView headerText;
    public final /* synthetic */ int index;
    public final /* synthetic */ QualityLevel[] presets;
    public final /* synthetic */ ArrayList presetViews;
    public final /* synthetic */ SeekBar scaleSeekBar;
    public final /* synthetic */ SwitchCompat secondToggle;
    public final /* synthetic */ SeekBar sceneBar;
    public final /* synthetic */ OverlaySettings settings;
    public final /* synthetic */ SwitchCompat thirdToggle;
    public final /* synthetic */ SeekBar thirdSeekBar;
    public final /* synthetic */ TextView valueText;

    public /* synthetic */ PresetClickListener(QualityLevel[] qualityLevelArr, int i, OverlaySettings overlaySettings, Ref.BooleanRef busyFlag, TextView textView, Activity activity, TextView textView2, TextView textView3, SeekBar seekBar, SeekBar seekBar2, SeekBar seekBar3, SwitchCompat switchCompat, SwitchCompat switchCompat2, SwitchCompat switchCompat3, SwitchCompat switchCompat4, SwitchCompat switchCompat5, ArrayList arrayList) {
        this.presets = qualityLevelArr;
        this.index = i;
        this.settings = overlaySettings;
        this.busyFlag = busyFlag;
        this.headerText = textView;
        this.activity = activity;
        this.valueText = textView2;
        this.detailText = textView3;
        this.scaleSeekBar = seekBar;
        this.sceneBar = seekBar2;
        this.thirdSeekBar = seekBar3;
        this.firstToggle = switchCompat;
        this.secondToggle = switchCompat2;
        this.thirdToggle = switchCompat3;
        this.fourthToggle = switchCompat4;
        this.fifthToggle = switchCompat5;
        this.presetViews = arrayList;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        QualityLevel[] qualityLevelArr = this.presets;
        int i = this.index;
        GraphicsPreset tierSettings = AppUtils.presetForTier(qualityLevelArr[i]);
        OverlaySettings overlaySettings = this.settings;
        // The chosen tier overwrites these fields as mapped here; refreshControls reads them back
        // to set every control.
        overlaySettings.scale = tierSettings.sceneScalePercent;
        // alpha and autoHide are set to the same values for every tier.
        overlaySettings.alpha = 1;
        overlaySettings.showStats = tierSettings.multisampling;
        overlaySettings.showHud = tierSettings.fsr;
        overlaySettings.opacityPercent = tierSettings.fpsLimit;
        overlaySettings.autoHide = true;
        overlaySettings.showFps = tierSettings.lowMemory;
        // The label is the enum constant name, so renaming a QualityLevel constant changes the
        // stored label.
        String name = qualityLevelArr[i].name();
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        overlaySettings.label = name;
        Ref.BooleanRef busyFlag = this.busyFlag;
        // flag is raised while the controls are refreshed from the preset
        busyFlag.element = true;
        AppUtils.updateSettingsUi(this.headerText, this.activity, overlaySettings, this.valueText, this.detailText, this.scaleSeekBar, this.sceneBar, this.thirdSeekBar, this.firstToggle, this.secondToggle, this.thirdToggle, this.fourthToggle, this.fifthToggle, qualityLevelArr, this.presetViews);
        // The flag is not cleared if refreshControls throws.
        busyFlag.element = false;
    }
}
