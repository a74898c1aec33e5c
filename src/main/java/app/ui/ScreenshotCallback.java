package app.ui;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Receives the captured bitmap, which is null when the pixel copy failed. Saving is handed to a
 * new thread so this callback's thread does no file I/O.
 */
public final class ScreenshotCallback implements d0.l_2 {
    public final CaptureState owner;
    public final File folder;
    public final String name;
    public final String tag;
    public final int index;
    public final d0.p_2 callback;

    public ScreenshotCallback(CaptureState owner, File folder, String name, String tag, int index, d0.p_2 callback) {
        this.owner = owner;
        this.folder = folder;
        this.name = name;
        this.tag = tag;
        this.index = index;
        this.callback = callback;
    }

    @Override
    public final Object c(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        new Thread(new ScreenshotSaver2(owner, folder, bitmap, name, tag, index, callback)).start();
        return T.e_2.c;
    }
}
