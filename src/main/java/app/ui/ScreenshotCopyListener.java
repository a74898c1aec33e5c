package app.ui;

import android.graphics.Bitmap;
import android.view.PixelCopy;

public final class ScreenshotCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final ScreenshotCallback callback;
    public final Bitmap bitmap;

    public ScreenshotCopyListener(ScreenshotCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public final void onPixelCopyFinished(int copyResult) {
        // 0 is PixelCopy.SUCCESS. Any other result passes null, so the callback still runs and the
        // capture is saved without a screenshot.
        Bitmap result = copyResult == PixelCopy.SUCCESS ? this.bitmap : null;
        this.callback.invoke(result);
    }
}
