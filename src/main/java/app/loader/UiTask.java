/*
 * Runnable whose kind selects a small UI-related action on a target and argument. Kind 0 schedules
 * the startup task on the main looper. Kinds 1 and 2 report a save outcome to a two-argument
 * callback, and kind 3 toasts an export result. Kind 4 fills the captures screen, and kind 5
 * shares a capture with a fallback task. Kind 6 totals storage sizes and posts the text through
 * kind 7 on the UI thread. Kind 8 attaches a back-invoked observer, kind 9 runs a command for a
 * SerialRunner, and any other kind forwards a typeface to a font callback.
 */
package app.loader;

import app.ui.SettingsStore;
import app.ui.AppUtils;
import app.ui.BackupEntry;
import app.ui.GameActivityTask;
import app.ui.ListAdapter;
import app.ui.SettingsValueFunction;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.BackInvokedObserver;
import androidx.activity.OnBackPressedDispatcher;
import androidx.profileinstaller.ProfileInstallerInitializer;

import kotlin.jvm.functions.Function2;

import com.teltevo.recomp.CapturesActivity;
import com.teltevo.recomp.GameActivity;
import com.teltevo.recomp.R;
import com.teltevo.recomp.SettingsActivity;

import androidx.appcompat.app.AppCompatActivity;
import compat.SerialRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import androidx.core.content.res.ResourcesCompat;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;
import androidx.core.os.HandlerCompat;

import kotlin.jvm.internal.Intrinsics;

