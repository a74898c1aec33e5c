/*
 * Launcher activity that ties the game's setup steps together. onCreate binds the views, loads the
 * engine through NativeBridge, gives each of the eight buttons a MainClickListener with its array
 * index, registers a download-complete receiver that onDestroy unregisters, and calls refreshState
 * to scan for game sources and set the status line. Access to a chosen folder runs through the
 * saved "pendingFolder" setting: applyPendingFolder runs on every resume and, once storage access
 * exists, hands the folder to checkFolder, which verifies it on a worker thread. prefs,
 * nativeReady, sources and selectedSource are shared by these paths and by the listener classes
 * that receive this activity.
 */
package com.teltevo.recomp;

import app.ui.ActionReceiver;
import app.ui.SettingsStore;
import app.ui.ChainedComparator;
import app.ui.ContextTask;
import app.ui.CrashLog;
import app.ui.DialogClickListener;
import app.ui.DriverLoadTask;
import app.ui.FileNameComparator;
import app.ui.FindGameFolderTask;
import app.ui.GameScanner;
import app.ui.GameSource;
import app.ui.InstallPromptListener;
import app.ui.MainActivityCallback;
import app.ui.MainClickListener;
import app.ui.SettingToggleListener;
import app.ui.ValueConfirmListener;
import app.ui.VibrationRunnable;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.concurrent.ThreadsKt;

/**
 * The launcher: finds the game sources, shows the state, and starts the install, driver and
 * settings screens and the game.
 */
