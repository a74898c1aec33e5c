package app.ui;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

/**
 * Variant 0 orders by the wrapped FileNameComparator and breaks ties on isFolder. Any other
 * variant wraps another ChainedComparator and breaks its ties on bytes.
 */
public final class ChainedComparator implements Comparator {
    public final int variant;
    public final Comparator comparator;

    public ChainedComparator(Comparator comparator, int i) {
        this.variant = i;
        this.comparator = comparator;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                int compare = ((FileNameComparator) this.comparator).compare(obj, obj2);
                if (compare == 0) {
                    // The arguments are passed in swapped order, which reverses the order
                    // compareValues gives. The same applies to bytes below.
                    return ComparisonsKt.compareValues(Boolean.valueOf(((GameSource) obj2).isFolder), Boolean.valueOf(((GameSource) obj).isFolder));
                }
                return compare;
            default:
                int compare2 = ((ChainedComparator) this.comparator).compare(obj, obj2);
                if (compare2 == 0) {
                    return ComparisonsKt.compareValues(Long.valueOf(((GameSource) obj2).bytes), Long.valueOf(((GameSource) obj).bytes));
                }
                return compare2;
        }
    }
}
