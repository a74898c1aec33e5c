/*
 * Writes a finished capture on a background thread. After a 1.5 s pause it renames the session's
 * pending capture folder to the requested folder, saves the bitmap as screenshot.png, deletes
 * black_probe from the session's capture directory and has the session write the rest of the
 * capture files. The outcome goes to onDone on the activity's UI thread through a UiTask: code 1
 * with the target folder on success, or code 2 with the Throwable on failure.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import app.loader.UiTask;

import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class CaptureWriter implements Runnable {
    public final CaptureSession session;
    public final File folder;
    public final Bitmap bitmap;
    public final String name;
    public final String note;
    public final int macroEvents;
    public final Function2 onDone;

    public CaptureWriter(CaptureSession session, File folder, Bitmap bitmap, String name, String note, int macroEvents, Function2 onDone) {
        this.session = session;
        this.folder = folder;
        this.bitmap = bitmap;
        this.name = name;
        this.note = note;
        this.macroEvents = macroEvents;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        CaptureSession session = this.session;
        File folder = this.folder;
        String name = this.name;
        String note = this.note;
        int macroEvents = this.macroEvents;
        Function2 onDone = this.onDone;
        try {
            // Any failure from here on, including an interrupt during this sleep, lands in the
            // outer catch and is reported to onDone as code 2 rather than escaping the thread.
            Thread.sleep(1500L);
            File pending = session.getCaptureFolder();
            if (pending != null) {
                pending.renameTo(folder);
                // If folder is not a directory after the rename, output goes to the pending folder
                // instead.
                File target = folder.isDirectory() ? folder : session.getCaptureFolder();
                if (target != null) {
                    Bitmap bitmap = this.bitmap;
                    if (bitmap != null) {
                        FileOutputStream stream = new FileOutputStream(new File(target, "screenshot.png"));
                        try {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                        } catch (Throwable t) {
                            // closeFinally closes the stream before the rethrow, so a failed
                            // compress does not leave the file open; the rethrow then reaches the
                            // outer catch.
                            CloseableKt.closeFinally(stream, t);
                            throw t;
                        }
                        CloseableKt.closeFinally(stream, null);
                    }
                    try {
                        // A failed or missing delete is ignored, so the probe file never stops the
                        // capture files from being written.
                        new File(session.captureDir, "black_probe").delete();
                    } catch (Throwable ignored) {
                    }
                    session.writeCaptureFiles(target, name, note, macroEvents);
                    session.activity.runOnUiThread(new UiTask(onDone, 1, target));
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("folder");
                throw null;
            }
            // A null pending folder throws an UninitializedPropertyAccessException naming folder,
            // which the outer catch turns into a code 2 result.
            Intrinsics.throwUninitializedPropertyAccessException("folder");
            throw null;
        } catch (Throwable th) {
            Log.e("PES17.Capture", "capture failed", th);
            session.activity.runOnUiThread(new UiTask(onDone, 2, th));
        }
    }
}
