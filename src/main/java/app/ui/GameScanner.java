/*
 * Searches a directory tree for game sources and records them in a caller-owned map. Keys are
 * canonical paths, so a place reached twice under different spellings or through links is stored
 * once, and putIfAbsent keeps the first source found for a key.
 */
package app.ui;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class GameScanner {
    public static final List gameFolderNames = CollectionsKt.listOf((Object[]) new String[]{"pes", "pro evolution", "pro_evolution", "game"});

    /* Collects large .iso files and folders holding default.xex and .cpk files, keyed by
       canonical path, searching up to two levels below dir and skipping root itself. */
    public static final void scanDirectory(File root, LinkedHashMap found, File dir, int depth) {
        Object canonicalPath;
        Object rootPath;
        try {
            // The canonical path resolves links and . or .. parts; if that fails, the absolute
            // path becomes the key instead.
            canonicalPath = dir.getCanonicalPath();
        } catch (Throwable th) {
            canonicalPath = null;
        }
        String absolutePath = dir.getAbsolutePath();
        if (canonicalPath == null) {
            canonicalPath = absolutePath;
        }
        String key = (String) canonicalPath;
        try {
            rootPath = root.getCanonicalPath();
        } catch (Throwable th2) {
            rootPath = null;
        }
        // Because of this check, passing root itself as dir returns at once, so a scan has to
        // start from root's children. If root cannot be canonicalised, rootPath is null and no key
        // equals it.
        if (key.equals(rootPath)) {
            return;
        }
        if (dir.isFile()) {
            String name = dir.getName();
            // An .iso file must be larger than 500000000 bytes; a smaller one matches none of the
            // later checks and is ignored.
            if (StringsKt.endsWith(name, ".iso", true) && dir.length() > 500000000) {
                found.putIfAbsent(key, new GameSource(dir, false, dir.length()));
                return;
            }
        }
        // A folder counts only if it holds a default.xex file and at least one .cpk file, matched
        // without regard to case. Its size is the sum of the regular files directly inside it;
        // subfolders are not counted.
        if (dir.isDirectory() && new File(dir, "default.xex").isFile()) {
            File[] cpkFiles = dir.listFiles(new ExtensionFilter(0));
            if (cpkFiles != null && cpkFiles.length != 0) {
                File[] contents = dir.listFiles();
                long size = 0;
                if (contents != null) {
                    ArrayList arrayList = new ArrayList();
                    for (File entry : contents) {
                        if (entry.isFile()) {
                            arrayList.add(entry);
                        }
                    }
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        size += ((File) it.next()).length();
                    }
                }
                found.putIfAbsent(key, new GameSource(dir, true, size));
                return;
            }
        }
        // With depth starting at 0, entries at depths 0, 1 and 2 are examined and recursion stops
        // there. A matched folder is not searched further, since the code above has already
        // returned.
        if (dir.isDirectory() && depth < 2) {
            File[] contents = dir.listFiles();
            if (contents != null) {
                for (File child : contents) {
                    scanDirectory(root, found, child, depth + 1);
                }
            }
        }
    }
}
