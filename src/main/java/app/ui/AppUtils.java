/*
 * Static helpers for the app's UI. They rate the device as a QualityLevel from the GPU renderer
 * name, CPU sysfs data and total memory, then turn that rating into stored graphics presets. They
 * also build and reload the on-screen control layout, and back up, restore, zip and share files.
 * detectDeviceTier feeds ensurePreset and applyTierPreset, which write through SettingsStore and
 * its SharedPreferences, while refreshControls and markCustom keep overlay widgets and the preset
 * name in step. Archives from zipSaves hold entries under "saves/", the only layout restoreSaves
 * accepts. Most helpers absorb failures and fall back to empty strings, zero, defaults or false,
 * while restoreSaves and zipSaves rethrow errors unchecked.
 */
package app.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;

import com.teltevo.recomp.R;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Ref;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Holds only static members; being abstract, it cannot be instantiated directly.
 */
public abstract class AppUtils {
    /**
     * The two external-storage permission names, read then write.
     */
    public static final String[] STORAGE_PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Rates GPU, CPU and memory separately and returns the lowest of the three in QualityLevel
     * declaration order, together with the collected specs and a reason string. The renderer name
     * is taken from prefs when the stored build fingerprint matches the current one, so a build
     * change forces a fresh EGL probe.
     */
    public static TierResult detectDeviceTier(Context context, SettingsStore prefs) {
        String fingerprint = Build.FINGERPRINT;
        String cachedName = null;
        String storedFingerprint = prefs.prefs.getString("gpuNameBuild", null);
        if (Objects.equals(storedFingerprint, fingerprint)) {
            cachedName = prefs.prefs.getString("gpuName", null);
        }
        String renderer = cachedName;
        if (renderer == null) {
            try {
                // Any failure in the EGL probe leaves an empty name, which later falls through to
                // the unknown-GPU rating.
                renderer = readGlRenderer();
            } catch (Throwable th) {
                renderer = "";
            }

            // Only a non-empty name is cached, so a failed probe is retried on the next call
            // instead of being remembered.
            if (renderer.length() > 0) {
                prefs.prefs.edit().putString("gpuNameBuild", fingerprint).putString("gpuName", renderer).apply();
            }
        }
        // SOC_MODEL exists from API 31; older releases fall back to the hardware name.
        String soc = Build.VERSION.SDK_INT >= 31 ? Build.SOC_MODEL : Build.HARDWARE;
        Object systemService = context.getSystemService("activity");
        ActivityManager manager = systemService instanceof ActivityManager ? (ActivityManager) systemService : null;
        // Stays 0 when the activity service is missing, and a 0 later rates memory HIGH rather
        // than LOW.
        long memoryMb = 0;
        if (manager != null) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(info);
            // totalMem is in bytes; dividing by 1048576 truncates to whole MiB, e.g. 5,905,580,032
            // bytes gives 5632.
            memoryMb = info.totalMem / 1048576;
        }
        int cores = Runtime.getRuntime().availableProcessors();
        int coreCount = cores;
        // Guards against a zero count so the per-core lists below are never empty and maxOrThrow
        // has a value.
        if (coreCount < 1) {
            coreCount = 1;
        }
        ArrayList<Long> capacities = new ArrayList<>(coreCount);
        for (Number cpu : RangesKt.until(0, coreCount)) {
            int cpuIndex = cpu.intValue();
            // Unreadable nodes give 0 through readCpuLong, so a device without cpu_capacity yields
            // a list of zeros.
            capacities.add(Long.valueOf(readCpuLong(cpuIndex, "cpu_capacity")));
        }

