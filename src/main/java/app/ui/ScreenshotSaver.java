/*
 * Writes one captured frame to disk as a JPEG, prunes the frames directory, and finally clears the
 * session's saving flag. It runs on its own thread, started by PixelCopyListener. setSaving(false)
 * is reached whether the write and pruning succeed or fail.
 */
package app.ui;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;

public final class ScreenshotSaver implements Runnable {
    public final File framesDir;
    public final int index;
    public final long timestamp;
    public final CaptureSession session;
    public final Bitmap bitmap;

    public ScreenshotSaver(int frameIndex, long elapsedMs, CaptureSession session, Bitmap bitmap, File framesDir) {
        this.framesDir = framesDir;
        this.index = frameIndex;
        this.timestamp = elapsedMs;
        this.session = session;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        File framesDir = this.framesDir;
        int frameIndex = this.index;
        long elapsedMs = this.timestamp;
        CaptureSession session = this.session;
        Bitmap bitmap = this.bitmap;
        // Saving a frame is best-effort; any failure only clears the busy flag.
        try {
            // Locale.US keeps the digits ASCII. Frame 7 at 1234 ms becomes f0007_1234ms.jpg, and
            // the four-digit padding makes names up to index 9999 sort by index as text.
            File frameFile = new File(framesDir, String.format(Locale.US, "f%04d_%dms.jpg", frameIndex, elapsedMs));
            FileOutputStream stream = new FileOutputStream(frameFile);
            try {
                // Quality is 70 on a 0 to 100 scale.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
            }
            catch (Throwable throwable) {
                try {
                    throw throwable;
                }
                catch (Throwable thrown) {
                    CloseableKt.closeFinally(stream, throwable);
                    throw thrown;
                }
            }
            CloseableKt.closeFinally(stream, null);
            // listFiles returns null when the directory cannot be listed, and then pruning is
            // skipped.
            File[] files = framesDir.listFiles();
            if (files != null) {
                // Keep only the newest 180 frames.
                List sorted = ArraysKt.sortedWith(files, new FileNameComparator(0));
                // With 185 files, excess is 5 and the first five files in FileNameComparator(0)
                // order are deleted. With 180 or fewer, the count clamps to 0 and nothing is
                // removed.
                int excess = sorted.size() - 180;
                Iterator iterator = CollectionsKt.take(sorted, excess < 0 ? 0 : excess).iterator();
                while (iterator.hasNext()) {
                    ((File)iterator.next()).delete();
                }
            }
        }
        catch (Throwable throwable) {
        }
        // Every Throwable from writing or pruning is caught above, so this line always runs.
        session.setSaving(false);
    }
}
