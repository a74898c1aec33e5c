package app.ui;

import android.app.ApplicationExitInfo;

import java.util.Date;

import kotlin.jvm.functions.Function1;

/**
 * Formats one ApplicationExitInfo as a single log line. A null description becomes an empty
 * string.
 */
public final class ExitInfoFormatter implements Function1<ApplicationExitInfo, CharSequence> {
    @Override
    public final CharSequence invoke(ApplicationExitInfo object) {
        ApplicationExitInfo applicationExitInfo = (ApplicationExitInfo)object;
        Date date = new Date(applicationExitInfo.getTimestamp());
        String string = applicationExitInfo.getProcessName();
        int n = applicationExitInfo.getPid();
        int n2 = applicationExitInfo.getReason();
        int n3 = applicationExitInfo.getStatus();
        int n4 = applicationExitInfo.getImportance();
        // getRss is in kB, so 524288 kB prints "rss 512 MB".
        long l = applicationExitInfo.getRss() / 1024;
        String string2 = applicationExitInfo.getDescription();
        if (string2 == null) {
            string2 = "";
        }
        return date + " " + string + " pid " + n + ": reason " + n2 + " status " + n3 + " importance "
                + n4 + " rss " + l + " MB: " + string2;
    }
}
