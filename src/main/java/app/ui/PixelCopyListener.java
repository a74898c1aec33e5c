/*
 * Receives the result of a PixelCopy request for one captured frame. On success it hands the
 * filled bitmap to a ScreenshotSaver on a new thread, so the encoding and file writes run outside
 * this callback. On failure it clears the session's saving flag at once, because no saver will run
 * to clear it.
 */
package app.ui;

import android.graphics.Bitmap;
import android.view.PixelCopy;

import java.io.File;

public final class PixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final CaptureSession session;
    public final File framesDir;
    public final int index;
    public final long timestamp;
    public final Bitmap bitmap;

    /**
     * The frame index and elapsed time come first in the arguments and the frames directory last.
     * ScreenshotSaver takes the same order.
     */
    public PixelCopyListener(int frameIndex, long elapsedMs, CaptureSession session, Bitmap bitmap, File framesDir) {
        this.session = session;
        this.framesDir = framesDir;
        this.index = frameIndex;
        this.timestamp = elapsedMs;
        this.bitmap = bitmap;
    }

    @Override
    public final void onPixelCopyFinished(int copyResult) {
        CaptureSession session = this.session;
        File framesDir = this.framesDir;
        int frameIndex = this.index;
        long elapsedMs = this.timestamp;
        Bitmap bitmap = this.bitmap;
        if (copyResult != PixelCopy.SUCCESS) {
            session.setSaving(false);
            return;
        }
        new Thread(new ScreenshotSaver(frameIndex, elapsedMs, session, bitmap, framesDir)).start();
    }
}
