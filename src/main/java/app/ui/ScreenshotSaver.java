package app.ui;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;

/**
 * Writes one captured frame as a JPEG and trims old frames. It runs on its own thread.
 */
public final class ScreenshotSaver implements Runnable {
    public final File dir;
    public final int index;
    public final long timestamp;
    public final CaptureSession state;
    public final Bitmap bitmap;

    public ScreenshotSaver(int n, long l, CaptureSession captureSession, Bitmap bitmap, File file) {
        this.dir = file;
        this.index = n;
        this.timestamp = l;
        this.state = captureSession;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        File file = this.dir;
        int n = this.index;
        long l = this.timestamp;
        CaptureSession captureSession = this.state;
        Bitmap bitmap = this.bitmap;
        // Saving a frame is best-effort; any failure only clears the busy flag.
        try {
            // Index 7 at 1234 ms gives f0007_1234ms.jpg. Locale.US keeps the digits ASCII.
            File file2 = new File(file, String.format(Locale.US, "f%04d_%dms.jpg", Arrays.copyOf(new Object[]{n, l}, 2)));
            FileOutputStream stream = new FileOutputStream(file2);
            try {
                // JPEG quality is 70 out of 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
            }
            catch (Throwable throwable) {
                try {
                    throw throwable;
                }
                catch (Throwable throwable2) {
                    CloseableKt.closeFinally(stream, throwable);
                    throw throwable2;
                }
            }
            CloseableKt.closeFinally(stream, null);
            File[] files = file.listFiles();
            if (files != null) {
                // Keep only the newest 180 frames.
                List list = ArraysKt.sortedWith(files, new FileNameComparator(0));
                // With 200 files, 20 are dropped. With fewer than 180 files the count is clamped
                // to 0, so nothing is deleted.
                int n2 = list.size() - 180;
                Iterator iterator = CollectionsKt.take(list, n2 < 0 ? 0 : n2).iterator();
                while (iterator.hasNext()) {
                    ((File)iterator.next()).delete();
                }
            }
        }
        catch (Throwable throwable) {
        }
        // Cleared on every path, including failed writes, so the next frame can start.
        captureSession.setSaving(false);
    }
}
