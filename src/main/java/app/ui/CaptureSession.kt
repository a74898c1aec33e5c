package app.ui

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.view.PixelCopy
import android.view.SurfaceView
import com.teltevo.recomp.NativeBridge.INSTANCE as NativeBridge
import perf.hud.HudTicker
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/** Told the seconds elapsed while a capture runs, to show them. */
typealias CaptureOverlay = (Int) -> Any?

/**
 * One capture session. Engine stats and device health are sampled while it
 * runs. They are then saved together with a screen shot, the logs and a
 * summary in a folder under captures/.
 */
class CaptureSession(
    @JvmField
    val activity: Activity,
    val prefs: SettingsStore,
) {
    /**
     * Main-thread handler: it runs the sampling ticker and receives the PixelCopy result, so the
     * shot's callback runs on the main thread.
     */
    @JvmField
    val handler  = Handler(Looper.getMainLooper())
    /**
     * getExternalFilesDir returns null when external storage is unavailable, so the app's internal
     * files folder is used instead.
     */
    @JvmField
    val captureDir: File = activity.getExternalFilesDir(null) ?: activity.filesDir

    @JvmField
    @Volatile var recording = false
    @JvmField
    var startTime = 0L
    var startWallTime = 0L
    // Length of game.log when the capture began.
    @JvmField
    var logOffset = 0L
    var captureFolder: File? = null
    @JvmField
    var surfaceView: SurfaceView? = null
    var frameCount = 0
    @Volatile var saving = false
    var overlay: CaptureOverlay? = null
    /**
     * Nine columns; sampleStats appends each row's fields in exactly this order.
     */
    val log = StringBuilder("t_ms,fps,frame_ms,texture_mb,width,height,battery_c,thermal,ram_free_mb\n")
    /**
     * MAX_VALUE means no positive fps has been seen; the summary prints 0 in that case.
     */
    @JvmField
    var minFps = Float.MAX_VALUE
    @JvmField
    var maxFps = 0f
    var fpsSum = 0.0
    @JvmField
    var sampleCount = 0
    var worstFrameMs = 0f
    /**
     * Reused by every sample. Index 0 is fps, 1 texture MB, 2 width, 3 height and 4 frame ms.
     */
    val statsBuf = FloatArray(8)
    // Engine report taken when the capture started; written next to the
    // one taken at the stop.
    var startInfo: String = ""
    // Drops a capture_request marker file; failures are ignored.
    fun requestCapture() {
        runCatching { File(captureDir, "capture_request").writeText("1") }
    }

    val samplingTask = HudTicker(1, this)

    /** Stops sampling, saves the session's macro and takes a screen shot
     *  of [surface]; the capture folder is written by the callback that
     *  receives the shot, which is handed [onDone]. */
    fun save(surface: SurfaceView, name: String, note: String, onDone: (File?, String) -> Unit) {
        // A capture saves only once.
        if (!recording) return
        // Cleared before anything else, so a second call returns at the guard above.
        recording = false
        handler.removeCallbacks(samplingTask)
        // One last sample so the stats reach the moment of the stop.
        sampleStats()
        requestCapture()

        // Folder name: the start time plus the trimmed name, with anything
        // other than letters, digits, '-' and '_' turned into '_'.
        val stamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date(startWallTime))
        // Example: " my run!" becomes "my_run_". Letters outside ASCII pass, since isLetterOrDigit
        // accepts any Unicode letter.
        val slug = name.trim().map { if (it.isLetterOrDigit() || it == '-' || it == '_') it else '_' }.joinToString("")
            .ifEmpty { "capture" }
        val folder = File(captureDir, "captures/$stamp-$slug")

        // The macro recorded during the session is saved under the same name.
        val savedEvents = MacroRecorder.saveRecording(activity, slug)

        // From here on every path ends in this callback, with or without a bitmap.
        val complete = ScreenshotCallback(this, folder, slug, note, savedEvents, onDone)
        // Bitmap.createBitmap throws on a zero width or height, so an unlaid-out surface skips the
        // shot.
        if (surface.width > 0 && surface.height > 0) {
            try {
                // Full 8-bit-per-channel copy of the surface as displayed.
                val bitmap = Bitmap.createBitmap(surface.width, surface.height, Bitmap.Config.ARGB_8888)
                PixelCopy.request(surface, bitmap, ScreenshotCopyListener(complete, bitmap), handler)
            } catch (e: Throwable) {
                // The callback still runs with no bitmap, so the folder is written without a shot.
                complete.invoke(null)
            }
        } else {
            complete.invoke(null)
        }
    }

    /**
     * Writes everything gathered into [folder]: stats, the game log and
     * logcat, the macro, crash files, exit reasons, the engine and display
     * reports and a summary.
     */
    fun writeCaptureFiles(folder: File, name: String, note: String, macroEvents: Int) {
        File(folder, "stats.csv").writeText(log.toString())

        // The game's log: the last 400 lines written before this capture
        // began, a marker, then everything written since.
        val gameLog = File(captureDir, "game.log")
        if (gameLog.isFile) {
            // At most this much of the end of game.log is read.
            val tailLen = 6_000_000
            val raw = runCatching { AppUtils.readFileTail(gameLog, tailLen) }.getOrDefault("")
            // File offset where raw begins. Example: file 8,000,000, tail 6,000,000 gives
            // tailStart 2,000,000.
            val tailStart = (gameLog.length() - tailLen).coerceAtLeast(0L)
            // logOffset as a position in raw. In the example, logOffset 7,500,000 gives cut
            // 5,500,000. If the offset lies before raw starts, cut is 0 and all of raw counts as
            // written since.
            val cut = (logOffset - tailStart).coerceIn(0, raw.length.toLong()).toInt()
            val stale = raw.substring(0, cut).lines()
                .takeLast(400)
                .joinToString("\n")
            File(folder, "game.log").writeText(
                "$stale\n===== capture starts here =====\n${raw.substring(cut)}")
        }

        // The device log, read through logcat; failures are ignored.
        runCatching {
            // "-d" dumps the buffer and exits instead of streaming; "-t 4000" keeps the last 4000
            // lines.
            File(folder, "logcat.txt").writeText(
                Runtime.getRuntime().exec(arrayOf("logcat", "-d", "-t", "4000"))
                    .run { try { inputStream.bufferedReader().readText() } finally { destroy() } })
        }

        // A copy of the macro saved for this capture.
        val macro = File(MacroRecorder.macroDir(activity), "$name.macro")
        if (macro.isFile) {
            // Overwrites a copy that already exists.
            macro.copyTo(File(folder, "$name.macro"), true)
        }

        // Crash reports and the launcher log from the app's own files.
        for (fileName in listOf("last-crash-game.txt", "last-crash-launcher.txt", "launcher.log")) {
            val src = File(activity.filesDir, fileName)
            if (src.isFile && src.length() > 0) {
                // Only the last 200,000 of each file is copied.
                runCatching { File(folder, fileName).writeText(AppUtils.readFileTail(src, 200_000)) }
            }
        }

        // Why the system last ended the app's processes (Android 11 and later).
        File(folder, "exits.txt").writeText(
            if (Build.VERSION.SDK_INT < 30) "not available before Android 11\n" else runCatching {
                // A null package means this app's own processes; pid 0 and max 0 ask for every pid
                // and all records.
                val exits = (activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                    .getHistoricalProcessExitReasons(null, 0, 0)
                if (exits.isEmpty()) "no earlier exits recorded\n" else
                    exits.joinToString("\n", transform = ExitInfoFormatter()) +
                        "\n(reason 4 = native crash, 5 = ANR, 3 = low memory," +
                        " 2 = signaled, 10 = user requested)\n"
            }.getOrElse { "exit reasons failed: $it\n" })

        // The engine's report from the start of the capture and from now.
        File(folder, "engine.txt").writeText(
            "=== at the start of the capture ===\n$startInfo\n=== at the stop ===\n${engineReport()}")

        // Display modes, HDR support and window size as the system reports them.
        File(folder, "display.txt").writeText(
            buildString {
                // Activity.display needs API 30; older versions use the window manager's default
                // display.
                val d = if (Build.VERSION.SDK_INT >= 30) activity.display else activity.windowManager.defaultDisplay
                if (d == null) { append("no display\n"); return@buildString }
                append("display: ${d.name}, refresh now ${d.refreshRate} Hz\n")
                val m = d.mode
                append("mode now: ${m.physicalWidth}x${m.physicalHeight} at ${m.refreshRate} Hz\n")
                append("modes:")
                d.supportedModes.forEach { append(" ${it.physicalWidth}x${it.physicalHeight}@${"%.2f".format(Locale.US, it.refreshRate)}") }
                append("\n")
                if (Build.VERSION.SDK_INT >= 30) {
                    val hdr = d.hdrCapabilities
                    // hdrCapabilities can be null, which prints "none".
                    append("HDR types: ${hdr?.supportedHdrTypes?.joinToString { it.toString() } ?: "none"}, " +
                        "wide colour ${d.isWideColorGamut}\n")
                }
                append("density ${activity.resources.displayMetrics.densityDpi} dpi, " +
                    "window ${surfaceView?.width}x${surfaceView?.height}\n")
                append("preferred refresh in prefs: 60 Hz lock ${prefs.isPrefer60Hz}\n")
            })

        val summary = StringBuilder()
        summary.append("PES 2017 Android capture: $name\n")
        summary.append("what went wrong: ${note.ifBlank { "(not said)" }}\n\n")
        // Monotonic clock, so a change to the wall clock does not affect the duration.
        val durMs = SystemClock.elapsedRealtime() - startTime
        summary.append("duration: ${"%.1f".format(Locale.US, durMs / 1000.0)} s, $sampleCount samples\n")
        // Samples with fps 0 count in the divisor but add nothing. Example: 60, 0, 60 gives avg
        // 40.0.
        summary.append("fps: avg ${"%.1f".format(Locale.US, if (sampleCount > 0) fpsSum / sampleCount else 0.0)}, " +
            "min ${if (minFps == Float.MAX_VALUE) 0 else minFps}, max $maxFps; worst frame $worstFrameMs ms\n")
        summary.append("controller events recorded: $macroEvents (macro \"$name\")\n")
        summary.append("\n")
        summary.append("device: ${Build.MANUFACTURER} ${Build.MODEL}, " +
            "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})\n")
        summary.append("build: 425cb0d unstamped\n")
        // Failures leave the renderer and driver lines empty instead of stopping the summary.
        val renderer = runCatching { NativeBridge.nativeRendererInfo() }.getOrDefault("")
        summary.append("renderer: $renderer\n")
        val driver = runCatching { NativeBridge.nativeDriverDescription() }.getOrDefault("")
        summary.append("driver: $driver\n")
        summary.append("game folder: ${prefs.gameDirectory}\n")
        summary.append("\n")
        summary.append("settings:\n")
        summary.append("  performance preset ${prefs.performancePreset.ifEmpty { "none" }}, " +
            "heat scale ${prefs.isHeatScale}, load scale ${prefs.prefs.getBoolean("loadScale", prefs.prefs.getBoolean("dynamicScale", false))}, " +
            "performance hint ${prefs.prefs.getBoolean("perfHint", true)}\n")
        // A fraction shown as a percentage, truncated: 0.755 prints 75%.
        summary.append("  display resolution ${(prefs.resolutionScale * 100).toInt()}%, " +
            "internal scale ${prefs.renderScale}x, scene ${prefs.sceneScale}%\n")
        summary.append("  msaa ${prefs.prefs.getBoolean("multisampling", true)}, 60 Hz lock ${prefs.isPrefer60Hz}, " +
            "fsr ${prefs.prefs.getBoolean("fsr", false)} (sharpness ${prefs.fsrSharpness}), " +
            "fps limit ${prefs.fpsLimit}, low memory ${prefs.prefs.getBoolean("lowMemory", false)}\n")
        // A budget of 0 or less is shown as auto; arenaMB below follows the same rule.
        summary.append("  texture memory ${if (prefs.textureBudgetMB > 0) "${prefs.textureBudgetMB} MB" else "auto"}, " +
            "compile all shaders ${prefs.prefs.getBoolean("prewarmAllShaders", false)}, " +
            "audio ${prefs.prefs.getBoolean("audio", true)}\n")
        summary.append("  experiments: arena ${if (prefs.prefs.getInt("arenaMB", 0) > 0) "${prefs.prefs.getInt("arenaMB", 0)} MB" else "auto"}, " +
            "classic render path ${prefs.prefs.getBoolean("expLegacy", false)}, " +
            "skip colour table ${prefs.prefs.getBoolean("expNoTable", false)}, " +
            "hardware BC ${prefs.prefs.getBoolean("expBcHw", false)}, " +
            "per-draw depth ${prefs.prefs.getBoolean("expDynamicDepth", false)}, " +
            "black-frame guard ${prefs.prefs.getBoolean("blackGuard", false)}\n")
        summary.append("  touch controls ${prefs.isTouchControls}, gamepad ${prefs.isGamepadEnabled}, " +
            "vibration ${prefs.prefs.getBoolean("vibration", true)}\n")
        File(folder, "summary.txt").writeText(summary.toString())
    }

    fun sampleStats() {
        // Without the native library no row is written and no sample is counted.
        if (!NativeBridge.isLoaded) return
        // A failing native call drops the whole sample.
        val s = runCatching { NativeBridge.nativeStats(statsBuf); statsBuf }.getOrNull() ?: return
        val fps = s[0]; val frameMs = s[4]
        // Counted even when fps is 0, unlike the min, max and sum.
        sampleCount++
        if (fps > 0f) { minFps = min(minFps, fps); maxFps = max(maxFps, fps); fpsSum += fps }
        worstFrameMs = max(worstFrameMs, frameMs)
        val t = SystemClock.elapsedRealtime() - startTime
        // Locale.US keeps a '.' decimal point, so a comma never splits a CSV field.
        val loc = Locale.US
        log.append("$t,${"%.1f".format(loc, fps)},${"%.1f".format(loc, frameMs)},")
           .append("${s[1].toInt()},${s[2].toInt()},${s[3].toInt()},")
        // Battery temperature comes in tenths of a degree from the sticky
        // ACTION_BATTERY_CHANGED broadcast.
        val battery = activity.registerReceiver(null,
            IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // Tenths of a degree: 345 becomes 34.5. A missing broadcast or extra gives 0.0.
        val tempC = (battery?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0) / 10f
        // -1 marks versions before API 29, which have no thermal status.
        val thermal = if (Build.VERSION.SDK_INT >= 29)
            (activity.getSystemService(Context.POWER_SERVICE) as PowerManager).currentThermalStatus
        else -1
        val mi = ActivityManager.MemoryInfo()
        (activity.getSystemService(Context.ACTIVITY_SERVICE)
            as ActivityManager).getMemoryInfo(mi)
        // shr 20 turns bytes into MiB: 3,221,225,472 becomes 3072.
        log.append("${"%.1f".format(loc, tempC)},$thermal,${mi.availMem shr 20}\n")
    }

    companion object {
        /** The engine's own report on itself. Never throws: a failure is
         *  written into the text instead. */
        @JvmStatic
        fun engineReport(): String = try {
            NativeBridge.nativeEngineReport()
        } catch (t: Throwable) {
            "(engine report failed: $t)\n"
        }
    }
}
