package androidx.activity;

/**
 * Stand-in for ComponentActivity's report-fully-drawn executor (activity 1.8; activity 1.2.4 has
 * none): the runnable waiting for the next draw, which DispatchRunnable kind 1 runs once.
 */
public final class ReportFullyDrawnExecutor {
    public Runnable pendingRunnable;
}
