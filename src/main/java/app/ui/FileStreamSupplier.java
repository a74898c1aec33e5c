package app.ui;

import kotlin.jvm.functions.Function0;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public final class FileStreamSupplier implements Function0 {
    public final List files;
    public final int index;

    public FileStreamSupplier(List files, int index) {
        this.files = files;
        this.index = index;
    }

    @Override public final Object invoke() {
        try {
            // index is 1-based: index 1 opens files.get(0).
            File file = (File) files.get(index - 1);
            return new FileInputStream(file);
        } catch (Throwable t) {
            // invoke() declares no checked exception, so a FileNotFoundException is passed on
            // unchanged through rethrow.
            throw rethrow(t);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
