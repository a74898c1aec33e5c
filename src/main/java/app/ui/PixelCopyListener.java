package app.ui;

import android.graphics.Bitmap;
import android.view.PixelCopy;

import java.io.File;

public final class PixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final CaptureSession state;
    public final File dir;
    public final int index;
    public final long timestamp;
    public final Bitmap bitmap;

    public PixelCopyListener(int n, long l, CaptureSession captureSession, Bitmap bitmap, File file) {
        this.state = captureSession;
        this.dir = file;
        this.index = n;
        this.timestamp = l;
        this.bitmap = bitmap;
    }

    @Override
    public final void onPixelCopyFinished(int n) {
        CaptureSession captureSession = this.state;
        File file = this.dir;
        int n2 = this.index;
        long l = this.timestamp;
        Bitmap bitmap = this.bitmap;
        // A non-zero result means the copy failed (PixelCopy.SUCCESS is 0). The frame is dropped
        // and the busy flag is cleared here. On success, the saver thread clears it.
        if (n != 0) {
            captureSession.setSaving(false);
            return;
        }
        // Compressing and writing run on a new thread, off the callback thread.
        new Thread(new ScreenshotSaver(n2, l, captureSession, bitmap, file)).start();
    }
}
