package androidx.lifecycle;

/**
 * Stand-in for lifecycle-process's ProcessLifecycleOwner (not in the appcompat 1.3.1 closure):
 * the started and resumed activity counts, whether pause and stop were sent, and the process
 * lifecycle.
 */
public final class ProcessLifecycleOwner implements LifecycleOwner {
    public int startedCounter;
    public int resumedCounter;
    public boolean pauseSent = true;
    public boolean stopSent = true;
    public final LifecycleRegistry registry = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return this.registry;
    }
}
