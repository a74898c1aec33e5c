/*
 * Orders GameSource items by a chain of keys: variant 0 asks a FileNameComparator first, any other
 * variant asks a wrapped ChainedComparator first, and each breaks a tie with its own key.
 */
package app.ui;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class ChainedComparator implements Comparator {
    public final int variant;
    public final Comparator comparator;

    public ChainedComparator(Comparator comparator, int variant) {
        this.variant = variant;
        this.comparator = comparator;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.variant) {
            case 0:
                int byName = ((FileNameComparator) this.comparator).compare(a, b);
                if (byName == 0) {
                    // The arguments are swapped so that true sorts first: on a tie, a folder comes
                    // before a plain file.
                    return ComparisonsKt.compareValues(((GameSource) b).isFolder, ((GameSource) a).isFolder);
                }
                return byName;
            default:
                int byNameAndKind = ((ChainedComparator) this.comparator).compare(a, b);
                if (byNameAndKind == 0) {
                    // Swapped again, so on a tie the larger byte count sorts first.
                    return ComparisonsKt.compareValues(((GameSource) b).bytes, ((GameSource) a).bytes);
                }
                return byNameAndKind;
        }
    }
}
