package K;

/** Stand-in for lifecycle 2.5's MutableCreationExtras (not in 2.3.1): starts with the given extras. */
public final class c_2 extends b_2 {
    public c_2(b_2 initialExtras) {
        this.a.putAll(initialExtras.a);
    }
}
