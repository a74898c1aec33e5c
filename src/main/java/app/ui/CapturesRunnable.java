/*
 * Worker-thread and UI-thread steps for the captures screen, chosen by taskId. Task 0 deletes
 * every child of the captures directory and posts task 3. Tasks 2 and 3 start task 5 on a new
 * thread. Task 5 scans the capture folders, totals their files and posts the list through UiTask.
 * Task 1 shows a toast and task 4 deletes capture zips.
 */
package app.ui;

import com.teltevo.recomp.CapturesActivity;
import com.teltevo.recomp.R;

import app.loader.UiTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.FileTreeWalk;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;

// Custom Runnable for CapturesActivity
public final class CapturesRunnable implements Runnable {
    public final int taskId;
    public final CapturesActivity activity;

    public CapturesRunnable(CapturesActivity activity, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0: { // delete all captures
                // Falls back to internal storage when getExternalFilesDir returns null. The scan
                // in task 5 makes the same choice, so both work on the same folder.
                File externalDir = activity.getExternalFilesDir(null);
                File[] folders = new File(externalDir == null ? activity.getFilesDir() : externalDir, "captures").listFiles();
                // listFiles returns null when the directory is missing or unreadable; an empty
                // array turns that into a no-op.
                if (folders == null) folders = new File[0];
                for (File folder : folders) {
                    // Every child is removed, including plain files and the pending folder; the
                    // captures directory itself stays.
                    FilesKt.deleteRecursively(folder);
                }
                activity.runOnUiThread(new CapturesRunnable(activity, 3)); // refreshCaptures
                break;
            }
            case 1: { // share failed
                android.widget.Toast.makeText(activity, R.string.captures_info_text, android.widget.Toast.LENGTH_LONG).show();
                break;
            }
            case 2: { // refreshCaptures
                // The scan touches the file system, so it leaves the UI thread; its result returns
                // through UiTask.
                new Thread(new CapturesRunnable(activity, 5)).start(); // collect captures
                break;
            }
            case 3: { // refreshCaptures
                new Thread(new CapturesRunnable(activity, 5)).start(); // collect captures
                break;
            }
            case 4: { // delete capture zips
                AppUtils.deleteCaptureZips(activity);
                break;
            }
            default: { // collect captures
                File externalDir = activity.getExternalFilesDir(null);
                File[] children = new File(externalDir == null ? activity.getFilesDir() : externalDir, "captures").listFiles();
                if (children == null) children = new File[0];
                List<File> dirs = new ArrayList<>();
                for (File f : children) {
                    // Plain files and the pending folder are not listed as captures.
                    if (f.isDirectory() && !Intrinsics.areEqual(f.getName(), "pending")) {
                        dirs.add(f);
                    }
                }
                List<File> sorted = CollectionsKt.sortedWith(dirs, new FileNameComparator(1));
                List<BackupEntry> entries = new ArrayList<>(sorted.size());
                for (File dir : sorted) {
                    FileTreeWalk walk = FilesKt.walkTopDown(dir);
                    // walkTopDown also yields dir itself, so the FileOrFormatFunction(0) filter
                    // decides which entries are counted and sized.
                    List<File> files = SequencesKt.toList(SequencesKt.filter(walk,
                            new FileOrFormatFunction(0)));
                    long bytes = 0;
                    // Sizes add up as a long; for example, files of 1500 and 2500 bytes give 4000
                    // bytes and a count of 2.
                    for (File f : files) bytes += f.length();
                    entries.add(new BackupEntry(dir, bytes, files.size()));
                }
                // One post per scan; an empty or missing captures folder posts an empty list.
                activity.runOnUiThread(new UiTask(activity, 4, entries));
                break;
            }
        }
    }
}
