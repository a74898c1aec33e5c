/*
 * Tests the device-storage browser opened from the install screen's pick button, driving it
 * through Robolectric with real files under the emulated external storage. Each test takes the
 * intent the install screen starts for a result and builds the browser from it, so the browser
 * sees exactly what the install screen sends. The tests click list rows by looking up a File in
 * the browser's entries list and rely on that list matching the adapter's order. The browser's
 * result is fed back to the install screen to check that the chosen path becomes the install
 * source.
 */
package com.teltevo.recomp;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.teltevo.recomp.InstallActivityTest.openInstall;
import static com.teltevo.recomp.InstallActivityTest.write;
import static com.teltevo.recomp.SettingsActivityTest.idle;
import static com.teltevo.recomp.SettingsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The file browser, started by the install screen's "Browse device storage", and its listing. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserActivityTest {
    /**
     * Root of the emulated external storage, the folder a browser opens in when none was browsed
     * before in the test.
     */
    private final File storage = Environment.getExternalStorageDirectory();

    @Test
    public void browsedImageBecomesTheSource() throws Exception {
        // The image sits one folder down, so the test must open "Games" before the image appears
        // in the listing.
        File image = write(new File(storage, "Games/pes2017.iso"), 1000);
        InstallActivity install = openInstall();
        install.findViewById(R.id.pick_button).performClick();
        // The pick button starts the browser for a result; reusing its intent keeps the request
        // code that receiveResult later matches.
        Intent browse = shadowOf(install).getNextStartedActivityForResult().intent;
        ActivityController<FileBrowserActivity> controller = Robolectric.buildActivity(FileBrowserActivity.class, browse).setup();
        FileBrowserActivity browser = controller.get();
        assertEquals(storage, browser.currentDir);
        // Storage access: an explanation, then the all-files settings screen; back from it the
        // folder is listed again.
        browser.findViewById(R.id.browser_access).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        // Runs the posted work so the settings intent has been started before it is read.
        idle();
        Intent settings = shadowOf(browser).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        // The settings screen is aimed at this app through a "package:" data URI.
        assertEquals("package:" + browser.getPackageName(), settings.getDataString());
        // Written only after the first listing, so finding it in entries proves that pause and
        // resume list the folder again.
        File later = write(new File(storage, "later.iso"), 1000);
        controller.pause().resume();
        assertTrue(browser.entries.contains(later));
        // A folder opens, a file is returned.
        click(browser, image.getParentFile());
        click(browser, image);
        assertTrue(browser.isFinishing());
        // Hands the browser's result code and intent to the install screen, as the framework would
        // on return.
        shadowOf(install).receiveResult(browse, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        idle();
        assertEquals(install.getString(R.string.install_source_label, image.getAbsolutePath()), text(install, R.id.install_source));
        assertTrue(install.findViewById(R.id.begin_install).isEnabled());
    }

    @Test
    public void listingHasTheParentFirstThenFoldersThenFilesByName() throws Exception {
        File dir = new File(storage, "Pick");
        File beta = new File(dir, "Beta");
        File alpha = new File(dir, "alpha");
        // Both folders must be created fresh for the expected listing; the assert stops the test
        // if either already existed.
        assertTrue(beta.mkdirs() && alpha.mkdirs());
        File big = write(new File(dir, "B.iso"), 1000);
        File small = write(new File(dir, "a.cpk"), 1000);
        InstallActivity install = openInstall();
        install.findViewById(R.id.pick_button).performClick();
        Intent browse = shadowOf(install).getNextStartedActivityForResult().intent;
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, browse).setup().get();
        click(browser, dir);
        // Order: parent (storage) first, then folders, then files, each group by name ignoring
        // case, so "alpha" precedes "Beta" and "a.cpk" precedes "B.iso"; both files are 1000
        // bytes, so size plays no part.
        assertEquals(Arrays.asList(storage, alpha, beta, small, big), browser.entries);
        // The parent row shows a label over the parent's absolute path.
        assertEquals(Arrays.asList(browser.getString(R.string.files_parent), storage.getAbsolutePath()), row(browser, 0));
        // A folder row's second line is empty, while a file row shows its formatted size.
        assertEquals(Arrays.asList("alpha", ""), row(browser, 1));
        assertEquals(Arrays.asList("a.cpk", Formatter.formatFileSize(browser, 1000)), row(browser, 3));
        // The parent row goes up; the next browser starts in the folder browsed last.
        click(browser, storage);
        assertEquals(storage, browser.currentDir);
        click(browser, dir);
        browser.findViewById(R.id.browser_back).performClick();
        assertTrue(browser.isFinishing());
        // Built from the same intent after the first browser finished, it still opens in "Pick",
        // so the last browsed folder outlives the activity.
        FileBrowserActivity again = Robolectric.buildActivity(FileBrowserActivity.class, browse).setup().get();
        assertEquals(dir, again.currentDir);
        // "Use this folder" returns it.
        again.findViewById(R.id.browser_use_folder).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(dir.getAbsolutePath(), shadowOf(again).getResultIntent().getStringExtra("path"));
    }

    /**
     * Clicks the row at the entry's index in entries, using it as both position and id; the entry
     * must already be listed.
     */
    private static void click(FileBrowserActivity browser, File entry) {
        int position = browser.entries.indexOf(entry);
        ((ListView) browser.findViewById(R.id.browser_list)).performItemClick(null, position, position);
    }

    /** The two lines a row of the list shows. */
    private static List<String> row(FileBrowserActivity browser, int position) {
        ListView list = browser.findViewById(R.id.browser_list);
        // Builds the row fresh from the adapter with no view to recycle, so it reflects the
        // current entries.
        View view = list.getAdapter().getView(position, null, list);
        return Arrays.asList(((TextView) view.findViewById(android.R.id.text1)).getText().toString(),
                ((TextView) view.findViewById(android.R.id.text2)).getText().toString());
    }
}
