package app.ui;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class CaptureLogCallback implements Function2 {
    public final com.teltevo.recomp.GameActivity activity;
    public final FileOrFormatFunction logger;

    public CaptureLogCallback(com.teltevo.recomp.GameActivity activity, FileOrFormatFunction logger) {
        this.activity = activity;
        this.logger = logger;
    }

    @Override public final Object invoke(Object o, Object o2) {
        File f = (File) o;
        String m = (String) o2;
        Intrinsics.checkNotNullParameter(m, "message");
        // The capture is prepared before the line is logged.
        activity.prepareCapture();
        // A file gives "capture clip1". Without one, the message is used instead: "capture
        // <message>".
        String fileName = "capture " + (f != null ? f.getName() : m);
        logger.invoke(fileName);
        return Unit.INSTANCE;
    }
}
