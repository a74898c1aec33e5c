/*
 * Runs one of eight UI tasks picked by kind: some act once, such as opening a toolbar overflow
 * menu or flushing fragment transactions, and others repost this same instance to form a loop. The
 * looping kinds are the install progress tick (every 250 ms while installing), the game HUD tick
 * (every 500 ms), the capture tick (every 500 ms while recording) and the list auto-scroll (every
 * animation frame until its stop test passes). The HUD tick reads frame statistics from the native
 * bridge and samples thermal zones, memory and battery. It writes a one- or two-line summary and,
 * when expanded, a detailed panel. Apart from the NativeBridge singleton, every task reads and
 * writes state only on its target, whose lateinit views and prefs must be set before the first run
 * or the tick throws.
 */
package perf.hud;


import androidx.core.widget.ClampedScroller;
import androidx.core.widget.ListViewAutoScrollState;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchAutoCompleteIme;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.teltevo.recomp.GameActivity;
import com.teltevo.recomp.InstallActivity;
import com.teltevo.recomp.NativeBridge;
import com.teltevo.recomp.R;

import java.io.File;
import java.util.List;
import java.util.Locale;

import androidx.appcompat.widget.HoverListView;
import androidx.lifecycle.viewmodel.InitializerViewModelFactory;

import app.ui.CaptureSession;
import app.ui.PixelCopyListener;
import app.ui.SettingsStore;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

// Runnable shared by several components; kind selects the task to run.
public final class HudTicker implements Runnable {
    /**
     * Fixes which target type run() expects: 0 ListViewAutoScrollState, 1 CaptureSession, 2
     * GameActivity, 3 InstallActivity, 4 FragmentManager, 5 HoverListView, 6 SearchAutoComplete, 7
     * Toolbar; any other kind does nothing. A target of the wrong type fails with
     * ClassCastException when run.
     */
    public final int kind;
    /**
     * Object the chosen task works on; it is cast again on every run, so one instance keeps
     * serving the same target for the whole life of a loop.
     */
    public final Object target;

