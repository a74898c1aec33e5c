package K;

/** Stand-in for lifecycle 2.5's ViewModelInitializer (not in 2.3.1): the view model class it makes. */
public final class d_2 {
    public final Class<?> a;

    public d_2(Class<?> clazz) {
        this.a = clazz;
    }
}
