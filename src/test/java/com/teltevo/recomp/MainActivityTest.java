/*
 * Exercises the launcher's jobs on Robolectric: its start state and auto-launch, folder picking
 * with and without all-files access, the source scan and its order, Play, Install, logs, updates,
 * and the driver check and save backup. Each test builds a fresh MainActivity through start(),
 * which keeps the controller so a test can recreate, or pause and resume, the same activity.
 * Fixtures are real files on the emulated external storage, made by game() and iso(). Update tests
 * serve latest.json from a local HTTP server whose address goes into a system property; @After
 * clears that property and stops the server.
 */
package com.teltevo.recomp;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.teltevo.recomp.SettingsActivityTest.await;
import static com.teltevo.recomp.SettingsActivityTest.dialog;
import static com.teltevo.recomp.SettingsActivityTest.idle;
import static com.teltevo.recomp.SettingsActivityTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import app.ui.CrashLog;
import app.ui.GameSource;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import releases.ReleaseServer;

/** The launcher's jobs, each from its start, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A per-test folder for files outside the external storage: the installed game, the saves root
     * and the served releases.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept so that recreate() and pause().resume() act on the activity the test started.
     */
    private ActivityController<MainActivity> controller;
    private HttpServer server;

    /** Android's storage: one external volume, all-files access not granted yet. */
    @Before
    public void mountStorage() {
        ShadowEnvironment.addExternalDir("emulated");
        // MODE_DEFAULT leaves all-files access ungranted; tests that need access set MODE_ALLOWED.
        allFilesAccess(AppOpsManager.MODE_DEFAULT);
    }

    @After
    public void stopServer() {
        // Cleared so that later tests use the default release host again.
        System.clearProperty("pes17.releaseHost");
        if (server != null) {
            server.stop(0);
        }
    }

    // Prefs, engine, sources, status, buttons and the auto-launch switch
    @Test
    public void startShowsTheStateAndLaunchesTheInstalledGameWhenAsked() throws Exception {
        MainActivity a = start();
        assertTrue(a.nativeReady);
        // With nothing installed and no source found, the status says so, yet Play stays enabled,
        // and nothing is launched even after auto-launch is turned on.
        assertEquals(a.getString(R.string.main_status_no_source), a.status.getText().toString());
        assertTrue(a.play.isEnabled());
        SwitchCompat autoLaunch = a.findViewById(R.id.main_auto_launch);
        assertFalse(autoLaunch.isChecked());
        autoLaunch.performClick();
        // The switch writes straight to the autoLaunch preference.
        assertTrue(a.prefs.prefs.getBoolean("autoLaunch", false));
        assertNull(shadowOf(a).getNextStartedActivity());

        // A saved game directory and a new launcher give the installed status and, with autoLaunch
        // on, start GameActivity.
        a.prefs.setGameDirectory(game(tmp.newFolder("game"), 8).getPath());
        MainActivity again = start();
        assertEquals(a.getString(R.string.main_status_installed, a.prefs.getGameDirectory()), again.status.getText().toString());
        assertEquals(GameActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // A recreated launcher (a rotation) doesn't launch it again.
        controller.recreate();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    // The picked tree is checked with storage access, confirmed and installed
    @Test
    public void pickedFolderIsCheckedConfirmedAndInstalled() throws Exception {
        // With access granted, the picked tree is turned into a path and checked at once, leading
        // to the found-folder dialog.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        File folder = game(new File(Environment.getExternalStorageDirectory(), "Games/PES"), 8);
        MainActivity a = start();
        pick(a, tree("primary:Games/PES"));
        await(() -> title().equals(a.getString(R.string.folder_found_title)));
        press(BUTTON_POSITIVE);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(InstallActivity.class.getName(), install.getComponent().getClassName());
        // The mapped path reaches the install screen as initial_path, with auto_start set.
        assertEquals(folder.getAbsolutePath(), install.getStringExtra("initial_path"));
        assertTrue(install.getBooleanExtra("auto_start", false));
    }

    // Without access: the needs-access dialog, each button doing what it says
    @Test
    public void needsAccessDialogButtonsDoWhatTheySay() throws Exception {
        File folder = game(new File(Environment.getExternalStorageDirectory(), "Games/PES"), 8);
        MainActivity a = start();
        Uri tree = tree("primary:Games/PES");
        pick(a, tree);
        // Without access, the mapped path is remembered as pendingFolder while the dialog asks
        // what to do.
        assertEquals(a.getString(R.string.app_needs_folder), title());
        assertEquals(folder.getAbsolutePath(), a.prefs.prefs.getString("pendingFolder", ""));
        assertEquals("Choose another folder", dialog().getButton(BUTTON_POSITIVE).getText().toString());
        press(BUTTON_POSITIVE);
        // Choosing another folder clears both pendingFolder and pendingUri.
        assertEquals("", a.prefs.prefs.getString("pendingFolder", ""));
        assertNull(a.pendingUri);

        pick(a, tree);
        assertEquals("Use this folder", dialog().getButton(BUTTON_NEUTRAL).getText().toString());
        press(BUTTON_NEUTRAL);
        // Using the folder without access means copying it: the copy dialog's positive button
        // starts InstallActivity with the tree URI itself as data.
        assertEquals(a.getString(R.string.main_copy_title), title());
        press(BUTTON_POSITIVE);
        Intent copy = shadowOf(a).getNextStartedActivity();
        assertEquals(InstallActivity.class.getName(), copy.getComponent().getClassName());
        assertEquals(tree, copy.getData());

        pick(a, tree);
        assertEquals("Open settings", dialog().getButton(BUTTON_NEGATIVE).getText().toString());
        press(BUTTON_NEGATIVE);
        Intent settings = shadowOf(a).getNextStartedActivity();
        // Open settings goes to this app's all-files access page, addressed by a package: URI.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:" + a.getPackageName(), settings.getDataString());
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // Granting access and passing through pause and resume takes up the remembered folder
        // again and reaches the found dialog.
        controller.pause().resume();
        await(() -> title().equals(a.getString(R.string.folder_found_title)));
    }

    // Rule: a tree uri's document id maps to a path; what doesn't map is offered as a copy
    @Test
    public void treeUriMapsToAPathOrFallsBackToACopy() throws Exception {
        MainActivity a = start();
        File ext = Environment.getExternalStorageDirectory();
        // Pairs of document id and expected path: "primary" is the storage root, volume 1234-ABCD
        // maps under /storage/1234-ABCD, and nothing after the colon means the volume root.
        String[][] mapped = {
                {"primary:Games/PES", new File(ext, "Games/PES").getPath()},
                {"primary:", ext.getPath()},
                {"1234-ABCD:PES/2017", "/storage/1234-ABCD/PES/2017"},
                {"1234-ABCD:", "/storage/1234-ABCD"},
        };
        for (String[] c : mapped) {
            pick(a, tree(c[0]));
            // The id serves as the assertion message, so a failing case names itself.
            assertEquals(c[0], c[1], a.prefs.prefs.getString("pendingFolder", ""));
            // Choose another folder clears pendingFolder before the next case.
            press(BUTTON_POSITIVE);
        }
        Uri document = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:PES");
        // No colon, an empty volume before the colon, and a plain document URI instead of a tree
        // all fail to map, so each gets the copy offer instead.
        for (Uri unmapped : new Uri[]{tree("1234-ABCD"), tree(":PES"), document}) {
            pick(a, unmapped);
            assertEquals(unmapped.toString(), a.getString(R.string.main_copy_title), title());
            // The negative button dismisses the copy offer.
            press(BUTTON_NEGATIVE);
        }
        // A cancelled picker result raises no new dialog, so the latest dialog is still the one
        // recorded here.
        Dialog last = ShadowDialog.getLatestDialog();
        a.selectFolderButton.performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle();
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    // Rule: the source scan (two levels, big images, folders with default.xex and a .cpk) and its
    // order (game names first, then folders, then bigger)
    @Test
    public void sourcesAreScannedAndGameNamesComeFirst() throws Exception {
        File ext = Environment.getExternalStorageDirectory();
        File small = game(new File(ext, "PES_small"), 10);
        File big = game(new File(ext, "PES_big"), 1000);
        File other = game(new File(ext, "Other"), 5000);
        File pesIso = iso(new File(ext, "pes.iso"), 600_000_000L);
        File deepIso = iso(new File(ext, "backup/disc.iso"), 700_000_000L);
        game(new File(ext, "a/b/PES"), 10);
        iso(new File(ext, "tiny_pes.iso"), 4096);
        new File(ext, "NoCpk").mkdirs();
        Files.write(new File(ext, "NoCpk/default.xex").toPath(), new byte[8]);
        MainActivity a = start();
        List<File> found = new ArrayList<>();
        for (GameSource source : a.sources) {
            found.add(source.file);
        }
        // Names with the game's name come first (big, small, pesIso), then Other, then the image
        // two levels down; folders precede images, and bigger comes first. The folder under a/b is
        // three levels deep, the 4096-byte image is too small and NoCpk has no .cpk, so none of
        // these appear.
        assertEquals(Arrays.asList(big, small, pesIso, other, deepIso), found);
        // The first source in that order is shown in the status.
        assertEquals(a.getString(R.string.main_status_source, big.getAbsolutePath()), a.status.getText().toString());
    }

    // Play installs the selected image (launching the installed game: GameActivityTest's clickPlay)
    @Test
    public void playInstallsTheSelectedImage() throws Exception {
        File image = iso(new File(Environment.getExternalStorageDirectory(), "PES2017.iso"), 600_000_000L);
        MainActivity a = start();
        a.play.performClick();
        idle();
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(InstallActivity.class.getName(), install.getComponent().getClassName());
        // Play hands the only source, the image, to the install screen with auto_start.
        assertEquals(image.getAbsolutePath(), install.getStringExtra("initial_path"));
        assertTrue(install.getBooleanExtra("auto_start", false));
    }

    // Install offers the found sources; one is selected, "other" opens the install screen
    @Test
    public void installOffersTheFoundSources() throws Exception {
        File ext = Environment.getExternalStorageDirectory();
        game(new File(ext, "PES_a"), 1000);
        File second = game(new File(ext, "PES_b"), 10);
        MainActivity a = start();
        a.installButton.performClick();
        idle();
        // The two found sources plus a final entry for another source make three rows.
        assertEquals(3, dialog().getListView().getCount());
        // Bigger comes first, so row 1 is the 10-byte second folder; choosing it stores it as
        // lastSource and shows it in the status.
        shadowOf(dialog().getListView()).performItemClick(1);
        idle();
        assertEquals(second.getAbsolutePath(), a.prefs.prefs.getString("lastSource", ""));
        assertEquals(a.getString(R.string.main_status_source, second.getAbsolutePath()), a.status.getText().toString());

        a.installButton.performClick();
        idle();
        // Row 2, the final entry, opens the install screen.
        shadowOf(dialog().getListView()).performItemClick(2);
        idle();
        assertEquals(InstallActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // The drivers and settings buttons open their screens
    @Test
    public void driversAndSettingsOpenTheirScreens() {
        MainActivity a = start();
        a.findViewById(R.id.main_drivers).performClick();
        assertEquals(DriverActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.main_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // The log report with the last crash and logs, shared; the crash notice deletes the crash
    @Test
    public void logsShowTheReportShareItAndTheCrashCanBeDeleted() throws Exception {
        // The crash file's name comes from CrashLog; it sits in the app's files directory, next to
        // game.log.
        File crash = new File(RuntimeEnvironment.getApplication().getFilesDir(), CrashLog.lastCrashFileName());
        Files.write(crash.toPath(), "java.lang.IllegalStateException: boom".getBytes(StandardCharsets.UTF_8));
        StringBuilder log = new StringBuilder("1.0 [E] texture 0x1234 missing\n1.1 [w] slow frame\n");
        // Adds 13 frame lines (0 to 12) after the [E] and [w] lines, 15 lines in all.
        for (int i = 0; i <= 12; i++) log.append("1.2 frame ").append(i).append('\n');
        Files.write(new File(crash.getParentFile(), "game.log").toPath(), log.toString().getBytes(StandardCharsets.UTF_8));
        MainActivity a = start();
        // The crash notice is kept now because later dialogs replace it as the latest one.
        AlertDialog notice = dialog();
        assertEquals(a.getString(R.string.logs_last_crash), title());

        a.findViewById(R.id.main_logs).performClick();
        idle();
        press(BUTTON_POSITIVE);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The report is the EXTRA_TEXT of the send intent wrapped in the chooser.
        String report = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(report, report.contains("boom"));
        // One [E] line and one [w] line give the counts 1 and 1.
        assertTrue(report, report.contains(a.getString(R.string.logs_counts, 1, 1)));
        assertTrue(report, report.contains("texture 0x1234 missing"));
        // The recent lines are the log's last ones.
        assertTrue(report, report.contains("frame 12"));

        // The notice's negative button deletes the crash file.
        notice.getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(crash.exists());
    }

    // The update check offers the latest release; install downloads it and opens the package,
    // or, with no installer to open it, offers the release page
    @Test
    public void updateIsOfferedDownloadedAndOpened() throws Exception {
        // A release with versionCode 12 and minApi 26, whose source is the APK URL the download
        // request must carry.
        serve("{\"name\": \"PES17 1.2\", \"tag\": \"v1.2\", \"source\": \"http://127.0.0.1/app-1.2.apk\","
                + " \"notes\": \"Faster menus\", \"versionCode\": 12, \"minApi\": 26}");
        MainActivity a = start();
        Intent open = downloadUpdate(a);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // After the download, the package is opened with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", open.getType());

        // With activity checking on, starting an intent that nothing handles fails, so the package
        // cannot be opened and a dialog whose message is update_no_update_title appears instead.
        shadowOf(a.getApplication()).checkActivities(true);
        downloadUpdate(a);
        assertEquals(a.getString(R.string.update_no_update_title), message());
        shadowOf(a.getApplication()).checkActivities(false);
        // Its positive button opens the release page.
        press(BUTTON_POSITIVE);
        assertEquals("https://releases.example/latest", shadowOf(a).getNextStartedActivity().getDataString());
    }

    // Rule: a release is offered while its name is not the skipped one; failures are shown
    @Test
    public void skippedReleaseIsNotOfferedAgain() throws Exception {
        // An empty source and empty notes still make a release that is offered by name.
        File folder = serve("{\"name\": \"PES17 1.2\", \"tag\": \"v1.2\", \"source\": \"\", \"notes\": \"\"}");
        MainActivity a = start();
        a.updatesButton.performClick();
        await(() -> title().equals(a.getString(R.string.settings_driver_update_title, "PES17 1.2")));
        // The neutral button skips this release and stores its name under seenUpdateTag, so the
        // next check reports update_latest.
        press(BUTTON_NEUTRAL);
        assertEquals("PES17 1.2", a.prefs.prefs.getString("seenUpdateTag", ""));
        a.updatesButton.performClick();
        await(() -> message().equals(a.getString(R.string.update_latest)));

        // Deleting latest.json makes the server answer 404, and that status is shown as the
        // message.
        new File(folder, "latest.json").delete();
        a.updatesButton.performClick();
        await(() -> message().equals("HTTP 404"));
    }

    // At start, the automatic driver check runs once and the saves are backed up
    @Test
    public void startChecksTheDriverAndBacksUpTheSaves() throws Exception {
        File root = tmp.newFolder("root");
        // The saves live under root/saves, beside the game directory set below; the game folder
        // itself is never created.
        Files.createDirectories(new File(root, "saves/slot1").toPath());
        Files.write(new File(root, "saves/slot1/data.sav").toPath(), new byte[32]);
        // Written straight into the app's shared preferences before start, as a saved game
        // directory.
        RuntimeEnvironment.getApplication().getSharedPreferences("pes17", 0).edit()
                .putString("gameDirectory", new File(root, "game").getPath()).commit();
        MainActivity a = start();
        File backups = new File(a.getExternalFilesDir(null), "save_backups");
        // Both results arrive after start returns, so the test polls: first for the
        // driverAutoTried flag, then for exactly one entry in save_backups.
        await(() -> a.prefs.prefs.getBoolean("driverAutoTried", false));
        await(() -> backups.list() != null && backups.list().length == 1);
    }

    // Quit ends the task
    @Test
    public void quitEndsTheTask() {
        MainActivity a = start();
        a.quitButton.performClick();
        // Quit finishes the launcher.
        assertTrue(a.isFinishing());
    }

    private MainActivity start() {
        // The controller is stored for later lifecycle calls; setup() runs create, start and
        // resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** What the all-files access screen sets. */
    private static void allFilesAccess(int mode) {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the MANAGE_EXTERNAL_STORAGE app-op for this app's uid and package, the value the
        // system's access screen changes.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private static Uri tree(String documentId) {
        // Builds a tree URI under the external-storage documents authority with the given document
        // id.
        return DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", documentId);
    }

    /** Clicks "select folder" and answers the folder picker with the tree. */
    private static void pick(MainActivity a, Uri tree) {
        a.selectFolderButton.performClick();
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // The picker's answer carries the tree as its data.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        idle();
    }

    /** Checks for updates, installs the offered release and lets DownloadManager finish it. */
    private static Intent downloadUpdate(MainActivity a) throws InterruptedException {
        // The dialog shown before the click is recorded, so the wait ends only when a new dialog
        // appears.
        Dialog before = ShadowDialog.getLatestDialog();
        a.updatesButton.performClick();
        await(() -> ShadowDialog.getLatestDialog() != before);
        assertEquals(a.getString(R.string.settings_driver_update_title, "PES17 1.2"), title());
        press(BUTTON_POSITIVE);
        // downloadId is the DownloadManager id of the request that the positive button enqueued.
        long id = a.downloadId;
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(a.getSystemService(DownloadManager.class)).getRequest(id));
        assertEquals(Uri.parse("http://127.0.0.1/app-1.2.apk"), request.getUri());
        // Marks the shadow request successful and broadcasts completion for that id, as
        // DownloadManager does when a download ends.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        // Handling the completion resets downloadId to -1; the intent it started is returned.
        assertEquals(-1L, a.downloadId);
        return shadowOf(a).getNextStartedActivity();
    }

    private static String title() {
        return text(androidx.appcompat.R.id.alertTitle);
    }

    private static String message() {
        return text(android.R.id.message);
    }

    private static String text(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns "" when there is no dialog or no such view, so waits can poll before a dialog
        // appears.
        TextView view = d == null ? null : d.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** A game folder: a 16-byte default.xex and a data.cpk of the given size, filled so copies compare by content. */
    static File game(File dir, int cpkBytes) throws IOException {
        dir.mkdirs();
        // default.xex is 16 zero bytes, and the install tests count those 16 bytes in their
        // totals.
        Files.write(new File(dir, "default.xex").toPath(), new byte[16]);
        byte[] cpk = new byte[cpkBytes];
        Arrays.fill(cpk, (byte) 7);
        Files.write(new File(dir, "data.cpk").toPath(), cpk);
        return dir;
    }

    /** A sparse disc image of the given size. */
    private static File iso(File file, long bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            // setLength extends the empty file without writing data, so the 600,000,000- and
            // 700,000,000-byte images are cheap to make.
            f.setLength(bytes);
        }
        return file;
    }

    /** Serves latest.json from the release-server stand-in and points the code at it. */
    private File serve(String latest) throws IOException {
        File folder = tmp.newFolder("releases");
        Files.write(new File(folder, "latest.json").toPath(), latest.getBytes(StandardCharsets.UTF_8));
        server = ReleaseServer.start(folder, 0);
        System.setProperty("pes17.releaseHost", ReleaseServer.base(server));
        return folder;
    }
}