    /**
     * Stores both values unchecked; a kind and target that do not match go unnoticed until run()
     * casts the target.
     */
    public HudTicker(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    // Always dispatches to the default branch.
    public HudTicker(final InitializerViewModelFactory factory, final int unused) {
        // The factory is stored as target but no branch reads it, because no case handles kind 8.
        this.kind = 8;
        this.target = factory;
    }

    @Override
    public final void run() {
        // Cases 0 to 3 repost this same Runnable, so a loop keeps one instance and the same kind
        // and target. Cases 4 to 7 do their work once and return.
        switch (kind) {
            default: {
                return;
            }
            // Opens the toolbar's overflow menu once; nothing is reposted.
            case 7: {
                final Toolbar toolbar = (Toolbar)target;
                toolbar.showOverflowMenu();
                return;
            }
            case 6: {
                final SearchView.SearchAutoComplete autoComplete = (SearchView.SearchAutoComplete)target;
                // The keyboard is requested only while a request is pending, which is then cleared, so repeated
                // runs do not request it again.
                SearchAutoCompleteIme.showSoftInputIfNecessary(autoComplete);
                return;
            }
            case 5: {
                final HoverListView widget = (HoverListView)target;
                // resolveHoverRunnable is cleared before drawableStateChanged(), so the refresh sees it as null.
                widget.resolveHoverRunnable = null;
                widget.drawableStateChanged();
                return;
            }
            // Runs any queued fragment transactions at once on the calling thread instead of
            // waiting for the next scheduled pass.
            case 4: {
                ((FragmentManager)target).executePendingTransactions();
                return;
            }
            case 3: {
                // Progress tick: posted on the activity's mainHandler and reposted every 250 ms
                // for as long as installing stays true.
                final InstallActivity activity = (InstallActivity)target;
                // Once installing is false the tick returns without reposting, which ends the 250 ms
                // update loop.
                if (!activity.installing) {
                    return;
                }
                // The same progressBytes array is passed to the native call and read right after
                // it, so the figures shown are whatever the array holds once the call returns.
                final String progressLabel = NativeBridge.INSTANCE.nativeInstallProgress(activity.progressBytes);
                final long[] bytes = activity.progressBytes;
                final long done = bytes[0];
                final long total = bytes[1];
                // Percent is done scaled to 100 with integer division; for example 512 of 2048
                // bytes gives 25. A total of zero or less shows 0 and avoids dividing by zero.
                int percent;
                if (total > 0L) {
                    percent = (int)(100L * done / total);
                }
                else {
                    percent = 0;
                }
                final ProgressBar bar = activity.progress;
                // The bar gets a finer 0–1000 value for the same ratio, so 512 of 2048 sets
                // progress 250 while the label reads 25%.
                int progress;
                if (bar != null) {
                    if (total > 0L) {
                        progress = (int)(done * 1000L / total);
                    }
                    else {
                        progress = 0;
                    }
                    bar.setProgress(progress);
                    final TextView progressText = activity.progressText;
                    if (progressText != null) {
                        progressText.setText(activity.getString(R.string.install_progress, progressLabel, percent));
                        ((InstallActivity)target).mainHandler.postDelayed(this, 250L);
                        return;
                    }
                    // progressText is checked only after the bar has already been updated, so if
                    // it is unset the bar moves once, the tick throws, and nothing is reposted.
                    Intrinsics.throwUninitializedPropertyAccessException("progressText");
                    throw null;
                }
                else {
                    // An unset progress bar throws before anything is shown or reposted.
                    Intrinsics.throwUninitializedPropertyAccessException("progress");
                    throw null;
                }
            }
            case 2: {
                final GameActivity activity = (GameActivity)target;
                final SettingsStore prefs = activity.prefs;
                // prefs is lateinit; if it is unset the HUD tick throws and the 500 ms loop stops,
                // because the repost at the end is never reached.
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // HUD level 0, or a native library that is not loaded, skips all sampling, but
                // execution still reaches the repost below, so the loop keeps polling until the
                // HUD is turned on.
                if (prefs.getHudLevel() != 0) {
                    final NativeBridge bridge = NativeBridge.INSTANCE;
                    if (bridge.isLoaded()) {
                        final float[] stats = activity.stats;
                        bridge.nativeStats(stats);
                        // The renderer string is fetched only once, while it is still empty. If
                        // the native call throws, a fixed three-field string with the same "|"
                        // layout is used so the detail panel can still split it.
                        if (activity.rendererInfo.length() == 0) {
                            try {
                                activity.rendererInfo = bridge.nativeRendererInfo();
                            }
                            catch (final Throwable e) {
                                activity.rendererInfo = "Vulkan | Mali Fallback | Native";
                            }
                        }
                        final int fps = MathKt.roundToInt(stats[0]);
                        final int textureMb = MathKt.roundToInt(stats[1]);
                        final int renderWidth = MathKt.roundToInt(stats[2]);
                        final int renderHeight = MathKt.roundToInt(stats[3]);
                        // If the native frame time is 0.01 ms or less, or NaN (which fails the
                        // comparison), it is derived from FPS instead; for example 60 FPS gives
                        // 1000/60 ≈ 16.7 ms, and 0 FPS leaves 0.
                        float frameTime = stats[4];
                        if (!(frameTime > 0.01f)) {
                            frameTime = 0.0f;
                            if (fps > 0) {
                                frameTime = 1000.0f / fps;
                            }
                        }
                        // Indices 0 to 5 of stats are read without a length check, so the array
                        // must hold at least six values; only the prewarm fields at 6 to 8 are
                        // guarded.
                        final long presentedFrames = (long)stats[5];
                        // A CPU/SoC zone wins at once; otherwise the first plausible reading is kept.
                        float thermal = 0.0f;
                        // Scans thermal_zone0 through thermal_zone19 in sysfs. thermal stays 0
                        // until a zone gives a reading in the accepted range.
                        for (int zone = 0; zone < 20; zone++) {
                            final File typeFile = new File("/sys/class/thermal/thermal_zone" + zone + "/type");
                            final File tempFile = new File("/sys/class/thermal/thermal_zone" + zone + "/temp");
                            // Zones without a temp file are skipped; numbering gaps do not end the
                            // scan.
                            if (!tempFile.exists()) {
                                continue;
                            }
                            try {
                                // Text that is not a whole number after trimming, such as an empty
                                // file, gives null, and the zone is skipped.
                                final Long reading = StringsKt.toLongOrNull(StringsKt.trim((CharSequence)FilesKt.readText(tempFile, Charsets.UTF_8)).toString());
                                if (reading == null) {
                                    continue;
                                }
                                final long rawValue = reading;
                                float celsius;
                                // Readings above 1000 are treated as millidegrees: 45000 becomes
                                // 45.0 °C, while 38 is used as 38.0 °C. A reading of exactly 1000
                                // stays 1000 °C and fails the range check.
                                if (rawValue > 1000L) {
                                    celsius = rawValue / 1000.0f;
                                }
                                else {
                                    celsius = (float)rawValue;
                                }
                                // Only values from 20 to 105 °C count, so sensors that are off or
                                // report a failed read are ignored.
                                if (!(20.0f <= celsius) || !(celsius <= 105.0f)) {
                                    continue;
                                }
                                String zoneType;
                                // A zone with no type file gets an empty type. That can never
                                // match the CPU names, so the zone can only serve as the fallback
                                // reading.
                                if (typeFile.exists()) {
                                    zoneType = StringsKt.trim((CharSequence)FilesKt.readText(typeFile, Charsets.UTF_8)).toString().toLowerCase(Locale.ROOT);
                                    Intrinsics.checkNotNullExpressionValue(zoneType, "toLowerCase(...)");
                                }
                                else {
                                    zoneType = "";
                                }
                                // The match is a substring test on the lowercased type, so any
                                // type containing "ap" or "cpu" anywhere counts as a CPU/SoC zone.
                                if (!StringsKt.contains(zoneType, "cpu", false) && !StringsKt.contains(zoneType, "soc", false) && !StringsKt.contains(zoneType, "ap", false) && !StringsKt.contains(zoneType, "tsens", false) && !StringsKt.contains(zoneType, "mtktscpu", false)) {
                                    if (thermal == 0.0f) {
                                        thermal = celsius;
                                    }
                                    continue;
                                }
                                thermal = celsius;
                                break;
                            }
                            catch (final Exception ignored) {
                                // Unreadable zone; try the next one.
                            }
                        }
                        // If no zone gave a reading, the battery temperature is used. Registering
                        // with a null receiver just returns the last sticky ACTION_BATTERY_CHANGED
                        // intent, whose temperature extra is in tenths of a degree: 312 becomes
                        // 31.2 °C.
                        if (!(thermal > 0.0f)) {
                            try {
                                final Intent batteryIntent = activity.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
                                int temperature;
                                if (batteryIntent != null) {
                                    temperature = batteryIntent.getIntExtra("temperature", 0);
                                }
                                else {
                                    temperature = 0;
                                }
                                if (temperature > 0) {
                                    thermal = temperature / 10.0f;
                                }
                                else {
                                    thermal = 0.0f;
                                }
                            }
                            catch (final Exception ignored) {
                                thermal = 0.0f;
                            }
                        }
                        Pair memory;
                        try {
                            final Object systemService = activity.getSystemService("activity");
                            ActivityManager activityManager;
                            if (systemService instanceof ActivityManager) {
                                activityManager = (ActivityManager)systemService;
                            }
                            else {
                                activityManager = null;
                            }
                            // If the service is missing or not an ActivityManager, the MemoryInfo
                            // stays unfilled, so totalMem stays 0 and the system total reads 0 MB.
                            final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                            if (activityManager != null) {
                                activityManager.getMemoryInfo(memoryInfo);
                            }
                            final long megabyte = 1048576;
                            // Bytes divided by 1048576 give whole MiB; for example 8 589 934 592
                            // bytes gives 8192.
                            final int totalMb = (int)(memoryInfo.totalMem / megabyte);
                            // App RAM is the Java heap in use (total minus free) plus native heap
                            // allocations, truncated to MiB.
                            final int appMb = (int)((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() + Debug.getNativeHeapAllocatedSize()) / megabyte);
                            memory = new Pair(appMb, totalMb);
                        }
                        catch (final Exception ignored) {
                            // Any failure sets both figures to 0, and the RAM text later falls
                            // back to an empty string or N/A.
                            memory = new Pair(0, 0);
                        }
                        final int appRamMb = ((Number)memory.getFirst()).intValue();
                        final int totalRamMb = ((Number)memory.getSecond()).intValue();
                        Triple battery;
                        try {
                            final Intent batteryIntent = activity.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
                            int temperature;
                            if (batteryIntent != null) {
                                temperature = batteryIntent.getIntExtra("temperature", 0);
                            }
                            else {
                                temperature = 0;
                            }
                            float temperatureCelsius;
                            if (temperature > 0) {
                                temperatureCelsius = temperature / 10.0f;
                            }
                            else {
                                temperatureCelsius = 0.0f;
                            }
                            int status;
                            if (batteryIntent != null) {
                                status = batteryIntent.getIntExtra("status", -1);
                            }
                            else {
                                status = -1;
                            }
                            // Counts as charging when the status is CHARGING or FULL; a missing
                            // intent gives status -1, which is neither.
                            final boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
                            // Level -1 means unknown, and the detail panel then leaves out the
                            // percentage unless charging.
                            final int level = (batteryIntent != null) ? batteryIntent.getIntExtra("level", -1) : -1;
                            battery = new Triple(temperatureCelsius, isCharging, level);
                        }
                        catch (final Exception ignored) {
                            // On failure: no temperature, not charging, level unknown.
                            battery = new Triple(0.0f, Boolean.FALSE, -1);
                        }
                        final float batteryTemperature = ((Number)battery.getFirst()).floatValue();
                        final boolean charging = (Boolean)battery.getSecond();
                        final int batteryLevel = ((Number)battery.getThird()).intValue();
                        final float cpu = activity.cpuUsage;
                        String cpuText;
                        // A negative cpuUsage shows N/A, and other values show as whole percents,
                        // so 37.6 shows as "38%".
                        if (cpu >= 0.0f) {
                            cpuText = String.format(Locale.US, "%.0f%%", cpu);
                        }
                        else {
                            cpuText = "N/A";
                        }
                        int prewarmTotal;
                        // The prewarm fields are optional; a shorter stats array reports zero
                        // shaders, and no shader text appears.
                        if (stats.length >= 7) {
                            prewarmTotal = (int)stats[6];
                        }
                        else {
                            prewarmTotal = 0;
                        }
                        final int prewarmDone = (stats.length >= 8) ? ((int)stats[7]) : 0;
                        int prewarmLastMs;
                        if (stats.length >= 9) {
                            prewarmLastMs = (int)stats[8];
                        }
                        else {
                            prewarmLastMs = 0;
                        }
                        String thermalText;
                        if (thermal > 0.0f) {
                            thermalText = String.format(Locale.US, " \u00b7 %.0f\u00b0C", thermal);
                        }
                        else {
                            thermalText = "";
                        }
                        String ramText;
                        if (appRamMb > 0) {
                            final StringBuilder sb = new StringBuilder();
                            sb.append(" \u00b7 RAM ");
                            sb.append(appRamMb);
                            sb.append("M");
                            ramText = sb.toString();
                        }
                        else {
                            ramText = "";
                        }
                        String frameTimeText;
                        if (frameTime > 0.0f) {
                            frameTimeText = String.format(Locale.US, " \u00b7 %.1fms", frameTime);
                        }
                        else {
                            frameTimeText = "";
                        }
                        String shaderText;
                        // Shader text shows only while prewarming is still going: 150 of 600 shows
                        // "Shaders 25% (150/600)", and it disappears once done reaches total.
                        if (prewarmTotal > 0 && prewarmDone < prewarmTotal) {
                            shaderText = String.format(Locale.US, "  \u2022  \u26a1 Shaders %d%% (%d/%d)", prewarmDone * 100 / prewarmTotal, prewarmDone, prewarmTotal);
                        }
                        else {
                            shaderText = "";
                        }
                        final SettingsStore levelPrefs = activity.prefs;
                        if (levelPrefs == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("prefs");
                            throw null;
                        }
                        // The HUD level is read again here rather than reusing the check above; it
                        // chooses the line format below.
                        final int hudLevel = levelPrefs.getHudLevel();
                        final SettingsStore toolsPrefs = activity.prefs;
                        if (toolsPrefs == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("prefs");
                            throw null;
                        }
                        String expandIndicator;
                        if (toolsPrefs.isDeveloperToolsEnabled()) {
                            expandIndicator = "  [\u25bc]";
                        }
                        else {
                            expandIndicator = "";
                        }
                        final TextView statsText = activity.statsText;
                        if (statsText == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("statsText");
                            throw null;
                        }
                        String statsLine;
                        // Level 1 shows only FPS, level 2 adds frame time and temperature, and
                        // every other nonzero level shows the full two-line form with CPU, RAM,
                        // texture memory and shader progress.
                        if (hudLevel != 1) {
                            if (hudLevel != 2) {
                                statsLine = String.format(Locale.US, "%d FPS%s%s%s\nCPU %s%s \u00b7 Tex %dMB%s", fps, frameTimeText, thermalText, expandIndicator, cpuText, ramText, textureMb, shaderText);
                            }
                            else {
                                statsLine = String.format(Locale.US, "%d FPS%s%s%s", fps, frameTimeText, thermalText, expandIndicator);
                            }
                        }
                        else {
                            statsLine = String.format(Locale.US, "%d FPS%s", fps, expandIndicator);
                        }
                        statsText.setText(statsLine);
                        // The detail panel is built only while hudExpanded is set; otherwise
                        // hudDetailText keeps its last text.
                        if (activity.hudExpanded) {
                            // rendererInfo is split on "|" into device, backend and decompression;
                            // missing fields get fixed defaults, and spaces around the bars are
                            // kept.
                            final List split = StringsKt.split(activity.rendererInfo, new String[] { "|" }, false, 0);
                            String device;
                            // An empty first field, as in "|X|Y", also falls back to the default
                            // device name.
                            if (!split.isEmpty() && ((CharSequence)split.get(0)).length() > 0) {
                                device = (String)split.get(0);
                            }
                            else {
                                device = "Vulkan Device";
                            }
                            String backend;
                            if (split.size() > 1) {
                                backend = (String)split.get(1);
                            }
                            else {
                                backend = "Vulkan 1.1 Legacy RenderPass";
                            }
                            String decompression;
                            if (split.size() > 2) {
                                decompression = (String)split.get(2);
                            }
                            else {
                                decompression = "CPU Decompress Fallback";
                            }
                            String batteryText;
                            if (batteryTemperature > 0.0f) {
                                String batterySuffix;
                                // While charging the suffix is "(Chg N%)" even when the level is
                                // -1. When not charging it is shown only for a known level, giving
                                // for example "31.2°C (80%)".
                                if (charging) {
                                    final StringBuilder sb = new StringBuilder();
                                    sb.append(" (Chg ");
                                    sb.append(batteryLevel);
                                    sb.append("%)");
                                    batterySuffix = sb.toString();
                                }
                                else if (batteryLevel >= 0) {
                                    final StringBuilder sb = new StringBuilder();
                                    sb.append(" (");
                                    sb.append(batteryLevel);
                                    sb.append("%)");
                                    batterySuffix = sb.toString();
                                }
                                else {
                                    batterySuffix = "";
                                }
                                final StringBuilder sb = new StringBuilder();
                                sb.append(String.format(Locale.US, "%.1f\u00b0C", batteryTemperature));
                                sb.append(batterySuffix);
                                batteryText = sb.toString();
                            }
                            else {
                                batteryText = "N/A";
                            }
                            String ramSummary;
                            // With a known system total both figures are shown, for example "512
                            // MB (App) / 7820 MB (Total)"; otherwise the app figure alone, or N/A.
                            if (totalRamMb > 0) {
                                ramSummary = String.format(Locale.US, "%d MB (App) / %d MB (Total)", appRamMb, totalRamMb);
                            }
                            else if (appRamMb > 0) {
                                final StringBuilder sb = new StringBuilder();
                                sb.append(appRamMb);
                                sb.append(" MB");
                                ramSummary = sb.toString();
                            }
                            else {
                                ramSummary = "N/A";
                            }
                            String socText;
                            if (thermal > 0.0f) {
                                socText = String.format(Locale.US, "%.0f\u00b0C", thermal);
                            }
                            else {
                                socText = "N/A";
                            }
                            final TextView expandedText = activity.hudDetailText;
                            // hudDetailText is lateinit, and an unset view throws only while the
                            // panel is expanded.
                            if (expandedText != null) {
                                final StringBuilder builder = new StringBuilder();
                                builder.append("FPS / FRAME TIME\n");
                                final Locale us = Locale.US;
                                builder.append(String.format(us, "  \u25b6 %d FPS   (%.1f ms)\n", fps, frameTime));
                                builder.append(String.format(us, "  Presented: %,d frames\n\n", presentedFrames));
                                builder.append("CPU & SYSTEM\n");
                                builder.append("  Utilization: ");
                                builder.append(cpuText);
                                builder.append(" (");
                                builder.append(Runtime.getRuntime().availableProcessors());
                                builder.append(" Cores)\n");
                                builder.append("  SoC/Thermal: ");
                                builder.append(socText);
                                builder.append("  \u00b7  Battery: ");
                                builder.append(batteryText);
                                builder.append("\n\n");
                                builder.append("GPU & VULKAN\n");
                                builder.append("  Device: ");
                                builder.append(device);
                                builder.append("\n");
                                builder.append("  Backend: ");
                                builder.append(backend);
                                builder.append("\n");
                                builder.append("  Textures: ");
                                builder.append(textureMb);
                                builder.append(" MB  \u00b7  ");
                                builder.append(decompression);
                                builder.append("\n");
                                // When prewarming ran, the prewarm line ends with a blank line.
                                // Otherwise a single newline still leaves the blank line before
                                // the MEMORY section, so the layout stays the same.
                                if (prewarmTotal > 0) {
                                    builder.append("  Prewarm: ");
                                    builder.append(prewarmDone);
                                    builder.append(" / ");
                                    builder.append(prewarmTotal);
                                    builder.append(" (");
                                    builder.append(prewarmDone * 100 / prewarmTotal);
                                    builder.append("%)  \u00b7  Last: ");
                                    builder.append(prewarmLastMs);
                                    builder.append("ms\n\n");
                                }
                                else {
                                    builder.append("\n");
                                }
                                builder.append("MEMORY & VIEWPORT\n");
                                builder.append("  App / System Total RAM: ");
                                builder.append(ramSummary);
                                builder.append("\n");
                                builder.append("  Internal Render: ");
                                builder.append(renderWidth);
                                builder.append("\u00d7");
                                builder.append(renderHeight);
                                builder.append("  \u2022  Refresh: ");
                                // The refresh rate comes from the activity's display helper and is
                                // rounded to whole Hz.
                                builder.append(MathKt.roundToInt(GameActivity.refreshRateOf(activity)));
                                builder.append(" Hz\n");
                                expandedText.setText(builder.toString());
                            }
                            else {
                                Intrinsics.throwUninitializedPropertyAccessException("hudDetailText");
                                throw null;
                            }
                        }
                    }
                }
                // Reached after every normal pass, including skipped ones, so the HUD refreshes
                // every 500 ms as long as no exception escapes.
                activity.mainHandler.postDelayed(this, 500L);
                return;
            }
            case 1: {
                // Capture tick: while recording is false it returns without reposting, which ends
                // the loop; sampleStats runs first on every tick of the loop.
                if (((CaptureSession)target).recording) {
                    ((CaptureSession)target).sampleStats();
                    final CaptureSession session = (CaptureSession)target;
                    final SurfaceView surfaceView = session.surfaceView;
                    // saving acts as a gate: while a frame copy is pending, later ticks skip
                    // capturing but still update the overlay and repost.
                    if (surfaceView != null && !session.getSaving()) {
                        // No copy is attempted before the surface has been laid out or while no
                        // capture folder is set.
                        if (surfaceView.getWidth() > 0 && surfaceView.getHeight() > 0 && session.getCaptureFolder() != null) {
                            // saving is raised before the asynchronous copy starts, so a second
                            // tick cannot start a copy on top of it.
                            session.setSaving(true);
                            // The frame's time is taken in elapsedRealtime milliseconds since the
                            // session's startTime.
                            final long elapsed = SystemClock.elapsedRealtime() - session.startTime;
                            final int frameIndex = session.getFrameCount();
                            // The counter is bumped before the copy, so each request gets its own
                            // index even if the copy later fails.
                            session.setFrameCount(frameIndex + 1);
                            final File captureFolder = session.getCaptureFolder();
                            if (captureFolder != null) {
                                final File framesDir = new File(captureFolder, "frames");
                                try {
                                    // Frames are taken at a quarter of the surface size, so a
                                    // 1080×2400 surface yields 270×600. A side under 4 px gives 0,
                                    // and createBitmap then throws, which the catch below handles.
                                    final Bitmap bitmap = Bitmap.createBitmap(surfaceView.getWidth() / 4, surfaceView.getHeight() / 4, Bitmap.Config.ARGB_8888);
                                    Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
                                    // The copy result is delivered on the session handler to a
                                    // listener that gets the index, the timestamp, the bitmap and
                                    // the frames directory.
                                    PixelCopy.request(surfaceView, bitmap, new PixelCopyListener(frameIndex, elapsed, session, bitmap, framesDir), session.handler);
                                }
                                catch (final Throwable e) {
                                    // If the copy cannot start, saving is cleared so the next tick
                                    // can try again.
                                    session.setSaving(false);
                                }
                            }
                            else {
                                // Reached only if the capture folder turns null between the two
                                // reads; the tick then throws and nothing is reposted.
                                Intrinsics.throwUninitializedPropertyAccessException("folder");
                                throw null;
                            }
                        }
                    }
                    // The overlay callback is optional and gets the elapsed whole seconds: 12 750
                    // ms since start passes 12.
                    final Function1 onTick = ((CaptureSession)target).getOverlay();
                    if (onTick != null) {
                        onTick.invoke((int)((SystemClock.elapsedRealtime() - ((CaptureSession)target).startTime) / 1000L));
                    }
                    ((CaptureSession)target).handler.postDelayed(this, 500L);
                }
                return;
            }
            case 0: {
                // Auto-scroll tick: it reposts itself on every animation frame through the target
                // view until stopped, and returns at once while animating is false.
                final ListViewAutoScrollState helper = (ListViewAutoScrollState)target;
                if (!helper.animating) {
                    return;
                }
                // The scroller holds the timing state (start, stop, last tick) shared between
                // ticks.
                final ClampedScroller scroller = helper.scroller;
                // The first tick after needsReset is raised stamps the start and last-tick times with now.
                // It also sets stopTime to -1, which means no stop time until something sets one.
                if (helper.needsReset) {
                    helper.needsReset = false;
                    final long startTime = AnimationUtils.currentAnimationTimeMillis();
                    scroller.startTime = startTime;
                    scroller.stopTime = -1L;
                    scroller.deltaTime = startTime;
                    scroller.stopValue = 0.5f;
                }
                // The loop ends once a stop time is set and more than effectiveRampDown ms have passed since it,
                // or when shouldAnimate() returns false. animating is cleared so later runs return at once.
                if ((scroller.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.effectiveRampDown) || !helper.shouldAnimate()) {
                    helper.animating = false;
                    return;
                }
                // helper.target is the view used both for the cancel event and for reposting this
                // Runnable; the list field is what scrolls.
                final View targetView = helper.target;
                // Sends one ACTION_CANCEL (action 3) so the view drops any touch it is tracking. needsCancel
                // is cleared, so the cancel goes out once per raise of needsCancel.
                if (helper.needsCancel) {
                    helper.needsCancel = false;
                    final long now = SystemClock.uptimeMillis();
                    final MotionEvent cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                    targetView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                // deltaTime is set on the first tick after needsReset is raised. A zero here means no start time
                // was recorded, so the tick throws rather than scroll by an undefined delta.
                if (scroller.deltaTime != 0L) {
                    final long now = AnimationUtils.currentAnimationTimeMillis();
                    // The scroller's value for the current time drives the speed factor below; its
                    // range is set by ClampedScroller.
                    final float interpolation = scroller.getValueAt(now);
                    final long lastTime = scroller.deltaTime;
                    // deltaTime moves to now, so the next tick measures only the time since this one.
                    scroller.deltaTime = now;
                    // The factor 4v - 4v² is 0 at v = 0 and v = 1 and peaks at 1.0 for v = 0.5.
                    // For example, 16 ms since the last tick with v = 0.5 scrolls 16 × 1.0 × targetVelocityY
                    // pixels, truncated to int.
                    helper.list.scrollListBy((int)((now - lastTime) * (interpolation * -4.0f * interpolation + interpolation * 4.0f) * scroller.targetVelocityY));
                    // The repost is tied to the view's animation frames, so ticks follow display
                    // refresh rather than a fixed delay.
                    targetView.postOnAnimation(this);
                    return;
                }
                // Thrown while animating with no recorded start time; the loop ends there.
                throw new RuntimeException("Cannot compute scroll delta before calling start()");
            }
        }
    }
}
