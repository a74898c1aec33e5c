package app.ui;

import android.graphics.Bitmap;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Receives the captured bitmap, which is null when the pixel copy failed. Saving is handed to a
 * new thread so this callback's thread does no file I/O.
 */
public final class ScreenshotCallback implements Function1 {
    public final CaptureSession owner;
    public final File folder;
    public final String name;
    public final String tag;
    public final int index;
    public final Function2 callback;

    public ScreenshotCallback(CaptureSession owner, File folder, String name, String tag, int index, Function2 callback) {
        this.owner = owner;
        this.folder = folder;
        this.name = name;
        this.tag = tag;
        this.index = index;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        new Thread(new ScreenshotSaver2(owner, folder, bitmap, name, tag, index, callback)).start();
        return Unit.INSTANCE;
    }
}
