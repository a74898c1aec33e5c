/*
 * Single Function1 callback for the settings screen; mode picks which preference it formats or
 * writes, and every write goes through the activity's prefs SettingsStore. Toggle modes expect a
 * Boolean and slider modes an Integer progress: a value of another type fails with
 * ClassCastException, and a null fails on unboxing. While prefs is still null, each store mode
 * throws an UninitializedPropertyAccessException naming prefs. Writes use SharedPreferences apply,
 * which updates memory at once and saves to disk in the background.
 */
package app.ui;

import android.content.SharedPreferences;

import com.teltevo.recomp.R;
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
    public final Object invoke(Object value) {
        SettingsActivity activity = this.activity;
        // Label and store modes pair up by slider: 1 with 2, 3 with 4, 12 with 21, 14 with 15, 18
        // with 19, 25 with 26, and 27 with the default branch. Every other listed case stores one
        // Boolean.
        switch (this.mode) {
            case 0: {
                // Plain toggles like this one go through PrefsUtil.putBoolean and do not call
                // markPresetCustom.
                SettingsStore store = activity.prefs;
                if (store != null) {
                    PrefsUtil.putBoolean(store.prefs, "expDynamicDepth", ((Boolean) value).booleanValue());
                    return Unit.INSTANCE;
                }
                // The call always throws, so the throw null after it never runs; the same pattern
                // ends every store branch.
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 1:
                // Sharpness label shows progress divided by 10, so 15 reads 1.5; it uses the same
                // mapping as mode 2.
                return activity.getString(R.string.fsr_sharpness_value, ((Integer) value).intValue() / 10.0f);
            case 2: {
                SettingsStore store = activity.prefs;
                if (store != null) {
                    SharedPreferences.Editor editor = store.prefs.edit();
                    // Same progress / 10 mapping, clamped to 0.0 to 2.0, so progress 15 stores 1.5
                    // and any position above 20 stores 2.0.
                    editor.putFloat("fsrSharpness", RangesKt.coerceIn(((Integer) value).intValue() / 10.0f, 0.0f, 2.0f));
                    editor.apply();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 3: {
                int progress = ((Integer) value).intValue();
                // The last position, 6, shows the max label instead of a number; positions 0 to 5
                // read 30 to 55 in steps of 5.
                if (progress == 6) {
                    return activity.getString(R.string.fps_limit_max);
                }
                return activity.getString(R.string.fps_limit_value, (progress * 5) + 30);
            }
            case 4: {
                SettingsStore store = activity.prefs;
                if (store != null) {
                    // Stores progress * 5 + 30 at every position, so 3 gives 45 and 6 gives 60,
                    // then calls markPresetCustom.
                    store.setFpsLimit((((Integer) value).intValue() * 5) + 30);
                    activity.markPresetCustom();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 5: {
                SettingsStore store = activity.prefs;
                if (store != null) {
                    PrefsUtil.putBoolean(store.prefs, "prefer60Hz", ((Boolean) value).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 6: {
                boolean enabled = ((Boolean) value).booleanValue();
                SettingsStore store = activity.prefs;
                if (store != null) {
                    SharedPreferences.Editor editor = store.prefs.edit();
                    // The toggles in modes 6, 16, 17 and 23 write through their own editor and
                    // then call markPresetCustom, unlike the PrefsUtil toggles.
                    editor.putBoolean("heatScale", enabled);
                    editor.apply();
                    activity.markPresetCustom();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 7: {
                SettingsStore store = activity.prefs;
                if (store != null) {
                    PrefsUtil.putBoolean(store.prefs, "perfHint", ((Boolean) value).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 8: {
                SettingsStore store = activity.prefs;
                if (store != null) {
                    PrefsUtil.putBoolean(store.prefs, "crowd", ((Boolean) value).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 9: {
                SettingsStore store = activity.prefs;
                if (store != null) {
                    PrefsUtil.putBoolean(store.prefs, "touchControls", ((Boolean) value).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 10: {
                SettingsStore store = activity.prefs;
                if (store != null) {
                    PrefsUtil.putBoolean(store.prefs, "gamepad", ((Boolean) value).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 11: {
                SettingsStore store = activity.prefs;
                if (store != null) {
                    PrefsUtil.putBoolean(store.prefs, "vibration", ((Boolean) value).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 12:
                // Resolution label is progress + 35, so position 0 reads 35 and 65 reads 100; mode
                // 21 stores that number divided by 100.
                return activity.getString(R.string.resolution_scale_value, ((Integer) value).intValue() + 35);
            case 13: {
                SettingsStore store = activity.prefs;
                if (store != null) {
                    PrefsUtil.putBoolean(store.prefs, "audio", ((Boolean) value).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 14:
                // Render scale label is progress + 1, matching the store in mode 15.
                return activity.getString(R.string.render_scale_value, ((Integer) value).intValue() + 1);
            case 15: {
                int progress = ((Integer) value).intValue();
                // The slider store modes 2, 15, 19, 21 and 26 write the value only, while mode 4
                // and the default branch also call markPresetCustom.
                SettingsStore store = activity.prefs;
                if (store != null) {
                    SharedPreferences.Editor editor = store.prefs.edit();
                    // Clamped to 1 to 3, so any progress above 2 still stores 3.
                    editor.putInt("renderScale", RangesKt.coerceIn(progress + 1, 1, 3));
                    editor.apply();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 16: {
                boolean enabled = ((Boolean) value).booleanValue();
                SettingsStore store = activity.prefs;
                if (store != null) {
                    SharedPreferences.Editor editor = store.prefs.edit();
                    editor.putBoolean("loadScale", enabled);
                    editor.apply();
                    activity.markPresetCustom();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 17: {
                boolean enabled = ((Boolean) value).booleanValue();
                SettingsStore store = activity.prefs;
                if (store != null) {
                    SharedPreferences.Editor editor = store.prefs.edit();
                    editor.putBoolean("lowMemory", enabled);
                    editor.apply();
                    activity.markPresetCustom();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 18: {
                int progress = ((Integer) value).intValue();
                if (progress == 0) {
                    // Position 0 shows the automatic label; mode 19 stores 0 for it.
                    return activity.getString(R.string.texture_budget_auto);
                }
                // Each step is 128 MB, so position 4 reads 512.
                return activity.getString(R.string.texture_budget_value, progress * 128);
            }
            case 19: {
                int progress = ((Integer) value).intValue();
                SettingsStore store = activity.prefs;
                if (store != null) {
                    SharedPreferences.Editor editor = store.prefs.edit();
                    // Zero stays 0 for automatic, and any other position is multiplied by 128,
                    // matching the label in mode 18.
                    if (progress != 0) {
                        progress *= 128;
                    }
                    editor.putInt("textureBudgetMB", progress);
                    editor.apply();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 20: {
                SettingsStore store = activity.prefs;
                if (store != null) {
                    PrefsUtil.putBoolean(store.prefs, "prewarmAllShaders", ((Boolean) value).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 21: {
                int progress = ((Integer) value).intValue();
                SettingsStore store = activity.prefs;
                if (store != null) {
                    SharedPreferences.Editor editor = store.prefs.edit();
                    // Progress 30 gives 65 / 100 = 0.65. The clamp keeps the stored value within
                    // 0.35 to 1.0 for positions outside 0 to 65.
                    editor.putFloat("resolutionScale", RangesKt.coerceIn((progress + 35) / 100.0f, 0.35f, 1.0f));
                    editor.apply();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 22: {
                SettingsStore store = activity.prefs;
                if (store != null) {
                    PrefsUtil.putBoolean(store.prefs, "padAsPlayer2", ((Boolean) value).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 23: {
                boolean enabled = ((Boolean) value).booleanValue();
                SettingsStore store = activity.prefs;
                if (store != null) {
                    SharedPreferences.Editor editor = store.prefs.edit();
                    editor.putBoolean("fsr", enabled);
                    editor.apply();
                    activity.markPresetCustom();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 24: {
                SettingsStore store = activity.prefs;
                if (store != null) {
                    PrefsUtil.putBoolean(store.prefs, "widescreen", ((Boolean) value).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 25:
                // Ball scale label is progress * 10 + 100, so 5 reads 150; mode 26 stores the same
                // number.
                return activity.getString(R.string.ball_scale_value, (((Integer) value).intValue() * 10) + 100);
            case 26: {
                int progress = ((Integer) value).intValue();
                SettingsStore store = activity.prefs;
                if (store != null) {
                    SharedPreferences.Editor editor = store.prefs.edit();
                    // Clamped to 100 to 300; position 20 reaches 300, and any higher position
                    // still stores 300.
                    editor.putInt("ballScale", RangesKt.coerceIn((progress * 10) + 100, 100, 300));
                    editor.apply();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 27:
                // Scene scale label is progress * 5 + 50, so 6 reads 80; the default branch stores
                // the same number.
                return activity.getString(R.string.scene_scale_value, (((Integer) value).intValue() * 5) + 50);
            case 28: {
                SettingsStore store = activity.prefs;
                if (store != null) {
                    PrefsUtil.putBoolean(store.prefs, "frameGenerationExperimental", ((Boolean) value).booleanValue());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            // Catches every mode not listed above, including any out-of-range mode. It stores the
            // scene scale through setSceneScale, so progress 10 stores 100, then calls
            // markPresetCustom.
            default: {
                int scaled = ((Integer) value).intValue() * 5;
                SettingsStore store = activity.prefs;
                if (store != null) {
                    store.setSceneScale(scaled + 50);
                    activity.markPresetCustom();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
        }
    }
}
