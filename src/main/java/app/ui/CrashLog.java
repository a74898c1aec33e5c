/*
 * File names carry the role string, so processes with different roles write separate files.
 * appendBootTrail adds timestamped lines, clearBootTrail deletes the trail, and readFile returns a
 * file's text. Every method catches Throwable, so a file-system failure never reaches the caller.
 */
package app.ui;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.Lazy;
import kotlin.io.CloseableKt;
import kotlin.LazyKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/* Per-process crash and boot-trail files. Each boot-trail line records what the app is
   doing; the crash handler adds the trail to the crash report. */
public abstract class CrashLog {
    /**
     * Computed by ProcessRole on first use and then cached; its value is a String, which the name
     * builders cast to.
     */
    public static final Lazy<Object> processRole;

    static {
        ProcessRole role = new ProcessRole();
        processRole = LazyKt.lazy(role);
    }

    /**
     * A missing file or a failed delete is ignored.
     */
    public static void clearBootTrail(AppCompatActivity activityContext) {
        try {
            new File(activityContext.getFilesDir(), bootTrailFileName()).delete();
        } catch (Throwable unused) {
        }
    }

    public static String lastCrashFileName() {
        return "last-crash-" + ((String) processRole.getValue()) + ".txt";
    }

    public static String bootTrailFileName() {
        return "boot-trail-" + ((String) processRole.getValue()) + ".txt";
    }

    /**
     * Each call opens the file in append mode and writes exactly one UTF-8 line.
     */
    public static void appendBootTrail(Context context, String what) {
        try {
            File file = new File(context.getFilesDir(), bootTrailFileName());
            // Start over once the trail grows past 64 KiB.
            if (file.length() > 65536) {
                // The file is deleted, not trimmed, so the trail restarts empty and this call's
                // line becomes its first.
                file.delete();
            }
            String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            String line = timestamp + "  " + what + "\n";
            Charset charset = Charsets.UTF_8;
            FileOutputStream fileOutputStream = new FileOutputStream(file, true);
            try {
                fileOutputStream.write(line.getBytes(charset));
            } catch (Throwable th) {
                // closeFinally closes the stream and attaches any close failure to th before th is
                // rethrown to the outer catch.
                CloseableKt.closeFinally(fileOutputStream, th);
                throw th;
            }
            CloseableKt.closeFinally(fileOutputStream, null);
        } catch (Throwable unused) {
        }
    }

    /**
     * Returns "" both when the file is absent and when reading fails, so callers cannot tell the
     * two apart.
     */
    public static String readFile(Context context, String name) {
        try {
            File file = new File(context.getFilesDir(), name);
            if (file.exists()) {
                return FilesKt.readText(file, Charsets.UTF_8);
            }
            return "";
        } catch (Throwable unused) {
            return "";
        }
    }
}
