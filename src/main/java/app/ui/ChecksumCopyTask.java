/*
 * Shares the activity's active flag as a cancel signal, checked before each entry and before each
 * read, and publishes the open input stream in activeStream until the finally block clears it.
 * Progress goes to the main thread as FileProgressUpdater posts, measured against totalSize across
 * the whole batch. The outcome is a single string in result, where null means every entry was
 * copied without cancellation. That string is posted with mode 1 to InstallResultPoster, which
 * then decides success.
 */
package app.ui;

import android.os.Handler;

import kotlin.io.CloseableKt;
import kotlin.collections.ArraysKt;
import com.teltevo.recomp.InstallActivity;
import com.teltevo.recomp.R;
import kotlin.jvm.internal.Ref;
import androidx.documentfile.provider.DocumentFile;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;

// Checks the SHA-256 of the reference document, then copies each selected document into the
// target directory through a ".part" file that is renamed once its size matches.
public final class ChecksumCopyTask implements Function0 {
    public final InstallActivity activity;
    public final DocumentFile reference;
    public final ArrayList entries;
    public final File targetDir;
    public final long totalSize;

    /**
     * Rejects an empty name, "." and "..", and any name with '/', the platform separator or NUL,
     * so dest is always a direct child of targetDir.
     */
    private static boolean isPlainFileName(String name) {
        return !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0 && name.indexOf('\0') < 0;
    }

    public ChecksumCopyTask(InstallActivity activity, DocumentFile reference, ArrayList entries, File targetDir, long totalSize) {
        this.activity = activity;
        this.reference = reference;
        this.entries = entries;
        this.targetDir = targetDir;
        this.totalSize = totalSize;
    }

    @Override
    public final Object invoke() {
        InstallActivity self = this.activity;
        DocumentFile reference = this.reference;
        ArrayList entries = this.entries;
        File targetDir = this.targetDir;
        long totalSize = this.totalSize;
        // Holder for the message handed to InstallResultPoster; it is left null only when the
        // batch ran to the end while still active.
        Ref.ObjectRef result = new Ref.ObjectRef();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            InputStream source = self.getContentResolver().openInputStream(reference.getUri());
            // A null stream throws here and is reported by the outer catch like any other failure.
            Intrinsics.checkNotNull(source);
            try {
                byte[] buffer = new byte[1048576];

                while (true) {
                    int count = source.read(buffer);

                    // A read returning -1 at end of stream, or 0, ends the hashing loop.
                    if (count <= 0) {
                        break;
                    }

                    digest.update(buffer, 0, count);
                }
            } catch (Throwable th) {
                // closeFinally closes the stream and keeps the original throwable as the one
                // rethrown.
                CloseableKt.closeFinally(source, th);
                throw th;
            }

            CloseableKt.closeFinally(source, null);
            byte[] hashBytes = digest.digest();
            Intrinsics.checkNotNullExpressionValue(hashBytes, "digest(...)");
            // The digest bytes are joined with no separator, prefix, postfix or length limit, each
            // formatted by FileOrFormatFunction(6).
            String hex = ArraysKt.joinToString(hashBytes, "", "", "", -1, "...", new FileOrFormatFunction(6));
            // On a mismatch nothing is copied, and the result is the select-hint string.
            if (!hex.equalsIgnoreCase("b914ec9a1abb3a9b42a64255b6aa8ff27312da126f7c18f8c880106b832779e6")) {
                result.element = self.getString(R.string.install_select_hint);
            } else {
                // Running byte count for the whole batch, including files that are skipped because
                // they are already present, so progress stays in step with totalSize.
                long written = 0;
                Iterator iterator = entries.iterator();

                while (iterator.hasNext()) {
                    DocumentFile item = (DocumentFile) iterator.next();
                    if (!self.active) {
                        break;
                    }

                    String name = item.getName();

                    // Entries with unusable names are skipped without adding to written.
                    if (name == null || !isPlainFileName(name)) continue;

                    File dest = new File(targetDir, name);
                    // Example: a 500-byte entry whose dest already holds 500 bytes is counted and
                    // not copied again.
                    if (dest.isFile() && dest.length() == item.length()) {
                        written += item.length();
                        continue;
                    }

                    String tmpName = name + ".part";
                    File tmp = new File(targetDir, tmpName);
                    InputStream input = self.getContentResolver().openInputStream(item.getUri());
                    Intrinsics.checkNotNull(input);

                    try {
                        // Published so other code can reach the stream being read.
                        self.activeStream = input;
                        FileOutputStream tmpStream = new FileOutputStream(tmp);
                        try {
                            byte[] tmpBuffer = new byte[4194304];
                            // lastProgress restarts at 0 for each file while written carries over.
                            // Once the batch passes 16 MiB, the first chunk of any later file
                            // therefore posts at once.
                            long lastProgress = 0;

                            while (true) {
                                if (!self.active) {
                                    break;
                                }

                                int tmpCount = input.read(tmpBuffer);

                                if (tmpCount <= 0) {
                                    break;
                                }

                                tmpStream.write(tmpBuffer, 0, tmpCount);
                                long total = tmpCount + written;

                                // progress is posted every 16 MiB
                                if (total - lastProgress <= 16777216) {
                                    written = total;
                                    continue;
                                }

                                // Percent of the batch, with 0 when totalSize is not positive to
                                // avoid division by zero. Example: 50 MiB of 200 MiB gives 25.
                                int progress = totalSize > 0 ? (int) (100 * total / totalSize) : 0;
                                Handler handler = self.mainHandler;
                                written = total;
                                handler.post(new FileProgressUpdater(self, totalSize, total, name, progress));
                                lastProgress = written;
                            }
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(tmpStream, th);
                            throw th;
                        }
                        CloseableKt.closeFinally(tmpStream, null);
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(input, th);
                        throw th;
                    }
                    CloseableKt.closeFinally(input, null);

                    // Cancellation or a size mismatch discards the partial file and ends the
                    // batch. A mismatch alone leaves result.element null.
                    if (!self.active || tmp.length() != item.length()) {
                        tmp.delete();
                        break;
                    }

                    // The .part file is renamed only after its length equals the entry's, so dest
                    // never holds a partial copy from this loop.
                    if (!tmp.renameTo(dest)) {
                        tmp.delete();
                        result.element = "could not write " + name;
                        break;
                    }
                }

                // A loop that ended through cancellation with no other message reports the
                // install_success string.
                if (result.element == null && !self.active) {
                    result.element = self.getString(R.string.install_success);
                }
            }
        } catch (Throwable th) {
            // A cancellation that surfaces as an exception is reported the same way as a plain
            // cancellation. Otherwise the exception message is used, or "copy failed" if it has
            // none.
            String msg;
            if (!self.active) {
                msg = self.getString(R.string.install_success);
            } else {
                msg = th.getMessage();
                if (msg == null) {
                    msg = "copy failed";
                }
            }
            result.element = msg;
        } finally {
            self.activeStream = null;
        }

        // Mode 1 makes InstallResultPoster verify the copied game rather than set a source path.
        self.mainHandler.post(new InstallResultPoster(self, result, targetDir, 1));
        return Unit.INSTANCE;
    }
}
