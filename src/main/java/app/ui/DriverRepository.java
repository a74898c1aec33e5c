/*
 * Manages the drivers folder under the app's files directory. importDriver takes a zip chosen by
 * URI, unpacks it into a cache folder with unzipSafely, and validates meta.json and the ARM64
 * library it names. It then moves the result through a hidden staging folder into a sanitized
 * target folder. listDrivers and readDriverInfo turn installed folders back into DriverInfo
 * values, and import outcomes come back as ImportSucceeded or ImportFailed rather than as thrown
 * errors.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.teltevo.recomp.R;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import org.json.JSONObject;

import androidx.emoji2.text.MetadataRepoLoader;
import androidx.emoji2.text.MetadataRepoLoaderCallback;
import androidx.emoji2.text.NamedThreadFactory;

/**
 * Owns the on-disk layout of installed drivers.
 */
public final class DriverRepository implements MetadataRepoLoader {
	public final Context context;

	/**
	 * Mode 1 keeps the application context, so the instance does not hold an activity. Every other
	 * mode stores the given context after a null check.
	 */
	public DriverRepository(Context context, int mode) {
		switch (mode) {
			case 1:
				this.context = context.getApplicationContext();
				return;
			default:
				Intrinsics.checkNotNullParameter(context, "context");
				this.context = context;
				return;
		}
	}

