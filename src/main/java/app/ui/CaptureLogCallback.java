/*
 * A two-argument callback run when a capture finishes. It notifies the game activity, then logs
 * "capture " followed by the folder name, or by the message when the folder is null.
 */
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

    @Override public final Object invoke(Object folderArg, Object messageArg) {
        File folder = (File) folderArg;
        String message = (String) messageArg;
        Intrinsics.checkNotNullParameter(message, "message");
        activity.onCaptureSaved();
        // For example, folder captures/match1 logs "capture match1", while a null folder with
        // message "failed" logs "capture failed".
        String line = "capture " + (folder != null ? folder.getName() : message);
        logger.invoke(line);
        return Unit.INSTANCE;
    }
}
