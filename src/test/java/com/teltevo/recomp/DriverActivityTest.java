/*
 * Robolectric tests of the Drivers screen, opened from the launcher, and of the driver store and
 * downloader behind it. Tests put drivers in place either as folders under files/drivers, each
 * with a meta.json and a library, or as zips built here with a JSON meta and a 64-byte ELF header.
 * For downloads, a local HTTP server serves such zips, and its address goes into the
 * pes17.releaseHost system property, which stopServer clears after each test. The chosen driver is
 * kept in the pes17 shared preferences as driverDirectory and driverLibrary. Imports and downloads
 * run on named threads that join waits for before any check.
 */
package com.teltevo.recomp;

import static com.teltevo.recomp.SettingsActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ui.DriverDownloader;
import app.ui.DriverRepository;
import app.ui.ImportFailed;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import releases.ReleaseServer;

/** The Drivers screen as the launcher opens it, and the rules of its driver store. */
@RunWith(RobolectricTestRunner.class)
public class DriverActivityTest {
    /**
     * Holds the test zips and the served release folder, and is deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the same private preferences the screens read and write, so the tests can check
     * selections here.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("pes17", 0);
    private HttpServer server;

    @After
    public void stopServer() {
        // The property is cleared and the server stopped, so a later test never points at a server
        // that has already stopped.
        System.clearProperty("pes17.releaseHost");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void listShowsBuiltInAndValidDriversAndARowSelectsIt() throws Exception {
        File alpha = new File(app.getFilesDir(), "drivers/alpha");
        alpha.mkdirs();
        Files.write(new File(alpha, "meta.json").toPath(), meta("Alpha", "libvk.so", 0));
        Files.write(new File(alpha, "libvk.so").toPath(), elf(183));
        // A folder with no meta.json is not listed, so the list holds the built-in row and alpha:
        // 2 rows.
        new File(app.getFilesDir(), "drivers/junk").mkdirs();
        DriverActivity screen = openDrivers();
        ListView list = screen.findViewById(R.id.driver_list);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is alpha. Selecting it stores its folder and library and passes them on to the
        // native side, whose description names both.
        list.performItemClick(null, 1, 1);
        assertEquals(alpha.getAbsolutePath(), prefs.getString("driverDirectory", ""));
        assertEquals("libvk.so", prefs.getString("driverLibrary", ""));
        assertTrue(NativeBridge.INSTANCE.nativeDriverDescription().startsWith("libvk.so from " + alpha.getAbsolutePath()));
        assertEquals("Current driver: Alpha", ((TextView) screen.findViewById(R.id.driver_current)).getText().toString());
        list.performItemClick(null, 0, 0);
        // Choosing the built-in row stores an empty directory rather than removing the key.
        assertEquals("", prefs.getString("driverDirectory", null));
        assertEquals("Current driver: Built-in", ((TextView) screen.findViewById(R.id.driver_current)).getText().toString());
    }

    @Test
    public void longPressShowsDetailsAndInstallSelects() throws Exception {
        File beta = new File(app.getFilesDir(), "drivers/beta");
        beta.mkdirs();
        Files.write(new File(beta, "meta.json").toPath(), meta("Beta", "libvk.so", 0));
        Files.write(new File(beta, "libvk.so").toPath(), elf(183));
        DriverActivity screen = openDrivers();
        ListView list = screen.findViewById(R.id.driver_list);
        // The long-press listener is called directly. The dialog it opens shows the meta name as
        // its title and the meta description, which is "about " plus the name, as its message.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Beta", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("about Beta", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog's positive button selects the driver it describes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(beta.getAbsolutePath(), prefs.getString("driverDirectory", ""));
    }

    @Test
    public void pickedZipIsImportedAndSelectedOrItsFaultShown() throws Exception {
        DriverActivity screen = openDrivers();
        // The folder name comes from the meta name: "My Driver v1.2" becomes My_Driver_v1_2, with
        // spaces and the dot turned into underscores.
        pick(screen, zip("My Driver.zip", "meta.json", meta("My Driver v1.2", "libvk.so", 28), "libvk.so", elf(183)));
        assertEquals(new File(app.getFilesDir(), "drivers/My_Driver_v1_2").getAbsolutePath(), prefs.getString("driverDirectory", ""));
        assertEquals("Driver My Driver v1.2 installed", ShadowToast.getTextOfLatestToast());
        // A library whose ELF machine is not 183 is refused with the not-arm64 message and adds no
        // row, so the list stays at the built-in row plus the first import.
        pick(screen, zip("x86.zip", "meta.json", meta("x86", "libvk.so", 0), "libvk.so", elf(62)));
        assertEquals(app.getString(R.string.settings_driver_not_arm64), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((ListView) screen.findViewById(R.id.driver_list)).getAdapter().getCount());
    }

    @Test
    public void downloadOnAdrenoImportsTheLatestReleaseOtherGpusAreTold() throws Exception {
        // driverAutoTried is set first, so opening the launcher does not itself begin the
        // first-start install shown in firstStartInstallsTheDriverOnAdreno.
        prefs.edit().putBoolean("driverAutoTried", true).commit();
        DriverActivity screen = openDrivers();
        // Before any GPU name is cached, the driver_clear button only shows a toast and downloads
        // nothing.
        screen.findViewById(R.id.driver_clear).performClick();
        idle();
        assertEquals(app.getString(R.string.driver_needs_adreno), ShadowToast.getTextOfLatestToast());
        adreno();
        releaseServer("Turnip_v26.1.0_R9.zip");
        screen.findViewById(R.id.driver_clear).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        join("driver-download");
        assertEquals("Driver Turnip installed", ShadowToast.getTextOfLatestToast());
        // Once the download finishes, the button is enabled again, and the new driver is installed
        // under the name from its meta and selected.
        assertTrue(screen.findViewById(R.id.driver_clear).isEnabled());
        assertEquals(new File(app.getFilesDir(), "drivers/Turnip").getAbsolutePath(), prefs.getString("driverDirectory", ""));
    }

    @Test
    public void firstStartInstallsTheDriverOnAdreno() throws Exception {
        adreno();
        releaseServer("Turnip_v26.1.0_R9.zip");
        // A first launcher start, with the GPU name cached and driverAutoTried unset, installs a
        // driver on the driver-auto thread and sets the flag.
        Robolectric.buildActivity(MainActivity.class).setup();
        join("driver-auto");
        assertTrue(prefs.getBoolean("driverAutoTried", false));
        assertEquals(1, new DriverRepository(app, 0).listDrivers().size());
    }

    @Test
    public void backButtonLeaves() throws Exception {
        DriverActivity screen = openDrivers();
        screen.findViewById(R.id.btn_back).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void importRefusesBadArchives() throws Exception {
        DriverRepository store = new DriverRepository(app, 0);
        String failed = app.getString(R.string.settings_driver_import_failed);
        // The store gives the same general failure for a zip with no meta.json and for one whose
        // meta names a library the zip lacks.
        assertEquals(failed, refusal(store, zip("a.zip", "libvk.so", elf(183))));
        assertEquals(failed, refusal(store, zip("b.zip", "meta.json", meta("b", "libvk.so", 0))));
        assertEquals(app.getString(R.string.settings_driver_not_arm64),
                refusal(store, zip("c.zip", "meta.json", meta("c", "libvk.so", 0), "libvk.so", elf(62))));
        // A minApi above the device's SDK level is refused with both numbers shown.
        assertEquals("Driver requires Android API 99 (device has " + Build.VERSION.SDK_INT + ")",
                refusal(store, zip("d.zip", "meta.json", meta("d", "libvk.so", 99), "libvk.so", elf(183))));
        // The library's entry leaves the folder: it is skipped, so the library is missing.
        assertEquals(failed, refusal(store, zip("e.zip", "meta.json", meta("e", "libvk.so", 0), "../libvk.so", elf(183))));
        // The entry that escapes the folder must not have been written next to the cache directory
        // either.
        assertFalse(new File(app.getCacheDir(), "libvk.so").exists());
        // 513 writes of 1 MiB of zeros make just over 512 MiB uncompressed, which level-1 deflate
        // shrinks to a small file; the store refuses it as too large.
        File big = tmp.newFile("big.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(big))) {
            out.setLevel(1);
            out.putNextEntry(new ZipEntry("blob.bin"));
            byte[] mib = new byte[1 << 20];
            for (int i = 0; i <= 512; i++) out.write(mib);
        }
        assertEquals("too large", refusal(store, big));
        // No refused import leaves a driver behind.
        assertTrue(store.listDrivers().isEmpty());
    }

    @Test
    public void driverNamesAreSanitised() {
        // Path parts are stripped. A name that ends up as ".." or empty becomes "driver", and long
        // names are cut to 48 characters.
        assertEquals("evil", DriverRepository.sanitizeDirName("../../evil"));
        assertEquals("driver", DriverRepository.sanitizeDirName(".."));
        assertEquals("driver", DriverRepository.sanitizeDirName(""));
        assertEquals(48, DriverRepository.sanitizeDirName("x".repeat(60)).length());
    }

    @Test
    public void adrenoGenerationIsParsedFromTheRenderer() {
        DriverDownloader d = DriverDownloader.INSTANCE;
        // The generation is the first digit of the model number after the vendor word, matched
        // regardless of case, so 650 gives 6 and 830 gives 8. A renderer string that does not
        // match gives 0.
        assertEquals(6, d.adrenoGeneration("Adreno (TM) 650"));
        assertEquals(7, d.adrenoGeneration("Adreno (TM) 740"));
        assertEquals(8, d.adrenoGeneration("ADRENO 830"));
        assertEquals(0, d.adrenoGeneration("Mali-G710"));
        assertEquals(0, d.adrenoGeneration(""));
    }

    @Test
    public void eachSourcePicksItsOwnAsset() throws Exception {
        // All three assets are served from one release. Each source constant must pick its own
        // asset by name, and the URL returned ends with that asset's file name.
        String[] names = {"Turnip_v26.1.0_R9.zip", "Turnip_Gen8_V40.zip", "turnip_driver-author-three_T31-fast.zip"};
        releaseServer(names);
        DriverDownloader d = DriverDownloader.INSTANCE;
        assertTrue(d.fetchLatestAssetUrl(d.getDEFAULT_SOURCE()).endsWith("/" + names[0]));
        assertTrue(d.fetchLatestAssetUrl(d.getGEN8_SOURCE()).endsWith("/" + names[1]));
        assertTrue(d.fetchLatestAssetUrl(d.getPURPLE_SOURCE()).endsWith("/" + names[2]));
    }

    /** The launcher starts, its Drivers button starts the screen. */
    private DriverActivity openDrivers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_drivers).performClick();
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        DriverActivity screen = Robolectric.buildActivity(DriverActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    /** The pick button opens the document picker; Robolectric answers it with the zip. */
    private void pick(DriverActivity screen, File zip) throws Exception {
        screen.findViewById(R.id.pick_driver).performClick();
        idle();
        // The pick starts a document picker for a result. It is answered with a file URI for the
        // zip, and the import runs on the driver-import thread.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
        join("driver-import");
    }

    private String refusal(DriverRepository store, File zip) {
        // A successful import is not an ImportFailed, so the cast throws and the test fails
        // instead of returning a reason.
        return ((ImportFailed) store.importDriver(Uri.fromFile(zip), "x")).reason;
    }

    /** The GPU as detectDeviceTier caches it for this build. */
    private void adreno() {
        // The cached name is keyed to the build fingerprint, so it counts as detected for this
        // build and no real GPU query is needed.
        prefs.edit().putString("gpuNameBuild", Build.FINGERPRINT).putString("gpuName", "Adreno (TM) 740").commit();
    }

    /** Serves driver release zips from the release-server stand-in and points the code at it. */
    private void releaseServer(String... names) throws Exception {
        File folder = tmp.newFolder();
        for (String name : names) {
            // Each served zip holds a valid driver with minApi 28 and an AArch64 header. renameTo
            // moves it from the temporary root into the served folder.
            zip(name, "meta.json", meta("Turnip", "vulkan.ad07XX.so", 28), "vulkan.ad07XX.so", elf(183)).renameTo(new File(folder, name));
        }
        // Port 0 lets the system choose a free port. base gives the address that is then put into
        // the release-host property.
        server = ReleaseServer.start(folder, 0);
        System.setProperty("pes17.releaseHost", ReleaseServer.base(server));
    }

    private static void join(String threadName) throws InterruptedException {
        // Every live thread with that name is waited on for up to 60 seconds. If none is running,
        // nothing is joined, and idle still runs so main-thread results such as toasts are
        // applied.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals(threadName)) t.join(60_000);
        }
        idle();
    }

    private static byte[] meta(String name, String library, int minApi) {
        // The JSON is built by joining strings without escaping, so names given here must not
        // contain quotes or backslashes.
        return ("{\"name\": \"" + name + "\", \"description\": \"about " + name + "\", \"libraryName\": \"" + library
                + "\", \"minApi\": " + minApi + "}").getBytes(StandardCharsets.UTF_8);
    }

    /** A 64-byte little-endian ELF64 header with the given e_machine (183 = AArch64). */
    private static byte[] elf(int machine) {
        byte[] b = new byte[64];
        // The fields are the ELF magic, 64-bit class, little-endian data, version 1, and e_type 3
        // at offset 16, a shared object; all other bytes stay zero.
        b[0] = 0x7f; b[1] = 'E'; b[2] = 'L'; b[3] = 'F'; b[4] = 2; b[5] = 1; b[6] = 1; b[16] = 3;
        // e_machine is at offset 18, and only its low byte is set, which is enough for values up
        // to 255 such as 183.
        b[18] = (byte) machine;
        return b;
    }

    /** A zip of the given entries: name, bytes, name, bytes ... */
    private File zip(String file, Object... entries) throws Exception {
        // The zip is written into the temporary root under the given name. Entries alternate name
        // and bytes, so an odd count would fail on the missing bytes.
        File f = new File(tmp.getRoot(), file);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                out.write((byte[]) entries[i + 1]);
            }
        }
        return f;
    }
}
