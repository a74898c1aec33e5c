package androidx.lifecycle;

/**
 * Stand-in for lifecycle-process's ProcessLifecycleOwner (not in the appcompat 1.3.1 closure):
 * a started and b resumed activity counts, c pause sent, d stop sent, f the process lifecycle.
 */
public final class y_2 implements LifecycleOwner {
    public int a;
    public int b;
    public boolean c = true;
    public boolean d = true;
    public final LifecycleRegistry f = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return this.f;
    }
}
