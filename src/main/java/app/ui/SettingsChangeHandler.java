package app.ui;

import android.content.SharedPreferences;

import com.teltevo.recomp.SettingsActivity;

import app.loader.PrefsUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/**
 * Label modes (1, 3, 12, 14, 18, 25, 27) turn a slider position into display text. The other modes
 * store a value and return Unit.INSTANCE. Each label mode must use the same mapping as the mode that
 * stores that slider's value, or the text and the saved value drift apart.
 */
public final class SettingsChangeHandler implements Function1 {

    public final int mode;
    public final SettingsActivity activity;

    public SettingsChangeHandler(SettingsActivity settingsActivity, int mode) {
        this.mode = mode;
        this.activity = settingsActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        SettingsActivity settingsActivity = this.activity;
        switch (this.mode) {
            case 0: {
                // Every storing mode needs prefs to be set; a null prefs ends in a thrown
                // NullPointerException.
                SettingsStore settingsStore = settingsActivity.prefs;
                if (settingsStore != null) {
                    PrefsUtil.putBoolean(settingsStore.prefs, "expDynamicDepth", ((Boolean) obj).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 1:
                // Position / 10 with one label per step: position 10 shows 1.0. Mode 2 stores the
                // same number.
                return settingsActivity.getString(2131558561, Float.valueOf(((Integer) obj).intValue() / 10.0f));
            case 2: {
                SettingsStore settingsStore = settingsActivity.prefs;
                if (settingsStore != null) {
                    SharedPreferences.Editor edit = settingsStore.prefs.edit();
                    // Stored as position / 10 with bounds 0 and 2, so position 15 stores 1.5.
                    edit.putFloat("fsrSharpness", RangesKt.coerceIn(((Integer) obj).intValue() / 10.0f, 0.0f, 2.0f));
                    edit.apply();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 3: {
                int intValue = ((Integer) obj).intValue();
                // Position 6 gets its own label instead of the formula, but mode 4 still stores 6
                // * 5 + 30 = 60 for it.
                if (intValue == 6) {
                    return settingsActivity.getString(2131558556);
                }
                // Positions 0 to 5 show 30 to 55 in steps of 5.
                return settingsActivity.getString(2131558554, Integer.valueOf((intValue * 5) + 30));
            }
            case 4: {
                SettingsStore settingsStore = settingsActivity.prefs;
                if (settingsStore != null) {
                    // Same mapping as the mode 3 label: position 2 stores 40.
                    settingsStore.setFpsLimit((((Integer) obj).intValue() * 5) + 30);
                    // Only the fps, heatScale, loadScale, lowMemory, fsr and scene scale modes
                    // mark the preset as custom. The plain toggles leave the preset unchanged.
                    settingsActivity.markPresetCustom();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 5: {
                SettingsStore settingsStore = settingsActivity.prefs;
                if (settingsStore != null) {
                    PrefsUtil.putBoolean(settingsStore.prefs, "prefer60Hz", ((Boolean) obj).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 6: {
                boolean booleanValue = ((Boolean) obj).booleanValue();
                SettingsStore settingsStore = settingsActivity.prefs;
                if (settingsStore != null) {
                    SharedPreferences.Editor edit = settingsStore.prefs.edit();
                    edit.putBoolean("heatScale", booleanValue);
                    edit.apply();
                    settingsActivity.markPresetCustom();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 7: {
                SettingsStore settingsStore = settingsActivity.prefs;
                if (settingsStore != null) {
                    PrefsUtil.putBoolean(settingsStore.prefs, "perfHint", ((Boolean) obj).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 8: {
                SettingsStore settingsStore = settingsActivity.prefs;
                if (settingsStore != null) {
                    PrefsUtil.putBoolean(settingsStore.prefs, "crowd", ((Boolean) obj).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 9: {
                SettingsStore settingsStore = settingsActivity.prefs;
                if (settingsStore != null) {
                    PrefsUtil.putBoolean(settingsStore.prefs, "touchControls", ((Boolean) obj).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 10: {
                SettingsStore settingsStore = settingsActivity.prefs;
                if (settingsStore != null) {
                    PrefsUtil.putBoolean(settingsStore.prefs, "gamepad", ((Boolean) obj).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 11: {
                SettingsStore settingsStore = settingsActivity.prefs;
                if (settingsStore != null) {
                    PrefsUtil.putBoolean(settingsStore.prefs, "vibration", ((Boolean) obj).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 12:
                // Shows position + 35: position 0 shows 35 and 65 shows 100. Mode 21 stores the
                // same number as a fraction with bounds 0.35 and 1.0.
                return settingsActivity.getString(2131558663, Integer.valueOf(((Integer) obj).intValue() + 35));
            case 13: {
                SettingsStore settingsStore = settingsActivity.prefs;
                if (settingsStore != null) {
                    PrefsUtil.putBoolean(settingsStore.prefs, "audio", ((Boolean) obj).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 14:
                // Shown one-based. Mode 15 stores position + 1 with bounds 1 and 3.
                return settingsActivity.getString(2131558657, Integer.valueOf(((Integer) obj).intValue() + 1));
            case 15: {
                int intValue = ((Integer) obj).intValue();
                SettingsStore settingsStore = settingsActivity.prefs;
                if (settingsStore != null) {
                    SharedPreferences.Editor edit = settingsStore.prefs.edit();
                    edit.putInt("renderScale", RangesKt.coerceIn(intValue + 1, 1, 3));
                    edit.apply();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 16: {
                boolean booleanValue = ((Boolean) obj).booleanValue();
                SettingsStore settingsStore = settingsActivity.prefs;
                if (settingsStore != null) {
                    SharedPreferences.Editor edit = settingsStore.prefs.edit();
                    edit.putBoolean("loadScale", booleanValue);
                    edit.apply();
                    settingsActivity.markPresetCustom();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 17: {
                boolean booleanValue = ((Boolean) obj).booleanValue();
                SettingsStore settingsStore = settingsActivity.prefs;
                if (settingsStore != null) {
                    SharedPreferences.Editor edit = settingsStore.prefs.edit();
                    edit.putBoolean("lowMemory", booleanValue);
                    edit.apply();
                    settingsActivity.markPresetCustom();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 18: {
                int intValue = ((Integer) obj).intValue();
                // Position 0 has its own label; other positions show multiples of 128.
                if (intValue == 0) {
                    return settingsActivity.getString(2131558730);
                }
                return settingsActivity.getString(2131558729, Integer.valueOf(intValue * 128));
            }
            case 19: {
                int intValue = ((Integer) obj).intValue();
                SettingsStore settingsStore = settingsActivity.prefs;
                if (settingsStore != null) {
                    SharedPreferences.Editor edit = settingsStore.prefs.edit();
                    if (intValue != 0) {
                        intValue *= 128;
                    }
                    // Position 3 stores 384; position 0 stores 0.
                    edit.putInt("textureBudgetMB", intValue);
                    edit.apply();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 20: {
                SettingsStore settingsStore = settingsActivity.prefs;
                if (settingsStore != null) {
                    PrefsUtil.putBoolean(settingsStore.prefs, "prewarmAllShaders", ((Boolean) obj).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 21: {
                int intValue = ((Integer) obj).intValue();
                SettingsStore settingsStore = settingsActivity.prefs;
                if (settingsStore != null) {
                    SharedPreferences.Editor edit = settingsStore.prefs.edit();
                    edit.putFloat("resolutionScale", RangesKt.coerceIn((intValue + 35) / 100.0f, 0.35f, 1.0f));
                    edit.apply();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 22: {
                SettingsStore settingsStore = settingsActivity.prefs;
                if (settingsStore != null) {
                    PrefsUtil.putBoolean(settingsStore.prefs, "padAsPlayer2", ((Boolean) obj).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 23: {
                boolean booleanValue = ((Boolean) obj).booleanValue();
                SettingsStore settingsStore = settingsActivity.prefs;
                if (settingsStore != null) {
                    SharedPreferences.Editor edit = settingsStore.prefs.edit();
                    edit.putBoolean("fsr", booleanValue);
                    edit.apply();
                    settingsActivity.markPresetCustom();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 24: {
                SettingsStore settingsStore = settingsActivity.prefs;
                if (settingsStore != null) {
                    PrefsUtil.putBoolean(settingsStore.prefs, "widescreen", ((Boolean) obj).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 25:
                // Shows 100 + 10 * position, so position 5 shows 150. Mode 26 stores the same with
                // bounds 100 and 300.
                return settingsActivity.getString(2131558443, Integer.valueOf((((Integer) obj).intValue() * 10) + 100));
            case 26: {
                int intValue = ((Integer) obj).intValue();
                SettingsStore settingsStore = settingsActivity.prefs;
                if (settingsStore != null) {
                    SharedPreferences.Editor edit = settingsStore.prefs.edit();
                    edit.putInt("ballScale", RangesKt.coerceIn((intValue * 10) + 100, 100, 300));
                    edit.apply();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 27:
                // Shows 50 + 5 * position. The default branch stores the same value as the scene
                // scale.
                return settingsActivity.getString(2131558681, Integer.valueOf((((Integer) obj).intValue() * 5) + 50));
            case 28: {
                SettingsStore settingsStore = settingsActivity.prefs;
                if (settingsStore != null) {
                    PrefsUtil.putBoolean(settingsStore.prefs, "frameGenerationExperimental", ((Boolean) obj).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            default: {
                // Every mode number not listed lands here and writes the scene scale, so a new
                // mode needs its own case.
                int scaled = ((Integer) obj).intValue() * 5;
                SettingsStore settingsStore = settingsActivity.prefs;
                if (settingsStore != null) {
                    settingsStore.setSceneScale(scaled + 50);
                    settingsActivity.markPresetCustom();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
        }
    }
}
