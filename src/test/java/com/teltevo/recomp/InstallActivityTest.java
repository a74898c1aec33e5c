/*
 * Drives the install screen under Robolectric and reaches it the way a user does: through the
 * launcher's Install button (openInstall) or through its Play prompt with auto_start set
 * (openFromPlay). ShadowStatFs sets the free space. Document picks are answered with URIs that the
 * nested Documents provider resolves back to real files on the emulated external storage, so the
 * copy code reads real bytes. Each test then waits on the screen's installing or active flag. It
 * checks the copied bytes, the saved game directory, the dialogs shown and whether the screen
 * finishes.
 */
package com.teltevo.recomp;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.teltevo.recomp.MainActivityTest.game;
import static com.teltevo.recomp.SettingsActivityTest.await;
import static com.teltevo.recomp.SettingsActivityTest.dialog;
import static com.teltevo.recomp.SettingsActivityTest.idle;
import static com.teltevo.recomp.SettingsActivityTest.message;
import static com.teltevo.recomp.SettingsActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.text.format.Formatter;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.ui.SettingsStore;

import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** The install screen, opened from the launcher: its jobs, back, and the rules of its copies. */
@RunWith(RobolectricTestRunner.class)
public class InstallActivityTest {
    /**
     * One gibibyte is 2^30 = 1,073,741,824 bytes; it expresses the 7 GiB free-space threshold in
     * 4096-byte blocks.
     */
    private static final long GIB = 1L << 30;

    @Test
    public void installFromPathStartsTheGame() throws Exception {
        File folder = gameFolder();
        InstallActivity install = openFromPlay();
        // auto_start runs Begin's space check at once: Robolectric's volume has nothing free.
        AlertDialog ask = dialog();
        assertEquals(install.getString(R.string.install_space_error, Formatter.formatFileSize(install, 0)), message(ask));
        // The positive button goes ahead despite the low space, and the test then waits for
        // installing to clear before checking the result.
        ask.getButton(BUTTON_POSITIVE).performClick();
        await(() -> !install.installing);
        // The install lands in a "game" folder under the app's external files directory. Its
        // data.cpk must match the source byte for byte, and that path becomes the saved game
        // directory.
        File target = new File(install.getExternalFilesDir(null), "game");
        assertArrayEquals(Files.readAllBytes(new File(folder, "data.cpk").toPath()), Files.readAllBytes(new File(target, "data.cpk").toPath()));
        assertEquals(target.getAbsolutePath(), new SettingsStore(install).getGameDirectory());
        // Success hands over to GameActivity and finishes the install screen.
        assertEquals(GameActivity.class.getName(), shadowOf(install).getNextStartedActivity().getComponent().getClassName());
        assertTrue(install.isFinishing());
    }