        // Without capacity data the core count stands unless the max frequencies tell more
        int fastCores = coreCount;
        boolean hasCapacity = false;
        // Capacity data counts only when at least one core reports a positive value.
        if (!capacities.isEmpty()) {
            Iterator<Long> it = capacities.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                if (it.next().longValue() > 0) {
                    hasCapacity = true;
                    break;
                }
            }
        }

        if (hasCapacity) {
            long maxCapacity = ((Number) CollectionsKt.maxOrThrow(capacities)).longValue();
            int fastCount = 0;
            for (long capacity : capacities) {
                // A core is fast when its capacity reaches 60% of the largest, using integer
                // division: capacities 1024, 1024, 400, 400 give a threshold of 614 and two fast
                // cores. The overflow branch only fires if the count wraps past Integer.MAX_VALUE.
                if (capacity >= (6 * maxCapacity) / 10 && (fastCount = fastCount + 1) < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }

            fastCores = fastCount;
        } else {
            ArrayList<Long> freqList = new ArrayList<>(coreCount);
            for (Number cpu : RangesKt.until(0, coreCount)) {
                int cpuIndex = cpu.intValue();
                freqList.add(Long.valueOf(readCpuLong(cpuIndex, "cpufreq/cpuinfo_max_freq")));
            }
            // The list has at least one entry; when every reading is 0 the block below is skipped
            // and fastCores keeps the core count.
            long maxFreq = ((Number) CollectionsKt.maxOrThrow(freqList)).longValue();
            if (maxFreq > 0) {
                int fastCount = 0;
                for (long freq : freqList) {
                    // The frequency fallback uses 85% instead: maximums of 2,800,000 and 1,800,000
                    // kHz give a 2,380,000 threshold, so only cores in the first group count.
                    if (freq >= (85 * maxFreq) / 100 && (fastCount = fastCount + 1) < 0) {
                        throw new ArithmeticException("Count overflow has happened.");
                    }
                }

                fastCores = fastCount;
            }
        }

        // The fastest frequency comes from a second pass that re-reads each core's
        // cpuinfo_max_freq, since freqList exists only on the fallback path.
        int cpuCount = Runtime.getRuntime().availableProcessors();
        Iterator<Integer> cpuIds = RangesKt.until(0, cpuCount < 1 ? 1 : cpuCount).iterator();
        if (!cpuIds.hasNext()) {
            throw new NoSuchElementException();
        }
        int firstId = cpuIds.next().intValue();
        long fastestFreq = readCpuLong(firstId, "cpufreq/cpuinfo_max_freq");
        while (cpuIds.hasNext()) {
            int nextId = cpuIds.next().intValue();
            long nextFreq = readCpuLong(nextId, "cpufreq/cpuinfo_max_freq");
            if (fastestFreq < nextFreq) {
                fastestFreq = nextFreq;
            }
        }

        // cpuinfo_max_freq is in kHz, so 2,841,600 becomes 2841 MHz; 0 stays 0 when nothing could
        // be read.
        int fastMhz = (int) (fastestFreq / 1000);
        DeviceSpecs specs = new DeviceSpecs(renderer, soc, memoryMb, fastCores, fastMhz);
        String lower = renderer.toLowerCase(Locale.ROOT);
        // First renderer family: three digits after its name, with any non-digits allowed in
        // between, searched in the lowercased renderer string.
        Pattern adrenoPattern = Pattern.compile("adreno[^0-9]*(\\d{3})");
        Matcher adrenoMatcher = adrenoPattern.matcher(lower);
        // java.util.regex only tests for a hit; the Kotlin Regex built from the same pattern
        // supplies groupValues, whose index 1 is the model number.
        MatchResult adrenoMatch = adrenoMatcher.find(0) ? new Regex(adrenoPattern.pattern()).find(lower, 0) : null;
        String adrenoDigits = null;
        QualityLevel cpuRating;
        if (adrenoMatch != null) {
            adrenoDigits = adrenoMatch.getGroupValues().get(1);
        }
        String adrenoStr = adrenoDigits;
        QualityLevel gpuTier;
        if (adrenoStr != null) {
            // Model bands, traced: 740 is HIGH, 720 falls in 710–729 and is MEDIUM, 660 in 650–709
            // is HIGH, 645 is MEDIUM, and anything under 640 is LOW.
            int model = Integer.parseInt(adrenoStr);
            if (model >= 730) {
                gpuTier = QualityLevel.HIGH;
            } else if (model < 710) {
                if (model >= 650) {
                    gpuTier = QualityLevel.HIGH;
                } else if (model >= 640) {
                    gpuTier = QualityLevel.MEDIUM;
                } else {
                    gpuTier = QualityLevel.LOW;
                }
            } else {
                gpuTier = QualityLevel.MEDIUM;
            }
        } else if (StringsKt.contains(lower, "immortalis", false) || StringsKt.contains(lower, "xclipse", false)) {
            gpuTier = QualityLevel.HIGH;
        } else {
            // Second family: a two- or three-digit model after its prefix.
            Pattern maliPattern = Pattern.compile("mali-g(\\d{2,3})");
            Matcher maliMatcher = maliPattern.matcher(lower);
            MatchResult maliMatch = maliMatcher.find(0) ? new Regex(maliPattern.pattern()).find(lower, 0) : null;
            String maliDigits = null;
            if (maliMatch != null) {
                maliDigits = maliMatch.getGroupValues().get(1);
            }
            String maliStr = maliDigits;
            if (maliStr != null) {
                int maliModel = Integer.parseInt(maliStr);
                // A core-count suffix may appear as mc or mp followed by digits; only the first
                // occurrence anywhere in the string is used.
                Pattern coresPattern = Pattern.compile("mc(\\d+)|mp(\\d+)");
                Matcher coresMatcher = coresPattern.matcher(lower);
                MatchResult coresMatch = coresMatcher.find(0) ? new Regex(coresPattern.pattern()).find(lower, 0) : null;
                // maliCores holds the number after mc or mp, and stays 0 when the name has none.
                int maliCores = 0;
                if (coresMatch != null) {
                    // Group 0 is the whole match and is dropped; in Kotlin groupValues an
                    // unmatched alternative is an empty string, so the first non-empty group is
                    // whichever of mc or mp matched.
                    Iterator groups = CollectionsKt.drop(coresMatch.getGroupValues(), 1).iterator();
                    Object found = null;
                    while (true) {
                        if (!groups.hasNext()) {
                            break;
                        }
                        Object group = groups.next();
                        if (((String) group).length() > 0) {
                            found = group;
                            break;
                        }
                    }
                    String coresStr = (String) found;
                    if (coresStr != null) {
                        maliCores = Integer.parseInt(coresStr);
                    }
                }

                // Bands for this family: 710 and up is HIGH; 610–699, 77–99 and 68 are MEDIUM; 76
                // is MEDIUM only with 5 or more cores, so a 76 with 4 cores or no suffix is LOW;
                // 700–709 and all other values are LOW.
                if (maliModel >= 710) {
                    gpuTier = QualityLevel.HIGH;
                } else if ((610 <= maliModel && maliModel < 700) || ((77 <= maliModel && maliModel < 100) || maliModel == 68 || (maliModel == 76 && maliCores >= 5))) {
                    gpuTier = QualityLevel.MEDIUM;
                } else {
                    gpuTier = QualityLevel.LOW;
                }
            } else if (StringsKt.contains(lower, "powervr", false)) {
                gpuTier = QualityLevel.LOW;
            } else {
                gpuTier = null;
            }
        }
        QualityLevel tableGpuTier = gpuTier;
        int fastCoreCount = specs.fastCores;
        int mhz = specs.fastestMHz;
        // A readable top clock under 2000 MHz is LOW; otherwise one or two fast cores is MEDIUM;
        // everything else, including an unreadable clock of 0, is HIGH. E.g. 2841 MHz with 2 fast
        // cores gives MEDIUM.
        if (1 <= mhz && mhz < 2000) {
            cpuRating = QualityLevel.LOW;
        } else if (1 <= fastCoreCount && fastCoreCount < 3) {
            cpuRating = QualityLevel.MEDIUM;
        } else {
            cpuRating = QualityLevel.HIGH;
        }
        QualityLevel cpuTier = cpuRating;
        long totalMB = specs.totalMemoryMB;
        // Memory bands: 1–3199 MB LOW, 3200–4599 MEDIUM, 4600 and up HIGH, and 0 (unknown) is also
        // HIGH; 5632 MB rates HIGH.
        QualityLevel memoryTier = 1 <= totalMB && totalMB < 3200 ? QualityLevel.LOW : (1 > totalMB || totalMB >= 4600) ? QualityLevel.HIGH : QualityLevel.MEDIUM;
        // An unrecognised renderer counts as MEDIUM for the comparison but stays null in
        // tableGpuTier for the reason.
        QualityLevel ratedGpuTier = tableGpuTier != null ? tableGpuTier : QualityLevel.MEDIUM;
        // Takes the minimum by enum order; the <= tests let CPU replace an equal memory tier and
        // GPU replace an equal CPU or memory tier.
        QualityLevel bottleneck = memoryTier;
        if (((Comparable) cpuTier).compareTo(bottleneck) <= 0) {
            bottleneck = cpuTier;
        }
        if (((Comparable) ratedGpuTier).compareTo(bottleneck) <= 0) {
            bottleneck = ratedGpuTier;
        }
        String reason;
        // The reason compares values, not which branch won: whenever the GPU tier equals the
        // minimum, GPU is named, e.g. GPU MEDIUM, CPU MEDIUM and memory HIGH reports GPU.
        if (bottleneck == ratedGpuTier && tableGpuTier == null) {
            reason = "GPU not in the table";
        } else if (bottleneck == ratedGpuTier) {
            reason = "GPU";
        } else if (bottleneck == cpuTier) {
            reason = "CPU, " + fastCoreCount + " fast cores";
        } else {
            reason = "memory";
        }
        return new TierResult(bottleneck, specs, reason);
    }

    /**
     * Reads one sysfs node under /sys/devices/system/cpu/cpuN and parses its trimmed text as a
     * long; a missing file, a read error or non-numeric text gives 0, which callers treat as
     * unknown.
     */
    public static long readCpuLong(int cpu, String node) {
        long value = 0;
        try {
            File file = new File("/sys/devices/system/cpu/cpu" + cpu + "/" + node);
            String raw = StringsKt.trim(FilesKt.readText(file, Charsets.UTF_8)).toString();
            value = Long.parseLong(raw);
        } catch (Throwable th) {
            // Ignore
        }
        return value;
    }

    /**
     * Builds the default fourteen-control layout in dp space; sizes below 320x240 are raised for
     * positioning only, while the returned layout keeps the sizes passed in.
     */
    public static ControlLayout createControlLayout(float screenWidth, float screenHeight) {
        float w = Math.max(screenWidth, 320.0f);
        float h = Math.max(screenHeight, 240.0f);
        float midX = w / 2.0f;
        // After the label come the x and y offsets in dp (negatives count from the right or
        // bottom), size, default alpha and flags; flag 512 forces alpha 0.45 and 1024 makes the
        // control a toggle.
        ControlElement leftStick = createControlElement(w, h, "stick", ControlKind.STICK, 0, "LS", 95.0f, -95.0f, 150.0f, 0.4f, 1024);
        ControlElement aButton = createControlElement(w, h, "a", ControlKind.BUTTON, 4096, "A", -110.0f, -52.0f, 68.0f, 0.0f, 1536);
        ControlElement bButton = createControlElement(w, h, "b", ControlKind.BUTTON, 8192, "B", -52.0f, -110.0f, 68.0f, 0.0f, 1536);
        ControlElement xButton = createControlElement(w, h, "x", ControlKind.BUTTON, 16384, "X", -168.0f, -110.0f, 68.0f, 0.0f, 1536);
        ControlElement yButton = createControlElement(w, h, "y", ControlKind.BUTTON, 32768, "Y", -110.0f, -168.0f, 68.0f, 0.0f, 1536);
        ControlElement ltButton = createControlElement(w, h, "lt", ControlKind.TRIGGER, 0, "LT", 44.0f, 76.0f, 56.0f, 0.0f, 1536);
        ControlElement lbButton = createControlElement(w, h, "lb", ControlKind.BUTTON, 256, "LB", 110.0f, 76.0f, 56.0f, 0.0f, 1536);
        ControlElement rbButton = createControlElement(w, h, "rb", ControlKind.BUTTON, 512, "RB", -110.0f, 76.0f, 56.0f, 0.0f, 1536);
        ControlElement rtButton = createControlElement(w, h, "rt", ControlKind.TRIGGER, 1, "RT", -44.0f, 76.0f, 56.0f, 0.0f, 1536);
        ControlElement rightStick = createControlElement(w, h, "right_stick", ControlKind.STICK, 1, "RS", -250.0f, -170.0f, 100.0f, 0.4f, 1024);
        ControlElement l3Button = createControlElement(w, h, "l3", ControlKind.BUTTON, 64, "L3", 200.0f, -40.0f, 52.0f, 0.0f, 512);
        ControlElement r3Button = createControlElement(w, h, "r3", ControlKind.BUTTON, 128, "R3", -320.0f, -45.0f, 52.0f, 0.0f, 512);
        // START and SELECT sit relative to the horizontal centre: with w = 800, START's x is 460
        // dp, a fraction of 0.575.
        ControlElement startButton = createControlElement(w, h, "start", ControlKind.BUTTON, 16, "START", midX + 60.0f, 37.0f, 54.0f, 0.75f, 1024);
        ControlElement selectButton = createControlElement(w, h, "back", ControlKind.BUTTON, 32, "SELECT", midX - 40.0f, 37.0f, 54.0f, 0.75f, 1024);
        ControlElement[] elements = {leftStick, aButton, bButton, xButton, yButton, ltButton, lbButton, rbButton, rtButton, rightStick, l3Button, r3Button, startButton, selectButton};
        List<ControlElement> list = CollectionsKt.listOf(elements);
        // Copied into a new ArrayList so the layout holds an ArrayList.
        return new ControlLayout(new ArrayList(list), screenWidth, screenHeight);
    }

    /**
     * Converts dp offsets into screen fractions; the two flag bits checked here choose alpha and
     * toggle, and gamepadButton passes through unchanged.
     */
    public static ControlElement createControlElement(float screenWidth, float screenHeight, String id, ControlKind kind, int gamepadButton, String label, float rawX, float rawY, float sizeDp, float defaultAlpha, int flags) {
        // Bit 512 overrides the given default alpha, so l3 and r3 end up at 0.45 although 0 is
        // passed.
        float alpha = (flags & 512) != 0 ? 0.45f : defaultAlpha;
        boolean toggle = (flags & 1024) != 0;
        // Negative positions are measured from the right or bottom edge
        float xFrac = (rawX >= 0.0f ? rawX : screenWidth + rawX) / screenWidth;
        // Example: A with w = 800, h = 400 and offsets -110, -52 gives xFrac (800 - 110) / 800 =
        // 0.8625 and yFrac 348 / 400 = 0.87.
        float yFrac = (rawY >= 0.0f ? rawY : screenHeight + rawY) / screenHeight;
        return new ControlElement(id, kind, gamepadButton, label, xFrac, yFrac, sizeDp, alpha, toggle);
    }

    /**
     * Creates a 13sp label with a top padding of 10 dp converted to pixels.
     */
    public static final TextView createLabel(Activity activity, float density, String text) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextSize(13.0f);
        textView.setPadding(0, scaledPixels(10, density), 0, 0);
        return textView;
    }

    /**
     * Creates a switch with 6 dp of padding on both top and bottom.
     */
    public static final SwitchCompat createSwitch(Activity activity, float density, String text) {
        SwitchCompat switchView = new SwitchCompat(activity, null);
        switchView.setText(text);
        switchView.setPadding(0, scaledPixels(6, density), 0, scaledPixels(6, density));
        return switchView;
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5, which rounds to 28.
     */
    public static final int scaledPixels(int dp, float density) {
        return MathKt.roundToInt(dp * density);
    }

    /**
     * Pushes every OverlaySettings value into the given widgets; tiers and tierButtons are matched
     * by index, so tierButtons needs at least as many entries as tiers.
     */
    public static final void refreshControls(TextView sceneLabel, Activity activity, OverlaySettings settings, TextView fpsLabel, TextView renderScaleLabel, SeekBar renderSeekBar, SeekBar sceneSeekBar, SeekBar fpsSeekBar, SwitchCompat multisamplingSwitch, SwitchCompat fsrSwitch, SwitchCompat heatScaleSwitch, SwitchCompat crowdSwitch, SwitchCompat lowMemorySwitch, QualityLevel[] tiers, ArrayList tierButtons) {
        sceneLabel.setText(activity.getString(R.string.overlay_scale_fmt, settings.sceneScale));
        fpsLabel.setText(activity.getString(R.string.overlay_opacity_fmt, settings.fpsLimit));
        renderScaleLabel.setText(activity.getString(R.string.overlay_show_fmt, settings.renderScale));
        // SeekBars start at 0 while the values do not. renderScale starts at 1, sceneScale maps (sceneScale - 50)
        // / 5 so 100 gives 10, and fpsLimit maps (fpsLimit - 30) / 5 so 80 gives 10.
        renderSeekBar.setProgress(settings.renderScale - 1);
        // Scene scaling can only be adjusted while renderScale is 1.
        sceneSeekBar.setEnabled(settings.renderScale == 1);
        sceneSeekBar.setProgress((settings.sceneScale - 50) / 5);
        fpsSeekBar.setProgress((settings.fpsLimit - 30) / 5);
        multisamplingSwitch.setChecked(settings.multisampling);
        fsrSwitch.setChecked(settings.fsr);
        heatScaleSwitch.setChecked(settings.heatScale);
        crowdSwitch.setChecked(settings.crowd);
        lowMemorySwitch.setChecked(settings.lowMemory);
        int i = 0;
        for (QualityLevel tier : tiers) {
            RadioButton button = (RadioButton) tierButtons.get(i);
            // A tier button is checked only when the stored preset name equals the constant's
            // name, so CUSTOM or an empty name leaves all of them unchecked.
            button.setChecked(Objects.equals(settings.performancePreset, tier.name()));
            i++;
        }
    }

    public static final void markCustom(Ref.BooleanRef updating, OverlaySettings settings, ArrayList presetButtons) {
        // Returns unchanged while updating.element is set; otherwise any change marks the preset
        // CUSTOM and clears every tier button.
        if (updating.element) {
            return;
        }
        // CUSTOM is the same marker ensurePreset writes for settings changed by hand.
        settings.performancePreset = "CUSTOM";
        Iterator it = presetButtons.iterator();
        while (it.hasNext()) {
            RadioButton radio = (RadioButton) it.next();
            radio.setChecked(false);
        }
    }

    /**
     * With style false, or for ids outside the switch such as l3 and r3, the element's own label
     * is returned; with style true the listed ids map to the alternative names.
     */
    public static String buttonLabel(ControlElement element, boolean style) {
        return !style ? element.label : switch (element.id) {
            case "start" -> "START";
            case "back" -> "SELECT";
            case "a" -> "CROSS";
            case "b" -> "CIRCLE";
            case "x" -> "SQUARE";
            case "y" -> "TRIANGLE";
            case "lb" -> "L1";
            case "rb" -> "R1";
            case "lt" -> "L2";
            case "rt" -> "R2";
            case "stick" -> "L";
            case "right_stick" -> "R";
            default -> element.label;
        };
    }

    /**
     * Builds the default layout for the landscape screen size in dp, then overlays saved
     * per-control values from controls.json in the app's files directory.
     */
    public static ControlLayout loadControlLayout(AppCompatActivity context) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int realWidth = metrics.widthPixels;
        int realHeight = metrics.heightPixels;
        // From API 30 the maximum window bounds are used, which include areas such as system bars;
        // any failure keeps the metrics values.
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                android.view.WindowManager windowManager = context.getSystemService(android.view.WindowManager.class);
                android.graphics.Rect bounds = windowManager.getMaximumWindowMetrics().getBounds();
                realWidth = bounds.width();
                realHeight = bounds.height();
            } catch (Throwable t) {
            }
        }

        // The longer side is always the width, so the layout is landscape whatever the current
        // orientation: 2400 by 1080 px at density 2.75 gives about 872.7 by 392.7 dp.
        float w = Math.max(realWidth, realHeight) / metrics.density;
        float h = Math.min(realWidth, realHeight) / metrics.density;
        ControlLayout layout = createControlLayout(w, h);
        File file = new File(context.getFilesDir(), "controls.json");
        if (!file.exists()) {
            return layout;
        }
        try {
            JSONObject json = new JSONObject(FilesKt.readText(file, Charsets.UTF_8));
            // Only files with version 6 or later are applied; a missing version counts as 1 and
            // falls through to deletion below.
            if (json.optInt("version", 1) >= 6) {
                JSONArray elements = json.optJSONArray("elements");
                if (elements == null) {
                    return layout;
                }
                int length = elements.length();
                for (int i = 0; i < length; i++) {
                    JSONObject saved = elements.optJSONObject(i);
                    if (saved == null) {
                        continue;
                    }
                    // Saved entries are matched by id; entries that are not objects or whose id is
                    // unknown are skipped, and missing keys keep the default value.
                    ControlElement control = layout.findElement(saved.optString("id"));
                    if (control != null) {
                        // Positions are clamped to 0.02–0.98 of the screen, size to 32–900 dp and
                        // alpha to 0.05–1, so a stored x of 1.5 lands at 0.98.
                        control.xFrac = RangesKt.coerceIn((float) saved.optDouble("x", control.xFrac), 0.02f, 0.98f);
                        control.yFrac = RangesKt.coerceIn((float) saved.optDouble("y", control.yFrac), 0.02f, 0.98f);
                        control.sizeDp = RangesKt.coerceIn((float) saved.optDouble("size", (double) control.sizeDp), 32.0f, 900.0f);
                        control.alpha = RangesKt.coerceIn((float) saved.optDouble("alpha", (double) control.alpha), 0.05f, 1.0f);
                        control.visible = saved.optBoolean("visible", control.visible);
                        control.toggle = saved.optBoolean("toggle", control.toggle);
                    }
                }
                return layout;
            }
        } catch (Throwable t) {
            // A parse error may leave the layout partly changed, so a fresh default layout is
            // returned instead.
            return createControlLayout(w, h);
        }
        // Layouts saved in an older format are dropped
        try {
            file.delete();
        } catch (Throwable t) {
            return layout;
        }
        return layout;
    }

    /**
     * Writes the tier's preset key by key, each with its own apply, then records the tier name as
     * the preset; heatScale is always turned on and loadScale off, whatever the tier.
     */
    public static void applyTierPreset(SettingsStore prefs, QualityLevel tier) {
        GraphicsPreset preset = presetForTier(tier);
        prefs.setSceneScale(preset.sceneScalePercent);
        SharedPreferences sp = prefs.prefs;
        sp.edit().putBoolean("multisampling", preset.multisampling).apply();
        sp.edit().putBoolean("fsr", preset.fsr).apply();
        prefs.setFpsLimit(preset.fpsLimit);
        sp.edit().putBoolean("lowMemory", preset.lowMemory).apply();
        sp.edit().putBoolean("heatScale", true).apply();
        sp.edit().putBoolean("loadScale", false).apply();
        prefs.setPerformancePreset(tier.name());
    }

    /**
     * Zips the current saves into save_backups under external files, or internal files when
     * external storage is unavailable, named by local time, then prunes that folder.
     */
    public static void autoBackupSaves(Context context, SettingsStore prefs) {
        File saves = savesDir(context, prefs);
        // Nothing is written when the saves folder holds no slot folders.
        if (listSaveSlots(saves).isEmpty()) {
            return;
        }
        File externalFilesDir = context.getExternalFilesDir(null);
        File baseDir = externalFilesDir == null ? context.getFilesDir() : externalFilesDir;
        File backupDir = new File(baseDir, "save_backups");
        backupDir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        File backup = new File(backupDir, "auto-" + stamp + ".zip");
        try (FileOutputStream out = new FileOutputStream(backup)) {
            // zipSaves closes the zip stream, which also closes out; a failure deletes the partial
            // archive and skips pruning.
            zipSaves(saves, out);
        } catch (Throwable e) {
            backup.delete();
            return;
        }
        // Only the first five backups in sort order are kept
        File externalDir = context.getExternalFilesDir(null);
        File backupRoot = externalDir == null ? context.getFilesDir() : externalDir;
        File[] backups = new File(backupRoot, "save_backups").listFiles(new ExtensionFilter(2));
        // listFiles gives null when the folder cannot be read; that becomes an empty list, so
        // nothing is deleted.
        Iterator iterator = CollectionsKt.drop(backups != null ? ArraysKt.sortedWith(backups, new FileNameComparator(6)) : CollectionsKt.emptyList(), 5).iterator();
        while (iterator.hasNext()) {
            ((File) iterator.next()).delete();
        }
    }

    /**
     * Deletes only the .zip files directly inside the captures folder; subfolders and other files
     * stay. The extension check is case-sensitive, and a name without a dot has an empty
     * extension.
     */
    public static void deleteCaptureZips(Context context) {
        File externalFilesDir = context.getExternalFilesDir(null);
        File[] files = new File(externalFilesDir == null ? context.getFilesDir() : externalFilesDir, "captures").listFiles();
        if (files == null) {
            files = new File[0];
        }
        ArrayList<File> zips = new ArrayList<>();
        for (File file : files) {
            if (file.isFile() && StringsKt.substringAfterLast(file.getName(), '.', "").equals("zip")) {
                zips.add(file);
            }
        }
        for (File file : zips) {
            file.delete();
        }
    }

    /**
     * Runs only while no preset name is stored; afterwards the preset is CUSTOM or a tier name, so
     * later calls return at once.
     */
    public static void ensurePreset(AppCompatActivity activity, SettingsStore prefs) {
        if (prefs.getPerformancePreset().length() > 0) {
            return;
        }
        // Settings changed by hand before presets existed count as a custom preset
        List keys = CollectionsKt.listOf(new String[]{"sceneScale", "multisampling", "fsr", "cap30", "fpsLimit", "lowMemory"});
        for (String key : (List<String>) keys) {
            if (prefs.prefs.contains(key)) {
                prefs.setPerformancePreset("CUSTOM");
                return;
            }
        }
        // With none of those keys stored, the preset comes from detectDeviceTier, which may probe
        // EGL on the calling thread.
        applyTierPreset(prefs, detectDeviceTier(activity, prefs).tier);
    }

    /**
     * Only directories count as slots, and the result holds names rather than files. A folder that
     * cannot be listed gives an empty list.
     */
    public static List listSaveSlots(File savesDir) {
        File[] files = savesDir.listFiles();
        if (files == null) {
            return CollectionsKt.emptyList();
        }
        ArrayList<File> slots = new ArrayList<>();
        for (File file : files) {
            // Folders ending in .bak (case-sensitive) are skipped, and the names are returned
            // sorted.
            if (file.isDirectory() && !StringsKt.endsWith(file.getName(), ".bak", false)) {
                slots.add(file);
            }
        }
        ArrayList<String> names = new ArrayList<>(slots.size());
        for (File slot : slots) {
            names.add(slot.getName());
        }
        return CollectionsKt.sorted(names);
    }

    /**
     * Chooses by the tier's declaration position, so the first three QualityLevel constants each
     * have a preset and any further constant throws NoWhenBranchMatchedException.
     */
    public static GraphicsPreset presetForTier(QualityLevel tier) {
        switch (tier.ordinal()) {
            case 0:
                return new GraphicsPreset(60, false, true, 30, true);
            case 1:
                return new GraphicsPreset(75, true, true, 60, false);
            case 2:
                return new GraphicsPreset(75, true, false, 60, false);
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Creates a throwaway OpenGL ES 2 context on a 1x1 pbuffer only to read GL_RENDERER, returning
     * an empty string at any failing step.
     */
    public static String readGlRenderer() {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (Objects.equals(display, EGL14.EGL_NO_DISPLAY)) {
            return "";
        }
        int[] version = new int[2];
        // If initialisation fails, the method returns before the try, so eglTerminate is not
        // called for that display.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            return "";
        }
        try {
            EGLConfig[] configs = new EGLConfig[1];
            int[] configCount = new int[1];
            int[] configAttributes = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
            // One config supporting ES2 and pbuffers is enough; a call that succeeds but finds
            // none is also treated as failure.
            if (!EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, configCount, 0)
                    || configCount[0] == 0) {
                return "";
            }
            EGLContext eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            if (Objects.equals(eglContext, EGL14.EGL_NO_CONTEXT)) {
                return "";
            }
            // A 1x1 offscreen surface is enough to make the context current
            EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                    new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
            String renderer = "";
            try {
                if (!EGL14.eglMakeCurrent(display, surface, surface, eglContext)) {
                    return "";
                }
                // glGetString needs a current context, which is why the pbuffer and context are
                // made current first.
                String glRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
                if (glRenderer != null) {
                    renderer = glRenderer;
                }
            } finally {
                // Unbinds before destroying surface and context, and the outer finally terminates
                // the display, so the early returns inside the try still release everything.
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                if (!Objects.equals(surface, EGL14.EGL_NO_SURFACE)) {
                    EGL14.eglDestroySurface(display, surface);
                }
                EGL14.eglDestroyContext(display, eglContext);
            }
            return renderer;
        } finally {
            EGL14.eglTerminate(display);
        }
    }

    // Returns at most the last maxBytes of the file as text, or "" when it cannot be read
    public static final String readFileTail(File file, int maxBytes) {
        try {
            long length = file.length();
            long limit = maxBytes;
            // Files no longer than the limit, including empty ones, are read whole.
            if (length <= limit) {
                return FilesKt.readText(file, Charsets.UTF_8);
            }
            try (FileInputStream in = new FileInputStream(file)) {
                // Skipping length minus maxBytes leaves just the tail: a 102,400-byte file with
                // maxBytes 16,384 skips 86,016 bytes and copies 16,384.
                in.skip(length - limit);
                // available() only sizes the initial buffer, with 8192 as the floor.
                ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(8192, in.available()));
                ByteStreamsKt.copyTo(in, out, 8192);
                return new String(out.toByteArray(), Charsets.UTF_8);
            }
        } catch (Throwable e) {
            return "";
        }
    }

    // Unpacks a backup made by zipSaves next to the saves folder, then swaps it in for the current saves
    public static int restoreSaves(File savesDir, InputStream input) {
        try {
            // Staging sits beside the saves folder so the final renames stay within one parent
            // folder.
            File parent = savesDir.getAbsoluteFile().getParentFile();
            if (parent == null) {
                throw new IllegalStateException("no folder above " + savesDir);
            }
            File staging = new File(parent, "saves.restoring");
            // Leftovers from an earlier run are removed before unpacking.
            FilesKt.deleteRecursively(staging);
            staging.mkdirs();
            try {
                BufferedInputStream buffered = input instanceof BufferedInputStream ? (BufferedInputStream) input
                        : new BufferedInputStream(input, 8192);
                int count = 0;
                // Closing the zip stream also closes input, so the caller's stream is closed when
                // this returns or throws.
                try (ZipInputStream zip = new ZipInputStream(buffered)) {
                    ZipEntry entry;
                    while ((entry = zip.getNextEntry()) != null) {
                        // Backslashes are normalised so archives using either separator pass the
                        // prefix test; any entry outside saves/ fails the whole restore.
                        String name = StringsKt.replace(entry.getName(), '\\', '/', false);
                        if (!StringsKt.startsWith(name, "saves/", false)) {
                            throw new IllegalArgumentException("not a save backup: " + name);
                        }
                        // The canonical target must lie inside the staging folder, so entries that
                        // reach outside it through .. or links are rejected before anything is
                        // written for them.
                        File target = new File(staging, StringsKt.removePrefix(name, "saves/")).getCanonicalFile();
                        if (!StringsKt.startsWith(target.getPath(), staging.getCanonicalPath() + File.separator, false)) {
                            throw new IllegalArgumentException("a path outside the saves: " + name);
                        }
                        if (entry.isDirectory()) {
                            target.mkdirs();
                            continue;
                        }
                        File targetParent = target.getParentFile();
                        if (targetParent != null) {
                            targetParent.mkdirs();
                        }
                        try (FileOutputStream out = new FileOutputStream(target)) {
                            ByteStreamsKt.copyTo(zip, out, 8192);
                        }
                        // Entry times of 0 or less mean unknown and leave the file's own time.
                        if (entry.getTime() > 0L) {
                            target.setLastModified(entry.getTime());
                        }
                        // Only file entries are counted; directory entries are created but not
                        // counted.
                        count++;
                    }
                }
                // An archive with only directory entries, or none at all, is refused here, before
                // the current saves are touched.
                if (count == 0) {
                    throw new IllegalArgumentException("the backup is empty");
                }
                File previous = null;
                // The current saves are renamed aside and kept, not deleted, with the local time
                // in the name.
                if (savesDir.exists()) {
                    String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
                    previous = new File(parent, "saves.before-restore-" + stamp);
                    if (!savesDir.renameTo(previous)) {
                        throw new IllegalStateException("could not move the current saves aside");
                    }
                }
                // If the swap fails, the old folder is renamed back so the saves folder is not
                // left missing.
                if (!staging.renameTo(savesDir)) {
                    if (previous != null) {
                        previous.renameTo(savesDir);
                    }
                    throw new IllegalStateException("could not put the restored saves in place");
                }
                return count;
            } finally {
                // After a successful swap the staging folder no longer exists, so this only cleans
                // up after failures.
                FilesKt.deleteRecursively(staging);
            }
        } catch (Throwable e) {
            // Checked exceptions such as IOException reach the caller unwrapped, though the method
            // declares none.
            throw sneakyThrow(e);
        }
    }

    /**
     * Puts saves in the folder that contains the configured game file; with no game path, or one
     * without a parent, it falls back to external files and then internal files.
     */
    public static File savesDir(Context context, SettingsStore prefs) {
        String path = prefs.getGameDirectory();
        File gameFile = path.length() == 0 ? null : new File(path);
        File baseDir = context.getExternalFilesDir(null);
        if (baseDir == null) {
            baseDir = context.getFilesDir();
        }
        if (gameFile != null) {
            File parent = gameFile.getParentFile();
            if (parent != null) {
                baseDir = parent;
            }
        }
        return new File(baseDir, "saves");
    }

    /**
     * Streams the file through SHA-256 in 1 MiB chunks, so large files are never held whole, and
     * joins the digest bytes with no separator, prefix or limit, each byte turned to text by
     * FileOrFormatFunction(5).
     */
    public static String sha256Hex(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[1048576];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
        }
        return ArraysKt.joinToString(digest.digest(), "", "", "", -1, "...", new FileOrFormatFunction(5));
    }

    /**
     * Zips the folder and offers the archive through a chooser; returns false when zipping fails
     * or the folder is not a directory, and true once the chooser is started.
     */
    public static boolean shareCapture(Context context, File folder) {
        File zip = null;
        try {
            zip = zipFolder(folder);
        } catch (Throwable e) {
        }
        if (zip == null) {
            return false;
        }
        // The authority is the package name plus .captures and must match a FileProvider whose
        // paths cover the zip; getUriForFile throws otherwise.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".captures", zip);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/zip");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, "PES17 capture " + folder.getName());
        // Grants the receiving app read access to the URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.capture_share_chooser));
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context needs NEW_TASK.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
        return true;
    }

    /**
     * Binary units: 1,572,864 gives 1.5 MB, 1536 gives 1 KB because the shift truncates, and
     * anything under 1024 is shown in bytes.
     */
    public static String formatSize(long size) {
        if (size >= 1048576L) {
            // Locale.US keeps a dot as the decimal mark.
            return String.format(Locale.US, "%.1f MB", size / 1048576.0);
        }
        if (size >= 1024L) {
            return String.format("%d KB", size >> 10);
        }
        return size + " B";
    }

    // Takes over the graphics settings passed along when the app restarts itself
    public static boolean applyRelaunchExtras(Intent intent, SettingsStore prefs) {
        // Acts only on intents carrying the relaunch flag; removing the flag means a second call
        // with the same intent returns false.
        if (intent == null || !intent.getBooleanExtra("pes17.relaunch", false)) {
            return false;
        }
        intent.removeExtra("pes17.relaunch");
        // Graphics values are applied only when gfx_scene is present; otherwise the flag is still
        // consumed and true returned.
        if (intent.hasExtra("gfx_scene")) {
            prefs.setSceneScale(intent.getIntExtra("gfx_scene", prefs.getSceneScale()));
            int renderScale = intent.getIntExtra("gfx_scale", prefs.getRenderScale());
            SharedPreferences sp = prefs.prefs;
            // Render scale is clamped to 1–3, so an extra of 5 stores 3; each missing extra keeps
            // the currently stored value.
            sp.edit().putInt("renderScale", RangesKt.coerceIn(renderScale, 1, 3)).apply();
            boolean multisampling = intent.getBooleanExtra("gfx_msaa", sp.getBoolean("multisampling", true));
            sp.edit().putBoolean("multisampling", multisampling).apply();
            boolean fsr = intent.getBooleanExtra("gfx_fsr", sp.getBoolean("fsr", false));
            sp.edit().putBoolean("fsr", fsr).apply();
            prefs.setFpsLimit(intent.getIntExtra("gfx_fps", prefs.getFpsLimit()));
            boolean heatScale = intent.getBooleanExtra("gfx_heat", prefs.isHeatScale());
            sp.edit().putBoolean("heatScale", heatScale).apply();
            boolean crowd = intent.getBooleanExtra("gfx_crowd", sp.getBoolean("crowd", true));
            sp.edit().putBoolean("crowd", crowd).apply();
            boolean lowMemory = intent.getBooleanExtra("gfx_lowmem", sp.getBoolean("lowMemory", false));
            sp.edit().putBoolean("lowMemory", lowMemory).apply();
            String preset = intent.getStringExtra("gfx_preset");
            // A missing preset extra writes the current preset back unchanged.
            prefs.setPerformancePreset(preset == null ? prefs.getPerformancePreset() : preset);
        }
        return true;
    }

    // Writes the save files below "saves/" into the zip and returns how many were written
    public static int zipSaves(File savesDir, OutputStream output) {
        try {
            // Closing the zip stream also closes output, so callers get a closed stream back.
            try (ZipOutputStream zip = new ZipOutputStream(output instanceof BufferedOutputStream
                    ? (BufferedOutputStream) output : new BufferedOutputStream(output, 8192))) {
                // Files are walked top-down and kept only when FileOrFormatFunction(7) accepts
                // them.
                Iterator files = SequencesKt.filter(FilesKt.walkTopDown(savesDir), new FileOrFormatFunction(7)).iterator();
                int count = 0;
                while (files.hasNext()) {
                    File file = (File) files.next();
                    File relative = new File(FilesKt.toRelativeString(file, savesDir));
                    char separatorChar = File.separatorChar;
                    // Entry paths always use '/', matching the saves/ prefix that restoreSaves
                    // demands; modification times are stored so restoreSaves can set them back.
                    String path = separatorChar != '/' ? StringsKt.replace(relative.getPath(), separatorChar, '/', false)
                            : relative.getPath();
                    ZipEntry entry = new ZipEntry("saves/" + path);
                    entry.setTime(file.lastModified());
                    zip.putNextEntry(entry);
                    try (FileInputStream in = new FileInputStream(file)) {
                        ByteStreamsKt.copyTo(in, zip, 8192);
                    }
                    zip.closeEntry();
                    count++;
                }
                return count;
            }
        } catch (Throwable e) {
            // Errors escape unchecked through sneakyThrow, which is why autoBackupSaves catches
            // Throwable around it.
            throw sneakyThrow(e);
        }
    }

    /**
     * Writes folder.zip beside the folder, replacing any file of that name, and returns it, or
     * returns null without writing when the argument is not a directory. Entries are prefixed with
     * the folder's name and filtered by FileOrFormatFunction(1).
     */
    public static File zipFolder(File folder) throws IOException {
        if (!folder.isDirectory()) {
            return null;
        }
        File zipFile = new File(folder.getParentFile(), folder.getName() + ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), 8192))) {
            Iterator files = SequencesKt.filter(FilesKt.walkTopDown(folder), new FileOrFormatFunction(1)).iterator();
            while (files.hasNext()) {
                File file = (File) files.next();
                String entryName = folder.getName() + "/" + new File(FilesKt.toRelativeString(file, folder)).getPath();
                zip.putNextEntry(new ZipEntry(entryName));
                try (FileInputStream in = new FileInputStream(file)) {
                    ByteStreamsKt.copyTo(in, zip, 8192);
                }
                zip.closeEntry();
            }
        }
        return zipFile;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e), and it never
        // returns.
        throw (T) thrown;
    }
}
