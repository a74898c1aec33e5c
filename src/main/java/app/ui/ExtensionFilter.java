package app.ui;

import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileFilter;

/**
 * Variant 0 accepts names matching ".cpk" with endsWith's ignoreCase true, 1 accepts ".macro" with the
 * flag false, and any other value accepts regular files matching ".zip".
 */
public final class ExtensionFilter implements FileFilter {
    public final int variant;

    public ExtensionFilter(int variant) {
        this.variant = variant;
    }

    @Override
    public final boolean accept(File file) {
        switch (this.variant) {
            case 0:
                String name = file.getName();
                return StringsKt.endsWith(name, ".cpk", true);
            case 1:
                String macroName = file.getName();
                return StringsKt.endsWith(macroName, ".macro", false);
            default:
                // Only this variant checks isFile. The others also accept a directory whose name
                // matches.
                if (file.isFile()) {
                    String zipName = file.getName();
                    if (StringsKt.endsWith(zipName, ".zip", false)) {
                        return true;
                    }
                    return false;
                }
                return false;
        }
    }
}
