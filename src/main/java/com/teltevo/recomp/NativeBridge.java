/*
 * Holds the single gateway object to the native "pes17" library: its native methods, button bit
 * constants, the registered NativeListener and the library load state. load checks /proc/cpuinfo
 * for required ARM features before calling System.loadLibrary and records why loading failed in
 * loadError. noteInitFailure lets callers record a later failure the same way. The state is
 * static, so every caller shares one load flag, one error and one listener through INSTANCE.
 */
package com.teltevo.recomp;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import kotlin.io.FilesKt;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class NativeBridge {
    /**
     * Each button constant is a distinct power of two, so several fit in one int mask. For
     * example, UP | A is 1 | 4096 = 4097, and bits 1024 and 2048 are not assigned here.
     */
    public static final int BACK = 32;
    public static final int A = 4096;
    public static final int B = 8192;
    public static final int X = 16384;
    public static final int Y = 32768;
    public static final int DOWN = 2;
    public static final NativeBridge INSTANCE = new NativeBridge();
    public static final int L3 = 64;
    public static final int LB = 256;
    public static final int LEFT = 4;
    public static final int R3 = 128;
    public static final int RB = 512;
    public static final int RIGHT = 8;
    public static final int START = 16;
    public static final int UP = 1;
    /**
     * volatile makes a listener set on one thread visible to reads on any other thread without
     * locking.
     */
    private static volatile NativeListener listener;
    /**
     * Holds the most recent failure message and stays null until load or noteInitFailure sets it.
     */
    private static String loadError;
    private static boolean loaded;

    public final native void nativeCancelInstall();

    public final native String nativeDriverDescription();

    public final native String nativeEngineReport();

    public final native boolean nativeGameInstalled(String path);

    public final native boolean nativeInit(String filesDir, String cacheDir, String gameDir, String libDir, NativeListener nativeListener);

    public final native String nativeInstall(String source, String target);

    public final native String nativeInstallProgress(long[] progress);

    public final native boolean nativeIsRunning();

    public final native void nativeKeyboardResult(boolean accepted, String text);

    public final native String nativeLogTail();

    public final native void nativeLookDelta(float dx, float dy);

    public final native void nativeLookEnd();

    public final native void nativeLookSettings(float sensitivity, float deadzone, float acceleration, boolean invertY, float smoothing);

    public final native void nativePadConnected(int pad, boolean connected);

    public final native void nativePadEnabled(boolean enabled);

    public final native void nativePadState(int pad, int buttons, int leftTrigger, int rightTrigger, float leftX, float leftY, float rightX, float rightY);

    public final native String nativeRendererInfo();

    public final native void nativeRequestStop();

    public final native void nativeRestoreMemory();

    public final native void nativeRunConsoleCommand(String command);

    public final native void nativeSelectDriver(String driverDir, String library);

    public final native void nativeSetOption(String key, String value);

    public final native void nativeSetPaused(boolean paused);

    public final native void nativeSetRefreshRate(float refreshRate);

    public final native void nativeSetThermalStatus(int status);

    public final native boolean nativeStart(String path);

    public final native void nativeStats(float[] stats);

    public final native String nativeStatus();

    public final native void nativeSurfaceChanged(Object surface, int width, int height, float scale);

    public final native void nativeSurfaceDestroyed();

    public final native void nativeTouchState(int pointer, int action, int count, float x, float y, float x2, float y2);

    public final native void nativeTrimMemory(int level);

    private NativeBridge() {
    }

    public final NativeListener getListener() {
        return listener;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    /**
     * synchronized so that concurrent callers cannot load twice. After a success it returns true
     * at once. After a failure loaded stays false, so the next call repeats the CPU check and the
     * load attempt.
     */
    public final synchronized boolean load() {
        if (loaded) {
            return true;
        }
        // A missing feature stops before loadLibrary; for example, lacking "asimddp" yields "This
        // phone's CPU lacks dot product (ARMv8.2-A is required)".
        String missingCpuFeature = missingCpuFeature(new File("/proc/cpuinfo"));
        if (missingCpuFeature != null) {
            loadError = "This phone's CPU lacks " + missingCpuFeature + " (ARMv8.2-A is required)";
            return false;
        }
        try {
            System.loadLibrary("pes17");
            loaded = true;
            return true;
        } catch (Throwable error) {
            String message = error.getMessage();
            if (message == null) {
                message = error.toString();
            }
            loadError = message;
            return false;
        }
    }

    public final String loadError() {
        return loadError;
    }

    public final void noteInitFailure(String reason) {
        // Throws if reason is null, so this method never overwrites loadError with null.
        Intrinsics.checkNotNullParameter(reason, "reason");
        loadError = reason;
    }

    public final void setListener(NativeListener listener) {
        NativeBridge.listener = listener;
    }

    // Returns the description of the first required CPU feature absent from the
    // "Features" line of the cpuinfo file (/proc/cpuinfo), or null.
    final String missingCpuFeature(File cpuinfo) {
        try {
            // Reads the whole file, then scans for the first line starting with "Features",
            // matching case exactly.
            Iterator it = FilesKt.readLines(cpuinfo, Charsets.UTF_8).iterator();
            Object line;
            do {
                if (!it.hasNext()) {
                    line = null;
                    break;
                }
                line = it.next();
            } while (!StringsKt.startsWith((String) line, "Features", false));
            String featuresLine = (String) line;
            // With no "Features" line, no feature is reported missing.
            if (featuresLine == null) {
                return null;
            }
            // Takes the text after the first colon, or the whole line if there is no colon, and
            // trims it; for example, "Features : fp asimd atomics" becomes "fp asimd atomics".
            String features = StringsKt.trim(StringsKt.substringAfter(featuresLine, ':', featuresLine)).toString();
            if (features == null) {
                return null;
            }
            // Splitting on single spaces can add empty strings for repeated spaces, but these
            // match no required name.
            Set featureSet = CollectionsKt.toSet(StringsKt.split(features, new char[]{' '}, false, 0));
            // Checked in this order, so only the first absent feature is reported.
            Iterator required = CollectionsKt.listOf(new Pair[]{new Pair("atomics", "LSE atomics"), new Pair("asimddp", "dot product"), new Pair("fphp", "half-precision FP")}).iterator();
            Object missing;
            do {
                if (!required.hasNext()) {
                    missing = null;
                    break;
                }
                missing = required.next();
            } while (featureSet.contains(((Pair) missing).getFirst()));
            Pair missingFeature = (Pair) missing;
            if (missingFeature != null) {
                return (String) missingFeature.getSecond();
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }
}