public final class MainActivity extends AppCompatActivity {
    /**
     * Registered while the activity is constructed. Result launchers must be registered before the
     * activity starts.
     */
    public final ActivityResultLauncher<Uri> folderPicker = registerForActivityResult(new ActivityResultContracts.OpenDocumentTree(), new MainActivityCallback(this, 0));
    /**
     * Like folderPicker, it is registered as a field initializer so the registration happens
     * before the activity starts.
     */
    public final ActivityResultLauncher<String[]> storagePermissionRequest = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new MainActivityCallback(this, 1));
    public SettingsStore prefs;
    /**
     * Held until applyPendingFolder passes it to checkFolder together with the saved folder path,
     * and cleared at that point.
     */
    public Uri pendingUri;
    /**
     * Rebuilt by each refreshState call, in sorted order.
     */
    public List<GameSource> sources = new ArrayList<>();
    /**
     * The source whose path matches the "lastSource" setting, otherwise the first sorted source;
     * null when the scan finds nothing.
     */
    public GameSource selectedSource;
    /**
     * Gates gameInstalled and the Play button; retry can turn it true after onCreate.
     */
    public boolean nativeReady;
    /** The update download that ActionReceiver waits for, -1 when none. */
    public long downloadId = -1L;
    public TextView status;
    public TextView detailTitle;
    public TextView detailBody;
    public Button quitButton;
    public Button play;
    public Button selectFolderButton;
    public Button installButton;
    public Button updatesButton;
    /**
     * Each button's position here is the index its MainClickListener receives, and highlightButton
     * walks this array.
     */
    private Button[] buttons;
    private ActionReceiver downloadReceiver;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        this.prefs = new SettingsStore(this);
        // Loaded before refreshState, because the status text and the Play button depend on this
        // flag.
        this.nativeReady = NativeBridge.INSTANCE.load();
        this.status = (TextView) findViewById(R.id.main_status);
        this.detailTitle = (TextView) findViewById(R.id.main_detail_title);
        this.detailBody = (TextView) findViewById(R.id.main_detail_body);
        this.quitButton = (Button) findViewById(R.id.main_quit);
        this.play = (Button) findViewById(R.id.main_play);
        this.selectFolderButton = (Button) findViewById(R.id.main_select_folder);
        this.installButton = (Button) findViewById(R.id.main_install);
        this.updatesButton = (Button) findViewById(R.id.main_updates);
        // Inserting or reordering a button changes the index that every later button's listener
        // receives.
        this.buttons = new Button[]{this.quitButton, this.play, this.selectFolderButton, this.installButton,
                (Button) findViewById(R.id.main_drivers), (Button) findViewById(R.id.main_settings),
                (Button) findViewById(R.id.main_logs), this.updatesButton};
        for (int i = 0; i < this.buttons.length; i++) {
            this.buttons[i].setOnClickListener(new MainClickListener(this, i));
        }
        SwitchCompat autoLaunch = (SwitchCompat) findViewById(R.id.main_auto_launch);
        // Read once here; it sets the switch and decides the auto-launch at the end of onCreate.
        boolean launchAtStart = this.prefs.prefs.getBoolean("autoLaunch", false);
        autoLaunch.setChecked(launchAtStart);
        autoLaunch.setOnCheckedChangeListener(new SettingToggleListener(0, this));
        this.downloadReceiver = new ActionReceiver(1, this);
        // Must stay paired with the unregisterReceiver call in onDestroy.
        registerReceiver(this.downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
        // Runs after every view lookup, because it writes to status and play.
        refreshState();
        // A crash of the last run is offered for reading, sharing or deleting.
        if (new File(getFilesDir(), CrashLog.lastCrashFileName()).length() > 0) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.logs_last_crash)
                    .setMessage(CrashLog.readFile(this, CrashLog.lastCrashFileName()))
                    .setPositiveButton(R.string.view_logs, new DialogClickListener(this, 5))
                    .setNeutralButton(R.string.capture_share, new DialogClickListener(this, 6))
                    .setNegativeButton(R.string.delete, new DialogClickListener(this, 4))
                    .show();
        }
        if (!this.nativeReady) {
            // Attempt 0 loads nothing; it only schedules the first delayed retry.
            retry(0);
        }
        if (!this.prefs.prefs.getBoolean("driverAutoTried", false)) {
            // Runs once per install: the "driverAutoTried" flag keeps later starts from trying
            // again.
            ThreadsKt.thread(true, false, null, "driver-auto", -1, new DriverLoadTask(this, 0));
        }
        // Receives the application context rather than the activity.
        ThreadsKt.thread(true, false, null, "auto-backup", -1, new ContextTask(getApplicationContext(), this, 1));
        // Only a fresh start launches the game, not a recreated launcher.
        if (bundle == null && launchAtStart && gameInstalled()) {
            launchGame();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The all-files settings screen returns no result, so access is checked again here.
        applyPendingFolder();
    }

    @Override
    public final void onDestroy() {
        unregisterReceiver(this.downloadReceiver);
        super.onDestroy();
    }

    private boolean gameInstalled() {
        String dir = this.prefs.getGameDirectory();
        try {
            // nativeReady is checked first so that the native method is never called while the
            // engine is not loaded; anything it throws counts as not installed.
            return this.nativeReady && dir.length() > 0 && NativeBridge.INSTANCE.nativeGameInstalled(dir);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private boolean hasStorageAccess() {
        // From API 30 the check is all-files access; below API 30 it is the read-storage
        // permission.
        return Build.VERSION.SDK_INT >= 30 ? Environment.isExternalStorageManager() : ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    public final void highlightButton(Button button) {
        for (Button b : this.buttons) {
            // Only the passed button ends up selected; a button outside the array leaves every
            // button unselected.
            b.setSelected(b == button);
        }
    }

    public final void setDetail(String title, String body) {
        this.detailTitle.setText(title);
        this.detailBody.setText(body);
    }

    public final void launchGame() {
        startActivity(new Intent(this, GameActivity.class));
    }

    public final void pickFolder() {
        // A null initial Uri opens the picker without a starting folder.
        this.folderPicker.launch(null);
    }

    public final void checkFolder(File folder, Uri uri) {
        // The folder is verified on a worker thread, off the UI thread.
        ThreadsKt.thread(true, false, null, "find-game", -1, new FindGameFolderTask(folder, this, uri, 0));
    }

    /** Offers to copy the picked documents in through the install screen. */
    public final void showCopyConfirm(Uri uri) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.main_copy_title)
                .setMessage(R.string.main_copy_message)
                .setPositiveButton(R.string.main_copy_confirm, new InstallPromptListener(this, uri, 1))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** Goes on with the folder saved while access was missing, once access is granted. */
    public final void applyPendingFolder() {
        String folder = this.prefs.prefs.getString("pendingFolder", "");
        // An empty setting means nothing is pending; without access the folder stays saved for the
        // next resume.
        if (folder.length() == 0 || !hasStorageAccess()) {
            return;
        }
        Uri uri = this.pendingUri;
        // Both are cleared before checkFolder, so a later onResume does not check the same folder
        // again.
        this.pendingUri = null;
        this.prefs.setPendingFolder("");
        checkFolder(new File(folder), uri);
    }

    /** Scans the storage for game sources, picks the selected one and shows the state. */
    public final void refreshState() {
        LinkedHashMap<String, GameSource> found = new LinkedHashMap<>();
        // Falls back to the internal files directory when external storage is unavailable.
        File installed = new File(getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir(), "game");
        try {
            // A failing scan is ignored, and any sources found before the failure are kept.
            GameScanner.scanDirectory(installed, found, Environment.getExternalStorageDirectory(), 0);
        } catch (Throwable ignored) {
        }
        // The map's keys remove duplicate sources; the list copies its values so that they can be
        // sorted.
        ArrayList<GameSource> list = new ArrayList<>(found.values());
        list.sort(new ChainedComparator(new ChainedComparator(new FileNameComparator(5), 0), 1));
        this.sources = list;
        String last = this.prefs.prefs.getString("lastSource", "");
        // The loop does not break, so the last path that matches wins. For example, with sources A
        // and B and "lastSource" equal to B's path, B is selected; with no match, A stays
        // selected.
        this.selectedSource = list.isEmpty() ? null : list.get(0);
        for (GameSource source : list) {
            if (source.file.getAbsolutePath().equals(last)) {
                this.selectedSource = source;
            }
        }
        // Priority order: a missing engine, then an installed game, then a found source, then
        // nothing found.
        if (!this.nativeReady) {
            this.status.setText(getString(R.string.main_status_no_engine, NativeBridge.INSTANCE.loadError()));
        } else if (gameInstalled()) {
            this.status.setText(getString(R.string.main_status_installed, this.prefs.getGameDirectory()));
        } else if (this.selectedSource != null) {
            this.status.setText(getString(R.string.main_status_source, this.selectedSource.file.getAbsolutePath()));
        } else {
            this.status.setText(R.string.main_status_no_source);
        }
        // Play depends only on the engine, not on whether a game is installed.
        this.play.setEnabled(this.nativeReady);
    }

    /** Tries to load the engine again, a few times, a second apart. */
    public final void retry(int attempt) {
        // Attempts above 3 stop the chain, so reloads happen at most for attempts 1 to 3.
        if (this.nativeReady || attempt > 3) {
            return;
        }
        if (attempt > 0) {
            this.nativeReady = NativeBridge.INSTANCE.load();
            refreshState();
        }
        if (!this.nativeReady) {
            // Posting on the status view runs the runnable on the UI thread one second later.
            this.status.postDelayed(new VibrationRunnable(this, attempt), 1000L);
        }
    }

    public final void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public final void showTextDialog(String text, float sp) {
        TextView view = new TextView(this);
        // Padding values are in pixels.
        view.setPadding(32, 16, 32, 16);
        view.setTextSize(sp);
        view.setTextIsSelectable(true);
        view.setText(text);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(view);
        new AlertDialog.Builder(this)
                .setView(scrollView)
                .setPositiveButton(R.string.capture_share, new ValueConfirmListener(this, text, 0))
                .setNegativeButton(R.string.ok, null)
                .show();
    }

    public final void shareLog(String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(send, getString(R.string.capture_share)));
    }

    /** Installs the verified game folder and starts the game when done. */
    public final void onFolderChosen(File folder, File picked) {
        // The install screen receives the folder path and starts the game when it finishes.
        startActivity(new Intent(this, InstallActivity.class)
                .putExtra("initial_path", folder.getAbsolutePath())
                .putExtra("auto_start", true));
    }
}