    @Test
    public void pickedDocumentIsCopiedInAsTheSource() throws Exception {
        // The name has a space and parentheses so that the copy's name can be checked: here each
        // of them becomes '_', turning "My Game (EU).iso" into "My_Game__EU_.iso".
        File image = write(new File(Environment.getExternalStorageDirectory(), "My Game (EU).iso"), 1_000_000);
        // Registers the Documents provider under the external-storage authority, so the picker's
        // answer URI resolves through it.
        Robolectric.setupContentProvider(Documents.class, Documents.AUTHORITY);
        // 4,000,000 blocks of 4096 bytes (the block size the expected text multiplies by) give
        // 16,384,000,000 bytes free. That is the figure the dialog quotes, and it is well above
        // the image's size plus 7 GiB.
        ShadowStatFs.registerStats("/", 4_000_000, 4_000_000, 4_000_000);
        InstallActivity install = openInstall();
        AlertDialog confirm = pickDocument(install, image);
        // The copy prompt quotes the document's size, 1,000,000 from the provider's size column,
        // and the available space.
        assertEquals(install.getString(R.string.import_copy_message_size, Formatter.formatFileSize(install, 1_000_000),
                Formatter.formatFileSize(install, 4_000_000L * 4096)), message(confirm));
        confirm.getButton(BUTTON_POSITIVE).performClick();
        // active tracks the document copy, apart from installing, and clears once the copy has
        // finished.
        await(() -> !install.active);
        File copy = new File(install.getExternalFilesDir(null), "import/My_Game__EU_.iso");
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(copy.toPath()));
        // The finished copy becomes the install source: the source label shows its path and Begin
        // is enabled.
        assertEquals(install.getString(R.string.install_source_label, copy.getAbsolutePath()), text(install, R.id.install_source));
        assertTrue(install.findViewById(R.id.begin_install).isEnabled());
    }

    @Test
    public void folderOfDocumentsIsRefusedByTheChecksum() throws Exception {
        File folder = gameFolder();
        write(new File(folder, "readme.txt"), 10);
        Robolectric.setupContentProvider(Documents.class, Documents.AUTHORITY);
        ShadowStatFs.registerStats("/", 4_000_000, 4_000_000, 4_000_000);
        InstallActivity install = openInstall();
        // The folder button asks for a document tree rather than a single document.
        install.findViewById(R.id.pick_folder_button).performClick();
        Intent pick = shadowOf(install).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        // Documents.tree turns the folder into a tree URI whose children the provider lists
        // through its /children query.
        shadowOf(install).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Documents.tree(folder)));
        idle();
        // The game files only (default.xex and the .cpk) are counted.
        AlertDialog confirm = dialog();
        // 16 + 65536 is default.xex's 16 bytes plus the 65,536-byte data.cpk, which makes 65,552;
        // counting the 10-byte readme would have made 65,562.
        assertEquals(install.getString(R.string.install_confirm_message, Formatter.formatFileSize(install, 16 + 65536),
                Formatter.formatFileSize(install, 4_000_000L * 4096)), message(confirm));
        confirm.getButton(BUTTON_POSITIVE).performClick();
        await(() -> !install.active);
        // This default.xex is not the known one: nothing is copied and the refusal is shown.
        assertEquals(install.getString(R.string.install_select_hint), message(dialog()));
        // The refusal dialog carries an OK-labelled positive button, and the same hint replaces
        // the progress line.
        assertEquals(install.getString(R.string.dialog_ok), dialog().getButton(BUTTON_POSITIVE).getText().toString());
        assertEquals(install.getString(R.string.install_select_hint), text(install, R.id.progress_text));
        // No data.cpk reaches the app's game folder and the saved game directory stays empty.
        assertFalse(new File(install.getExternalFilesDir(null), "game/data.cpk").exists());
        assertEquals("", new SettingsStore(install).getGameDirectory());
    }

    @Test
    public void backCancelsARunningInstallElseClosesTheScreen() throws Exception {
        // gameFolder's data.cpk is swapped for a named pipe with the same name.
        File pipe = new File(gameFolder(), "data.cpk");
        // The engine reads the .cpk from a pipe this test feeds, so the install runs until cancelled.
        assertTrue(pipe.delete());
        // mkfifo runs as an external command, so this test needs a host that provides it; exit
        // status 0 means the pipe was created.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        ShadowStatFs.registerStats("/", 4_000_000, 4_000_000, 4_000_000);
        // With about 15.3 GiB free (4,000,000 × 4096 bytes), above the 7 GiB threshold, auto_start
        // begins the install without a prompt, so installing is already true.
        InstallActivity install = openFromPlay();
        assertTrue(install.installing);
        // Opening the pipe read-write lets the open return without waiting for a reader, as a
        // write-only open on Linux would.
        try (RandomAccessFile feed = new RandomAccessFile(pipe, "rw")) {
            // 4096 bytes give the engine something to read, so it reaches its copying phase before
            // the cancel.
            feed.write(new byte[4096]);
            // The progress tick repeats every 250 ms with the engine's phase.
            await(() -> {
                // Each poll advances the main looper's clock by one tick, so the repeated progress
                // update runs and refreshes the text.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                return text(install, R.id.progress_text).startsWith("Copying");
            });
            // The toolbar click is the cancel path under test here.
            install.findViewById(R.id.toolbar).performClick();
            // One more byte makes a read waiting on the pipe return, so the engine can see the
            // cancel; closing the feed then ends the pipe.
            feed.write(0);
        }
        await(() -> !install.installing);
        // A cancelled install keeps the screen open, shows a failure dialog naming the reason and
        // saves no game directory; a back press afterwards closes the screen.
        assertFalse(install.isFinishing());
        assertEquals(install.getString(R.string.install_failed, "cancelled"), message(dialog()));
        assertEquals("", new SettingsStore(install).getGameDirectory());
        install.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(install.isFinishing());
    }

    @Test
    public void spaceIsCheckedBeforeTheInstallAndTheCopy() throws Exception {
        // Creates the folder the Play prompt offers; the returned path is not needed.
        gameFolder();
        // A 1000-byte image, picked later for the copy check.
        File image = write(new File(Environment.getExternalStorageDirectory(), "pes.iso"), 1000);
        Robolectric.setupContentProvider(Documents.class, Documents.AUTHORITY);
        // No stats are registered here, so the volume reports 0 bytes free for both checks.
        InstallActivity install = openFromPlay();
        // Under 7 GiB free, Begin asks first; Cancel starts nothing.
        dialog().getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(install.installing);
        // A copy needs the image's size plus 7 GiB, and is refused below that.
        pickDocument(install, image).getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(install.getString(R.string.import_copy_error_space, Formatter.formatFileSize(install, 0)), message(dialog()));
        assertFalse(install.active);
        // With 7 GiB free, Begin installs at once.
        ShadowStatFs.registerStats("/", (int) (7 * GIB / 4096), (int) (7 * GIB / 4096), (int) (7 * GIB / 4096));
        install.findViewById(R.id.begin_install).performClick();
        assertTrue(install.installing);
        await(() -> !install.installing);
        assertTrue(install.isFinishing());
    }

    @Test
    public void documentCopyStopsOnCancelAndRefusesAShortCopy() throws Exception {
        // The provider's size column reads 100,000 at pick time, and that becomes the expected
        // length.
        File image = write(new File(Environment.getExternalStorageDirectory(), "pes.iso"), 100_000);
        Robolectric.setupContentProvider(Documents.class, Documents.AUTHORITY);
        ShadowStatFs.registerStats("/", 4_000_000, 4_000_000, 4_000_000);
        InstallActivity install = openInstall();
        File copy = new File(install.getExternalFilesDir(null), "import/pes.iso");
        // The image shrinks after its size was read: the short copy is dropped.
        AlertDialog confirm = pickDocument(install, image);
        // Rewriting the file with 60,000 bytes before confirming makes the stream shorter than the
        // size read at pick time.
        write(image, 60_000);
        confirm.getButton(BUTTON_POSITIVE).performClick();
        await(() -> !install.active);
        // The message compares the expected 100,000 bytes with the 60,000 actually read, and the
        // partial file under import/ is gone.
        assertEquals("Incomplete copy: expected 100000 bytes, got 60000 bytes", text(install, R.id.progress_text));
        assertFalse(copy.exists());
        // The document's stream stalls until Cancel is pressed.
        confirm = pickDocument(install, image);
        // PipedInputStream's default buffer holds 1024 bytes, so writing 1000 does not block the
        // test thread, and the reading end waits for more data or for the close.
        PipedOutputStream feed = new PipedOutputStream();
        // The test relies on this later registration replacing the file stream that pickDocument's
        // query registered for the same URI, so this pipe is what the copy reads.
        shadowOf(install.getContentResolver()).registerInputStream(Documents.uri(image), new PipedInputStream(feed));
        confirm.getButton(BUTTON_POSITIVE).performClick();
        idle();
        feed.write(new byte[1000]);
        // Cancel is pressed while the copy waits on the pipe; closing the feed afterwards ends the
        // stream, so the waiting read returns.
        install.findViewById(R.id.cancel_install).performClick();
        feed.close();
        // The cancel button hides when the copy stops. The progress line then reads
        // install_success, no partial copy remains and sourcePath is reset to empty.
        await(() -> install.findViewById(R.id.cancel_install).getVisibility() == View.GONE);
        assertEquals(install.getString(R.string.install_success), text(install, R.id.progress_text));
        assertFalse(copy.exists());
        assertEquals("", install.sourcePath);
    }

    /** A game folder on the storage: default.xex and one .cpk. */
    private static File gameFolder() throws Exception {
        // 65536 is the data.cpk size; the folder test's 65,552-byte total depends on it.
        return game(new File(Environment.getExternalStorageDirectory(), "PES2017"), 65536);
    }

    /**
     * Writes size bytes of value 7 and creates parent folders as needed. Files.write truncates an
     * existing file, which is how the short-copy test shrinks its image.
     */
    static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) 7);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** The launcher's Install button; with fewer than two game sources it opens the screen. */
    static InstallActivity openInstall() {
        // setup() takes the launcher through create, start and resume, so the click is handled as
        // it would be on a shown screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_install).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(InstallActivity.class.getName(), intent.getComponent().getClassName());
        // The install screen is built from the launcher's own intent, so its extras and data
        // arrive unchanged.
        return Robolectric.buildActivity(InstallActivity.class, intent).setup().get();
    }

    /** The launcher's Play with the game folder found: it asks to use the folder, then installs it. */
    private static InstallActivity openFromPlay() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_play).performClick();
        // Waits until a dialog exists before pressing its positive button.
        await(() -> ShadowDialog.getLatestDialog() != null);

        dialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The tests rely on this extra to start the install as soon as the screen opens.
        assertTrue(intent.getBooleanExtra("auto_start", false));
        return Robolectric.buildActivity(InstallActivity.class, intent).setup().get();
    }

    /** Choose image file, answered by the document picker with the image's document. */
    private static AlertDialog pickDocument(InstallActivity install, File image) {
        install.findViewById(R.id.choose_game).performClick();
        // choose_game asks for a single document, not a tree.
        Intent pick = shadowOf(install).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(install).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Documents.uri(image)));
        idle();
        // Returns the dialog the pick raised, which in these tests is the copy prompt.
        return dialog();
    }

    /** The storage's documents provider, which the document pickers' answers point into. */
    public static final class Documents extends ContentProvider {
        /**
         * Matches the external storage's own documents authority, so the answered URIs look like
         * the platform's.
         */
        static final String AUTHORITY = "com.android.externalstorage.documents";
        /**
         * query fills its values in this order and adds them by column name.
         */
        private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
                Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE};

        static Uri uri(File file) {
            return DocumentsContract.buildDocumentUri(AUTHORITY, id(file));
        }

        static Uri tree(File folder) {
            return DocumentsContract.buildTreeDocumentUri(AUTHORITY, id(folder));
        }

        private static String id(File file) {
            // The document id is "primary:" plus the path relative to the storage root; for
            // example, <root>/My Game (EU).iso gives "primary:My Game (EU).iso".
            return "primary:" + Environment.getExternalStorageDirectory().toPath().relativize(file.toPath());
        }

        private static File file(Uri uri) {
            // substring(8) drops the eight characters of "primary:", which undoes id.
            return new File(Environment.getExternalStorageDirectory(), DocumentsContract.getDocumentId(uri).substring(8));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null projection means all columns, as the ContentResolver query contract allows.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
            // Child-listing URIs end in "/children"; any other URI describes the one document
            // named by its id.
            boolean children = uri.getPath().endsWith("/children");
            for (File each : children ? file(uri).listFiles() : new File[] {file(uri)}) {
                // Its stream is served through Robolectric's resolver: closing a ParcelFileDescriptor
                // there needs java.io opened to Robolectric on Java 17.
                shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(
                        children ? DocumentsContract.buildDocumentUriUsingTree(uri, id(each)) : uri, () -> SettingsActivityTest.open(each, false));
                // Folders get the directory MIME type; files are reported as octet-stream with
                // their current length.
                Object[] values = {id(each), each.getName(), each.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream", each.length()};
                MatrixCursor.RowBuilder row = cursor.newRow();
                for (int i = 0; i < COLUMNS.length; i++) {
                    // RowBuilder.add by column name ignores columns absent from the cursor, so a
                    // narrower projection still receives the right values.
                    row.add(COLUMNS[i], values[i]);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Type and write calls are not served; the tests only query and open streams.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
