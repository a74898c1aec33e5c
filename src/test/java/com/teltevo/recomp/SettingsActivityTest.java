/*
 * Drives SettingsActivity in Robolectric the way a user reaches it: openSettings starts
 * MainActivity, clicks its settings entry and builds SettingsActivity from the intent that click
 * started. Tests click views, press slider keys and answer dialogs, then check the "pes17" shared
 * preferences, view text and files under the app's folders. Work the screen hands to background
 * threads posts its results back to the main looper, which Robolectric runs only when idled, so
 * helpers idle after clicks and await polls until a result shows. Opening the screen a second time
 * checks that stored values are read back into the controls.
 */
package com.teltevo.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings screen as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is Context.MODE_PRIVATE; every check below depends on this being the same file name
     * the screen writes, otherwise each getter returns its default.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("pes17", 0);

    static void idle() {
        // Runs the tasks queued on the main looper that are due; effects that clicks or background
        // jobs post only appear after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<SettingsActivity> openSettings() {
        // Environment.isExternalStorageManager() reads the first external volume; Robolectric has
        // none until one is added.
        ShadowEnvironment.addExternalDir("sdcard");
        // setup() takes MainActivity through create, start and resume before its settings entry is
        // clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_settings).performClick();
        // Idling runs anything the click posted before the started intent is read.
        idle();
        // Each call builds a new MainActivity and a new settings screen from the recorded intent,
        // which is how tests check the state a reopened screen shows.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void key(Activity activity, int seekId, int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            // Only ACTION_DOWN is sent; a SeekBar moves by its key increment on each down event,
            // so times counts key steps, not slider positions.
            activity.findViewById(seekId).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        }
    }

    static AlertDialog dialog() {
        // Only the most recent dialog is reachable here, so a test must finish with one dialog
        // before another opens.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void press(int button) {
        // Idling afterwards runs what the button's handler posted to the main looper.
        dialog().getButton(button).performClick();
        idle();
    }

    /** Waits for a background job to post its result: idles the main looper until it holds, at most 20 s. */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Each pass idles first so posted results land, then checks; the deadline is tested only
        // after a failed check, and the 10 ms sleep between passes leaves background threads time
        // to run.
        for (long end = System.currentTimeMillis() + 20_000; ; Thread.sleep(10)) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    static void write(File file, String text) throws Exception {
        // Creates missing parent folders so a nested path like saves/slot1/data.bin can be written
        // in one call.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    static <T> T open(File file, boolean write) {
        try {
            // The unchecked cast lets one helper feed both the output and the input stream
            // supplier; write true opens the file for writing and replaces its content.
            return (T) (write ? new FileOutputStream(file) : new java.io.FileInputStream(file));
        } catch (java.io.IOException e) {
            // The supplier lambdas cannot throw a checked exception, so a failed open becomes a
            // test failure.
            throw new AssertionError(e);
        }
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void controlsWriteTheirKeysAndShowThemWhenOpenedAgain() {
        SettingsActivity s = openSettings().get();
        s.findViewById(R.id.settings_tab_debug).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.settings_panel_debug).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.settings_panel_presets).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.settings_search_result).getVisibility());

        // ids and keys are parallel: keys[i] is the preference the switch ids[i] must write, so
        // both arrays keep the same length and order.
        int[] ids = {R.id.settings_widescreen, R.id.settings_multisampling, R.id.settings_fsr,
                R.id.settings_frame_gen, R.id.settings_black_guard, R.id.settings_exp_legacy,
                R.id.settings_exp_no_table, R.id.settings_exp_bchw, R.id.settings_exp_dyndepth,
                R.id.settings_prefer60, R.id.settings_heatscale, R.id.settings_perfhint, R.id.settings_crowd,
                R.id.settings_touch, R.id.settings_gamepad, R.id.settings_vibration, R.id.settings_audio,
                R.id.settings_load_scale, R.id.settings_lowmemory, R.id.settings_prewarm,
                R.id.settings_pad_as_player2};
        String[] keys = {"widescreen", "multisampling", "fsr", "frameGenerationExperimental", "blackGuard",
                "expLegacy", "expNoTable", "expBcHw", "expDynamicDepth", "prefer60Hz", "heatScale", "perfHint",
                "crowd", "touchControls", "gamepad", "vibration", "audio", "loadScale", "lowMemory",
                "prewarmAllShaders", "padAsPlayer2"};
        boolean[] before = new boolean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            SwitchCompat sw = s.findViewById(ids[i]);
            before[i] = sw.isChecked();
            sw.performClick();
            // Passing the old state as the default means a switch that writes nothing fails, since
            // the default equals before[i] and not its negation.
            assertEquals(keys[i], !before[i], prefs.getBoolean(keys[i], before[i]));
        }
        s.findViewById(R.id.settings_hud_pro).performClick();
        s.findViewById(R.id.settings_arena_256).performClick();
        // Choosing xbox and then playstation shows that the latest choice overwrites buttonStyle.
        s.findViewById(R.id.settings_button_style_xbox).performClick();
        assertEquals("xbox", prefs.getString("buttonStyle", ""));
        s.findViewById(R.id.settings_button_style_playstation).performClick();
        assertEquals(3, prefs.getInt("hudLevel", 0));
        assertEquals(256, prefs.getInt("arenaMB", 0));
        assertEquals("playstation", prefs.getString("buttonStyle", ""));
        // The decals utility stays hidden until developerTools turns true, and the click shows it
        // at once without reopening the screen.
        assertEquals(View.GONE, s.findViewById(R.id.settings_util_decals).getVisibility());
        s.findViewById(R.id.settings_developer_tools).performClick();
        assertTrue(prefs.getBoolean("developerTools", false));
        assertEquals(View.VISIBLE, s.findViewById(R.id.settings_util_decals).getVisibility());

        // A second screen, opened from a fresh MainActivity, must read every value back: switches
        // show the flipped state and each radio group checks the last button pressed.
        SettingsActivity again = openSettings().get();
        for (int i = 0; i < ids.length; i++) {
            assertEquals(keys[i], !before[i], ((SwitchCompat) again.findViewById(ids[i])).isChecked());
        }
        android.widget.RadioGroup hud = again.findViewById(R.id.settings_hud_group);
        assertEquals(R.id.settings_hud_pro, hud.getCheckedRadioButtonId());
        android.widget.RadioGroup arena = again.findViewById(R.id.settings_arena_group);
        assertEquals(R.id.settings_arena_256, arena.getCheckedRadioButtonId());
        android.widget.RadioGroup style = again.findViewById(R.id.settings_button_style);
        assertEquals(R.id.settings_button_style_playstation, style.getCheckedRadioButtonId());
        assertEquals(View.VISIBLE, again.findViewById(R.id.settings_black_guard_hint).getVisibility());
    }

    // Sliders: each position maps to its stored value and label; stored values out of range are
    // clamped when the screen opens.
    @Test
    public void slidersMapPositionsToValuesAndClamp() {
        prefs.edit().putFloat("resolutionScale", 0.2f).putInt("ballScale", 500).putInt("sceneScale", 30)
                .putFloat("fsrSharpness", 3f).putInt("fpsLimit", 90).putInt("renderScale", 7)
                .putInt("textureBudgetMB", 100).apply();
        SettingsActivity s = openSettings().get();
        int[] seeks = {R.id.settings_res_seek, R.id.settings_ball_scale_seek, R.id.settings_scene_scale_seek,
                R.id.settings_fsr_seek, R.id.settings_fps_seek, R.id.settings_renderscale_seek,
                R.id.settings_texbudget_seek};
        // 0.2 lies below the 35% the first resolution position reads, so it opens at 0; 90 lies
        // above 60 fps, the top fps position, so it opens at 6.
        int[] opened = {0, 20, 0, 20, 6, 2, 1};
        for (int i = 0; i < seeks.length; i++) {
            assertEquals(opened[i], ((SeekBar) s.findViewById(seeks[i])).getProgress());
        }
        assertEquals("35%", text(s, R.id.settings_res_value));
        assertEquals("60 fps (max)", text(s, R.id.settings_fps_value));

        // A key press moves a slider as the user does: 65 positions step by 3, the others by 1.
        key(s, R.id.settings_res_seek, KeyEvent.KEYCODE_DPAD_RIGHT, 2);
        // Two presses move 2 × 3 = 6 positions from 0, and position 6 stores 0.41 and reads 41%;
        // the reopened screen later finds it at 6.
        assertEquals(0.41f, prefs.getFloat("resolutionScale", 0), 0.001f);
        assertEquals("41%", text(s, R.id.settings_res_value));
        key(s, R.id.settings_ball_scale_seek, KeyEvent.KEYCODE_DPAD_LEFT, 5);
        // Five presses take the ball scale from its top position 20 to 15, which stores 250.
        assertEquals(250, prefs.getInt("ballScale", 0));
        assertEquals("250%", text(s, R.id.settings_ball_scale_value));
        key(s, R.id.settings_scene_scale_seek, KeyEvent.KEYCODE_DPAD_RIGHT, 3);
        // Three presses from 0 reach position 3, which stores a scene scale of 65.
        assertEquals(65, prefs.getInt("sceneScale", 0));
        key(s, R.id.settings_fsr_seek, KeyEvent.KEYCODE_DPAD_LEFT, 12);
        // Twelve presses from 20 leave position 8, which stores 0.8 sharpness.
        assertEquals(0.8f, prefs.getFloat("fsrSharpness", 0), 0.001f);
        assertEquals("0.8", text(s, R.id.settings_fsr_value));
        key(s, R.id.settings_fps_seek, KeyEvent.KEYCODE_DPAD_LEFT, 3);
        // From 6 down three positions to 3 gives 45 fps; with 60 at 6 and, in the preset test, 30
        // at 0, each position is worth 5 fps.
        assertEquals(45, prefs.getInt("fpsLimit", 0));
        assertEquals("45 fps", text(s, R.id.settings_fps_value));
        key(s, R.id.settings_renderscale_seek, KeyEvent.KEYCODE_DPAD_LEFT, 1);
        // Render scale opened at 2; one press leaves position 1, which stores 2 and reads "2x".
        assertEquals(2, prefs.getInt("renderScale", 0));
        assertEquals("2x", text(s, R.id.settings_renderscale_value));
        key(s, R.id.settings_texbudget_seek, KeyEvent.KEYCODE_DPAD_RIGHT, 3);
        // The texture budget opened at 1; three presses reach 4 and store 512, and four presses
        // back reach 0, which stores 0 and reads as the automatic budget.
        assertEquals(512, prefs.getInt("textureBudgetMB", -1));
        key(s, R.id.settings_texbudget_seek, KeyEvent.KEYCODE_DPAD_LEFT, 4);
        assertEquals(0, prefs.getInt("textureBudgetMB", -1));
        assertEquals(s.getString(R.string.texture_budget_auto), text(s, R.id.settings_texbudget_value));

        SettingsActivity again = openSettings().get();
        // Reopening places each slider at the position of its last stored value, matching the
        // steps traced above.
        int[] shown = {6, 15, 3, 8, 3, 1, 0};
        for (int i = 0; i < seeks.length; i++) {
            assertEquals(shown[i], ((SeekBar) again.findViewById(seeks[i])).getProgress());
        }
    }

    @Test
    public void deviceCardAutoPresetAndTierButtons() {
        ActivityController<SettingsActivity> controller = openSettings();
        SettingsActivity s = controller.get();
        String card = text(s, R.id.settings_status_summary);
        // Robolectric has no EGL renderer: an unknown GPU rates MEDIUM, and the CPU or memory of the
        // host may rate lower. The preset applied on the first open is the tier the card shows.
        String preset = prefs.getString("performancePreset", "");
        assertTrue(card, card.startsWith("Device tier: " + s.qualityLabel(preset) + " (limited by "));
        assertTrue(card, card.contains("GPU: Unknown GPU\nCPU: "));
        // No memory info is set in this test, and the card then reports 0.0 GB.
        assertTrue(card, card.contains("RAM: 0.0 GB"));
        assertEquals("Active preset: " + s.qualityLabel(preset), text(s, R.id.settings_active_preset));

        s.findViewById(R.id.settings_tab_system).performClick();
        // The preset buttons sit on the system tab, so it is selected first.
        s.findViewById(R.id.settings_preset_fast).performClick();
        // Applying a preset recreates the activity; after idling the controller holds a new
        // instance, and checking that it differs from the old one proves the recreate happened.
        idle();
        SettingsActivity recreated = controller.get();
        assertNotEquals(s, recreated);
        assertEquals("LOW", prefs.getString("performancePreset", ""));
        assertEquals("Active preset: Fast", text(recreated, R.id.settings_active_preset));
        // The recreated screen still shows the presets panel, and its controls already carry the
        // Fast values: multisampling off and the fps slider at 0, the 30 fps of the LOW row in the
        // next test.
        assertEquals(View.VISIBLE, recreated.findViewById(R.id.settings_panel_presets).getVisibility());
        assertFalse(((SwitchCompat) recreated.findViewById(R.id.settings_multisampling)).isChecked());
        assertEquals(0, ((SeekBar) recreated.findViewById(R.id.settings_fps_seek)).getProgress());
    }

    // Rules: the preset table per tier, and the device tier is the lowest of GPU, CPU and memory.
    @Test
    public void presetTablePerTierAndLowestTierRule() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2048 × 1048576 bytes is 2 GiB, which the card prints as "RAM: 2.0 GB".
        memory.totalMem = 2048L * 1048576;
        shadowOf((ActivityManager) app.getSystemService(Activity.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The GPU name is stored together with the current Build.FINGERPRINT, and the card then
        // names Mali-G715 instead of the unknown GPU seen without it.
        prefs.edit().putString("gpuName", "Mali-G715").putString("gpuNameBuild", Build.FINGERPRINT).apply();
        ActivityController<SettingsActivity> controller = openSettings();
        String card = text(controller.get(), R.id.settings_status_summary);
        // A HIGH GPU with 2 GB of memory: memory (or a slow host CPU) sets the tier.
        assertTrue(card, card.startsWith("Device tier: Fast (limited by "));
        // Ruling out "limited by GPU" shows that the named GPU rated above Fast, so a lower memory
        // or CPU rating chose the tier.
        assertFalse(card, card.startsWith("Device tier: Fast (limited by GPU"));
        assertTrue(card, card.contains("GPU: Mali-G715\n"));
        assertTrue(card, card.contains("RAM: 2.0 GB"));
        // The first open applied the LOW preset that matches this tier.
        assertEquals("LOW", prefs.getString("performancePreset", ""));

        // Each array is one column of the expected table, and index i picks the row for
        // buttons[i].
        int[] buttons = {R.id.settings_preset_fast, R.id.settings_preset_balanced, R.id.settings_preset_quality};
        String[] tiers = {"LOW", "MEDIUM", "HIGH"};
        int[] scene = {60, 75, 75};
        boolean[] msaa = {false, true, true};
        boolean[] fsr = {true, true, false};
        int[] fps = {30, 60, 60};
        boolean[] lowMemory = {true, false, false};
        for (int i = 0; i < 3; i++) {
            // Setting heatScale false and loadScale true before every click means the two checks
            // at the end prove that each preset writes heatScale true and loadScale false, and not
            // that the values were left over.
            prefs.edit().putBoolean("heatScale", false).putBoolean("loadScale", true).apply();
            controller.get().findViewById(buttons[i]).performClick();
            idle();
            assertEquals(tiers[i], prefs.getString("performancePreset", ""));
            assertEquals(scene[i], prefs.getInt("sceneScale", 0));
            // Each default is the opposite of the expected value, so a key the preset never wrote
            // fails.
            assertEquals(msaa[i], prefs.getBoolean("multisampling", !msaa[i]));
            assertEquals(fsr[i], prefs.getBoolean("fsr", !fsr[i]));
            assertEquals(fps[i], prefs.getInt("fpsLimit", 0));
            assertEquals(lowMemory[i], prefs.getBoolean("lowMemory", !lowMemory[i]));
            assertTrue(prefs.getBoolean("heatScale", false));
            assertFalse(prefs.getBoolean("loadScale", true));
        }
    }

    @Test
    public void savesExportAndRestoreFromBackupOrPickedZip() throws Exception {
        // Saves live under saves in the app's external files folder, one subfolder per slot.
        File saves = new File(app.getExternalFilesDir(null), "saves");
        write(new File(saves, "slot1/data.bin"), "one");
        write(new File(saves, "slot2/data.bin"), "two");
        ActivityController<SettingsActivity> controller = openSettings();
        SettingsActivity s = controller.get();
        assertEquals("2 saves in " + saves.getAbsolutePath() + ": slot1, slot2", text(s, R.id.settings_saves_summary));
        // The launcher made an automatic backup of the saves when it started.
        File backups = new File(app.getExternalFilesDir(null), "save_backups");
        // Exactly one backup must exist before going on, since the restore dialog later holds that
        // backup plus one other entry.
        await(() -> backups.list() != null && backups.list().length == 1);

        s.findViewById(R.id.settings_backup).performClick();
        Intent create = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("application/zip", create.getType());
        // The suggested file name carries an 8-digit group and a 6-digit group.
        assertTrue(create.getStringExtra(Intent.EXTRA_TITLE).matches("pes2017-saves-\\d{8}-\\d{6}\\.zip"));
        // The document provider is played by Robolectric's content resolver, backed by a file.
        File export = new File(app.getCacheDir(), "export.zip");
        Uri document = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Aexport.zip");
        // Both suppliers open export.zip, so what the export writes through the URI is what a
        // later pick of that URI reads.
        shadowOf(app.getContentResolver()).registerOutputStreamSupplier(document, () -> open(export, true));
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(document, () -> open(export, false));
        // Returning RESULT_OK with the URI as data stands for the user choosing a file; the export
        // then runs in the background and reports by toast, so await polls for that toast.
        shadowOf(s).receiveResult(create, Activity.RESULT_OK, new Intent().setData(document));
        await(() -> "Exported 2 save files".equals(ShadowToast.getTextOfLatestToast()));

        // Changing slot1 and adding slot3 after the backup makes the restore's effect visible,
        // since both must be undone.
        write(new File(saves, "slot1/data.bin"), "changed");
        write(new File(saves, "slot3/data.bin"), "three");
        s.findViewById(R.id.settings_restore).performClick();
        idle();
        ListView list = dialog().getListView();
        // Position 0 opens a document picker, used at the end of this test, and position 1 is the
        // automatic backup.
        assertEquals(2, list.getCount());
        assertTrue(list.getItemAtPosition(1).toString().startsWith("Backup 20"));
        // performItemClick needs only the position and id; no row view is required.
        list.performItemClick(null, 1, 1);
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> "Restored 2 save files".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("one", read(new File(saves, "slot1/data.bin")));
        // The restore replaces the folder instead of merging into it, so slot3, absent from the
        // backup, is gone.
        assertFalse(new File(saves, "slot3").exists());
        assertEquals("2 saves in " + saves.getAbsolutePath() + ": slot1, slot2", text(s, R.id.settings_saves_summary));
        // The saves present before the restore are moved to a sibling folder whose name starts
        // with saves.before-restore-, which still holds slot3's data.
        File[] aside = saves.getParentFile().listFiles((dir, name) -> name.startsWith("saves.before-restore-"));
        assertEquals(1, aside.length);
        assertEquals("three", read(new File(aside[0], "slot3/data.bin")));

        // The exported zip, picked as a document, restores the same saves.
        kotlin.io.FilesKt.deleteRecursively(saves);
        // With the saves folder just deleted, the picked zip must recreate it; resetting toasts
        // makes the await below wait for a fresh restore toast instead of matching the earlier
        // one.
        ShadowToast.reset();
        s.findViewById(R.id.settings_restore).performClick();
        idle();
        dialog().getListView().performItemClick(null, 0, 0);
        idle();
        // Choosing position 0 starts ACTION_OPEN_DOCUMENT instead of restoring at once.
        Intent open = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        // Handing back the same URI makes the restore read export.zip through the input supplier
        // registered earlier.
        shadowOf(s).receiveResult(open, Activity.RESULT_OK, new Intent().setData(document));
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> "Restored 2 save files".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("one", read(new File(saves, "slot1/data.bin")));
        assertEquals("two", read(new File(saves, "slot2/data.bin")));
    }

    // Rules: a restore waits for the game to close, and a backup entry that leaves the saves
    // folder is refused before the current saves are touched.
    @Test
    public void restoreRefusesWhileGameRunsAndEntriesOutsideTheSaves() throws Exception {
        File saves = new File(app.getExternalFilesDir(null), "saves");
        write(new File(saves, "slot1/data.bin"), "one");
        // Placed in save_backups with an auto- prefix, this archive is listed as "Backup evil".
        File evil = new File(app.getExternalFilesDir(null), "save_backups/auto-evil.zip");
        evil.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(evil))) {
            // The first entry is valid and would overwrite slot1 with "bad"; the second climbs out
            // of saves through "..".
            zip.putNextEntry(new ZipEntry("saves/slot1/data.bin"));
            zip.write("bad".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("saves/../evil.txt"));
            zip.write("outside".getBytes(StandardCharsets.UTF_8));
        }
        SettingsActivity s = openSettings().get();
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo();
        // A process named after the package with a :game suffix in the process list makes the
        // screen treat the game as running.
        game.processName = s.getPackageName() + ":game";
        ActivityManager manager = (ActivityManager) app.getSystemService(Activity.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(java.util.Collections.singletonList(game));
        s.findViewById(R.id.settings_restore).performClick();
        idle();
        ListView list = dialog().getListView();
        // Backups are listed newest name first, so auto-evil comes before the launcher's auto-<date>.
        assertEquals("Backup evil", list.getItemAtPosition(1).toString());
        list.performItemClick(null, 1, 1);
        idle();
        // Choosing a backup while the game runs shows the game-running message instead of the
        // restore confirmation.
        assertEquals(s.getString(R.string.settings_game_running), message(dialog()));

        shadowOf(manager).setProcesses(java.util.Collections.emptyList());
        s.findViewById(R.id.settings_restore).performClick();
        idle();
        dialog().getListView().performItemClick(null, 1, 1);
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The failure message names the offending entry exactly as it is written in the zip.
        assertEquals("Restore failed: a path outside the saves: saves/../evil.txt", ShadowToast.getTextOfLatestToast());
        // slot1 still reads "one", so the valid first entry was not applied either.
        assertEquals("one", read(new File(saves, "slot1/data.bin")));
        assertFalse(new File(saves.getParentFile(), "evil.txt").exists());
        // No saves.restoring folder is left beside saves after the failure.
        assertFalse(new File(saves.getParentFile(), "saves.restoring").exists());
    }

    @Test
    public void storageSummaryClearsAndStorageAccess() throws Exception {
        File files = app.getFilesDir();
        // Sizes are byte counts: game.log 5 and last-crash-game.txt 3 give the 8 B log total;
        // pipeline.cache 7 and the external shader_cache.bin 3 give the 10 B shader cache.
        write(new File(files, "game.log"), "12345");
        write(new File(files, "last-crash-game.txt"), "123");
        write(new File(files, "pipeline.cache"), "1234567");
        write(new File(app.getExternalFilesDir(null), "shader_cache.bin"), "123");
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Activity.APP_OPS_SERVICE);
        int op = 92; // AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE
        // MODE_ERRORED denies all-files access, so the screen opens reporting access denied.
        shadowOf(appOps).setMode(op, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ActivityController<SettingsActivity> controller = openSettings();
        SettingsActivity s = controller.get();
        String logs = s.getString(R.string.view_logs);
        // The sizes are filled in after the screen opens, so the text is awaited; the log total
        // comes last on the same view.
        await(() -> text(s, R.id.settings_shader_cache_size).contains("Shader cache: 10 B"));
        assertTrue(text(s, R.id.settings_shader_cache_size).endsWith(logs + ": 8 B"));

        s.findViewById(R.id.settings_clear_shader_cache).performClick();
        // pipeline.cache is already gone right after the click, while the size text only updates
        // later.
        assertFalse(new File(files, "pipeline.cache").exists());
        // 0 B means the external shader_cache.bin was cleared as well as pipeline.cache.
        await(() -> text(s, R.id.settings_shader_cache_size).contains("Shader cache: 0 B"));

        s.findViewById(R.id.settings_clear_log).performClick();
        idle();
        // Clearing logs asks first: game.log survives until the positive button is pressed.
        assertTrue(new File(files, "game.log").exists());
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(files, "game.log").exists());
        assertFalse(new File(files, "last-crash-game.txt").exists());
        await(() -> text(s, R.id.settings_shader_cache_size).endsWith(logs + ": 0 B"));
        assertEquals(s.getString(R.string.storage_no_game_directory), text(s, R.id.settings_saves_root));

        write(new File(files, "launcher.log"), "1");
        // Clicking settings_tune_game deletes launcher.log, and the log total stays at 0 B
        // afterwards.
        s.findViewById(R.id.settings_tune_game).performClick();
        assertFalse(new File(files, "launcher.log").exists());
        await(() -> text(s, R.id.settings_shader_cache_size).endsWith(logs + ": 0 B"));

        assertEquals(s.getString(R.string.storage_access_denied), text(s, R.id.settings_storage_access));
        s.findViewById(R.id.settings_grant_storage).performClick();
        Intent grant = shadowOf(s).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, grant.getAction());
        // The intent points at this package through a package: URI.
        assertEquals("package:" + s.getPackageName(), grant.getDataString());
        shadowOf(appOps).setMode(op, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The screen checks access again on resume: once the mode is allowed, pause and resume
        // update the text and hide the grant button.
        controller.pause().resume();
        assertEquals(s.getString(R.string.storage_access_granted), text(s, R.id.settings_storage_access));
        assertEquals(View.GONE, s.findViewById(R.id.settings_grant_storage).getVisibility());
    }

    @Test
    public void opensControlsEditorAndCapturesAndGoesBack() {
        SettingsActivity s = openSettings().get();
        // Each label is checked before its click, so the id, its text and the activity it starts
        // are tied together.
        assertEquals("Edit touch controls", text(s, R.id.settings_exit_game));
        s.findViewById(R.id.settings_exit_game).performClick();
        Intent editor = shadowOf(s).getNextStartedActivity();
        assertEquals(ControlsEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Open captures", text(s, R.id.settings_clear_pipeline_cache));
        s.findViewById(R.id.settings_clear_pipeline_cache).performClick();
        Intent captures = shadowOf(s).getNextStartedActivity();
        assertEquals(CapturesActivity.class.getName(), captures.getComponent().getClassName());
        // The app logo finishes the screen.
        s.findViewById(R.id.settings_app_logo).performClick();
        assertTrue(s.isFinishing());

        // A fresh screen is opened because the first one is already finishing.
        SettingsActivity other = openSettings().get();
        assertEquals("Close settings", text(other, R.id.settings_open_saves));
        other.findViewById(R.id.settings_open_saves).performClick();
        assertTrue(other.isFinishing());
    }
}
