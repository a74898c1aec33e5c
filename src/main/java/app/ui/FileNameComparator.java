package app.ui;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;

import kotlin.comparisons.ComparisonsKt;
import kotlin.text.StringsKt;

/**
 * <p>This class provides {@code Comparator} logic selected by {@link #mode}:
 * files by name (ascending, descending or ignoring case), driver entries
 * by name ignoring case, and game sources by whether their file name
 * matches one of the known game folder names.</p>
 *
 * <p>Modes without their own case order files by name, descending.</p>
 */
public final class FileNameComparator implements Comparator {
    public final int mode;
    public FileNameComparator(int mode) { this.mode = mode; }
    @Override
    public final int compare(Object a, Object b) {
      // The element type depends on the mode: mode 2 casts to DriverInfo, mode 5 to GameSource and
      // every other mode to File. An element of the wrong type throws ClassCastException.
      switch (mode) {
      case 0: return ComparisonsKt.compareValues(((File)a).getName(), ((File)b).getName());
      // The operands are swapped relative to mode 0, so names sort in the reverse order.
      case 1: return ComparisonsKt.compareValues(((File)b).getName(), ((File)a).getName());
      case 2: return ComparisonsKt.compareValues(((DriverInfo)a).name.toLowerCase(Locale.ROOT),
                                   ((DriverInfo)b).name.toLowerCase(Locale.ROOT));
      case 3: return ComparisonsKt.compareValues(((File)a).getName().toLowerCase(Locale.ROOT),
                                   ((File)b).getName().toLowerCase(Locale.ROOT));
      case 4: return ComparisonsKt.compareValues(((File) a).getName().toLowerCase(Locale.ROOT),
                                   ((File) b).getName().toLowerCase(Locale.ROOT));
      case 5:
        // Sort matching sources first
        final boolean aMatches = GameScanner.gameFolderNames.stream().anyMatch(s ->
            StringsKt.contains(((GameSource) a).file.getName(), (String) s, true));
        final boolean bMatches = GameScanner.gameFolderNames.stream().anyMatch(s ->
            StringsKt.contains(((GameSource) b).file.getName(), (String) s, true));
        return ComparisonsKt.compareValues(bMatches, aMatches);
      // Mode 6 and any other unlisted mode land here, with the same reversed order as mode 1.
      default: return ComparisonsKt.compareValues(((File)b).getName(), ((File)a).getName());
      }
    }
}
