package androidx.activity;

import kotlin.jvm.functions.Function0;

/**
 * Stand-in for FullyDrawnReporter (activity 1.8; not in activity 1.2.4): the executor and the
 * reportFullyDrawn call it is built with.
 */
public final class o_2 {
    public final k_2 executor;
    public final Function0<?> reportFullyDrawn;

    public o_2(k_2 executor, Function0<?> reportFullyDrawn) {
        this.executor = executor;
        this.reportFullyDrawn = reportFullyDrawn;
    }
}