	@Override
	public void load(final MetadataRepoLoaderCallback callback) {
		// A pool with no core threads and at most one worker, whose idle thread exits after 15
		// seconds, so no thread stays alive once the job ends.
		final NamedThreadFactory threadFactory = new NamedThreadFactory("EmojiCompatInitializer");
		final ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque(), threadFactory);
		poolExecutor.allowCoreThreadTimeOut(true);
		poolExecutor.execute(new JobRunnable(this, callback, poolExecutor, 4));
	}

	public File getDriversDir() {
		File dir = new File(this.context.getFilesDir(), "drivers");
		dir.mkdirs();
		return dir;
	}

	public AppUtils importDriver(Uri uri, String fallbackName) {
		Context context = this.context;
		// Unpack area named by the current time in milliseconds; the finally block deletes it
		// whatever the outcome.
		File tmp = new File(context.getCacheDir(), "driver-import-" + System.currentTimeMillis());
		tmp.mkdirs();
		try {
			InputStream stream = context.getContentResolver().openInputStream(uri);
			if (stream == null) {
				String message = context.getString(R.string.settings_driver_import_failed);
				Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
				return new ImportFailed(message);
			}

			try {
				unzipSafely(tmp, stream);
			} catch (Throwable t) {
				CloseableKt.closeFinally(stream, t);
				throw t;
			}
			CloseableKt.closeFinally(stream, null);
			File root = null;
			// meta.json may sit at the archive top level or inside one wrapping folder. In the
			// loop the flag marks that a folder was already seen, so a second folder clears the
			// pick, and loose files are ignored. For example, an archive holding only
			// pkg/meta.json uses pkg, while one with a/ and b/ falls back to tmp.
			if (!new File(tmp, "meta.json").exists()) {
				File[] children = tmp.listFiles();
				if (children != null) {
					// Use the only top-level directory of the archive, if there is exactly one.
					File single = null;
					boolean moreThanOne = false;
					for (File child : children) {
						if (child.isDirectory()) {
							if (moreThanOne) {
								single = null;
								break;
							}
							single = child;
							moreThanOne = true;
						}
					}
					root = single;
				}
				if (root == null || !new File(root, "meta.json").exists()) root = tmp;
			} else {
				root = tmp;
			}
			File meta = new File(root, "meta.json");
			if (!meta.exists()) {
				String message = context.getString(R.string.settings_driver_import_failed);
				Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
				return new ImportFailed(message);
			}
			String text = FilesKt.readText(meta, Charsets.UTF_8);
			JSONObject json = new JSONObject(text);
			String libraryName = json.optString("libraryName");
			Intrinsics.checkNotNull(libraryName);
			// The library named in meta.json must exist beside it and pass the AArch64 header
			// check before anything is moved.
			if (libraryName.length() == 0 || !new File(root, libraryName).exists()) {
				String message = context.getString(R.string.settings_driver_import_failed);
				Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
				return new ImportFailed(message);
			}
			File lib = new File(root, libraryName);
			if (!isArm64Elf(lib)) {
				String message = context.getString(R.string.settings_driver_not_arm64);
				Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
				return new ImportFailed(message);
			}
			int minApi = json.optInt("minApi", 0);
			// A minApi of 0 or a missing one means no limit. For example, minApi 30 on a device at
			// API 29 fails with "Driver requires Android API 30 (device has 29)".
			if (minApi > 0) {
				int sdk = Build.VERSION.SDK_INT;
				if (sdk < minApi) {
					return new ImportFailed("Driver requires Android API " + minApi + " (device has " + sdk + ")");
				}
			}
			String name = json.optString("name", fallbackName);
			String sanitized = sanitizeDirName(name.length() != 0 ? name : fallbackName);
			File target = new File(getDriversDir(), sanitized).getCanonicalFile();
			File driversRoot = getDriversDir().getCanonicalFile();
			// Both paths are canonical, and target must lie strictly inside the drivers folder.
			// The trailing separator stops a sibling such as drivers2 from matching.
			if (!StringsKt.startsWith(target.getPath(), driversRoot.getPath() + File.separator, false)) {
				String message = context.getString(R.string.settings_driver_import_failed);
				Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
				return new ImportFailed(message);
			}
			// The staging name starts with a dot, which sanitizeDirName never yields, so it cannot
			// collide with a driver folder. The unpacked root is moved there by rename, or copied
			// when rename fails.
			File staging = new File(getDriversDir(), ".import-" + System.currentTimeMillis()).getCanonicalFile();
			FilesKt.deleteRecursively(staging);
			if (!root.renameTo(staging)) {
				copyRecursively(root, staging);
			}
			// The staged files are validated again before the existing target is deleted, so a
			// broken copy never replaces an installed driver.
			DriverInfo staged = readDriverInfo(staging);
			if (staged == null) {
				FilesKt.deleteRecursively(staging);
				String message = context.getString(R.string.settings_driver_import_failed);
				Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
				return new ImportFailed(message);
			}
			// A previous driver with the same sanitized name is replaced. If the final rename
			// fails, staging is copied into place and then removed.
			FilesKt.deleteRecursively(target);
			if (!staging.renameTo(target)) {
				copyRecursively(staging, target);
				FilesKt.deleteRecursively(staging);
			}
			DriverInfo driverInfo = readDriverInfo(target);
			if (driverInfo == null) {
				String message = context.getString(R.string.settings_driver_import_failed);
				Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
				return new ImportFailed(message);
			}
			return new ImportSucceeded(driverInfo);
		} catch (Throwable failure) {
			String message = failure.getMessage();
			if (message == null) {
				message = context.getString(R.string.settings_driver_import_failed);
				Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
			}
			return new ImportFailed(message);
		} finally {
			FilesKt.deleteRecursively(tmp);
		}
	}

	/**
	 * Keeps only subfolders that readDriverInfo accepts and sorts them with FileNameComparator
	 * mode 2. An unlistable drivers folder gives an empty list.
	 */
	public List listDrivers() {
		File[] children = getDriversDir().listFiles();
		if (children == null) return CollectionsKt.emptyList();
		ArrayList directories = new ArrayList();
		for (File file : children) if (file.isDirectory()) directories.add(file);

		ArrayList drivers = new ArrayList();
		Iterator iterator = directories.iterator();
		for (; iterator.hasNext(); ) {
			File directory = (File) iterator.next();
			Intrinsics.checkNotNull(directory);
			DriverInfo info = readDriverInfo(directory);
			if (info != null) drivers.add(info);
		}
		return CollectionsKt.sortedWith(drivers, new FileNameComparator(2));
	}

	/**
	 * Checks for a 64-bit ELF header whose machine type is 183 (AArch64).
	 */
	public static boolean isArm64Elf(File file) {
		boolean result;

		java.io.FileInputStream stream;
		try {
			stream = new java.io.FileInputStream(file);
		} catch (Throwable ignored) {
			return false;
		}
		{
			final java.io.FileInputStream fis = stream;
			try {
				result = false;

				byte[] buffer = new byte[20];
				// At least 20 bytes are needed: the ELF magic, class byte 2 for 64-bit, and the
				// machine field at offsets 18 and 19.
				if (fis.read(buffer) >= 20 && buffer[0] == 0x7f && buffer[1] == 69 && buffer[2] == 76 && buffer[3] == 70 && buffer[4] == 2) {
					// The machine field is read little-endian, so bytes 0xB7 0x00 give 183.
					final int machine = (buffer[18] & 0xFF) | ((buffer[19] & 0xFF) << 8);
					if (machine == 183) {
						result = true;
					}
				}
				try {
					CloseableKt.closeFinally(fis, null);
				} catch (Throwable closeFailure) {
					return false;
				}
				return result;
			} catch (Throwable t) {

				try {
					CloseableKt.closeFinally(fis, t);
				} catch (Throwable ignored) {

				}
				return false;
			}
		}
	}

	/**
	 * Extracts the archive into the destination, skipping entries that resolve outside it
	 * and failing once more than 512 MiB have been written.
	 */
	public static void unzipSafely(File destination, InputStream stream) throws java.io.IOException {
		final java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(stream instanceof java.io.BufferedInputStream ? (java.io.BufferedInputStream) stream : new java.io.BufferedInputStream(stream, 8192));
		try {
			long totalBytes = 0;
			int length;
			java.util.zip.ZipEntry entry;
			entries:
			while (true) {
				java.io.File outFile;
				while (true) {
					entry = zip.getNextEntry();
					if (entry == null) {
						break entries;
					}
					// Each entry is resolved canonically. One that lands outside destination, such
					// as ../x, or on destination itself, is skipped by the inner loop rather than
					// failing the import.
					outFile = new java.io.File(destination, entry.getName()).getCanonicalFile();
					final String outPath = outFile.getPath();
					Intrinsics.checkNotNullExpressionValue(outPath, "getPath(...)");

					if (StringsKt.startsWith(outPath, destination.getCanonicalFile().getPath() + File.separator, false)) {
						break;
					}
					zip.closeEntry();
				}
				if (entry.isDirectory()) {
					outFile.mkdirs();
					zip.closeEntry();
				} else {
					java.io.File parent = outFile.getParentFile();
					if (parent != null) parent.mkdirs();
					java.io.FileOutputStream fos = new java.io.FileOutputStream(outFile);
					try {
						byte[] buffer = new byte[65536];
						while ((length = zip.read(buffer)) > 0) {
							totalBytes += length;
							// The 512 MiB limit (536,870,912 bytes) is counted across all entries,
							// and the chunk that crosses it is not written before the exception.
							if (totalBytes > 512L * 1024 * 1024) {
								throw new IllegalStateException("too large");
							}
							fos.write(buffer, 0, length);
						}
					} catch (Throwable t) {
						CloseableKt.closeFinally(fos, t);
						throw t;
					}
					CloseableKt.closeFinally(fos, null);
					zip.closeEntry();
				}
			}
		} catch (Throwable t) {
			CloseableKt.closeFinally(zip, t);
			throw t;
		}
		CloseableKt.closeFinally(zip, null);
	}

	/**
	 * Returns null instead of throwing when meta.json is missing or unparsable, or when the named
	 * library file is absent.
	 */
	public static DriverInfo readDriverInfo(File directory) {
		File metaFile = new File(directory, "meta.json");
		if (!metaFile.exists()) return null;
		try {
			String text = FilesKt.readText(metaFile, Charsets.UTF_8);
			JSONObject json = new JSONObject(text);
			String libraryName = json.optString("libraryName");
			Intrinsics.checkNotNull(libraryName);
			if (libraryName.length() == 0 || !new File(directory, libraryName).exists()) {
				return null;
			}
			// name defaults to the folder name, the version prefers driverVersion and then
			// packageVersion, and the other text fields default to empty.
			String name = json.optString("name", directory.getName());
			Intrinsics.checkNotNullExpressionValue(name, "optString(...)");
			String description = json.optString("description", "");
			Intrinsics.checkNotNullExpressionValue(description, "optString(...)");
			String author = json.optString("author", "");
			Intrinsics.checkNotNullExpressionValue(author, "optString(...)");
			String version = json.optString("driverVersion", json.optString("packageVersion", ""));
			Intrinsics.checkNotNullExpressionValue(version, "optString(...)");
			String vendor = json.optString("vendor", "");
			Intrinsics.checkNotNullExpressionValue(vendor, "optString(...)");
			return new DriverInfo(directory, name, description, author, version, libraryName, vendor, json.optInt("minApi", 0));
		} catch (Throwable ignored) {
			return null;
		}
	}

	/**
	 * Copies src into dst without overwriting; a copy error is rethrown unchecked with its message,
	 * so the caller's catch turns it into ImportFailed.
	 */
	static void copyRecursively(File src, File dst) {
		FilesKt.copyRecursively(src, dst, false, (file, e) -> {
			throw new RuntimeException(e.getMessage(), e);
		});
	}

	/**
	 * Keeps letters, digits, '-' and '_', turns every other character into '_', trims '_' and '.'
	 * from both ends and caps the result at 48 characters. For example, "My Driver v1.2" becomes
	 * My_Driver_v1_2, and ".." becomes "__", trims to empty and yields driver.
	 */
	public static String sanitizeDirName(String name) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			sb.append(Character.isLetterOrDigit(c) || c == '-' || c == '_' ? c : '_');
		}
		String sanitized = StringsKt.trim(sb.toString(), '_', '.');
		String out = StringsKt.take(sanitized.length() == 0 ? "driver" : sanitized, 48);
		if (out.equals(".") || out.equals("..") || out.length() == 0) return "driver";
		return out;
	}
}