public final class UiTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public UiTask(Object target, int kind, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        List rows;
        List logFiles;
        String summary;
        long size = 0;
        boolean shared = false;
        switch (this.kind) {
            case 0:
                ProfileInstallerInitializer initializer = (ProfileInstallerInitializer) this.target;
                Context context = (Context) this.arg;
                initializer.getClass();
                // On API 28 and above the handler is asynchronous, so its messages are not held
                // back by sync barriers.
                Handler handler = Build.VERSION.SDK_INT >= 28 ? HandlerCompat.createAsync(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                // The delay is 5000 ms plus nextInt(1000), which gives 0–999 ms; for example, a
                // draw of 250 posts the task after 5250 ms.
                handler.postDelayed(new StartupTask(context, 0), new Random().nextInt(Math.max(1000, 1)) + 5000);
                return;
            case 1:
                ((Function2) this.target).invoke((File) this.arg, "saved");
                return;
            case 2:
                Throwable error = (Throwable) this.arg;
                String message = error.getMessage();
                if (message == null) {
                    // A throwable without a message still produces a non-null status for the
                    // callback.
                    message = "failed";
                }
                ((Function2) this.target).invoke(null, message);
                return;
            case 3:
                CapturesActivity activity = (CapturesActivity) this.target;
                String fileName = (String) this.arg;
                // A null file name means the export failed.
                Toast.makeText(activity, fileName != null ? activity.getString(R.string.captures_exported, fileName) : activity.getString(R.string.captures_export_failed), Toast.LENGTH_LONG).show();
                return;
            case 4:
                ArrayList entries = (ArrayList) this.arg;
                CapturesActivity capturesActivity = (CapturesActivity) this.target;
                capturesActivity.captures = entries;
                TextView summaryView = capturesActivity.infoText;
                // An unset view throws UninitializedPropertyAccessException instead of skipping
                // the update.
                if (summaryView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("summary");
                    throw null;
                }
                if (entries.isEmpty()) {
                    summary = capturesActivity.getString(R.string.captures_empty);
                } else {
                    int count = entries.size();
                    Iterator iterator = entries.iterator();
                    while (iterator.hasNext()) {
                        // Sums totalBytes over all entries for the summary; for example, entries
                        // of 1000 and 2048 bytes give 3048, which formatSize renders.
                        size += ((BackupEntry) iterator.next()).totalBytes;
                    }
                    summary = capturesActivity.getString(R.string.captures_summary, count, AppUtils.formatSize(size));
                }
                summaryView.setText(summary);
                View clearAllView = capturesActivity.clearAll;
                if (clearAllView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("clearAll");
                    throw null;
                }
                clearAllView.setEnabled(!entries.isEmpty());
                ListView captureList = capturesActivity.captureList;
                if (captureList != null) {
                    // A new adapter is set after the captures field has been replaced.
                    captureList.setAdapter(new ListAdapter(capturesActivity, 0));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("list");
                    throw null;
                }
            case 5:
                GameActivity gameActivity = (GameActivity) this.target;
                File capture = (File) this.arg;
                try {
                    // Any throwable from sharing leaves shared false, so the fallback task is
                    // posted to the UI thread.
                    shared = AppUtils.shareCapture(gameActivity, capture);
                } catch (Throwable unused) {
                }
                if (!shared) {
                    gameActivity.runOnUiThread(new GameActivityTask(gameActivity, 1));
                    return;
                }
                return;
            case 6:
                // File sizes are read here, and only the finished text reaches the UI thread
                // through kind 7.
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                TextView sizesView = (TextView) this.arg;
                SettingsStore prefs = settingsActivity.prefs;
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                String gameDirectory = prefs.getGameDirectory();
                // An empty directory setting is treated as none, so the game files row shows 0.
                String gameDirPath = gameDirectory.length() == 0 ? null : gameDirectory;
                File gameDir = gameDirPath != null ? new File(gameDirPath) : null;
                File externalFilesDir = settingsActivity.getExternalFilesDir(null);
                if (externalFilesDir == null) {
                    externalFilesDir = settingsActivity.getFilesDir();
                    Intrinsics.checkNotNullExpressionValue(externalFilesDir, "getFilesDir(...)");
                }
                String parent;
                // Saves are looked up beside the game directory, so a game dir of /x/game gives
                // /x/saves. With no game directory or no parent, the external files dir is used,
                // or internal files when external storage is unavailable.
                if (gameDir == null || (parent = gameDir.getParent()) == null) {
                    parent = externalFilesDir.getAbsolutePath();
                }
                File savesDir = new File(parent + "/saves");
                String gameFilesLabel = settingsActivity.getString(R.string.settings_row_game_files);
                Long gameFilesSize = gameDir != null ? SettingsActivity.directorySize(gameDir) : 0L;
                Pair gameFilesRow = new Pair(gameFilesLabel, gameFilesSize);
                String savesLabel = settingsActivity.getString(R.string.saves_row_label);
                Long savesSize = SettingsActivity.directorySize(savesDir);
                Pair savesRow = new Pair(savesLabel, savesSize);
                String shaderCacheLabel = settingsActivity.getString(R.string.shader_cache_row_label);
                Long shaderCacheSize = 0L;
                for (Object cacheFile : settingsActivity.shaderCacheFiles()) {
                    File shaderFile = (File) cacheFile;
                    // Resetting size for each file means a failing length() adds 0 instead of the
                    // previous file's size.
                    size = 0;
                    try {
                        size = shaderFile.length();
                    } catch (Throwable unused) {
                    }
                    shaderCacheSize = Long.valueOf(size + shaderCacheSize.longValue());
                }
                Pair shaderCacheRow = new Pair(shaderCacheLabel, shaderCacheSize);
                String logsLabel = settingsActivity.getString(R.string.view_logs);
                Long logsSize = 0L;
                // Logs are four fixed names in internal files; a file that does not exist has
                // length 0 and adds nothing.
                logFiles = CollectionsKt.listOf(new String[]{"game.log", "launcher.log", "last-crash-game.txt", "last-crash-launcher.txt"});
                for (Object logName : logFiles) {
                    long logSize;
                    try {
                        logSize = new File(settingsActivity.getFilesDir(), (String) logName).length();
                    } catch (Throwable unused) {
                        logSize = 0;
                    }
                    logsSize = Long.valueOf(logsSize.longValue() + logSize);
                }
                rows = CollectionsKt.listOf(new Pair[]{gameFilesRow, savesRow, shaderCacheRow, new Pair(logsLabel, logsSize)});
                // Rows are joined by newlines with no limit (-1), and SettingsValueFunction turns
                // each label-size pair into text.
                settingsActivity.runOnUiThread(new UiTask(sizesView, 7, CollectionsKt.joinToString(rows, "\n", "", "", -1, "...", new SettingsValueFunction(settingsActivity, 1))));
                return;
            case 7:
                TextView textView = (TextView) this.target;
                String text = (String) this.arg;
                textView.setText(text);
                return;
            case 8:
                AppCompatActivity owner = (AppCompatActivity) this.target;
                OnBackPressedDispatcher dispatcher = (OnBackPressedDispatcher) this.arg;
                owner.getLifecycle().addObserver(new BackInvokedObserver(dispatcher, owner));
                return;
            case 9:
                SerialRunner runner = (SerialRunner) this.target;
                Runnable command = (Runnable) this.arg;
                runner.getClass();
                try {
                    command.run();
                    return;
                } finally {
                    // scheduleNext is in finally, so the runner moves on even if the command
                    // throws.
                    runner.scheduleNext();
                }
            default:
                ((ResourcesCompat.FontCallback) this.target).onFontRetrieved((Typeface) this.arg);
        }
    }
}
