/*
 * Formats one ApplicationExitInfo record as one line of text. The line holds the wall-clock time,
 * process name and pid, the numeric reason, status and importance codes, resident memory in
 * megabytes and the description.
 */
package app.ui;

import android.app.ApplicationExitInfo;

import java.util.Date;

import kotlin.jvm.functions.Function1;

public final class ExitInfoFormatter implements Function1<ApplicationExitInfo, CharSequence> {
    @Override
    public final CharSequence invoke(ApplicationExitInfo object) {
        ApplicationExitInfo applicationExitInfo = (ApplicationExitInfo)object;
        // getTimestamp is in milliseconds since the epoch. Date's toString prints it in the
        // device's default time zone.
        Date date = new Date(applicationExitInfo.getTimestamp());
        String processName = applicationExitInfo.getProcessName();
        int pid = applicationExitInfo.getPid();
        int reason = applicationExitInfo.getReason();
        int status = applicationExitInfo.getStatus();
        int importance = applicationExitInfo.getImportance();
        // getRss is in kilobytes, so dividing by 1024 gives whole megabytes rounded down: 2560 KB
        // becomes 2.
        long rssMb = applicationExitInfo.getRss() / 1024;
        String description = applicationExitInfo.getDescription();
        // A missing description becomes empty, so the line ends with "MB: " rather than the word
        // null.
        if (description == null) {
            description = "";
        }
        return date + " " + processName + " pid " + pid + ": reason " + reason + " status " + status + " importance "
                + importance + " rss " + rssMb + " MB: " + description;
    }
}
