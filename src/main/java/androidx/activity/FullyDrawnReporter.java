package androidx.activity;

import kotlin.jvm.functions.Function0;

/**
 * Stand-in for FullyDrawnReporter (activity 1.8; not in activity 1.2.4), built with an executor
 * and the reportFullyDrawn call; nothing reads it.
 */
public final class FullyDrawnReporter {
    public FullyDrawnReporter(ReportFullyDrawnExecutor executor, Function0<?> reportFullyDrawn) {
    }
}
