/*
 * Robolectric tests of the captures screen, reached from the launcher through the settings screen.
 * Each test first writes capture folders of 1000-byte files under the app's external files
 * directory, then opens the screen and drives its list, row menu and confirm dialogs. The screen
 * loads and acts in the background, so every check on its list first polls with await until the
 * expected state appears. The helpers build the folders, open the screen, read the listed names in
 * screen order, and pick an item from a row's menu.
 */
package com.teltevo.recomp;

import static com.teltevo.recomp.SettingsActivityTest.await;
import static com.teltevo.recomp.SettingsActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.BackupEntry;

/** The captures screen, opened from the launcher's settings, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class CapturesActivityTest {
    /**
     * Writes `files` files of 1000 bytes each: the first goes at the top of the folder and the
     * rest under frames, so the listing has to count nested files. For example, files = 3 gives f0
     * in the folder and f1, f2 in frames, which is 3000 bytes in 3 files.
     */
    private static File capture(File captures, String name, int files) throws Exception {
        File folder = new File(captures, name);
        // The frames folder is made even when only one file is written, so it can be empty.
        new File(folder, "frames").mkdirs();
        for (int i = 0; i < files; i++) {
            Files.write(new File(i == 0 ? folder : new File(folder, "frames"), "f" + i).toPath(), new byte[1000]);
        }
        return folder;
    }

    /** Launcher, Settings, then the settings' captures button. */
    private static CapturesActivity openCaptures() {
        // The captures screen is started by the click on settings_clear_pipeline_cache; the intent
        // it starts is taken from the settings shadow and built into a running activity with
        // setup.
        SettingsActivity settings = SettingsActivityTest.openSettings().get();
        settings.findViewById(R.id.settings_clear_pipeline_cache).performClick();
        idle();
        // getNextStartedActivity consumes the recorded intent, so each call opens only the screen
        // started by this click.
        return Robolectric.buildActivity(CapturesActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    private static List<String> names(CapturesActivity screen) {
        // Entries are read in the screen's own order, so the tests can assert newest-first sorting
        // by folder name.
        return screen.captures.stream().map(e -> e.file.getName()).collect(Collectors.toList());
    }

    /**
     * Clicking a row opens an AlertDialog menu, and item selects its entry. As the tests use it, 0
     * exports, 1 shares and 2 deletes.
     */
    private static void clickRow(CapturesActivity screen, int row, int item) {
        ListView list = screen.captureList;
        // The row is handed a real view from the adapter with id equal to its position, because
        // the click listener gets the view and position.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
        // The newest dialog is the row menu the click above just opened.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(null, item, item);
        idle();
    }

    @Test
    public void k4ListsSharesExportsAndDeletesCaptures() throws Exception {
        File captures = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "captures");
        File older = capture(captures, "20240101-100000-first", 2);
        File newer = capture(captures, "20240202-100000-second", 1);
        CapturesActivity screen = openCaptures();
        // Loading runs in the background, so the list is checked only once it holds both seeded
        // folders; the one with the later name, also written second, comes first.
        await(() -> screen.captures.size() == 2);
        assertEquals(List.of(newer.getName(), older.getName()), names(screen));

        // Share: a zip through the app's FileProvider, handed to the share sheet.
        clickRow(screen, 0, 1);
        // The zip is built in the background. peek waits for the start without consuming it, so
        // the next line can still take the intent.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The started intent is a chooser that wraps the real SEND intent in EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.teltevo.recomp.captures/captures/20240202-100000-second.zip"), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Export: the zip into Download/PES17 through MediaStore (played by Robolectric's
        // resolver); the temporary zips go.
        ShadowContentResolver mediaStore = shadowOf(screen.getContentResolver());
        // The bytes written to this Downloads URI are collected, so the test can check that a zip
        // arrived.
        ByteArrayOutputStream download = new ByteArrayOutputStream();
        mediaStore.registerOutputStream(Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1"), download);
        // Row 1 is now the older capture, because the newer one sits at row 0; item 0 exports it.
        clickRow(screen, 1, 0);
        await(() -> ("Saved to Download/PES17/" + older.getName() + ".zip").equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        ContentValues values = mediaStore.getInsertStatements().get(0).getContentValues();
        assertEquals("Download/PES17", values.getAsString(MediaStore.Downloads.RELATIVE_PATH));
        assertEquals(older.getName() + ".zip", values.getAsString(MediaStore.Downloads.DISPLAY_NAME));
        // The output starts with the zip signature PK, which shows a zip archive was written.
        assertTrue(download.toString(StandardCharsets.ISO_8859_1).startsWith("PK"));
        // After export, the temporary zip is removed from the captures folder.
        assertFalse(new File(captures, older.getName() + ".zip").exists());

        // Delete asks first.
        clickRow(screen, 0, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion happens only after the positive button and runs in the background, so the count
        // is polled.
        await(() -> screen.captures.size() == 1);
        assertFalse(newer.exists());

        // Delete all, then back.
        screen.clearAll.performClick();
        // The clear-all click opens a confirm dialog that has to be shown before its positive
        // button can be pressed.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> screen.captures.isEmpty());
        assertFalse(older.exists());
        // With no captures left, clear-all is disabled and the empty message replaces the summary.
        assertFalse(screen.clearAll.isEnabled());
        assertEquals("No captures yet.", screen.infoText.getText().toString());
        screen.findViewById(R.id.btn_back).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void listShowsNewestFirstWithCountAndSizeAndSkipsPendingAndZips() throws Exception {
        File captures = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "captures");
        capture(captures, "20240101-100000-a", 2);
        capture(captures, "20250101-100000-b", 3);
        // The folder named pending is written but must not be listed; its 1000 bytes are also left
        // out of the total below.
        capture(captures, "pending", 1);
        // A stray zip beside the folders is neither listed nor kept: opening the screen deletes
        // it.
        Files.write(new File(captures, "20240101-100000-a.zip").toPath(), new byte[10]);
        CapturesActivity screen = openCaptures();
        await(() -> screen.captures.size() == 2);
        assertEquals(List.of("20250101-100000-b", "20240101-100000-a"), names(screen));
        BackupEntry newest = screen.captures.get(0);
        assertEquals(3000L, newest.totalBytes);
        assertEquals(3, newest.fileCount);
        // Two captures of 2000 and 3000 bytes make 5000 bytes; 5000 / 1024 is 4.88, which shows as
        // 4 KB, so the size is rounded down.
        assertEquals("2 captures, 4 KB", screen.infoText.getText().toString());
        TextView meta = screen.captureList.getAdapter().getView(0, null, screen.captureList).findViewById(android.R.id.text2);
        // The newest row shows its own size, 3000 / 1024 = 2.93, rounded down to 2 KB, and its
        // count of 3 files.
        assertEquals("2 KB · 3 files", meta.getText().toString());
        assertFalse(new File(captures, "20240101-100000-a.zip").exists());
    }
}
