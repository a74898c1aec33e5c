/*
 * Receives a screenshot, which may be null, and starts a new thread running a CaptureWriter with
 * it and the stored capture details, so the file work stays off the caller's thread.
 */
package app.ui;

import android.graphics.Bitmap;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ScreenshotCallback implements Function1 {
    public final CaptureSession owner;
    public final File folder;
    public final String name;
    public final String note;
    public final int macroEvents;
    public final Function2 onDone;

    public ScreenshotCallback(CaptureSession owner, File folder, String name, String note, int macroEvents, Function2 onDone) {
        this.owner = owner;
        this.folder = folder;
        this.name = name;
        this.note = note;
        this.macroEvents = macroEvents;
        this.onDone = onDone;
    }

    @Override
    public final Object invoke(Object shot) {
        Bitmap bitmap = (Bitmap) shot;
        // invoke returns Unit at once without waiting for the writer; the outcome arrives only
        // through onDone.
        new Thread(new CaptureWriter(owner, folder, bitmap, name, note, macroEvents, onDone)).start();
        return Unit.INSTANCE;
    }
}
