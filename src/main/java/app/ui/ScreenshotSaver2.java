package app.ui;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import app.loader.UiTask;

import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Worker that finishes a capture. It moves the pending folder into place, writes the PNG and
 * capture files, and reports on the UI thread. Success sends code 1 with the folder; failure sends
 * code 2 with the Throwable.
 */
public final class ScreenshotSaver2 implements Runnable {
    public final CaptureSession owner;
    public final File folder;
    public final Bitmap bitmap;
    public final String title;
    public final String subtitle;
    public final int code;
    public final Function2 callback;

    public ScreenshotSaver2(CaptureSession captureState, File folder, Bitmap bitmap, String title, String subtitle, int code, Function2 callback) {
        this.owner = captureState;
        this.folder = folder;
        this.bitmap = bitmap;
        this.title = title;
        this.subtitle = subtitle;
        this.code = code;
        this.callback = callback;
    }

    @Override
    public final void run() {
        CaptureSession captureState = this.owner;
        File file = this.folder;
        String title = this.title;
        String subtitle = this.subtitle;
        int code = this.code;
        Function2 captureCallback = this.callback;
        try {
            // Fixed 1.5 s wait on this worker thread before the pending folder is moved. An
            // interrupt here is caught below as a failure.
            Thread.sleep(1500L);
            File pending = captureState.getCaptureFolder();
            if (pending != null) {
                pending.renameTo(file);
                // If file is not a directory after the rename, output goes to the pending folder
                // instead.
                File target = file.isDirectory() ? file : captureState.getCaptureFolder();
                if (target != null) {
                    Bitmap bitmap = this.bitmap;
                    // A null bitmap skips only the PNG; the capture files are still written.
                    if (bitmap != null) {
                        FileOutputStream fileOutputStream = new FileOutputStream(new File(target, "screenshot.png"));
                        try {
                            // PNG is lossless, so Bitmap.compress ignores the 90 quality value.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                        } catch (Throwable t) {
                            CloseableKt.closeFinally(fileOutputStream, t);
                            throw t;
                        }
                        CloseableKt.closeFinally(fileOutputStream, null);
                    }
                    try {
                        // Deleting the probe file is best effort; a failure here does not stop the
                        // capture.
                        new File(captureState.captureDir, "black_probe").delete();
                    } catch (Throwable ignored) {
                    }
                    captureState.writeCaptureFiles(target, title, subtitle, code);
                    captureState.activity.runOnUiThread(new UiTask(captureCallback, 1, target));
                    return;
                }
                // A null folder throws a NullPointerException, which the catch below reports as
                // failure code 2.
                Intrinsics.throwUninitializedPropertyAccessException("folder");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("folder");
            throw null;
        } catch (Throwable th) {
            Log.e("PES17.Capture", "capture failed", th);
            captureState.activity.runOnUiThread(new UiTask(captureCallback, 2, th));
        }
    }
}
