/*
 * Runs one of three jobs chosen by type: a CPU-usage sampling loop, an error message, or a capture
 * toggle. The sampler keeps its previous readings in fields on the activity (lastCpuTotal and
 * lastCpuIdle, or lastProcessTicks and lastSampleTime) and writes each result to cpuUsage. While
 * the stored total or time is still 0, a pass only records a baseline, so the first usable value
 * appears on the second pass. The loop runs while hwMonitorActive is true and blocks its calling
 * thread for that whole time. The other two cases do one action and return.
 */
package app.ui;

import android.os.SystemClock;

import com.teltevo.recomp.GameActivity;
import com.teltevo.recomp.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class GameActivityTask implements Runnable {

    public final int type;
    public final GameActivity activity;

    public GameActivityTask(GameActivity gameActivity, int type) {
        this.type = type;
        this.activity = gameActivity;
    }

    @Override
    public final void run() {
        // Unlike the other cases, this one does not return after a single action; it keeps the
        // calling thread until the loop ends.
        switch (this.type) {
            case 0: {
                // Samples CPU usage once a second: system-wide from /proc/stat, else this process from /proc/self/stat.
                while (this.activity.hwMonitorActive) {
                    // Reset on every pass so the divisor falls back to 1 whenever
                    // availableProcessors reports less than 1.
                    int processors = 1;
                    sampled:
                    {
                        // Only the first line of /proc/stat is read: the aggregate cpu line, whose
                        // numbers are cumulative tick counts since boot.
                        try {
                            File file = new File("/proc/stat");
                            if (file.exists()) {
                                Charset charset = Charsets.UTF_8;
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset), 8192);
                                String line;
                                try {
                                    line = bufferedReader.readLine();
                                } catch (Throwable t) {
                                    CloseableKt.closeFinally(bufferedReader, t);
                                    throw t;
                                }
                                CloseableKt.closeFinally(bufferedReader, null);
                                // A missing file, a null line, or a line that does not start with
                                // "cpu " falls through to the /proc/self/stat source. So does any
                                // parse exception below.
                                if (line != null && StringsKt.startsWith(line, "cpu ", false)) {
                                    Pattern pattern = Pattern.compile("\\s+");
                                    int start = 0;
                                    Matcher matcher = pattern.matcher(line);
                                    List fields;
                                    // Splits on runs of whitespace, so "cpu  10 2 30 400 5" gives
                                    // [cpu, 10, 2, 30, 400, 5], with the label at index 0.
                                    if (!matcher.find()) {
                                        fields = CollectionsKt.listOf(line.toString());
                                    } else {
                                        ArrayList parts = new ArrayList<>(10);
                                        do {
                                            parts.add(line.subSequence(start, matcher.start()).toString());
                                            start = matcher.end();
                                        } while (matcher.find());
                                        parts.add(line.subSequence(start, line.length()).toString());
                                        fields = parts;
                                    }
                                    if (fields.size() >= 5) {
                                        long user = Long.parseLong((String) fields.get(1));
                                        long nice = Long.parseLong((String) fields.get(2));
                                        long system = Long.parseLong((String) fields.get(3));
                                        long idle = Long.parseLong((String) fields.get(4));
                                        // iowait is optional: with exactly five fields it counts
                                        // as 0. Any fields after it are ignored.
                                        long iowait = fields.size() > 5 ? Long.parseLong((String) fields.get(5)) : 0L;
                                        long total = user + nice + system + idle + iowait;
                                        long idleTotal = idle + iowait;
                                        long lastTotal = this.activity.lastCpuTotal;
                                        // No usage is computed on the first sample or when the
                                        // total did not grow, but the readings are still stored
                                        // below.
                                        if (lastTotal > 0 && total > lastTotal) {
                                            long totalDelta = total - lastTotal;
                                            // Busy share of the elapsed ticks. For example, if the
                                            // total grows by 200 and idle plus iowait grows by
                                            // 150, usage is (200 - 150) / 200 * 100 = 25%.
                                            this.activity.cpuUsage = (float) (totalDelta - (idleTotal - this.activity.lastCpuIdle)) / totalDelta * 100.0f;
                                        }
                                        GameActivity gameActivity = this.activity;
                                        gameActivity.lastCpuTotal = total;
                                        gameActivity.lastCpuIdle = idleTotal;
                                        // A well-formed /proc/stat line ends the pass here even
                                        // when no usage was computed, so the per-process source is
                                        // not tried.
                                        break sampled;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        try {
                            File statFile = new File("/proc/self/stat");
                            if (statFile.exists()) {
                                String stat = StringsKt.trim(FilesKt.readText(statFile, Charsets.UTF_8)).toString();
                                // Searches from the end for the last ')' because the command name
                                // inside the parentheses can itself contain spaces or parentheses.
                                int nameEnd = StringsKt.lastIndexOf(stat, ')', StringsKt.getLastIndex(stat), false);
                                if (nameEnd > 0) {
                                    // Fields after "pid (comm) "; utime and stime are at 11 and 12.
                                    String rest = stat.substring(nameEnd + 2);
                                    // Splits on single spaces. With fewer than 13 fields, get
                                    // throws, and the catch below leads to the -1 fallback.
                                    List fields = StringsKt.split(rest, new String[]{" "}, false, 0);
                                    long processTicks = Long.parseLong((String) fields.get(11)) + Long.parseLong((String) fields.get(12));
                                    long elapsedRealtime = SystemClock.elapsedRealtime();
                                    long lastSample = this.activity.lastSampleTime;
                                    // As with /proc/stat, the first sample only records
                                    // lastProcessTicks and lastSampleTime.
                                    if (lastSample > 0 && elapsedRealtime > lastSample) {
                                        long elapsedMs = elapsedRealtime - lastSample;
                                        // Clock ticks to milliseconds, assuming 100 ticks per second.
                                        long cpuMs = (processTicks - this.activity.lastProcessTicks) * 10;
                                        int availableProcessors = Runtime.getRuntime().availableProcessors();
                                        if (availableProcessors >= 1) {
                                            processors = availableProcessors;
                                        }
                                        // Process CPU time is divided by wall time across all
                                        // cores and clamped to 0 to 100. For example, 50 ticks
                                        // (500 ms) over 1000 ms on 4 cores gives 500 / 4000 * 100
                                        // = 12.5%.
                                        this.activity.cpuUsage = RangesKt.coerceIn((float) cpuMs / (elapsedMs * processors) * 100.0f, 0.0f, 100.0f);
                                    }
                                    GameActivity gameActivity = this.activity;
                                    gameActivity.lastProcessTicks = processTicks;
                                    gameActivity.lastSampleTime = elapsedRealtime;
                                    break sampled;
                                }
                            }
                        } catch (Exception e) {
                        }
                        // Reached only when neither source produced a sample; -1 overwrites any
                        // earlier reading.
                        this.activity.cpuUsage = -1.0f;
                    }
                    try {
                        // An interrupt ends the loop at once. Otherwise hwMonitorActive is
                        // rechecked about once a second.
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                return;
            }
            case 1: {
                GameActivity gameActivity = this.activity;
                // Formats the capture_share_failed string with "zip" and shows it through
                // showError.
                String message = gameActivity.getString(R.string.capture_share_failed, "zip");
                gameActivity.showError(message);
                return;
            }
            default: {
                GameActivity gameActivity = this.activity;
                // toggleCapture runs only while the session is not recording, so this path never
                // toggles an active recording.
                if (gameActivity.captureSession().recording) {
                    return;
                }
                gameActivity.toggleCapture();
                return;
            }
        }
    }
}
