/*
 * The report is built in memory and written in one writeText call, so a failure while building it
 * leaves any earlier crash file untouched. Its layout is timestamp, device line, thread name,
 * trimmed boot trail, a blank line, then the stack trace.
 */
package app.ui;

import android.content.Context;
import android.os.Build;

import com.teltevo.recomp.PES17Application;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/* Writes an uncaught exception, with device info and the boot trail, to the per-process
   crash file, then hands it on to the previous handler. */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {
    public final PES17Application app;
    /**
     * May be null; when set, it receives the same thread and exception after the report is
     * written.
     */
    public final Thread.UncaughtExceptionHandler previousHandler;

    public CrashReporter(PES17Application application, Thread.UncaughtExceptionHandler previousHandler) {
        this.app = application;
        this.previousHandler = previousHandler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable th) {
        Context context = this.app;
        // Any failure while reporting is swallowed, so the hand-off to previousHandler below still
        // happens.
        try {
            StringWriter stackTrace = new StringWriter();
            th.printStackTrace(new PrintWriter(stackTrace));
            String name = CrashLog.lastCrashFileName();
            String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            StringBuilder sb = new StringBuilder();
            sb.append(timestamp);
            sb.append("\n");
            sb.append(Build.MANUFACTURER);
            sb.append(" ");
            sb.append(Build.MODEL);
            sb.append(", Android ");
            sb.append(Build.VERSION.RELEASE);
            sb.append(" (API ");
            sb.append(Build.VERSION.SDK_INT);
            sb.append(")\nthread: ");
            sb.append(thread.getName());
            sb.append("\nwhat it was doing: ");
            // An absent or unreadable trail reads as "", which leaves this field blank.
            sb.append(StringsKt.trim((CharSequence) CrashLog.readFile(context, CrashLog.bootTrailFileName())).toString());
            sb.append("\n\n");
            sb.append(stackTrace.toString());
            String report = sb.toString();
            // writeText overwrites the file, so only the latest crash of each process is kept.
            FilesKt.writeText(new File(context.getFilesDir(), name), report, Charsets.UTF_8);
        } catch (Throwable unused) {
        }
        // This runs outside the try, so it happens even when writing the report failed.
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.previousHandler;
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(thread, th);
        }
    }
}
