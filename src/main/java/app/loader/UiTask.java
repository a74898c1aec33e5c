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

/**
 * Runnable whose kind selects one of eleven actions; target and arg must have the types that
 * branch casts them to.
 */
public final class UiTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public UiTask(Object arg1, int kind, Object arg2) {
        this.kind = kind;
        this.target = arg1;
        this.arg = arg2;
    }

    @Override
    public final void run() {
        List listOf;
        List listOf2;
        String str;
        long j = 0;
        boolean z = false;
        switch (this.kind) {
            case 0:
                ProfileInstallerInitializer this_ = (ProfileInstallerInitializer) this.target;
                Context context = (Context) this.arg;
                this_.getClass();
                Handler handler = Build.VERSION.SDK_INT >= 28 ? HandlerCompat.createAsync(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                // Waits 5000 ms plus a random 0–999 ms, so 5000–5999 ms in all, before posting
                // StartupTask kind 0 to the main looper.
                handler.postDelayed(new StartupTask(context, 0), new Random().nextInt(Math.max(1000, 1)) + 5000);
                return;
            case 1:
                ((Function2) this.target).invoke((File) this.arg, "saved");
                return;
            case 2:
                Throwable th = (Throwable) this.arg;
                String str2 = th.getMessage();
                if (str2 == null) {
                    // A throwable without a message still gives the callback non-null text.
                    str2 = "failed";
                }
                ((Function2) this.target).invoke(null, str2);
                return;
            case 3:
                int i = CapturesActivity.DEFAULT_SELECTION;
                CapturesActivity context2 = (CapturesActivity) this.target;
                String file = (String) this.arg;
                // Long toast; the message includes the file name only when one is given.
                Toast.makeText(context2, file != null ? context2.getString(2131558482, file) : context2.getString(2131558480), 1).show();
                return;
            case 4:
                ArrayList entries = (ArrayList) this.arg;
                CapturesActivity this_2 = (CapturesActivity) this.target;
                this_2.captures = entries;
                TextView textView = this_2.infoText;
                // Each view must be bound before this runs, or accessing the named property
                // throws.
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("summary");
                    throw null;
                }
                // An empty list shows the empty text and disables clear-all; otherwise it shows
                // the count and the summed lengths, e.g. 100 and 250 bytes give 350.
                if (entries.isEmpty()) {
                    str = this_2.getString(2131558477);
                } else {
                    Integer valueOf = Integer.valueOf(entries.size());
                    Iterator it = entries.iterator();
                    while (it.hasNext()) {
                        j += ((BackupEntry) it.next()).timestamp;
                    }
                    str = this_2.getString(2131558483, valueOf, AppUtils.formatSize(j));
                }
                textView.setText(str);
                View view = this_2.clearAll;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("clearAll");
                    throw null;
                }
                view.setEnabled(!entries.isEmpty());
                ListView listView = this_2.captureList;
                if (listView != null) {
                    listView.setAdapter(new ListAdapter(this_2, 0));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("list");
                    throw null;
                }
            case 5:
                GameActivity this_3 = (GameActivity) this.target;
                File file2 = (File) this.arg;
                try {
                    // A thrown exception counts as a failed share, the same as false.
                    z = AppUtils.shareCapture(this_3, file2);
                } catch (Throwable unused) {
                }
                if (!z) {
                    // Only a failed share posts GameActivityTask kind 1 to the UI thread.
                    this_3.runOnUiThread(new GameActivityTask(this_3, 1));
                    return;
                }
                return;
            case 6:
                SettingsActivity context3 = (SettingsActivity) this.target;
                TextView target = (TextView) this.arg;
                SettingsStore appPrefs = context3.prefs;
                if (appPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                String gameDirectory = appPrefs.getGameDirectory();
                // An empty game directory counts as unset: its size is 0, and saves fall back to
                // the files directory.
                String obj = gameDirectory.length() == 0 ? null : gameDirectory;
                File file3 = obj != null ? new File(obj) : null;
                File externalFilesDir = context3.getExternalFilesDir(null);
                if (externalFilesDir == null) {
                    externalFilesDir = context3.getFilesDir();
                    Intrinsics.checkNotNullExpressionValue(externalFilesDir, "getFilesDir(...)");
                }
                String parent;
                // Saves sit beside the game directory, e.g. /x/game gives /x/saves; without one,
                // they go under externalFilesDir, or internal storage when external storage is
                // unavailable.
                if (file3 == null || (parent = file3.getParent()) == null) {
                    parent = externalFilesDir.getAbsolutePath();
                }
                File file4 = new File(parent + "/saves");
                String string = context3.getString(2131558688);
                Long valueOf2 = file3 != null ? SettingsActivity.directorySize(file3) : 0L;
                Pair menuItem = new Pair(string, valueOf2);
                String string2 = context3.getString(2131558678);
                Long valueOf3 = SettingsActivity.directorySize(file4);
                Pair menuItem2 = new Pair(string2, valueOf3);
                String string3 = context3.getString(2131558489);
                Long valueOf4 = 0L;
                for (Object cacheFile : context3.shaderCacheFiles()) {
                    File file5 = (File) cacheFile;
                    // Reset for each file, so a length that throws adds 0 rather than the previous
                    // file's size.
                    j = 0;
                    try {
                        j = file5.length();
                    } catch (Throwable unused2) {
                    }
                    valueOf4 = Long.valueOf(j + valueOf4.longValue());
                }
                Pair menuItem3 = new Pair(string3, valueOf4);
                String string4 = context3.getString(2131558746);
                Long valueOf5 = 0L;
                listOf2 = CollectionsKt.listOf(new String[]{"game.log", "launcher.log", "last-crash-game.txt", "last-crash-launcher.txt"});
                for (Object str3 : listOf2) {
                    long j2;
                    try {
                        // Missing log files add 0, since File.length returns 0 for them.
                        j2 = new File(context3.getFilesDir(), (String) str3).length();
                    } catch (Throwable unused3) {
                        j2 = 0;
                    }
                    valueOf5 = Long.valueOf(valueOf5.longValue() + j2);
                }
                listOf = CollectionsKt.listOf(new Pair[]{menuItem, menuItem2, menuItem3, new Pair(string4, valueOf5)});
                // Sizes are computed here, but the text is set through kind 7 on the UI thread.
                context3.runOnUiThread(new UiTask(target, 7, CollectionsKt.joinToString(listOf, "\n", "", "", -1, "...", new SettingsValueFunction(context3, 1))));
                return;
            case 7:
                TextView textView2 = (TextView) this.target;
                String str4 = (String) this.arg;
                int i3 = SettingsActivity.DEFAULT_TAB;
                textView2.setText(str4);
                return;
            case 8:
                Object target2 = this.target;
                AppCompatActivity this$0 = (AppCompatActivity) target2;
                OnBackPressedDispatcher viewModelStore = (OnBackPressedDispatcher) this.arg;
                this$0.getLifecycle().addObserver(new BackInvokedObserver(viewModelStore, this$0));
                return;
            case 9:
                SerialRunner runner = (SerialRunner) this.target;
                Runnable command = (Runnable) this.arg;
                runner.getClass();
                try {
                    command.run();
                    return;
                } finally {
                    // scheduleNext runs even when command throws, so the queue keeps moving; the
                    // exception still propagates.
                    runner.scheduleNext();
                }
            default:
                ((ResourcesCompat.FontCallback) this.target).onFontRetrieved((Typeface) this.arg);
        }
    }
}
