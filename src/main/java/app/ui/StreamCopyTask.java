/*
 * Watches the activity's active flag as a cancel signal before every read and exposes the open
 * source in activeStream until the finally block clears it. Whatever happens, the task posts one
 * InstallResultPoster with mode 0 carrying the target file and the outcome string. On
 * cancellation, a short copy or any exception, the target file is deleted before that post.
 */
package app.ui;

import android.net.Uri;

import kotlin.io.CloseableKt;
import com.teltevo.recomp.InstallActivity;
import com.teltevo.recomp.R;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

// Copies one content URI straight into the target file, posting progress and checking the
// result against the expected byte count.
public final class StreamCopyTask implements Function0 {
    public final InstallActivity activity;
    public final Uri src;
    public final File target;
    public final long expectedSize;

    public StreamCopyTask(InstallActivity activity, Uri src, File target, long expectedSize) {
        this.activity = activity;
        this.src = src;
        this.target = target;
        this.expectedSize = expectedSize;
    }

    /**
     * UI updates are only posted through mainHandler, never made here. A null result.element means
     * the copy succeeded.
     */
    @Override
    public final Object invoke() {
        InstallActivity self = this.activity;
        Uri src = this.src;
        File target = this.target;
        long expectedSize = this.expectedSize;
        Ref.ObjectRef result = new Ref.ObjectRef();
        try {
            InputStream source = self.getContentResolver().openInputStream(src);
            long copied = 0;
            try {
                // A provider that returns no stream is turned into an exception so the catch below
                // reports it as "no stream".
                if (source == null) {
                    throw new IllegalStateException("no stream");
                }
                // Published so other code can reach the stream being read.
                self.activeStream = source;
                FileOutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[1048576];
                    long lastProgress = 0;

                    while (true) {
                        if (!self.active) {
                            break;
                        }

                        int count = source.read(buffer);

                        // A read of -1 at end of stream, or 0, ends the copy.
                        if (count > 0) {
                            out.write(buffer, 0, count);
                            copied += count;
                            // progress is posted every 8 MiB
                            if (copied - lastProgress > 8388608) {
                                // Example: with 1 MiB reads, the first post comes after the ninth
                                // read, at 9 MiB, because it needs more than 8 MiB since the last
                                // post.
                                self.mainHandler.post(new ProgressUpdater(expectedSize, self, copied));
                                lastProgress = copied;
                                continue;
                            } else {
                                continue;
                            }
                        } else {
                            break;
                        }
                    }
                } catch (Throwable th) {
                    CloseableKt.closeFinally(out, th);
                    throw th;
                }
                CloseableKt.closeFinally(out, null);
            } catch (Throwable th) {
                CloseableKt.closeFinally(source, th);
                throw th;
            }
            CloseableKt.closeFinally(source, null);
            // A cancelled copy is discarded and reported with the install_success string, not
            // treated as an error.
            if (!self.active) {
                target.delete();
                result.element = self.getString(R.string.install_success);
            } else if (expectedSize > 0 && copied < expectedSize) {
                target.delete();
                result.element = "Incomplete copy: expected " + expectedSize + " bytes, got " + copied + " bytes";
            }
        } catch (Throwable th) {
            // Every exception, including the "no stream" case, removes whatever part of the target
            // was written.
            target.delete();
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

        // Mode 0 makes InstallResultPoster set the source path on success.
        self.mainHandler.post(new InstallResultPoster(self, result, target, 0));
        return Unit.INSTANCE;
    }
}
